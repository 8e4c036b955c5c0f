package com.amazon.sharingservice.android.client.proxy.util;

import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These parsers never throw JSONException. Each one logs it and returns what was built before the
 * failure, or false for the sharing check. jsonObject must be non-null.
 */
public class ResponseParser {

	/**
	 * Parse Returned payment instruments from JSON Object
	 * @param jsonObject target JSON Object to parse.
	 * @return A valid list of PaymentInstruments 
	 */
	public static List<PaymentInstrument> parsePaymentInstrumentsFromJSON(JSONObject jsonObject){

		// Instruments are appended as they are parsed. A malformed entry keeps the earlier ones in
		// the returned list and drops the rest.
		List<PaymentInstrument> paymentInstruments = new ArrayList<PaymentInstrument>();

		try{

			// Parse customerPaymentInstruments corresponding to each ownerDirectedID.
			JSONArray paymentInstrumentsJSONArray = (JSONArray) jsonObject.get("customerPaymentInstrumentDetails");

			for (int i = 0; i < paymentInstrumentsJSONArray.length(); i++) {

				// Parse payment instrument.
				JSONObject paymentInstrumentJSON = paymentInstrumentsJSONArray.getJSONObject(i);

				// parse ownerId
				String ownerDirectedId = paymentInstrumentJSON.getString("directedCustomerId");

				// Parse payment instrument details.
				JSONArray paymentInstrumentDetailsArrayJSON = paymentInstrumentJSON.getJSONArray("paymentInstrumentDetails");

				// Each detail entry becomes one PaymentInstrument tagged with its enclosing
				// owner's id. An owner with an empty detail array adds nothing.
				for (int j = 0; j < paymentInstrumentDetailsArrayJSON.length(); j++) {
					// parse payment instrument details one by one and create PaymentInstrument instance.

					JSONObject paymentInstrumentDetailsJSON = paymentInstrumentDetailsArrayJSON.getJSONObject(j);

					String paymentInstrumentId = paymentInstrumentDetailsJSON.getString("directedPaymentInstrumentId");
					String paymentInstrumentLastFourDigits = paymentInstrumentDetailsJSON.getString("paymentInstrumentTail");
					String paymentInstrumentType = paymentInstrumentDetailsJSON.getString("cardType");
					
					// Both keys must be present even when unset, because a missing key throws and
					// ends parsing.
					String expirationMonth = paymentInstrumentDetailsJSON.getString("expirationMonth");
					String expirationYear = paymentInstrumentDetailsJSON.getString("expirationYear");

					// The service may return the string literal "null" if no expiration date is specified;
					// store it as an actual Java null rather than the string literal "null".
					if(expirationMonth.equals("null")) expirationMonth = null;
					if(expirationYear.equals("null")) expirationYear = null;

					PaymentInstrument paymentInstrument = new PaymentInstrument(
							paymentInstrumentId, 
							paymentInstrumentLastFourDigits, 
							paymentInstrumentType,
							ownerDirectedId,
							expirationMonth,
							expirationYear);

					paymentInstruments.add(paymentInstrument);
				}
			}
		}catch(JSONException e){
			Logger.logGenericError(Operation.getActivePaymentInstrumentsForHousehold, "error while parsing active payment instruments from JSON response."+e.getMessage());
		}

		return 	paymentInstruments;	
	}
	
	/**
	 * Parse sharing maps
	 * @param jsonObject target JSON object to parse
	 * @return a list of 'SharingMap' objects; empty if no sharing maps could be retrieved
	 */

	public static List<SharingMap> parseSharingMapsFromJSON(JSONObject jsonObject){

		// A failure inside any sharing map drops that map and all later ones, but earlier ones are
		// still returned.
		List<SharingMap> sharingMaps = new ArrayList<SharingMap>();

		try {
			JSONArray beneficiariesList = jsonObject.getJSONArray("sharingMaps"); 

			for (int i = 0; i < beneficiariesList.length(); i++) {
				JSONObject jsonSharingMap = beneficiariesList.getJSONObject(i);

				String contributorDirectedId = jsonSharingMap.getString("directedOwnerCustomerId");
				String receiverDirectedId = jsonSharingMap.getString("directedReceiverCustomerId");

				// get the content sharing map from the JSON Object
				Map<ContentType, SharingStatus> contentSharingMap = new HashMap<ContentType, SharingStatus>();
				JSONObject jsonContentSharingMap = jsonSharingMap.getJSONObject("contentSharingMap");

				// Iterate over the keys of the JSON Object
				for(Iterator<String> keys = jsonContentSharingMap.keys(); keys.hasNext(); ){
					String key = keys.next();

					// ContentType object.
					ContentType contentType = ContentType.getContentType(key);
					// Sharing Setting for the ContentType as a String. i.e. "SHARE" OR "NOT_SHARE"
					String stringContentSharingStatus = jsonContentSharingMap.getString(key);

					// Only SHARE and NOT_SHARE reach the map. Any other status is logged and that
					// content type is left out.
					SharingStatus contentSharingStatus = SharingStatus.fromString(stringContentSharingStatus);
					switch (contentSharingStatus) {
					case SHARE:
						contentSharingMap.put(contentType, SharingStatus.SHARE);
						break;

					case NOT_SHARE:
						contentSharingMap.put(contentType,  SharingStatus.NOT_SHARE);
						break;

					default:
						Logger.logGenericError(Operation.getSharingMaps, "wrong enum value from SharingService");
						break;
					}

				}

				// Create the SharingMap and add it to the list
				sharingMaps.add(new SharingMap(contributorDirectedId, receiverDirectedId, contentSharingMap));
			}

		} catch (JSONException e) {
			Logger.logGenericError(Operation.getSharingMaps, "error parsing json response", e);
			return sharingMaps;

		}

		return sharingMaps;
	}
	
	/**
	 * Parses the JSON response for this customer's devices
	 *
	 * @param jsonObject the JSON response from Sharing Service
	 * @return a list of all the customer's devices
	 */

	public static List<Device> parseDevicesFromJSON(JSONObject jsonObject){
		// Devices are appended as they are parsed. A malformed entry keeps the earlier devices and
		// skips the rest.
		List<Device> devices = new ArrayList<Device>();

   		try {
   			JSONArray jsonDevices = jsonObject.getJSONArray("devices");	
   			if(jsonDevices != null){
   				
   				for(int i= 0; i < jsonDevices.length(); i++){
   					JSONObject jsonDevice = jsonDevices.getJSONObject(i);
   					Device device = new Device();
   					
   					device.setDeviceId(jsonDevice.getString("deviceId"));
   					device.setDeviceName(jsonDevice.getString("deviceName"));	
   					device.setDisplaySharedContent(jsonDevice.getBoolean("displaysSharedContent"));

   					devices.add(device);
   					
   				}
   			} else {
   				return devices;
   			}
		} catch (JSONException e) {
			Logger.logGenericError(Operation.getDevicesForCustomer, "error parsing devices from json response");
		}
		
		return devices;
	}
	
	/**
	 * Parse the response for whether sharing is enabled or disabled on the current device.
	 */
	public static boolean parseDeviceSharingStatusFromJSON(JSONObject jsonObject){
			try {
				final String requesterDeviceId = jsonObject.getString("requesterDeviceId");
		   		JSONArray jsonDevices = jsonObject.getJSONArray("devices");
		   		// parse the status of sharing for each device
		   		if (jsonDevices != null){
		   			for (int index = 0; index < jsonDevices.length(); index++){
			   			JSONObject device = jsonDevices.getJSONObject(index);
			   			// deviceId is checked first, so displaysSharedContent is read only on the
			   			// requester's own entry. Every entry before the match still needs a
			   			// deviceId, or parsing fails and false is returned.
			   			if((requesterDeviceId.equals(device.getString("deviceId")))&&
			   					(device.getBoolean("displaysSharedContent"))){
			   				return true;
			   			}
		   			}
		   		}
			} catch (JSONException e) {
				Logger.logGenericError(Operation.checkDeviceEnabledForSharing, "error parsing requesterDeviceId/devices from json response");
			}
			
		// Reached when no entry matches, when the matching entry has sharing off, or when parsing
		// failed.
		return false;
	}
	
	public static Map<ContentType, Integer> parseContentCountsFromJSON(JSONObject jsonObject) {
		// Counts are added as keys are read, so a parse failure returns the counts read so far.
		Map<ContentType, Integer> contentCountsMap = new HashMap<ContentType, Integer>();
		
		try {
			JSONObject contentTypesToCountsMap = jsonObject.getJSONObject("contentTypeToCountMap");
			if (contentTypesToCountsMap == null){ 
				Logger.logGenericError(Operation.getContentCounts, "no content counts map found");
				return null;
			} else {

				for(Iterator<String> contentTypes = contentTypesToCountsMap.keys(); contentTypes.hasNext(); ){
					ContentType contentType = ContentType.getContentType(contentTypes.next());
					int contentCount = contentTypesToCountsMap.getInt(contentType.toString());
					contentCountsMap.put(contentType, contentCount);
				}

			}
		} catch (JSONException e) {
			Logger.logGenericError(Operation.getContentCounts, "error while parsing content counts map from JSON response.");
		}

		return contentCountsMap;
	}
	

}
