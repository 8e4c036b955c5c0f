/*
 * A mutable Parcelable holding a device's id, name and display flag, filled either through setters
 * or from a Parcel. writeToParcel and the Parcel constructor share one field order (id, name, then
 * a flag byte). Changing one side without the other misaligns this object and everything read
 * after it from the same parcel.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A customer's device and whether it displays content shared with the customer.
 */
public class Device implements Parcelable {
    private String mDeviceId;
    private String mDeviceName;
    private boolean mDisplaySharedContent;

    /**
     * Leaves both strings null and the flag false until the setters run. RulesTest's device helper
     * fills all three.
     */
    public Device() {
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public boolean displaysSharedContent() {
        return mDisplaySharedContent;
    }

    public void setDisplaySharedContent(boolean displaySharedContent) {
        this.mDisplaySharedContent = displaySharedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceName);
        // Written as 1 or 0. The reader treats only 1 as true.
        dest.writeByte((byte) (mDisplaySharedContent ? 1 : 0));
    }

    public Device(Parcel in) {
        this.mDeviceId = in.readString();
        this.mDeviceName = in.readString();
        // The comparison with 1 turns the byte back into a boolean, so the flag must be the third
        // value read, after the two strings.
        this.mDisplaySharedContent = in.readByte() == 1;
    }

    public static final Parcelable.Creator<Device> CREATOR
            = new Parcelable.Creator<Device>() {

        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
