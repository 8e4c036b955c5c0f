/*
 * Carries a map from ContentType to a count as a Parcelable Response, written by hand because the
 * keys are not Parcelable. writeToParcel and the Parcel constructor share one format: Response's
 * fields, then an entry count (-1 when the map is null), then each key's name followed by its int.
 * Both sides must follow that order exactly.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.ContentType;

import java.util.HashMap;
import java.util.Map;

/**
 * The customer's count for each content type.
 */
public class GetContentCountsResponse extends Response {
    private Map<ContentType, Integer> mContentCounts;

    public Map<ContentType, Integer> getContentCounts() {
        return mContentCounts;
    }

    /**
     * Stores the map by reference, so changes the caller makes before writing show up in the
     * parcel.
     */
    public void setContenCounts(Map<ContentType, Integer> contentCounts) {
        mContentCounts = contentCounts;
    }

    public GetContentCountsResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Response's fields come first, then this response's own.
        super.writeToParcel(dest, flags);
        // A null map is written as the count -1.
        dest.writeInt(mContentCounts == null ? -1 : mContentCounts.size());
        if (mContentCounts != null) {
            for (Map.Entry<ContentType, Integer> entry : mContentCounts.entrySet()) {
                // Keys are written as their toString() name, which ContentType.getContentType
                // turns back into an equal key on the reading side.
                dest.writeString(entry.getKey().toString());
                dest.writeInt(entry.getValue());
            }
        }
    }

    public GetContentCountsResponse(Parcel in) {
        super(in);
        int size = in.readInt();
        // A negative count leaves mContentCounts null, so a response sent without counts arrives
        // with null rather than an empty map, while a count of 0 gives an empty map. RulesTest
        // crosses a response that was never given a map and reads back null.
        if (size >= 0) {
            mContentCounts = new HashMap<ContentType, Integer>();
            for (int i = 0; i < size; i++) {
                // Java evaluates put's arguments left to right, so the key name is read before its
                // count, matching the write order.
                mContentCounts.put(ContentType.getContentType(in.readString()), in.readInt());
            }
        }
    }

    public static final Parcelable.Creator<GetContentCountsResponse> CREATOR
            = new Parcelable.Creator<GetContentCountsResponse>() {

        @Override
        public GetContentCountsResponse createFromParcel(Parcel parcel) {
            return new GetContentCountsResponse(parcel);
        }

        @Override
        public GetContentCountsResponse[] newArray(int size) {
            return new GetContentCountsResponse[size];
        }
    };
}
