package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;

interface ICallback {
    void onResult(in Response response);
}
