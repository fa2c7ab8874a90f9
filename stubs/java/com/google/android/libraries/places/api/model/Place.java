// Stand-in for Google Places' com.google.android.libraries.places.api.model.Place: a chosen place and its address.
package com.google.android.libraries.places.api.model;

/**
 * Field lists only ADDRESS, unlike the real enum with many fields.
 */
public final class Place {

    public enum Field {
        ADDRESS
    }

    private final String mAddress;

    private Place(String address) {
        mAddress = address;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAddress() {
        return mAddress;
    }

    public static final class Builder {
        private String mAddress;

        public Builder setAddress(String address) {
            mAddress = address;
            return this;
        }

        public Place build() {
            return new Place(mAddress);
        }
    }
}
