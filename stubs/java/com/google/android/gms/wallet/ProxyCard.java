// Stand-in for Google Play services' com.google.android.gms.wallet.ProxyCard (legacy Android Pay):
// the virtual card of a full wallet, carried as a Parcelable.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProxyCard implements Parcelable {

    private final String pan;
    private final String cvn;
    private final int expirationMonth;
    private final int expirationYear;

    public ProxyCard(String pan, String cvn, int expirationMonth, int expirationYear) {
        this.pan = pan;
        this.cvn = cvn;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    public String getPan() {
        return pan;
    }

    public String getCvn() {
        return cvn;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pan);
        dest.writeString(cvn);
        dest.writeInt(expirationMonth);
        dest.writeInt(expirationYear);
    }

    public static final Creator<ProxyCard> CREATOR = new Creator<ProxyCard>() {
        @Override
        public ProxyCard createFromParcel(Parcel source) {
            return new ProxyCard(source.readString(), source.readString(), source.readInt(), source.readInt());
        }

        @Override
        public ProxyCard[] newArray(int size) {
            return new ProxyCard[size];
        }
    };
}
