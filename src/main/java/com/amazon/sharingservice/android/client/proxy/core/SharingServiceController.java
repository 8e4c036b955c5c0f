/*
 * Runs each sharing-service request from the bound proxy service on its own new thread. For each
 * request it counts and times the call in metrics, asks SharingServicePortal for the result,
 * records failures, logs the response and hands it to the client's AIDL callback.
 * ClientProxyApplication creates the single instance, and the constructor stores its collaborators
 * in static fields. Device sharing status is served from CacheManager when it is present.
 * Successful device updates refresh that cache from the cloud, and MessageBroadcaster broadcasts
 * tell other components to resync.
 */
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
import com.amazon.sharingservice.android.client.proxy.metrics.Events;
import com.amazon.sharingservice.android.client.proxy.metrics.MetricsHelper;
import com.amazon.sharingservice.android.client.proxy.service.SharingServicePortal;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.util.List;

public class SharingServiceController {

    /**
     * Assigned only by getInstance in the code shown; holds the one shared controller.
     */
    public static SharingServiceController sSharingServiceControllerInstance;

    /**
     * Static, so every handler thread reads the collaborators set by the constructor; since
     * getInstance runs the constructor only once, they stay fixed after startup.
     */
    private static SharingServicePortal sPortal;

    private static MetricsHelper sMetricsHelper;

    private static MessageBroadcaster sMessageBroadcaster;

    private static CacheManager sCacheManager;

    /**
     * Synchronized so two concurrent first calls cannot build two controllers. After the first
     * call the arguments are ignored: a second call with a different portal still returns the
     * controller wired to the first portal.
     */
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
        // One new thread per request, with no pool. The calling binder thread returns at once, the
        // result arrives only through the callback, and N simultaneous requests mean N threads.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.getSharingMaps;
                Logger.logGenericDebug(operation, "Client called with directedId: " + directedId);

                // The occurrence is counted before the timer starts, so attempts are counted even
                // if the portal call never returns.
                sMetricsHelper.recordOccurrence(Events.GET_SHARING_MAPS);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.GET_SHARING_MAPS);

                GetSharingMapsResponse response = sPortal.getSharingMaps(directedId);

                // Stopped right after the portal call, so the timer covers only the remote call
                // and not the logging or callback delivery.
                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.GET_SHARING_MAPS);

                // A null response and a response whose isSucceeded is false are treated alike:
                // both bump the generic FAILED_OPERATION counter and the per-operation failure
                // counter. The response is still passed on below.
                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_GET_SHARING_MAPS);
                }

                Logger.logResponse(operation, response);

                try {
                    // The callback is invoked in every case, even with a null response, so the
                    // client always hears back unless delivery itself fails.
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
                }
            }
        });

        thread.start();
    }

    // Set Sharing maps
    public synchronized void setSharingMapsWithAsyncCall(final String householdId,
            final List<SharingMap> sharingMaps, final ICallback callback) {
        // The method is synchronized, but the lock is held only while the thread is created and
        // started, so portal calls from concurrent setters still overlap.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.setSharingMaps;

                sMetricsHelper.recordOccurrence(Events.SET_SHARING_MAPS);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.SET_SHARING_MAPS);

                Response response = sPortal.setSharingMaps(householdId, sharingMaps);

                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.SET_SHARING_MAPS);

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_SET_SHARING_MAPS);
                } else {
                    // Only a successful write broadcasts that content sync is required, so
                    // listeners are not asked to resync after a failed write.
                    sMessageBroadcaster.broadcastContentSyncRequired();
                }

                // Logged after the success check, so the response appears in the log whether or
                // not the broadcast was sent.
                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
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
                // Logs the three ids but not the payment instrument itself.
                Logger.logGenericDebug(operation, "Client called with ownerDirectedId: " + ownerDirectedId
                        + " receiverDirectedId: " + receiverDirectedId + " householdId: " + householdId);

                sMetricsHelper.recordOccurrence(Events.SHARE_PAYMENT_INSTRUMENT);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.SHARE_PAYMENT_INSTRUMENT);

                Response response = sPortal.sharePaymentInstrument(ownerDirectedId, receiverDirectedId, householdId,
                        paymentInstrument);

                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.SHARE_PAYMENT_INSTRUMENT);

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_SHARE_PAYMENT_INSTRUMENT);
                }

                Logger.logResponse(operation, response);

                // As in every handler, a failed delivery is counted under CLIENT_REMOTE_EXCEPTION,
                // separately from service failures.
                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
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

                sMetricsHelper.recordOccurrence(Events.GET_ACTIVE_PAYMENT_INSTRUMENTS_FOR_HOUSEHOLD);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.GET_ACTIVE_PAYMENT_INSTRUMENTS_FOR_HOUSEHOLD);

                // Same count, time, call and report sequence as the other request handlers; only
                // the event names and response type differ.
                GetActivePaymentInstrumentsResponse response = sPortal
                        .getActivePaymentInstrumentsForHousehold(householdId);

                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.GET_ACTIVE_PAYMENT_INSTRUMENTS_FOR_HOUSEHOLD);

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_GET_ACTIVE_PAYMENT_INSTRUMENTS_FOR_HOUSEHOLD);
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
                }
            }
        });
        thread.start();
    }

    // Get Devices for customer
    public void getDevicesForCustomerWithAsyncCall(final String directedId,
            final IGetDevicesForCustomerCallback callback) {
        // The directedId goes to the portal unchanged, with no check against the current account,
        // unlike checkDeviceEnabledForSharingWithAsyncCall.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.getDevicesForCustomer;
                Logger.logGenericDebug(operation, "Client called with directedId: " + directedId);

                sMetricsHelper.recordOccurrence(Events.GET_DEVICES_FOR_CUSTOMER);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.GET_DEVICES_FOR_CUSTOMER);

                GetDevicesForCustomerResponse response = sPortal.getDevicesForCustomer(directedId);

                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.GET_DEVICES_FOR_CUSTOMER);

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_GET_DEVICES_FOR_CUSTOMER);
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
                }
            }
        });
        thread.start();
    }

    // Get Content countst for customer
    public void getContentCountsForCustomerWithAsyncCall(final String directedId,
            final IGetContentCountsCallback callback) {
        // The portal method is getContentCounts, while the metrics use the
        // GET_CONTENT_COUNTS_FOR_CUSTOMER events.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Operation operation = Operation.getContentCounts;
                Logger.logGenericDebug(operation, "Client called with directedId: " + directedId);

                sMetricsHelper.recordOccurrence(Events.GET_CONTENT_COUNTS_FOR_CUSTOMER);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.GET_CONTENT_COUNTS_FOR_CUSTOMER);

                GetContentCountsResponse response = sPortal.getContentCounts(directedId);

                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.GET_CONTENT_COUNTS_FOR_CUSTOMER);

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_GET_CONTENT_COUNTS_FOR_CUSTOMER);
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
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

                sMetricsHelper.recordOccurrence(Events.SET_DEVICES_TO_DISPLAY_SHARED_CONTENT);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.SET_DEVICES_TO_DISPLAY_SHARED_CONTENT);

                Response response = sPortal.setDevicesToDisplaySharedContent(ownerDirectedId, devices);

                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.SET_DEVICES_TO_DISPLAY_SHARED_CONTENT);

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_SET_DEVICES_TO_DISPLAY_SHARED_CONTENT);
                } else {
                    // On success the device sharing status may have changed, so the cache is
                    // reloaded from the cloud. retryCount 0 allows one retry, and the reload runs
                    // on yet another thread, so the callback below does not wait for it.
                    updateDeviceSharingStatusCacheFromCloud(0);
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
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

                sMetricsHelper.recordOccurrence(Events.SET_GATED_RESOURCES);
                sMetricsHelper.startEventAndRecordTimeStamp(Events.SET_GATED_RESOURCES);

                // No cache refresh or broadcast follows this write, whatever the result.
                Response response = sPortal.setGatedResources(directedId, resourcesGatingMaps);

                sMetricsHelper.stopEventAndRecordTimerMetrics(Events.SET_GATED_RESOURCES);

                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAIL_SET_GATED_RESOURCES);
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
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

                // AccountManager's current account is the only account this handler reports on.
                String currentAccountDirectedId = AccountManager.getAccount();
                // A null directedId is not refused and falls through to the current account. Any
                // other id that differs from the current account, for example another profile's,
                // gets a BAD_REQUEST response.
                if (directedId != null && !directedId.equals(currentAccountDirectedId)) {
                    Logger.logGenericError(operation, "not supporting fetching other profile's device sharing"
                            + "status");
                    // The refusal is answered directly and returns before any metrics are
                    // recorded, so refused calls appear in neither the occurrence nor the failure
                    // counters.
                    CheckDeviceEnabledForSharingResponse refused = new CheckDeviceEnabledForSharingResponse();
                    refused.setFailed(ErrorCode.BAD_REQUEST, "not supporting fetching other profile's device sharing status");
                    try {
                        callback.onResult(refused);
                    } catch (RemoteException e) {
                        // Unlike the other delivery failures, this one is only logged and not
                        // counted in metrics.
                        Logger.logGenericError(operation, "remote exception", e);
                    }
                    return;
                }

                sMetricsHelper.recordOccurrence(Events.CHECK_DEVICE_ENABLED_FOR_SHARING);

                // Keyed by the current account rather than the argument; the two differ only when
                // directedId was null.
                Boolean isDeviceEnabledForSharing = sCacheManager.getCachedDeviceSharingStatus(
                        currentAccountDirectedId);

                CheckDeviceEnabledForSharingResponse response;

                // A cache hit answers with success without a network call and without a timer
                // measurement.
                if (isDeviceEnabledForSharing != null) {
                    response = new CheckDeviceEnabledForSharingResponse();
                    response.setSucceeded();
                    response.setDeviceEnabledForSharing(isDeviceEnabledForSharing);
                } else {
                    // Only cache misses are timed, so the timer metric reflects the portal round
                    // trip and not cache lookups.
                    sMetricsHelper.startEventAndRecordTimeStamp(Events.CHECK_DEVICE_ENABLED_FOR_SHARING);

                    // The portal is queried for the current account, not for the argument.
                    response = sPortal.checkDeviceEnabledForSharing(currentAccountDirectedId);

                    sMetricsHelper.stopEventAndRecordTimerMetrics(Events.CHECK_DEVICE_ENABLED_FOR_SHARING);

                    // Only successful responses are cached, so after a failure the next call asks
                    // the portal again instead of serving the failure from cache.
                    if (response != null && response.isSucceeded()) {
                        sCacheManager.cacheDeviceSharingStatus(currentAccountDirectedId, response);
                    }
                }

                // A response built on the cache-hit path is always marked succeeded, so this
                // branch can fire only for a portal call that failed or returned null.
                if (response == null || !response.isSucceeded()) {
                    Logger.logGenericError(operation, "response object is null or response failed");
                    sMetricsHelper.recordOccurrence(Events.FAILED_OPERATION);
                    sMetricsHelper.recordOccurrence(Events.FAILED_CHECK_DEVICE_ENABLED_FOR_SHARING);
                }

                Logger.logResponse(operation, response);

                try {
                    callback.onResult(response);
                } catch (RemoteException e) {
                    Logger.logGenericError(operation, "remote exception", e);
                    sMetricsHelper.recordOccurrence(Events.CLIENT_REMOTE_EXCEPTION);
                }
            }
        });

        thread.start();
    }

    /**
     * Unlike the cloud refresh, this runs on the caller's thread. The whole cache is cleared
     * before the preset response is stored, so entries for any other account are dropped as well.
     */
    public void updateDeviceSharingStatusCacheFromPresetValue(final String directedId, CheckDeviceEnabledForSharingResponse response) {
        Logger.logGenericDebug(Operation.local, "Updating cache from preset value..");
        sCacheManager.clearCache();
        sCacheManager.cacheDeviceSharingStatus(directedId, response);
        broadcastDeviceSharingUpdates();
    }

    /**
     * Refreshes the cached status for the current account on a new thread. With retryCount 0, a
     * failed first attempt calls this again with 1; a failure at 1 only logs, so there is at most
     * one retry. The lock guards only thread creation, and the retry from inside the thread takes
     * it again briefly.
     */
    public synchronized void updateDeviceSharingStatusCacheFromCloud(final int retryCount) {
        Logger.logGenericDebug(Operation.local, "Update device sharing status cache from cloud..");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The account is read when the thread runs, not when the refresh was requested.
                String directedId = AccountManager.getAccount();

                // call server to update the cache
                CheckDeviceEnabledForSharingResponse response = sPortal.checkDeviceEnabledForSharing(directedId);

                // if success, update cache and broadcast status update
                if (response != null && response.isSucceeded()) {
                    // Clearing before storing leaves only the current account's status in the
                    // cache.
                    sCacheManager.clearCache();
                    sCacheManager.cacheDeviceSharingStatus(directedId, response);
                    broadcastDeviceSharingUpdates();
                } else {
                    // if fail, retry once
                    if (retryCount == 0) {
                        // The retry starts immediately, with no delay, on a further new thread.
                        updateDeviceSharingStatusCacheFromCloud(retryCount + 1);
                    } else {
                        Logger.logGenericDebug(Operation.local, "failed to update cache after retry");
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Sends the device-sharing update first and then a content-sync request. Both go out on every
     * successful cache update, whether the status came from a preset value or from the cloud.
     */
    private void broadcastDeviceSharingUpdates() {
        sMessageBroadcaster.broadcastDeviceSharingUpdated();
        sMessageBroadcaster.broadcastContentSyncRequired();
    }
}
