package com.amazon.sharingservice.android.client.proxy.core;

import android.os.RemoteException;

import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.ICheckDeviceEnabledForSharingCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetActivePaymentInstrumentsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetContentCountsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetDevicesForCustomerCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.callback.IGetSharingMapsCallback;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckDeviceEnabledForSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetActivePaymentInstrumentsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetContentCountsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.proxy.account.AccountManager;
import com.amazon.sharingservice.android.client.proxy.cache.CacheManager;
import com.amazon.sharingservice.android.client.proxy.communication.MessageBroadcaster;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.metrics.MetricsHelper;
import com.amazon.sharingservice.android.client.proxy.service.SharingServicePortal;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.util.List;

public class SharingServiceController {

    public static SharingServiceController sSharingServiceControllerInstance;

    private static SharingServicePortal sPortal;

    private static MetricsHelper sMetricsHelper;

    private static MessageBroadcaster sMessageBroadcaster;

    private static CacheManager sCacheManager;

    public static synchronized SharingServiceController getInstance(SharingServicePortal sharingServicePortal,
            CacheManager cacheManager, MetricsHelper metricsHelper, MessageBroadcaster messageBroadcaster) {
        if (sSharingServiceControllerInstance == null) {
            sSharingServiceControllerInstance = new SharingServiceController(sharingServicePortal, cacheManager,
                    metricsHelper, messageBroadcaster);
        }
        return sSharingServiceControllerInstance;
    }

    private SharingServiceController(SharingServicePortal sharingServicePortal, CacheManager cacheManager,
            MetricsHelper metricsHelper, MessageBroadcaster messageBroadcaster) {
        sPortal = sharingServicePortal;
        sCacheManager = cacheManager;
        sMetricsHelper = metricsHelper;
        sMessageBroadcaster = messageBroadcaster;
    }

    // Get Sharing Maps
    public void getSharingMapsWithAsyncCall(final String directedId, final IGetSharingMapsCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.getSharingMaps;
                Logger.logGenericDebug(operation, "Client called with directedId: " + directedId);

                sMetricsHelper.recordOccurrence("getSharingMaps");
                sMetricsHelper.startEventAndRecordTimeStamp("getSharingMaps");

                GetSharingMapsResponse response = sPortal.getSharingMaps(directedId);

                sMetricsHelper.stopEventAndRecordTimerMetrics("getSharingMaps");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: getSharingMaps");
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });

        thread.start();
    }

    // Set Sharing maps
    public synchronized void setSharingMapsWithAsyncCall(final String householdId,
            final List<SharingMap> sharingMaps, final ICallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.setSharingMaps;

                sMetricsHelper.recordOccurrence("setSharingMaps");
                sMetricsHelper.startEventAndRecordTimeStamp("setSharingMaps");

                Response response = sPortal.setSharingMaps(householdId, sharingMaps);

                sMetricsHelper.stopEventAndRecordTimerMetrics("setSharingMaps");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: setSharingMaps");
                } else {
                    sMessageBroadcaster.broadcastContentSyncRequired();
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });

        thread.start();
    }

    // Share Payment Instrument
    public synchronized void sharePaymentInstrumentWithAsyncCall(final String ownerDirectedId,
            final String receiverDirectedId, final String householdId,
            final PaymentInstrument paymentInstrument, final ICallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.sharePaymentInstrument;
                Logger.logGenericDebug(operation, "Client called with ownerDirectedId: " + ownerDirectedId
                        + " receiverDirectedId: " + receiverDirectedId + " householdId: " + householdId);

                sMetricsHelper.recordOccurrence("sharePaymentInstrument");
                sMetricsHelper.startEventAndRecordTimeStamp("sharePaymentInstrument");

                Response response = sPortal.sharePaymentInstrument(ownerDirectedId, receiverDirectedId, householdId,
                        paymentInstrument);

                sMetricsHelper.stopEventAndRecordTimerMetrics("sharePaymentInstrument");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: sharePaymentInstrument");
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });
        thread.start();
    }

    // Get Active Payment Instruments for House hold
    public void getActivePaymentInstrumentsForHouseholdWithAsyncCall(final String householdId,
            final IGetActivePaymentInstrumentsCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.getActivePaymentInstrumentsForHousehold;
                Logger.logGenericDebug(operation, "Client called with householdId: " + householdId);

                sMetricsHelper.recordOccurrence("getActivePaymentInstrumentsForHousehold");
                sMetricsHelper.startEventAndRecordTimeStamp("getActivePaymentInstrumentsForHousehold");

                GetActivePaymentInstrumentsResponse response = sPortal
                        .getActivePaymentInstrumentsForHousehold(householdId);

                sMetricsHelper.stopEventAndRecordTimerMetrics("getActivePaymentInstrumentsForHousehold");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: getActivePaymentInstrumentsForHousehold");
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });
        thread.start();
    }

    // Get Devices for customer
    public void getDevicesForCustomerWithAsyncCall(final String directedId,
            final IGetDevicesForCustomerCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.getDevicesForCustomer;
                Logger.logGenericDebug(operation, "Client called with directedId: " + directedId);

                sMetricsHelper.recordOccurrence("getDevicesForCustomer");
                sMetricsHelper.startEventAndRecordTimeStamp("getDevicesForCustomer");

                GetDevicesForCustomerResponse response = sPortal.getDevicesForCustomer(directedId);

                sMetricsHelper.stopEventAndRecordTimerMetrics("getDevicesForCustomer");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: getDevicesForCustomer");
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });
        thread.start();
    }

    // Get Content countst for customer
    public void getContentCountsForCustomerWithAsyncCall(final String directedId,
            final IGetContentCountsCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.getContentCounts;
                Logger.logGenericDebug(operation, "Client called with directedId: " + directedId);

                sMetricsHelper.recordOccurrence("getContentCountsForCustomer");
                sMetricsHelper.startEventAndRecordTimeStamp("getContentCountsForCustomer");

                GetContentCountsResponse response = sPortal.getContentCounts(directedId);

                sMetricsHelper.stopEventAndRecordTimerMetrics("getContentCountsForCustomer");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: getContentCountsForCustomer");
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });
        thread.start();
    }

    // Set Devices to display Shared contents
    public synchronized void setDevicesToDisplaySharedContentWithAsyncCall(final String ownerDirectedId,
            final List<Device> devices, final ICallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.setDevicesToDisplaySharedContent;

                sMetricsHelper.recordOccurrence("setDevicesToDisplaySharedContent");
                sMetricsHelper.startEventAndRecordTimeStamp("setDevicesToDisplaySharedContent");

                Response response = sPortal.setDevicesToDisplaySharedContent(ownerDirectedId, devices);

                sMetricsHelper.stopEventAndRecordTimerMetrics("setDevicesToDisplaySharedContent");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: setDevicesToDisplaySharedContent");
                } else {
                    updateDeviceSharingStatusCacheFromCloud(0);
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });

        thread.start();
    }

    // Set Gated Resources
    public synchronized void setGatedResourcesWithAsyncCall(final String directedId,
            final List<ResourcesGatingMap> resourcesGatingMaps, final ICallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.setGatedResources;

                sMetricsHelper.recordOccurrence("setGatedResources");
                sMetricsHelper.startEventAndRecordTimeStamp("setGatedResources");

                Response response = sPortal.setGatedResources(directedId, resourcesGatingMaps);

                sMetricsHelper.stopEventAndRecordTimerMetrics("setGatedResources");

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: setGatedResources");
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });

        thread.start();
    }

    // Check Device Enabled for Sharing
    public void checkDeviceEnabledForSharingWithAsyncCall(final String directedId,
            final ICheckDeviceEnabledForSharingCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.checkDeviceEnabledForSharing;
                Logger.logGenericDebug(operation, "Client called with directedId: " + directedId);

                String currentAccountDirectedId = AccountManager.getAccount();
                if (directedId != null && !directedId.equals(currentAccountDirectedId)) {
                    Logger.logGenericError(operation, "not supporting fetching other profile's device sharing"
                            + "status");
                    CheckDeviceEnabledForSharingResponse refused = new CheckDeviceEnabledForSharingResponse();
                    refused.setFailed(ErrorCode.BAD_REQUEST, "not supporting fetching other profile's device sharing status");
                    try {
                        callback.onResult(refused);
                    } catch (RemoteException e) {
                        Logger.logGenericError(operation, "remote exception", e);
                    }
                    return;
                }

                sMetricsHelper.recordOccurrence("checkDeviceEnabledForSharing");

                Boolean isDeviceEnabledForSharing = sCacheManager.getCachedDeviceSharingStatus(
                        currentAccountDirectedId);

                CheckDeviceEnabledForSharingResponse response;

                if (isDeviceEnabledForSharing != null) {
                    response = new CheckDeviceEnabledForSharingResponse();
                    response.setSucceeded();
                    response.setDeviceEnabledForSharing(isDeviceEnabledForSharing);
                } else {
                    sMetricsHelper.startEventAndRecordTimeStamp("checkDeviceEnabledForSharing");

                    response = sPortal.checkDeviceEnabledForSharing(currentAccountDirectedId);

                    sMetricsHelper.stopEventAndRecordTimerMetrics("checkDeviceEnabledForSharing");

                    if (response != null && response.isSucceeded()) {
                        sCacheManager.cacheDeviceSharingStatus(currentAccountDirectedId, response);
                    }
                }

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence("Failed");
                    sMetricsHelper.recordOccurrence("Failed: checkDeviceEnabledForSharing");
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence("clientRemoteException");
                }
            }
        });

        thread.start();
    }

    public void updateDeviceSharingStatusCacheFromPresetValue(final String directId, CheckDeviceEnabledForSharingResponse response) {
        Logger.logGenericDebug(Operation.local, "Updating cache from preset value..");
        sCacheManager.clearCache();
        sCacheManager.cacheDeviceSharingStatus(directId, response);
        broadcastDeviceSharingUpdates();
    }

    public synchronized void updateDeviceSharingStatusCacheFromCloud(final int retryCount) {
        Logger.logGenericDebug(Operation.local, "Update device sharing status cache from cloud..");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String directId = AccountManager.getAccount();

                // call server to update the cache
                CheckDeviceEnabledForSharingResponse response = sPortal.checkDeviceEnabledForSharing(directId);

                // if success, update cache and broadcast status update
                if (response != null && response.isSucceeded()) {
                    sCacheManager.clearCache();
                    sCacheManager.cacheDeviceSharingStatus(directId, response);
                    broadcastDeviceSharingUpdates();
                } else {
                    // if fail, retry once
                    if (retryCount == 0) {
                        updateDeviceSharingStatusCacheFromCloud(retryCount + 1);
                    } else {
                        Logger.logGenericDebug(Operation.local, "failed to update cache after retry");
                    }
                }
            }
        });

        thread.start();
    }

    private void broadcastDeviceSharingUpdates() {
        sMessageBroadcaster.broadcastDeviceSharingUpdated();
        sMessageBroadcaster.broadcastContentSyncRequired();
    }
}
