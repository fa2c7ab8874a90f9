// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentsClient (Google Pay). This is billing,
// so it answers unpaid: isReadyToPay answers false and loadPaymentData ends as cancelled, unless a test has
// called Wallet.setReadyForTests / Wallet.setPaymentDataForTests.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class PaymentsClient {

    // CommonStatusCodes.CANCELED: the payment sheet was closed without paying
    static final int STATUS_CANCELED = 16;

    private final Activity activity;
    private final Wallet.WalletOptions options;

    PaymentsClient(Activity activity, Wallet.WalletOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Task.forResult(Wallet.isReady());
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        PaymentData paymentData = Wallet.getPaymentData();
        if (paymentData != null) {
            return Task.forResult(paymentData);
        }
        return Task.forException(new ApiException(new Status(STATUS_CANCELED, "Google Pay is not available here")));
    }
}
