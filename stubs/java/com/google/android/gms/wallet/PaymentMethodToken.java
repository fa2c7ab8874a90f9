// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentMethodToken (legacy Android Pay):
// the gateway token of a full wallet, carried as a Parcelable.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no getter for the tokenization type, unlike the real token; here the type only travels
 * through the parcel.
 */
public final class PaymentMethodToken implements Parcelable {

    private final int paymentMethodTokenizationType;
    private final String token;

    public PaymentMethodToken(int paymentMethodTokenizationType, String token) {
        this.paymentMethodTokenizationType = paymentMethodTokenizationType;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paymentMethodTokenizationType);
        dest.writeString(token);
    }

    public static final Creator<PaymentMethodToken> CREATOR = new Creator<PaymentMethodToken>() {
        @Override
        public PaymentMethodToken createFromParcel(Parcel source) {
            return new PaymentMethodToken(source.readInt(), source.readString());
        }

        @Override
        public PaymentMethodToken[] newArray(int size) {
            return new PaymentMethodToken[size];
        }
    };
}
