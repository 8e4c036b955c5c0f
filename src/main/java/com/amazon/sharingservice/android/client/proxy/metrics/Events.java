/*
 * String names for metric counters and timers, one per service call plus two general events. Each
 * call's failure name is the literal "Failed: " followed by its success name.
 */
package com.amazon.sharingservice.android.client.proxy.metrics;

public class Events {
    public static final String CLIENT_REMOTE_EXCEPTION = "clientRemoteException";
    public static final String CACHE_MISS = "noCacheFoundForRequiredData";

    public static final String GET_SHARING_MAPS = "getSharingMaps";
    /**
     * For example, this evaluates to "Failed: getSharingMaps".
     */
    public static final String FAIL_GET_SHARING_MAPS = "Failed" + ": " + GET_SHARING_MAPS;

    public static final String SET_SHARING_MAPS = "setSharingMaps";
    public static final String FAIL_SET_SHARING_MAPS = "Failed" + ": " + SET_SHARING_MAPS;

    public static final String SHARE_PAYMENT_INSTRUMENT = "sharePaymentInstrument";
    public static final String FAIL_SHARE_PAYMENT_INSTRUMENT = "Failed" + ": " + SHARE_PAYMENT_INSTRUMENT;

    public static final String GET_ACTIVE_PAYMENT_INSTRUMENTS_FOR_HOUSEHOLD = "getActivePaymentInstrumentsForHousehold";
    public static final String FAIL_GET_ACTIVE_PAYMENT_INSTRUMENTS_FOR_HOUSEHOLD = "Failed" + ": " + GET_ACTIVE_PAYMENT_INSTRUMENTS_FOR_HOUSEHOLD;

    public static final String GET_DEVICES_FOR_CUSTOMER = "getDevicesForCustomer";
    public static final String FAIL_GET_DEVICES_FOR_CUSTOMER = "Failed" + ": " + GET_DEVICES_FOR_CUSTOMER;

    /**
     * The value is "getContentCountsForCustomer", which differs from the "getContentCounts" API
     * name used by Operation, so this metric name can't be taken from the API name.
     */
    public static final String GET_CONTENT_COUNTS_FOR_CUSTOMER = "getContentCountsForCustomer";
    public static final String FAIL_GET_CONTENT_COUNTS_FOR_CUSTOMER = "Failed" + ": " + GET_CONTENT_COUNTS_FOR_CUSTOMER;

    public static final String SET_DEVICES_TO_DISPLAY_SHARED_CONTENT = "setDevicesToDisplaySharedContent";
    public static final String FAIL_SET_DEVICES_TO_DISPLAY_SHARED_CONTENT = "Failed" + ": " + SET_DEVICES_TO_DISPLAY_SHARED_CONTENT;

    public static final String SET_GATED_RESOURCES = "setGatedResources";
    public static final String FAIL_SET_GATED_RESOURCES = "Failed" + ": " + SET_GATED_RESOURCES;

    /**
     * Kept separate from GET_DEVICES_FOR_CUSTOMER, so the two can be counted apart even though
     * Operation sends both to the same API; its failure constant uses a FAILED_ prefix instead of
     * FAIL_.
     */
    public static final String CHECK_DEVICE_ENABLED_FOR_SHARING = "checkDeviceEnabledForSharing";
    public static final String FAILED_CHECK_DEVICE_ENABLED_FOR_SHARING = "Failed" + ": " + CHECK_DEVICE_ENABLED_FOR_SHARING;

    /**
     * Plain "Failed" with no operation name appended.
     */
    public static final String FAILED_OPERATION = "Failed";
}
