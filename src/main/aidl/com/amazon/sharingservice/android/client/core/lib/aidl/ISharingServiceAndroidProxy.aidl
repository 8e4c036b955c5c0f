package com.amazon.sharingservice.android.client.core.lib.aidl;

import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICheckDeviceEnabledForSharingCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetActivePaymentInstrumentsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetContentCountsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetDevicesForCustomerCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetSharingMapsCallback;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;

/**
 * The interface that client apps bind to. Each call answers through its callback.
 */
interface ISharingServiceAndroidProxy {
    void getSharingMaps(String directedId, IGetSharingMapsCallback callback);

    void setSharingMaps(String householdId, in List<SharingMap> sharingMaps, ICallback callback);

    void sharePaymentInstrument(String ownerDirectedId, String receiverDirectedId, String householdId,
            in PaymentInstrument paymentInstrument, ICallback callback);

    void getActivePaymentInstrumentsForHousehold(String householdId, IGetActivePaymentInstrumentsCallback callback);

    void getDevicesForCustomer(String directedId, IGetDevicesForCustomerCallback callback);

    void getContentCountsForCustomer(String directedId, IGetContentCountsCallback callback);

    void setDevicesToDisplaySharedContent(String ownerDirectedId, in List<Device> devices, ICallback callback);

    void setGatedResources(String directedId, in List<ResourcesGatingMap> resourcesGatingMaps, ICallback callback);

    void checkDeviceEnabledForSharing(String directedId, ICheckDeviceEnabledForSharingCallback callback);
}
