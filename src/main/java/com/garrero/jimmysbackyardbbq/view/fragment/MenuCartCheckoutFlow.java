/*
 * Runs the cart checkout as a chain of steps, each an anonymous CheckoutStep that either shows a
 * modal and waits for the user or hands control straight on with doNext. checkOut links card
 * confirmation, security-code check, phone check, order confirmation and order submission.
 * checkOutGoogle stores the Google Pay payload and links phone check, order confirmation and
 * Google submission. The steps share the user, the cart controller, the card being entered
 * (newcard), the isGoogleOrder flag and one modal start time that all analytics durations are
 * measured from. Because next-step links are mutable fields on shared step objects, an entry
 * method must wire the chain before its first step runs.
 */
package com.garrero.jimmysbackyardbbq.view.fragment;

import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.AnalyticHooks;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController.CartErrorCodes;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNIdData;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartValidation;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.util.FailureMessageHandler;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TransportOnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseMenuActivity;
import com.garrero.jimmysbackyardbbq.view.modal.AddressModal;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.ConfirmCardModal;
import com.garrero.jimmysbackyardbbq.view.modal.ConfirmGoogleOrderModal;
import com.garrero.jimmysbackyardbbq.view.modal.ConfirmOrderModal;
import com.garrero.jimmysbackyardbbq.view.modal.CreditCardModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericPaymentDeclinedMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericSessionTimeoutMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericUnknownPaymentMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.modal.OrderConfirmationModal;
import com.garrero.jimmysbackyardbbq.view.modal.PhoneModal;
import com.google.android.gms.wallet.PaymentsClient;

import org.json.JSONObject;

public class MenuCartCheckoutFlow {
    /**
     * Taken from the credentials controller at construction; steps read it and change its selected
     * card, address and phone in place.
     */
    private CNUser user;
    private AppShoppingCartController cartController;
    private AppCredentialsController userController;
    private BaseMenuActivity activity;

    /**
     * The card the card-entry modal is bound to; callers set it before showNewCardModal, and
     * submitNewCard adds and selects it after a successful save.
     */
    protected CNUserCard newcard;
    private PaymentsClient mPaymentsClient;

    /**
     * Set by each entry point; it picks the Google confirm modal, is passed to completeOrder, and
     * stops card re-entry after a card error.
     */
    private boolean isGoogleOrder;

    /**
     * These constants are used as fragment tags when the modals are shown.
     */
    protected static final String ADD_PHONE_NUMBER = "ADD_PHONE_NUMBER";
    protected static final String CONFIRM_PHONE_NUMBER = "CONFIRM_PHONE_NUMBER";
    protected static final String ADD_ADDRESS = "ADD_ADDRESS";
    protected static final String CONFIRM_CREDIT_CARD = "CONFIRM_CREDIT_CARD";
    protected static final String NEW_CREDIT_CARD = "NEW_CREDIT_CARD";
    protected static final String NEW_CREDIT_CARD_ADDRESS = "NEW_CREDIT_CARD_ADDRESS";
    protected static final String NEW_CREDIT_CARD_SUBMIT = "NEW_CREDIT_CARD_SUBMIT";

    protected static final String CHECKOUT_ORDER = "SHOW_CONFIRMATION";
    protected static final String CONFIRM_DELIVERY = "CONFIRM_DELIVERY";
    protected static final String CONFIRM_ORDER = "CONFIRM_ORDER";
    protected static final String SHOW_ERROR_MESSAGE = "SHOW_ERROR_MESSAGE";
    /**
     * One timestamp shared by every modal, reset each time a timed modal is shown, so any duration
     * is measured from the most recent reset.
     */
    private long currentModalStartTime;

    /**
     * Elapsed time in the activity's epoch units; for example, a start of 1000 and a current epoch
     * of 4500 give 3500.
     */
    private long getCurrentModalTime() {
        return activity.getEpoch() - currentModalStartTime;
    }
    private void setCurrentModalTime() {
        currentModalStartTime = activity.getEpoch();
    }

    /**
     * For a delivery order with no selected address but at least one saved one, the first saved
     * address is preselected so later address checks have a value.
     */
    public MenuCartCheckoutFlow(BaseMenuActivity activity) {
        this.activity = activity;
        this.cartController = activity.getAppCart();
        this.userController = activity.getAppCreds();
        this.user = userController.getUser();

        if (cartController.isDelivery() && this.user.getSelectedAddress() == null &&
                this.user.getAddresses().length > 0) {
            this.user.setSelectedAddress(this.user.getAddresses()[0]);
        }
    }

    /**
     * Cash-only apps pass through the card and security-code steps, so the chain reduces to phone
     * check, confirmation and submission. The links are set on every call because checkOutGoogle
     * relinks confirmOrder to a different final step.
     */
    public void checkOut() {
        isGoogleOrder = false;
        confirmCreditCard.setNextStep(checkCvv);
        checkCvv.setNextStep(checkPhoneNumber);
        checkPhoneNumber.setNextStep(confirmOrder);
        confirmOrder.setNextStep(checkout);

        confirmCreditCard.doStep();
    }

    /**
     * The card steps are left out because payment comes from the Google Pay object, which is
     * stored on the cart controller and on the submission step before the chain starts at the
     * phone check.
     */
    public void checkOutGoogle(JSONObject object) {
        isGoogleOrder = true;
        AppShoppingCartController.getInstance().setGooglePayObject(object);
        checkoutGoogle.setData(object);

        checkPhoneNumber.setNextStep(confirmOrder);
        confirmOrder.setNextStep(checkoutGoogle);

        checkPhoneNumber.doStep();
    }

    /**
     * checkout passes the ordinal of its FailureReason as the code.
     */
    public interface FailureCallback {
        void call(int failureCode);
    }

    /**
     * Reopens card entry with the number and security code blanked, and after a successful save
     * submits the order directly, skipping the confirmation modals.
     */
    public void editInvalidCard() {
        editCreditCard.setNextStep(checkout);
        editCreditCard.doStep();
    }

    /**
     * Base of the chain. The next step, success callback and failure callback are all optional,
     * and a null one is skipped, so a step with no next step simply ends the flow.
     */
    private abstract class CheckoutStep {
        private CheckoutStep nextStep;
        private SimpleCallback success;
        private FailureCallback failed;

        public void setOnSuccess(SimpleCallback success) {
            this.success = success;
        }
        public void setOnFailure(FailureCallback failed) {
            this.failed = failed;
        }

        CheckoutStep getNextStep() {
            return nextStep;
        }

        public void setNextStep(CheckoutStep nextStep) {
            this.nextStep = nextStep;
        }

        abstract void doStep();

        /**
         * Runs the next step synchronously on the same call stack.
         */
        void doNext() {
            if (nextStep != null) {
                nextStep.doStep();
            }
        }

        /**
         * Only the checkout step calls successful and failure, and only checkoutGoogle sets
         * callbacks for them.
         */
        void successful() {
            if (success != null) {
                success.call();
            }
        }
        void failure(int failureCode) {
            if (failed != null) {
                failed.call(failureCode);
            }
        }
    }

    /**
     * A step that carries the Google Pay JSON, which setData must supply before doStep runs.
     */
    public abstract class GCheckoutStep extends CheckoutStep {
        protected JSONObject googlePayObject;

        void setData(JSONObject data) {
            googlePayObject = data;
        }
    }

    /**
     * Passes the payment token to the cart as a temporary card, then runs the shared checkout
     * step. Both outcomes clear the user's selected card, and these callbacks stay set on
     * checkout, so any later checkout run also clears it. Any exception in this block shows an
     * error that includes its message, and the flow stops there.
     */
    private GCheckoutStep checkoutGoogle = new GCheckoutStep() {
        @Override
        void doStep() {
            try {
                cartController.setTempCard(googlePayObject);
                checkout.setOnSuccess(new SimpleCallback() {
                    @Override
                    public void call() {
                        user.setSelectedCard(null);
                    }
                });
                checkout.setOnFailure(new FailureCallback() {
                    @Override
                    public void call(int failureCode) {
                        user.setSelectedCard(null);
                    }
                });
                checkout.doStep();
            }
            catch (Exception e) {
                new MessageDialog().showMessage(activity,
                        activity.getString(R.string.payment_token_error) + " : " + e.getMessage(),
                        "Android Pay Error");
            }
        }
    };

    /**
     * Passes on at once if the user has at least one phone number. Otherwise it asks for one, and
     * a successful save calls this step's doNext. Cancelling only logs, so the chain stops there.
     */
    private CheckoutStep checkPhoneNumber = new CheckoutStep() {

        @Override
        void doStep() {
            if (user.getPhoneNumbers().length == 0) {

                // The timer is reset before the modal opens so the confirm, cancel and app-close
                // durations cover the time spent in it.
                setCurrentModalTime();

                final PhoneModal modal = new PhoneModal();

                modal.show(activity.getSupportFragmentManager(), ADD_PHONE_NUMBER);
                modal.setPhoneNumber(new CNUserPhone());
                modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AnalyticHooks.onEnterNewPhoneNumber( getCurrentModalTime() );
                        tryAddPhoneNumber(modal, checkPhoneNumber);
                    }
                });
                modal.setOnCancelListener(new BaseModal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        AnalyticHooks.onCancelNewPhoneNumber( getCurrentModalTime() );
                    }
                });

                // While the modal is open, closing the app logs the time spent entering the phone
                // number.
                addCloseListener(modal, newPhoneCloseListener);
            }
            else
                doNext();
        }
    };

    /**
     * Validates the selected address, or asks for a new one when none is selected. Either path
     * ends by calling this step's doNext once validation succeeds.
     */
    private CheckoutStep validateDeliveryAddress = new CheckoutStep() {

        @Override
        void doStep() {
            if (user.getSelectedAddress() != null) {
                validateDeliveryAddress(user.getSelectedAddress(), this);
            }
            else {
                showAddAddress(new CNUserAddress(), this);
            }
        }
    };

    /**
     * Reuses the selected card object itself, so the blanked number and security code change the
     * user's stored card and the user has to retype both. With no selected card, a blank card is
     * used instead.
     */
    private CheckoutStep editCreditCard = new CheckoutStep() {

        @Override
        void doStep() {
            newcard = user.getSelectedCard();

            if (newcard == null) {
                newcard = new CNUserCard();
            }

            newcard.setSecurityCode("");
            newcard.setCardNumber("");

            showNewCardModal(new SimpleCallback() {
                @Override
                public void call() {
                    doNext();
                }
            });
        }
    };

    /**
     * With no saved cards, card entry opens first, and a successful save re-runs this step, which
     * then finds a card and shows the confirmation modal. Confirming that modal dismisses it and
     * moves on.
     */
    private CheckoutStep confirmCreditCard = new CheckoutStep() {

        @Override
        void doStep() {
            if (!activity.getAppData().isCashOnly()) {
                if (user.getCards().length == 0) {
                    newcard = new CNUserCard();
                    showNewCardModal(new SimpleCallback() {
                        @Override
                        public void call() {
                            confirmCreditCard.doStep();
                        }
                    });
                }
                else {
                    final ConfirmCardModal modal = showCreditCardConfirmModal();

                    modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AnalyticHooks.onConfirmPayment( getCurrentModalTime() );
                            modal.dismissAllowingStateLoss();
                            doNext();
                        }
                    });
                }
            }
            else {
                doNext();
            }
        }
    };

    /**
     * Passes when the app is cash-only or the selected card is flagged cvv_valid. A missing or
     * empty security code or number, or a number of invalid length, sends the user back to card
     * entry. Any other case passes on.
     */
    private CheckoutStep checkCvv = new CheckoutStep() {

        @Override
        void doStep() {
            if (activity.getAppData().isCashOnly()) {
                doNext();
            }
            else {
                if (user.getSelectedCard().cvv_valid) {
                    doNext();
                }
                else if (user.getSelectedCard().getSecurityCode() == null ||
                        user.getSelectedCard().getSecurityCode().isEmpty() ||
                        user.getSelectedCard().getCardNumber() == null ||
                        user.getSelectedCard().getCardNumber().isEmpty() ||
                        !user.getSelectedCard().isCardNumberLengthValid()) {
                    MessageDialog dialog = new MessageDialog();
                    dialog.showMessage(activity, ResourceUtil.getString(R.string.please_re_enter_card_number),
                            activity.getResources().getString(R.string.modal_cc_invalid_title));
                    dialog.setOnDismissListener(new BaseModal.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // editCreditCard's link may still point at checkout from
                            // editInvalidCard, so it is reset to this step's successor and
                            // re-entry resumes the chain where this check left it.
                            editCreditCard.setNextStep(getNextStep());
                            editCreditCard.doStep();
                        }
                    });
                }
                else {
                    doNext();
                }
            }
        }
    };

    /**
     * Confirming logs the duration and moves on. Cancelling only logs, which ends the chain
     * without submitting.
     */
    private CheckoutStep confirmOrder = new CheckoutStep() {

        @Override
        void doStep() {
            setCurrentModalTime();

            final ConfirmOrderModal modal;

            if (isGoogleOrder) {
                modal = new ConfirmGoogleOrderModal();
            }
            else {
                modal = new ConfirmOrderModal();
            }

            modal.show(activity.getSupportFragmentManager(), CONFIRM_ORDER);

            modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    AnalyticHooks.onConfirmOrderConfirmed( getCurrentModalTime() );
                    doNext();
                }
            });

            modal.setOnCancelListener(new BaseModal.OnCancelListener() {
                @Override
                public void onCancel() {
                    AnalyticHooks.onConfirmOrderCanceled( getCurrentModalTime() );
                }
            });

            addCloseListener(modal, confirmOrderCloseListener);
        }
    };

    /**
     * Shows a loading dialog, then submits the order. The isGoogleOrder flag tells the cart
     * controller which payment path to use, and onComplete closes the dialog and calls unLock on
     * the activity.
     */
    private CheckoutStep checkout = new CheckoutStep() {
        @Override
        void doStep() {
            final LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(activity.getSupportFragmentManager(), CHECKOUT_ORDER);

            cartController.completeOrder(new OnTaskCompleted() {

                @Override
                public void onSuccess() {
                    // successful is called as soon as the request succeeds, before the validation
                    // result is read, so the success callback runs even when validation then
                    // reports a card error or a decline.
                    successful();

                    AnalyticHooks.onOrderFinalized( activity.getActiveTime() );

                    // completeOrder fills this validation result, and both branches below read it.
                    CNShoppingCartValidation validation = cartController.getValidation();

                    // Error codes in this range concern the card and lead back to card entry
                    if (validation.hasErrorInRange(CartErrorCodes.lowerCardError, CartErrorCodes.higherCardError)) {
                        MessageDialog dialog = new MessageDialog();
                        dialog.showMessage(activity, validation.getErrorMessage(),
                                activity.getResources().getString(R.string.modal_cc_invalid_title));
                        dialog.setOnDismissListener(new BaseModal.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // A Google order has no typed card to edit, so a card error only
                                // shows the message.
                                if (!isGoogleOrder)
                                    editInvalidCard();
                            }
                        });
                    }
                    else {
                        // Only SUBMITTED shows the order number; confirming it empties the cart
                        // and closes the activity. DECLINED and any other status show an error and
                        // leave the cart as it is.
                        String orderNumber = cartController.getLastOrderID();

                        switch (validation.getStatus()) {
                            case "SUBMITTED":
                                OrderConfirmationModal orderConfirmationModal = new OrderConfirmationModal();
                                orderConfirmationModal.showConfirmation(activity, orderNumber);
                                orderConfirmationModal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        cartController.emptyCart();
                                        activity.finish();
                                    }
                                });

                                break;
                            case "DECLINED":
                                GenericPaymentDeclinedMessage paymentDeclinedMessage = new GenericPaymentDeclinedMessage();
                                paymentDeclinedMessage.showError(activity);

                                break;
                            default:
                                GenericUnknownPaymentMessage unknownPaymentMessage = new GenericUnknownPaymentMessage();
                                unknownPaymentMessage.showError(activity);

                                break;
                        }
                    }
                }

                @Override
                public void onFail(FailureReason reason) {
                    // The failure callback gets the reason's ordinal before any message is chosen.
                    failure(reason.ordinal());
                    CNShoppingCartValidation validation = cartController.getValidation();

                    // This check stands apart from the chain below, so the totals can be shown
                    // together with any of the messages that follow.
                    if (validation.hasError(CartErrorCodes.invalidTotalError)) {
                        activity.showTotals();
                    }

                    // A rejected coupon is cleared, and the message ends with the recalculated
                    // total and a period. This case takes priority over every reason-specific
                    // message below.
                    if(validation.hasInvalidCouponAtCheckout()) {
                        cartController.setCoupon("");
                        MessageDialog dialog = new MessageDialog();
                        String couponFailMsg = activity.getResources().getString(R.string.modal_checkout_promo_fail);
                        dialog.showMessage(activity.getSupportFragmentManager(),
                                couponFailMsg + cartController.getTotal() + ".",
                                activity.getResources().getString(R.string.modal_checkout_fail_title),
                                activity.getResources().getString(R.string.modal_ok));
                    }
                    else if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
                        // A server error on the token field is treated as an expired session, and
                        // confirming it closes the activity. Other server validation errors show
                        // the server's message.
                        if (validation.hasError("token")) {
                            new GenericSessionTimeoutMessage().showError(activity)
                                    .setOnConfirmListener(new BaseModal.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            activity.finish();
                                        }
                                    });
                        }
                        else {
                            new MessageDialog().showMessage(activity.getSupportFragmentManager(),
                                    validation.getErrorMessage(),
                                    activity.getResources().getString(R.string.modal_checkout_fail_title),
                                    activity.getResources().getString(R.string.modal_ok));
                        }
                    }
                    else if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
                        new GenericNetworkFailMessage().showError(activity);
                    }
                    else if (FailureReason.UNANTICIPATED_SERVER_BEHAVIOUR.equals(reason)) {
                        new GenericOopsMessage().showError(activity);
                    }
                    else {
                        // Any other reason shows its name followed by the server's error message.
                        new MessageDialog().showMessage(activity.getSupportFragmentManager(),
                                reason.toString() + " " + validation.getErrorMessage(),
                                activity.getResources().getString(R.string.modal_checkout_fail_title),
                                activity.getResources().getString(R.string.modal_ok));
                    }
                }
                @Override
                public void onComplete() {
                    loadingDialog.dismissAllowingStateLoss();
                    activity.unLock();
                }
            }, isGoogleOrder);
        }
    };

    /**
     * Shows the address form filled from the given address; confirming saves it through
     * tryAddAddress. No cancel listener is set, so leaving the form ends the chain.
     */
    private void showAddAddress(final CNUserAddress address, final CheckoutStep step) {
        final AddressModal modal = new AddressModal();
        modal.setAddress(address);
        modal.show(activity.getSupportFragmentManager(), ADD_ADDRESS);

        modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                tryAddAddress(modal, step);
            }
        });
    }

    /**
     * Saves the address from the form. On success it closes the form, adds the form's address to
     * the user, selects the transport's data object, runs the base success handling and then
     * validates that selection for the same step. Validation errors go to the form, whose boolean
     * result is returned to the transport handler.
     */
    private void tryAddAddress(final AddressModal modal, final CheckoutStep step) {
        final CNUpdateTransport transport = new CNUpdateTransport(user, (CNIdData) modal.getAddress());

        GarreroConnectionController.getInstance().updateCNIdData(transport,
                new TransportOnTaskCompleted(activity, transport) {
                    public void onSuccess() {
                        modal.dismissAllowingStateLoss();

                        user.addAddress((CNUserAddress) modal.getAddress());
                        user.setSelectedAddress((CNUserAddress) transport.getData());

                        super.onSuccess();

                        validateDeliveryAddress(user.getSelectedAddress(), step);
                    }
                }.setOnValidationFailHandler(new TransportOnTaskCompleted.TransportValidationHandler() {
                    @Override
                    public boolean onValidationError(CNUpdateTransport transport) {
                        return modal.onValidationError(transport);
                    }
                }));
    }

    /**
     * The validation request itself goes through the credentials controller's chosen address.
     * Success calls the step's doNext. On failure the out-of-range message is shown, and its
     * callback opens a blank address form for the same step, which repeats until an address
     * validates or the user leaves the form.
     */
    private void validateDeliveryAddress(CNUserAddress selectedAddress, final CheckoutStep step) {
        final LoadingDialog dialog = new LoadingDialog();
        dialog.show(activity.getSupportFragmentManager(), "VALIDATING ADDRESS");
        userController.validateChosenAddress(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                step.doNext();
            }

            @Override
            public void onFail(FailureReason reason) {
                new FailureMessageHandler(activity).handleFailure(reason,
                        R.string.modal_dr_outofrange, R.string.modal_dr_outofrange_title,
                        new SimpleCallback() {
                            @Override
                            public void call() {
                                showAddAddress(new CNUserAddress(), step);
                            }
                        });
            }

            @Override
            public void onComplete() {
                dialog.dismissAllowingStateLoss();
            }

        });
    }

    /**
     * Resets the timer and shows the saved-card modal. The caller attaches the confirm listener to
     * the returned modal.
     */
    private ConfirmCardModal showCreditCardConfirmModal() {
        setCurrentModalTime();

        final ConfirmCardModal modal = new ConfirmCardModal();

        modal.show(activity.getSupportFragmentManager(), CONFIRM_CREDIT_CARD);

        // Replaces newcard with a blank card before opening card entry, since that modal is bound
        // to newcard. A successful save re-runs confirmCreditCard, which shows the confirmation
        // modal again.
        modal.setOnNewCard(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newcard = new CNUserCard();
                modal.dismissAllowingStateLoss();

                showNewCardModal(new SimpleCallback() {
                    @Override
                    public void call() {
                        confirmCreditCard.doStep();
                    }
                });

                AnalyticHooks.onConfirmPaymentNewCard( getCurrentModalTime() );
            }
        });

        modal.setOnCancelListener(new BaseModal.OnCancelListener() {
            @Override
            public void onCancel() {
                AnalyticHooks.onConfirmPaymentCanceled( getCurrentModalTime() );
            }
        });

        addCloseListener(modal, confirmPaymentCloseListener);

        return modal;
    }

    /**
     * Binds the modal to the current newcard, so callers must set newcard first. The modal is
     * returned so submitNewCard can wait for it to be ready.
     */
    private CreditCardModal showNewCardModal(final SimpleCallback success) {
        setCurrentModalTime();
        final CreditCardModal modal = new CreditCardModal();
        modal.setCreditCard(newcard);
        modal.show(activity.getSupportFragmentManager(), NEW_CREDIT_CARD);

        modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AnalyticHooks.onNewPaymentNext( getCurrentModalTime() );
                submitNewCard(modal, success);
            }
        });

        // Cancelling returns to the saved-card modal only when the user has saved cards; with
        // none, the chain stops.
        modal.setOnCancelListener(new BaseModal.OnCancelListener() {
            @Override
            public void onCancel() {
                AnalyticHooks.onNewPaymentCancel( getCurrentModalTime() );
                if (user.getCards().length > 0) {
                    confirmCreditCard.doStep();
                }
            }
        });

        addCloseListener(modal, newPaymentCloseListener);

        return modal;
    }

    /**
     * On success it closes the modal, adds and selects newcard, runs the base success handling and
     * then the caller's callback, in that order.
     */
    protected void submitNewCard(final CreditCardModal modal, final SimpleCallback success) {
        final CNUpdateTransport transport = new CNUpdateTransport(user, newcard);

        GarreroConnectionController.getInstance().updateCNIdData(transport,
                new TransportOnTaskCompleted(activity, transport) {
                    public void onSuccess() {
                        modal.dismissAllowingStateLoss();

                        user.addCard(newcard);
                        user.setSelectedCard(newcard);

                        super.onSuccess();
                        success.call();
                    }
                }.setOnValidationFailHandler(new TransportOnTaskCompleted.TransportValidationHandler() {
                    @Override
                    public boolean onValidationError(CNUpdateTransport transport) {
                        // Errors on the card fields open a new card modal bound to the same
                        // newcard and callback and close the old one. The errors are applied only
                        // once the new modal reports it is ready, and returning true marks them as
                        // handled. Any other error returns false, which leaves it to the transport
                        // handler.
                        if (transport.hasAnyError("number", "cvv", "expiration_date", "card_type", "zip")) {
                            final CreditCardModal ccModal = showNewCardModal(success);
                            modal.dismissAllowingStateLoss();
                            ccModal.onReady(new SimpleCallback() {
                                @Override
                                public void call() {
                                    ccModal.handleValidationErrors(transport);
                                }
                            });
                            return true;
                        }
                        else
                            return false;
                    }
                }));
    }

    /**
     * Registers the callback with the activity so it runs if the app closes while this modal is
     * open, and removes it when the modal is dismissed.
     */
    private void addCloseListener(final BaseModal modal, final SimpleCallback callback) {
        activity.addOnCloseListener( callback );

        modal.setOnDismissListener(new BaseModal.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.removeOnCloseListener(callback);
            }
        });
    }

    /**
     * On success the transport's data becomes both a new phone and the selected phone, and the
     * given step's doNext continues the chain. Validation errors are passed to the modal.
     */
    private void tryAddPhoneNumber(final PhoneModal modal, final CheckoutStep step) {
        final CNUpdateTransport transport = new CNUpdateTransport(user, modal.getPhoneNumber());

        GarreroConnectionController.getInstance().updateCNIdData(transport,
                new TransportOnTaskCompleted(activity, transport) {
                    public void onSuccess() {
                        modal.dismissAllowingStateLoss();

                        user.addPhone((CNUserPhone) transport.getData());
                        user.setSelectedPhone((CNUserPhone) transport.getData());

                        super.onSuccess();

                        step.doNext();
                    }
                }.setOnValidationFailHandler(new TransportOnTaskCompleted.TransportValidationHandler() {
                    @Override
                    public boolean onValidationError(CNUpdateTransport transport) {
                        return modal.handleValidationErrors(transport);
                    }
                }));
    }
    /**
     * Each close listener logs the time since the shared timer was last reset, which is the time
     * in the most recently timed modal.
     */
    SimpleCallback confirmPaymentCloseListener = new SimpleCallback() { @Override public void call() { AnalyticHooks.onCloseAppAtConfirmPayment( getCurrentModalTime() ); } };
    SimpleCallback billingCloseListener = new SimpleCallback() { @Override public void call() { AnalyticHooks.onCloseAppAtBillingAddress( getCurrentModalTime() ); } };
    SimpleCallback newPaymentCloseListener = new SimpleCallback() { @Override public void call() { AnalyticHooks.onCloseAppAtNewPayment( getCurrentModalTime() ); } };
    SimpleCallback newPhoneCloseListener = new SimpleCallback() {
        @Override
        public void call() {
            AnalyticHooks.onCloseAppAtEnterPhoneNumber( getCurrentModalTime() );
        }
    };
    SimpleCallback confirmOrderCloseListener = new SimpleCallback() {
        @Override
        public void call() {
            AnalyticHooks.onCloseAppAtConfirmOrder( getCurrentModalTime() );
        }
    };
}
