// Stand-in for Google Play services' com.google.android.gms.wallet.Wallet (Google Pay and legacy Android Pay).
// This is billing, so it answers unpaid: isReadyToPay and checkForPreAuthorization answer false, and
// loadPaymentData, loadMaskedWallet, loadFullWallet and changeMaskedWallet end as cancelled
// (Activity.RESULT_CANCELED to the request code). Only a test's own call may change that, through the
// setters marked "for tests"; nothing in the app calls them.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Wallet {

    static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";
    // the real constant is spelt with "gm"
    static final String EXTRA_IS_USER_PREAUTHORIZED = "com.google.android.gm.wallet.EXTRA_IS_USER_PREAUTHORIZED";

    // WalletConstants.ERROR_CODE_SERVICE_UNAVAILABLE
    private static final int STATUS_SERVICE_UNAVAILABLE = 402;

    private static boolean ready = false;
    private static PaymentData paymentData = null;
    private static MaskedWallet maskedWallet = null;
    private static FullWallet fullWallet = null;

    public static final Api<WalletOptions> API = new Api<WalletOptions>("Wallet.API");

    public static final Payments Payments = new Payments() {

        @Override
        public void checkForPreAuthorization(GoogleApiClient googleApiClient, int requestCode) {
            Intent data = new Intent();
            data.putExtra(EXTRA_IS_USER_PREAUTHORIZED, isReady());
            AutoResolveHelper.deliverResult(activityOf(googleApiClient), requestCode, Activity.RESULT_OK, data);
        }

        @Override
        public void loadMaskedWallet(GoogleApiClient googleApiClient, MaskedWalletRequest request, int requestCode) {
            deliverMaskedWallet(googleApiClient, requestCode);
        }

        @Override
        public void loadFullWallet(GoogleApiClient googleApiClient, FullWalletRequest request, int requestCode) {
            FullWallet wallet = getFullWallet();
            if (wallet == null) {
                AutoResolveHelper.deliverResult(activityOf(googleApiClient), requestCode, Activity.RESULT_CANCELED, null);
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_FULL_WALLET, wallet);
            AutoResolveHelper.deliverResult(activityOf(googleApiClient), requestCode, Activity.RESULT_OK, data);
        }

        @Override
        public void changeMaskedWallet(GoogleApiClient googleApiClient, String googleTransactionId,
                                       String merchantTransactionId, int requestCode) {
            deliverMaskedWallet(googleApiClient, requestCode);
        }

        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient googleApiClient) {
            boolean isReady = isReady();
            Status status = isReady ? new Status(0) : new Status(STATUS_SERVICE_UNAVAILABLE, "Android Pay is not available here");
            return PendingResult.forResult(new BooleanResult(status, isReady));
        }

        private void deliverMaskedWallet(GoogleApiClient googleApiClient, int requestCode) {
            MaskedWallet wallet = getMaskedWallet();
            if (wallet == null) {
                AutoResolveHelper.deliverResult(activityOf(googleApiClient), requestCode, Activity.RESULT_CANCELED, null);
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_MASKED_WALLET, wallet);
            AutoResolveHelper.deliverResult(activityOf(googleApiClient), requestCode, Activity.RESULT_OK, data);
        }

        private Activity activityOf(GoogleApiClient googleApiClient) {
            return (Activity) googleApiClient.getContext();
        }
    };

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(activity, options);
    }

    /** For tests only: makes isReadyToPay (and checkForPreAuthorization) answer {@code ready}. */
    public static synchronized void setReadyForTests(boolean isReady) {
        ready = isReady;
    }

    /** For tests only: loadPaymentData hands back {@code data} instead of ending as cancelled (null resets). */
    public static synchronized void setPaymentDataForTests(PaymentData data) {
        paymentData = data;
    }

    /** For tests only: loadMaskedWallet / changeMaskedWallet hand back {@code wallet} (null resets). */
    public static synchronized void setMaskedWalletForTests(MaskedWallet wallet) {
        maskedWallet = wallet;
    }

    /** For tests only: loadFullWallet hands back {@code wallet} (null resets). */
    public static synchronized void setFullWalletForTests(FullWallet wallet) {
        fullWallet = wallet;
    }

    static synchronized boolean isReady() {
        return ready;
    }

    static synchronized PaymentData getPaymentData() {
        return paymentData;
    }

    static synchronized MaskedWallet getMaskedWallet() {
        return maskedWallet;
    }

    static synchronized FullWallet getFullWallet() {
        return fullWallet;
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        public final int environment;
        public final int theme;

        private WalletOptions(Builder builder) {
            environment = builder.environment;
            theme = builder.theme;
        }

        public static final class Builder {

            // WalletConstants.ENVIRONMENT_SANDBOX and WalletConstants.THEME_DARK, the real defaults
            private int environment = 3;
            private int theme = 0;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                this.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(this);
            }
        }
    }
}
