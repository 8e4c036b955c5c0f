/*
 * Six strings fixed at construction, exposed through getters and carried between processes as a
 * Parcelable. writeToParcel writes them in the main constructor's argument order. The Parcel
 * constructor passes six readString calls straight into that constructor and relies on Java
 * evaluating arguments left to right to line each read up with its write.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment instrument of an owner; the expiration month and year are null when the service gives none.
 */
public class PaymentInstrument implements Parcelable {
    private String mId;
    private String mLastFourDigits;
    private String mType;
    private String mOwnerDirectedId;
    private String mExpirationMonth;
    private String mExpirationYear;

    /**
     * Any argument may be null and nothing here checks it. RulesTest shows the share request
     * factory refusing an instrument whose fields are all null.
     */
    public PaymentInstrument(String id, String lastFourDigits, String type, String ownerDirectedId,
            String expirationMonth, String expirationYear) {
        this.mId = id;
        this.mLastFourDigits = lastFourDigits;
        this.mType = type;
        this.mOwnerDirectedId = ownerDirectedId;
        this.mExpirationMonth = expirationMonth;
        this.mExpirationYear = expirationYear;
    }

    public String getId() {
        return mId;
    }

    public String getLastFourDigits() {
        return mLastFourDigits;
    }

    public String getType() {
        return mType;
    }

    public String getOwnerDirectedId() {
        return mOwnerDirectedId;
    }

    public String getExpirationMonth() {
        return mExpirationMonth;
    }

    public String getExpirationYear() {
        return mExpirationYear;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mLastFourDigits);
        dest.writeString(mType);
        dest.writeString(mOwnerDirectedId);
        // writeString preserves null, so a missing expiration month arrives as null and not as an
        // empty string. RulesTest sends a null month with year 2030 and reads back null and 2030.
        dest.writeString(mExpirationMonth);
        dest.writeString(mExpirationYear);
    }

    public PaymentInstrument(Parcel in) {
        // The first string read becomes the id, the second the last four digits, and so on.
        // Reordering the writes in writeToParcel without reordering the constructor's parameters
        // would silently swap fields.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<PaymentInstrument> CREATOR
            = new Parcelable.Creator<PaymentInstrument>() {

        @Override
        public PaymentInstrument createFromParcel(Parcel in) {
            return new PaymentInstrument(in);
        }

        @Override
        public PaymentInstrument[] newArray(int size) {
            return new PaymentInstrument[size];
        }
    };
}
