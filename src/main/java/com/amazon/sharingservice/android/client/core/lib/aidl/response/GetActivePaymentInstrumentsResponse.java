/*
 * Carries the list of PaymentInstrument objects between processes as a Parcelable Response.
 * writeToParcel writes Response's fields and then the typed list, and the Parcel constructor reads
 * them back in the same order. CREATOR is the entry point the receiving side uses to build the
 * object.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;

import java.util.List;

/**
 * The household's active payment instruments, each with its owner.
 */
public class GetActivePaymentInstrumentsResponse extends Response {
    private List<PaymentInstrument> mPaymentInstruments;

    public List<PaymentInstrument> getPaymentInstruments() {
        return mPaymentInstruments;
    }

    public void setPaymentInstruments(List<PaymentInstrument> paymentInstruments) {
        mPaymentInstruments = paymentInstruments;
    }

    public GetActivePaymentInstrumentsResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Response's fields come first, then this response's own.
        super.writeToParcel(dest, flags);
        // writeTypedList writes each element through PaymentInstrument.writeToParcel. A null list
        // is written as a marker that createTypedArrayList reads back as null, so null and empty
        // stay distinct.
        dest.writeTypedList(mPaymentInstruments);
    }

    public GetActivePaymentInstrumentsResponse(Parcel in) {
        super(in);
        // PaymentInstrument.CREATOR rebuilds each element into a new ArrayList, so the receiver
        // never holds the sender's list object.
        mPaymentInstruments = in.createTypedArrayList(PaymentInstrument.CREATOR);
    }

    public static final Parcelable.Creator<GetActivePaymentInstrumentsResponse> CREATOR
            = new Parcelable.Creator<GetActivePaymentInstrumentsResponse>() {

        @Override
        public GetActivePaymentInstrumentsResponse createFromParcel(Parcel parcel) {
            return new GetActivePaymentInstrumentsResponse(parcel);
        }

        @Override
        public GetActivePaymentInstrumentsResponse[] newArray(int size) {
            return new GetActivePaymentInstrumentsResponse[size];
        }
    };
}
