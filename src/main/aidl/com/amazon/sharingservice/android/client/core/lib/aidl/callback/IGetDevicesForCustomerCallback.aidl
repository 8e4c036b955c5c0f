package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;

interface IGetDevicesForCustomerCallback {
    void onResult(in GetDevicesForCustomerResponse response);
}
