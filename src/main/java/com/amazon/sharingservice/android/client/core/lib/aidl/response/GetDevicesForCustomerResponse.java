/*
 * Carries the customer's Device list from the service process to the client as a Parcelable
 * Response. Response's fields go first and the typed list follows, and the Parcel constructor
 * reads them in that order. CREATOR is what the receiving side calls.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.model.Device;

import java.util.List;

/**
 * The customer's devices.
 */
public class GetDevicesForCustomerResponse extends Response {
    private List<Device> mDevices;

    public List<Device> getDevices() {
        return mDevices;
    }

    public void setDevices(List<Device> devices) {
        mDevices = devices;
    }

    public GetDevicesForCustomerResponse() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Response's fields come first, then this response's own.
        super.writeToParcel(dest, flags);
        // Each Device writes its id, its name and a flag byte. A null list is written as a marker
        // and survives as null.
        dest.writeTypedList(mDevices);
    }

    public GetDevicesForCustomerResponse(Parcel in) {
        super(in);
        // Device.CREATOR rebuilds each entry, in order, into a new ArrayList.
        mDevices = in.createTypedArrayList(Device.CREATOR);
    }

    public static final Parcelable.Creator<GetDevicesForCustomerResponse> CREATOR
            = new Parcelable.Creator<GetDevicesForCustomerResponse>() {

        @Override
        public GetDevicesForCustomerResponse createFromParcel(Parcel parcel) {
            return new GetDevicesForCustomerResponse(parcel);
        }

        @Override
        public GetDevicesForCustomerResponse[] newArray(int size) {
            return new GetDevicesForCustomerResponse[size];
        }
    };
}
