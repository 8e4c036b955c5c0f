package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetContentCountsResponse;

interface IGetContentCountsCallback {
    void onResult(in GetContentCountsResponse response);
}
