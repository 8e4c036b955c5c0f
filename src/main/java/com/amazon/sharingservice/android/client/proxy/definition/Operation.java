/*
 * Maps each operation to the service API name it calls and flags whether it reaches the remote
 * service. getURL joins the endpoint from SharingServiceEndpoint with that API name, and local
 * serves as a tag in Logger calls.
 */
package com.amazon.sharingservice.android.client.proxy.definition;

import com.amazon.sharingservice.android.client.proxy.exception.ProhibitedOperationException;
import com.amazon.sharingservice.android.client.proxy.service.SharingServiceEndpoint;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public enum Operation {
	getSharingMaps("getSharingMaps", true),
	setSharingMaps("setSharingMaps", true),
	sharePaymentInstrument("sharePaymentInstrument", true),
	getActivePaymentInstrumentsForHousehold("getActivePaymentInstrumentsForHousehold", true),
	getDevicesForCustomer("getDevicesForCustomer", true),
	getContentCounts("getContentCounts", true),
	setDevicesToDisplaySharedContent("setDevicesToDisplaySharedContent", true),
	setGatedResources("setGatedResources", true),
	/**
	 * Uses the getDevicesForCustomer API name, so both values resolve to the same URL.
	 */
	checkDeviceEnabledForSharing("getDevicesForCustomer", true),
	
	/**
	 * A null API name and a false flag make getURL throw ProhibitedOperationException here and for
	 * local.
	 */
	cacheManagement(null, false),
	local(null, false),
	;

	private String mApi;
	private boolean mIsServiceOperation;

	Operation(String api, boolean isServiceOperation) {
		mApi = api;
		mIsServiceOperation = isServiceOperation;
	}

	public URL getURL() {
		if (!mIsServiceOperation) {
			throw new ProhibitedOperationException("cannot get url for non-service-related operation");
		}

		URL url = null;
		try {
			String endpoint = SharingServiceEndpoint.fetchEndpoint();

			if (endpoint == null) {
				Logger.logGenericError(this, "cannot find matching endpoint for given customer");
				url = null;
			} else {
				// The API name is appended directly to the endpoint string, with no separator
				// added.
				url = new URL(endpoint + mApi);
				Logger.logGenericDebug(this, "api: " + mApi);
			}
		} catch (MalformedURLException e) {
			Logger.logGenericError(this, "encountered formatting error while creating url from string");
		}

		// Null here means no endpoint or a malformed URL; callService turns that into a
		// NetworkException.
		return url;
	}
}
