/*
 * Serves as a base callback for a task that updates CN user data. Building it shows a loading
 * dialog at once, and onComplete dismisses that dialog. onSuccess saves the app's user to disk.
 * onFail shows an error dialog chosen by the failure reason, unless the callback was set to
 * silent. An optional handler can take over validation errors before the generic message appears.
 */
package com.garrero.jimmysbackyardbbq.util;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericSessionTimeoutMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;

public abstract class TransportOnTaskCompleted implements OnTaskCompleted {

  private static final String LOADING = "UPDATING CN USER DATA";

  private LoadingDialog loadingDialog;

  private BaseActivity parent;

  private CNUpdateTransport transport;

  private boolean isSilent = false;

  private TransportValidationHandler handler;

  public TransportOnTaskCompleted(BaseActivity parent, CNUpdateTransport transport) {
    this.parent = parent;
    this.transport = transport;

    // The dialog appears as soon as the callback is constructed, so creating it before the task
    // starts puts the loading state on screen. Only onComplete removes it.
    loadingDialog = new LoadingDialog();
    loadingDialog.show(parent.getSupportFragmentManager(), LOADING);
  }

  public boolean isSilent() {
    return isSilent;
  }

  public void setSilent(boolean isSilent) {
    this.isSilent = isSilent;
  }

  @Override
  public void onSuccess() {
    parent.getAppCreds().getUser().saveToDisk();
  }

  @Override
  public void onFail(FailureReason failureReason) {
    // Silent mode only suppresses error dialogs. The loading dialog still depends on onComplete to
    // close.
    if (isSilent) return;

    if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(failureReason)) {
      // A "token" error is reported as a session timeout. Confirming that dialog finishes the
      // parent activity instead of showing the server message.
      if (transport.getError("token") != null) {
        GenericSessionTimeoutMessage cnm = new GenericSessionTimeoutMessage();
        cnm.showError(parent).setOnConfirmListener(new BaseModal.OnConfirmListener() {
          @Override
          public void onConfirm() {
            parent.finish();
          }
        });
      } else if (handler == null || !handler.onValidationError(transport)) {
        new MessageDialog().showMessage(
                parent.getSupportFragmentManager(),
                transport.getErrorMessage(),
                parent.getResources().getString(
                        R.string.ab_errors),
                parent.getResources()
                        .getString(R.string.modal_ok));
      }
    } else if (FailureReason.NETWORK_CONNECTION_FAILED.equals(failureReason)) {
      GenericNetworkFailMessage cnm = new GenericNetworkFailMessage();
      cnm.showError(parent);
    } else if (FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR.equals(failureReason)) {
      GenericOopsMessage cnm = new GenericOopsMessage();
      cnm.showError(parent);
    }
  }

  @Override
  public void onComplete() {
    // Dismissing with state loss allowed still works if the activity has already saved its state.
    loadingDialog.dismissAllowingStateLoss();
  }

  /**
   * Returns this so the handler can be attached in a chained expression right after construction.
   */
  public TransportOnTaskCompleted setOnValidationFailHandler(TransportValidationHandler handler) {
    this.handler = handler;
    return this;
  }

  public interface TransportValidationHandler {

    /**
     * @return true if handled sufficiently
     */
    public boolean onValidationError(CNUpdateTransport transport);

  }

}
