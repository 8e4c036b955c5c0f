/*
 * Bound Android service that exposes the sharing proxy AIDL interface to other processes. Each
 * bind returns a stub whose methods forward their arguments and callback to the process-wide
 * SharingServiceController taken from ClientProxyApplication. The controller does the work on a
 * new background thread and delivers the result through the AIDL callback. Every stub method
 * therefore returns to the caller at once, and the caller must wait for the callback rather than a
 * return value.
 */
package com.amazon.sharingservice.android.client.proxy.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.sharingservice.android.client.core.lib.aidl.ISharingServiceAndroidProxy;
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

import java.util.List;

public class ClientProxyService extends Service {

    /**
     * Cached once in onCreate; Android runs Application.onCreate before creating a service in the
     * same process, so the controller is already built when this is read.
     */
    private SharingServiceController mController;

    @Override
    public void onCreate() {
        super.onCreate();
        mController = ClientProxyApplication.getController();
    }

    /**
     * A new stub is created for every bind, but all stubs share one controller, so requests from
     * different clients end up in the same controller and cache.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Return the interface
        return new ISharingServiceAndroidProxy.Stub() {

            @Override
            public void getActivePaymentInstrumentsForHousehold(String householdId,
                    IGetActivePaymentInstrumentsCallback callback) throws RemoteException {
                // Binder calls arrive on a binder thread; because the controller only starts a
                // thread and returns, that thread is not held while the network call runs.
                mController.getActivePaymentInstrumentsForHouseholdWithAsyncCall(householdId, callback);
            }

            @Override
            public void getContentCountsForCustomer(String directedId, IGetContentCountsCallback callback)
                    throws RemoteException {
                mController.getContentCountsForCustomerWithAsyncCall(directedId, callback);
            }

            @Override
            public void getDevicesForCustomer(String directedId, IGetDevicesForCustomerCallback callback)
                    throws RemoteException {
                mController.getDevicesForCustomerWithAsyncCall(directedId, callback);
            }

            @Override
            public void getSharingMaps(String directedId, IGetSharingMapsCallback callback) throws RemoteException {
                mController.getSharingMapsWithAsyncCall(directedId, callback);
            }

            @Override
            public void setDevicesToDisplaySharedContent(String ownerDirectedId, List<Device> devices,
                    ICallback callback) throws RemoteException {
                // On success the controller also refreshes the cached device sharing status from
                // the cloud and broadcasts the change.
                mController.setDevicesToDisplaySharedContentWithAsyncCall(ownerDirectedId, devices, callback);
            }

            @Override
            public void setSharingMaps(String householdId, List<SharingMap> sharingMaps, ICallback callback)
                    throws RemoteException {
                // On success the controller broadcasts that content sync is required; a failure is
                // reported only through the callback and metrics.
                mController.setSharingMapsWithAsyncCall(householdId, sharingMaps, callback);
            }

            @Override
            public void sharePaymentInstrument(String ownerDirectedId, String receiverDirectedId, String householdId,
                    PaymentInstrument paymentInstrument, ICallback callback) throws RemoteException {
                mController.sharePaymentInstrumentWithAsyncCall(ownerDirectedId, receiverDirectedId, householdId,
                        paymentInstrument, callback);
            }

            @Override
            public void setGatedResources(String directedId, List<ResourcesGatingMap> resourcesGatingMaps,
                    ICallback callback) {
                // The gating maps are passed on unchanged; the controller counts and times the
                // call and returns the portal's response, with no cache refresh or broadcast
                // afterwards.
                mController.setGatedResourcesWithAsyncCall(directedId, resourcesGatingMaps, callback);
            }

            @Override
            public void checkDeviceEnabledForSharing(String directedId, ICheckDeviceEnabledForSharingCallback callback)
                    throws RemoteException {
                // The controller answers from its cache when it can, and refuses any non-null
                // directedId that is not the current account's.
                mController.checkDeviceEnabledForSharingWithAsyncCall(directedId, callback);
            }

        };
    }
}
