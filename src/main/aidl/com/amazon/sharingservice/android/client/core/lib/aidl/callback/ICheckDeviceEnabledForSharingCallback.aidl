package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckDeviceEnabledForSharingResponse;

interface ICheckDeviceEnabledForSharingCallback {
    void onResult(in CheckDeviceEnabledForSharingResponse response);
}
