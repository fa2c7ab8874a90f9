// Stand-in for Google Play services' com.google.android.gms.identity.intents.model.UserAddress
// (legacy Android Pay billing and shipping address), carried as a Parcelable.
package com.google.android.gms.identity.intents.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike Play services' UserAddress, this stub has no static fromIntent helper for reading an
 * address out of a result Intent.
 */
public final class UserAddress implements Parcelable {

    private final String name;
    private final String address1;
    private final String address2;
    private final String address3;
    private final String address4;
    private final String address5;
    private final String administrativeArea;
    private final String locality;
    private final String countryCode;
    private final String postalCode;
    private final String sortingCode;
    private final String phoneNumber;
    private final boolean isPostBox;
    private final String companyName;
    private final String emailAddress;

    public UserAddress(String name, String address1, String address2, String address3, String address4,
                       String address5, String administrativeArea, String locality, String countryCode,
                       String postalCode, String sortingCode, String phoneNumber, boolean isPostBox,
                       String companyName, String emailAddress) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address4 = address4;
        this.address5 = address5;
        this.administrativeArea = administrativeArea;
        this.locality = locality;
        this.countryCode = countryCode;
        this.postalCode = postalCode;
        this.sortingCode = sortingCode;
        this.phoneNumber = phoneNumber;
        this.isPostBox = isPostBox;
        this.companyName = companyName;
        this.emailAddress = emailAddress;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getAddress5() {
        return address5;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSortingCode() {
        return sortingCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isPostBox() {
        return isPostBox;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(address4);
        dest.writeString(address5);
        dest.writeString(administrativeArea);
        dest.writeString(locality);
        dest.writeString(countryCode);
        dest.writeString(postalCode);
        dest.writeString(sortingCode);
        dest.writeString(phoneNumber);
        dest.writeInt(isPostBox ? 1 : 0);
        dest.writeString(companyName);
        dest.writeString(emailAddress);
    }

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel source) {
            return new UserAddress(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readInt() != 0, source.readString(), source.readString());
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };
}
