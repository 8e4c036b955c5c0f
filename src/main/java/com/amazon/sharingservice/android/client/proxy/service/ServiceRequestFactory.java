/*
 * Static builders that turn checked inputs into the JSON request bodies passed to callService, one
 * per service operation. Each builder first rejects missing required inputs with
 * InvalidInputException, then fills a JSONObject inside a try block. A JSONException there is only
 * logged, so the caller may get a partly filled object. InvalidInputException is not a
 * JSONException, so when one is raised inside a loop it leaves that try and reaches the caller
 * with nothing returned.
 */
package com.amazon.sharingservice.android.client.proxy.service;

import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharableResource;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.exception.InvalidInputException;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestFactory {

	/**
	 * Gives {"directedCustomerId": id}; the content-count, device-list and device-check builders
	 * produce the same body after the same check.
	 */
	public static JSONObject createGetSharingMapsRequest(final String ownerDirectedId) throws InvalidInputException {
		if (ownerDirectedId == null) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			request.put("directedCustomerId", ownerDirectedId);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	/**
	 * Fails on the first invalid entry: each entry needs contributor and receiver ids and a
	 * non-empty content map, and the two ids must differ. For example, a list whose second entry
	 * has contributor A and receiver A throws "cannot share with oneself" and returns no request,
	 * even though the first entry was valid.
	 */
	public static JSONObject createSetSharingMapsRequest(final String householdId, final List<SharingMap> sharingMaps)
			throws InvalidInputException {
		// A null household id, a null list or an empty list fails before any JSON is built.
		if (householdId == null || sharingMaps == null || sharingMaps.isEmpty()) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();
		JSONArray jsonSharingMaps = new JSONArray();

		try {
			for (SharingMap sharingMap : sharingMaps) {
				final String contributorId = sharingMap.getContributorId();
				final String receiverId = sharingMap.getReceiverId();
				final Map<ContentType, SharingStatus> contentSharingMap = sharingMap.getContentSharingMap();

				if (contributorId == null || receiverId == null || contentSharingMap == null || contentSharingMap.isEmpty()) {
					throw new InvalidInputException("missing required parameters");
				}

				// equals is case-sensitive, so ids that differ only in case pass this check.
				if (contributorId.equals(receiverId)) {
					throw new InvalidInputException("cannot share with oneself");
				}

				JSONObject jsonSharingMap = new JSONObject();
				jsonSharingMap.put("directedOwnerCustomerId", contributorId);
				jsonSharingMap.put("directedReceiverCustomerId", receiverId);
				// The one householdId argument is copied into every entry.
				jsonSharingMap.put("householdId", householdId);
				// Content types become JSON names, and sharing statuses become their string
				// values.
				jsonSharingMap.put("contentSharingMap", createJSONBenefitMapFromJavaMap(contentSharingMap));
				jsonSharingMaps.put(jsonSharingMap);
			}

			// The array is attached only after every entry has passed, because any invalid entry
			// throws out of the loop first.
			request.put("sharingMaps", jsonSharingMaps);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	/**
	 * Gives {"householdId": id}.
	 */
	public static JSONObject createGetActivePaymentInstrumentsRequest(final String householdId) throws InvalidInputException {
		if (householdId == null) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			request.put("householdId", householdId);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	public static JSONObject createGetContentCountsRequest(final String ownerDirectedId) throws InvalidInputException {
		if (ownerDirectedId == null) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			request.put("directedCustomerId", ownerDirectedId);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	public static JSONObject createGetDevicesForCustomerRequest(final String ownerDirectedId) throws InvalidInputException {
		if (ownerDirectedId == null) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			request.put("directedCustomerId", ownerDirectedId);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	public static JSONObject createCheckDeviceEnabledForSharingRequest(final String ownerDirectedId) throws InvalidInputException {
		if (ownerDirectedId == null) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			request.put("directedCustomerId", ownerDirectedId);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	public static JSONObject createSharePaymentInstrumentRequest(final String ownerId, final String receiverId, final String householdId,
			final PaymentInstrument paymentInstrument) throws InvalidInputException {
		// The instrument object alone is not enough; its id must be set, and only that id is sent.
		if (ownerId == null || receiverId == null || householdId == null || paymentInstrument == null || paymentInstrument.getId() == null) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			// Body fields are the owner, receiver, household and instrument ids, all as strings.
			request.put("directedOwnerCustomerId", ownerId);
			request.put("directedReceiverCustomerId", receiverId);
			request.put("householdId", householdId);
			request.put("directedPaymentInstrumentId", paymentInstrument.getId());
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	public static JSONObject createSetDevicesToDisplaySharedContentRequest(final String ownerDirectedId, final List<Device> devices)
			throws InvalidInputException {
		// An empty device list is rejected like a null one.
		if (ownerDirectedId == null || devices == null || devices.isEmpty()) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			request.put("directedCustomerId", ownerDirectedId);
			JSONArray devicesListJSON = new JSONArray();

			for (Device device : devices) {
				// One device without an id rejects the whole list.
				if (device.getDeviceId() == null) {
					throw new InvalidInputException("missing device id");
				}

				JSONObject deviceJSON = new JSONObject();
				deviceJSON.put("deviceId", device.getDeviceId());
				// org.json removes a key whose value is null, so a device with no name is sent
				// without deviceName.
				deviceJSON.put("deviceName", device.getDeviceName());
				deviceJSON.put("displaysSharedContent", device.displaysSharedContent());
				devicesListJSON.put(deviceJSON);
			}

			// Array order follows the order of the input list.
			request.put("devices", devicesListJSON);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	public static JSONObject createSetGatedResourcesRequest(final String directedId,
			final List<ResourcesGatingMap> resourcesGatingMaps) throws InvalidInputException {
		// Unlike the other list builders, this one allows an empty gating list, which gives
		// "resourcesGatingMaps": [].
		if (directedId == null || resourcesGatingMaps == null) {
			throw new InvalidInputException("missing required parameters");
		}

		JSONObject request = new JSONObject();

		try {
			request.put("directedCustomerId", directedId);
			JSONArray jsonResourcesGatingMaps = new JSONArray();

			for (ResourcesGatingMap gatingMap : resourcesGatingMaps) {
				JSONObject gatingMapJSON = new JSONObject();

				// A null receiver id leaves the key out, because org.json drops null values.
				gatingMapJSON.put("directedReceiverCustomerId", gatingMap.getReceiverDirectedId());

				JSONArray whiteListedResourcesJSON = new JSONArray();

				// Both resource lists are iterated directly, so each gating map must provide them,
				// even if empty. Every resource becomes {resourceId, resourceType,
				// resourceCatalog}.
				for (SharableResource sharableResource : gatingMap.getWhiteListedResources()) {
					JSONObject resourceJSON = new JSONObject();
					resourceJSON.put("resourceId", sharableResource.getResourceId());
					resourceJSON.put("resourceType", sharableResource.getResourceType());
					resourceJSON.put("resourceCatalog", sharableResource.getResourceCatalog());

					whiteListedResourcesJSON.put(resourceJSON);
				}

				gatingMapJSON.put("whiteListedResources", whiteListedResourcesJSON);

				JSONArray blackListedResourcesJSON = new JSONArray();

				// Uses the same three fields as the white list, kept in list order.
				for (SharableResource sharableResource : gatingMap.getBlackListedResources()) {
					JSONObject resourceJSON = new JSONObject();
					resourceJSON.put("resourceId", sharableResource.getResourceId());
					resourceJSON.put("resourceType", sharableResource.getResourceType());
					resourceJSON.put("resourceCatalog", sharableResource.getResourceCatalog());

					blackListedResourcesJSON.put(resourceJSON);
				}

				gatingMapJSON.put("blackListedResources", blackListedResourcesJSON);

				jsonResourcesGatingMaps.put(gatingMapJSON);
			}

			request.put("resourcesGatingMaps", jsonResourcesGatingMaps);
		} catch (JSONException e) {
			Logger.logGenericError(Operation.local, "error creating json", e);
		}

		return request;
	}

	/**
	 * Uses each key's toString as the JSON name and its status's toString as the value, so a type
	 * X mapped to status Y becomes {"X": "Y"}. The try sits inside the loop, so one failing entry
	 * is logged and skipped while the rest are kept.
	 */
	private static JSONObject createJSONBenefitMapFromJavaMap(Map<ContentType, SharingStatus> benefitMap) {
		JSONObject jsonBenefitMap = new JSONObject();

		for (ContentType contentType : benefitMap.keySet()) {
			try {
				jsonBenefitMap.put(
						contentType.toString(),
						benefitMap.get(contentType).toString());
			} catch (JSONException e) {
				Logger.logGenericError(Operation.local, "error creating benefit map from content types list", e);
			}
		}

		return jsonBenefitMap;
	}
}
