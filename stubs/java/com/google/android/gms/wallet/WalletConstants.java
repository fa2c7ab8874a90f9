// Stand-in for Google Play services' com.google.android.gms.wallet.WalletConstants (Google Pay / Android Pay).
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int PAYMENT_METHOD_CARD = 1;
    public static final int PAYMENT_METHOD_TOKENIZED_CARD = 2;

    public static final int ERROR_CODE_SPENDING_LIMIT_EXCEEDED = 406;

    private WalletConstants() {
    }
}
