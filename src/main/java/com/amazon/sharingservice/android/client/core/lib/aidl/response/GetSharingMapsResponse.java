/*
 * Carries the SharingMap list between processes as a Parcelable Response. Response's fields are
 * written first and the typed list follows, the Parcel constructor reads them back in that same
 * order, and CREATOR is the entry point on the receiving side.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

import java.util.List;

/**
 * The sharing maps in which the customer is owner or receiver.
 */
public class GetSharingMapsResponse extends Response {
    private List<SharingMap> mSharingMaps;

    public List<SharingMap> getSharingMaps() {
        return mSharingMaps;
    }

    public void setSharingMaps(List<SharingMap> sharingMaps) {
        mSharingMaps = sharingMaps;
    }

    public GetSharingMapsResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Response's fields come first, then this response's own.
        super.writeToParcel(dest, flags);
        // Each SharingMap writes its contributor, receiver and per-type statuses, so the content
        // maps come back equal to the ones sent.
        dest.writeTypedList(mSharingMaps);
    }

    public GetSharingMapsResponse(Parcel in) {
        super(in);
        // SharingMap.CREATOR rebuilds each element, and the result is a new ArrayList.
        mSharingMaps = in.createTypedArrayList(SharingMap.CREATOR);
    }

    public static final Parcelable.Creator<GetSharingMapsResponse> CREATOR
            = new Parcelable.Creator<GetSharingMapsResponse>() {

        @Override
        public GetSharingMapsResponse createFromParcel(Parcel parcel) {
            return new GetSharingMapsResponse(parcel);
        }

        @Override
        public GetSharingMapsResponse[] newArray(int size) {
            return new GetSharingMapsResponse[size];
        }
    };
}
