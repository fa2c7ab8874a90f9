package com.garrero.jimmysbackyardbbq.util;

import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;

/**
 * Shows the message that fits the reason a task failed.
 */
public class FailureMessageHandler {

    private BaseActivity activity;

    public FailureMessageHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A lost connection shows the network message and an unexpected failure
     * the generic one. A validation failure shows the given message, and the
     * callback runs once the user has confirmed it.
     *
     * @param reason
     * @param msgRes message shown for a validation failure
     * @param titleRes title shown for a validation failure
     * @param onConfirm called after a validation message, may be null
     */
    public void handleFailure(FailureReason reason, int msgRes, int titleRes, final SimpleCallback onConfirm) {
        if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
            new GenericNetworkFailMessage().showError(activity);
        } else if (reason.equals(FailureReason.SERVER_SIDE_VALIDATION_ERROR)
                || reason.equals(FailureReason.SERVER_SIDE_VALIDATION_PASSABLE_ERROR)) {
            MessageDialog dialog = MessageDialog.show(activity, msgRes, titleRes);
            if (onConfirm != null) {
                dialog.setOnConfirmListener(new BaseModal.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        onConfirm.call();
                    }
                });
            }
        } else {
            new GenericOopsMessage().showError(activity);
        }
    }
}
