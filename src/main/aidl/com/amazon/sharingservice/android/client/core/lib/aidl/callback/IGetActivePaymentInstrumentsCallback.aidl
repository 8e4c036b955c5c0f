package com.amazon.sharingservice.android.client.core.lib.aidl.callback;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetActivePaymentInstrumentsResponse;

interface IGetActivePaymentInstrumentsCallback {
    void onResult(in GetActivePaymentInstrumentsResponse response);
}
