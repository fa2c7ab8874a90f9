// Stand-in for Google Play services' com.google.android.gms.wallet.MaskedWallet (legacy Android Pay):
// the buyer's chosen wallet before the full card is released, carried as a Parcelable in the result Intent.
// Nothing here makes one except a test (then Wallet.setMaskedWalletForTests).
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * This stub has a public constructor and no builder, and lacks the real class's loyalty and offer
 * wallet objects.
 */
public final class MaskedWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final String[] paymentDescriptions;
    private final String email;
    private final InstrumentInfo[] instrumentInfos;
    private final UserAddress buyerBillingAddress;
    private final UserAddress buyerShippingAddress;

    public MaskedWallet(String googleTransactionId, String merchantTransactionId, String[] paymentDescriptions,
                        String email, InstrumentInfo[] instrumentInfos, UserAddress buyerBillingAddress,
                        UserAddress buyerShippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.paymentDescriptions = paymentDescriptions;
        this.email = email;
        this.instrumentInfos = instrumentInfos;
        this.buyerBillingAddress = buyerBillingAddress;
        this.buyerShippingAddress = buyerShippingAddress;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    public String getEmail() {
        return email;
    }

    public InstrumentInfo[] getInstrumentInfos() {
        return instrumentInfos;
    }

    public UserAddress getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    public UserAddress getBuyerShippingAddress() {
        return buyerShippingAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in this order and CREATOR reads them back in the same order; the real
        // class uses a safe-parcel layout, so the two formats differ.
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
        dest.writeStringArray(paymentDescriptions);
        dest.writeString(email);
        dest.writeTypedArray(instrumentInfos, flags);
        dest.writeTypedObject(buyerBillingAddress, flags);
        dest.writeTypedObject(buyerShippingAddress, flags);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel source) {
            return new MaskedWallet(source.readString(), source.readString(), source.createStringArray(),
                    source.readString(), source.createTypedArray(InstrumentInfo.CREATOR),
                    source.readTypedObject(UserAddress.CREATOR), source.readTypedObject(UserAddress.CREATOR));
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
