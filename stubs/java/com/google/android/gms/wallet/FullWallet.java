// Stand-in for Google Play services' com.google.android.gms.wallet.FullWallet (legacy Android Pay):
// the buyer's wallet with the payment token and virtual card, carried as a Parcelable in the result Intent.
// Nothing here makes one except a test (then Wallet.setFullWalletForTests).
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class FullWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final ProxyCard proxyCard;
    private final String email;
    private final String[] paymentDescriptions;
    private final InstrumentInfo[] instrumentInfos;
    private final UserAddress buyerBillingAddress;
    private final UserAddress buyerShippingAddress;
    private final PaymentMethodToken paymentMethodToken;

    public FullWallet(String googleTransactionId, String merchantTransactionId, ProxyCard proxyCard, String email,
                      String[] paymentDescriptions, InstrumentInfo[] instrumentInfos,
                      UserAddress buyerBillingAddress, UserAddress buyerShippingAddress,
                      PaymentMethodToken paymentMethodToken) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.proxyCard = proxyCard;
        this.email = email;
        this.paymentDescriptions = paymentDescriptions;
        this.instrumentInfos = instrumentInfos;
        this.buyerBillingAddress = buyerBillingAddress;
        this.buyerShippingAddress = buyerShippingAddress;
        this.paymentMethodToken = paymentMethodToken;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public ProxyCard getProxyCard() {
        return proxyCard;
    }

    public String getEmail() {
        return email;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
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

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written by position without the field ids and sizes of the real class's
        // safe-parcelable format, so only this stub's CREATOR can read them back.
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
        dest.writeTypedObject(proxyCard, flags);
        dest.writeString(email);
        dest.writeStringArray(paymentDescriptions);
        dest.writeTypedArray(instrumentInfos, flags);
        dest.writeTypedObject(buyerBillingAddress, flags);
        dest.writeTypedObject(buyerShippingAddress, flags);
        dest.writeTypedObject(paymentMethodToken, flags);
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel source) {
            return new FullWallet(source.readString(), source.readString(), source.readTypedObject(ProxyCard.CREATOR),
                    source.readString(), source.createStringArray(), source.createTypedArray(InstrumentInfo.CREATOR),
                    source.readTypedObject(UserAddress.CREATOR), source.readTypedObject(UserAddress.CREATOR),
                    source.readTypedObject(PaymentMethodToken.CREATOR));
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
