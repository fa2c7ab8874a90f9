// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentData (Google Pay): the payment
// data JSON that Google Pay hands back, carried through the result Intent as a Parcelable.
// Nothing here makes one except a test (fromJson, then Wallet.setPaymentDataForTests).
package com.google.android.gms.wallet;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only the JSON; unlike Play services, it has no getters such as getCardInfo.
 */
public final class PaymentData implements Parcelable {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String paymentDataJson) {
        return new PaymentData(paymentDataJson);
    }

    public static PaymentData getFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return data.getParcelableExtra(EXTRA_PAYMENT_DATA);
    }

    public String toJson() {
        return json;
    }

    void putIntoIntent(Intent intent) {
        intent.putExtra(EXTRA_PAYMENT_DATA, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel source) {
            return new PaymentData(source.readString());
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };
}
