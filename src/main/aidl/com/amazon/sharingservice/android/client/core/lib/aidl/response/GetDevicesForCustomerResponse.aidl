package com.amazon.sharingservice.android.client.core.lib.aidl.response;

parcelable GetDevicesForCustomerResponse;
