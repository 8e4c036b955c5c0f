package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;

interface IGetSharingMapsCallback {
    void onResult(in GetSharingMapsResponse response);
}
