/*
 * Carries one yes-or-no answer across a process boundary as a Parcelable Response. The service
 * side fills it through the setter and writeToParcel, and the receiving side rebuilds it through
 * CREATOR and the Parcel constructor, which must read the fields in exactly the order they were
 * written.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tells whether this device displays content shared with the signed-in account.
 */
public class CheckDeviceEnabledForSharingResponse extends Response {
    private boolean mDeviceEnabledForSharing;

    public boolean isDeviceEnabledForSharing() {
        return mDeviceEnabledForSharing;
    }

    public void setDeviceEnabledForSharing(boolean deviceEnabledForSharing) {
        mDeviceEnabledForSharing = deviceEnabledForSharing;
    }

    public CheckDeviceEnabledForSharingResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Response's fields come first, then this response's own.
        super.writeToParcel(dest, flags);
        // The flag travels as a single byte, 1 for true and 0 for false. The reader counts only 1
        // as true, so any other byte comes back as false.
        dest.writeByte((byte) (mDeviceEnabledForSharing ? 1 : 0));
    }

    public CheckDeviceEnabledForSharingResponse(Parcel in) {
        // super(in) must run first so that Response's fields are consumed before the flag byte,
        // mirroring the order in writeToParcel.
        super(in);
        mDeviceEnabledForSharing = in.readByte() == 1;
    }

    public static final Parcelable.Creator<CheckDeviceEnabledForSharingResponse> CREATOR
            = new Parcelable.Creator<CheckDeviceEnabledForSharingResponse>() {

        @Override
        public CheckDeviceEnabledForSharingResponse createFromParcel(Parcel parcel) {
            return new CheckDeviceEnabledForSharingResponse(parcel);
        }

        @Override
        public CheckDeviceEnabledForSharingResponse[] newArray(int size) {
            return new CheckDeviceEnabledForSharingResponse[size];
        }
    };
}
