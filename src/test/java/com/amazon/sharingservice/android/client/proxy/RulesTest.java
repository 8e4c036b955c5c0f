/*
 * Checks the rules the calls rest on without binding the service: input checks in
 * ServiceRequestFactory, status and error-code mapping in Response and ErrorCode, how
 * ResponseParser handles partial JSON, endpoint choice in Operation, and the parcel round trip of
 * each response and model type. Robolectric supplies a real Parcel and org.json. shareEbooks,
 * device and cross build fixtures and simulate the trip to another process.
 */
package com.amazon.sharingservice.android.client.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckDeviceEnabledForSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetActivePaymentInstrumentsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetContentCountsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharableResource;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.exception.InvalidInputException;
import com.amazon.sharingservice.android.client.proxy.exception.ProhibitedOperationException;
import com.amazon.sharingservice.android.client.proxy.service.ServiceRequestFactory;
import com.amazon.sharingservice.android.client.proxy.util.ResponseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules that the calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Builds a fresh mutable map on each call. SharingMap keeps maps by reference, so fixtures
     * must not share one.
     */
    private static Map<ContentType, SharingStatus> shareEbooks() {
        Map<ContentType, SharingStatus> map = new HashMap<>();
        map.put(ContentType.getContentType("EBOOK"), SharingStatus.SHARE);
        return map;
    }

    /**
     * The name is derived from the id so that name crossing can be checked; for example, "d2"
     * becomes "d2 name".
     */
    private static Device device(String id, boolean displays) {
        Device device = new Device();
        device.setDeviceId(id);
        device.setDeviceName(id + " name");
        device.setDisplaySharedContent(displays);
        return device;
    }

    @Test
    public void requestFactoryRefusesMissingOrWrongInput() throws Exception {
        SharingMap good = new SharingMap("alice", "bob", shareEbooks());
        // A null argument is refused before any JSON is built.
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory.createGetSharingMapsRequest(null));
        // A set request needs a non-null first argument, given as "h" in the cases below, and at
        // least one map.
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory.createSetSharingMapsRequest(null,
                Collections.singletonList(good)));
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory.createSetSharingMapsRequest("h",
                new ArrayList<SharingMap>()));
        // One bad map among good ones fails the whole request. When contributor and receiver are
        // the same, the message is this exact text.
        InvalidInputException withOneself = assertThrows(InvalidInputException.class, () -> ServiceRequestFactory
                .createSetSharingMapsRequest("h", Arrays.asList(good, new SharingMap("bob", "bob", shareEbooks()))));
        assertEquals("cannot share with oneself", withOneself.getMessage());
        // A map with no content types is refused.
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory.createSetSharingMapsRequest("h",
                Collections.singletonList(new SharingMap("alice", "bob", new HashMap<>()))));
        // An instrument whose fields are all null is refused.
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory.createSharePaymentInstrumentRequest(
                "alice", "bob", "h", new PaymentInstrument(null, null, null, null, null, null)));
        // An empty device list is refused, and so is a list in which only one device has a null
        // id.
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory
                .createSetDevicesToDisplaySharedContentRequest("alice", new ArrayList<Device>()));
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory
                .createSetDevicesToDisplaySharedContentRequest("alice", Arrays.asList(device("d1", true),
                        device(null, true))));
        // A null gating list is refused, but an empty list is accepted and gives a
        // resourcesGatingMaps array of length 0, so null and empty are treated differently.
        assertThrows(InvalidInputException.class, () -> ServiceRequestFactory.createSetGatedResourcesRequest("alice",
                null));
        assertEquals(0, ServiceRequestFactory.createSetGatedResourcesRequest("alice", new ArrayList<>())
                .getJSONArray("resourcesGatingMaps").length());
    }

    @Test
    public void statusComesFromTheHttpStatusUnlessTheBodyNamesAnErrorCode() throws Exception {
        // Status 200 with an empty body counts as success.
        Response ok = new Response();
        ok.setStatusFromJSONResponse(200, new JSONObject());
        assertTrue(ok.isSucceeded());

        // With no errorCode in the body, the HTTP status decides: 400 gives BAD_REQUEST, 500 gives
        // INTERNAL_SERVER_EXCEPTION, and a status with no mapping, such as 401, gives UNKNOWN.
        // Every one of them fails.
        int[] statuses = {400, 500, 401};
        ErrorCode[] codes = {ErrorCode.BAD_REQUEST, ErrorCode.INTERNAL_SERVER_EXCEPTION, ErrorCode.UNKNOWN};
        for (int i = 0; i < statuses.length; i++) {
            Response failed = new Response();
            failed.setStatusFromJSONResponse(statuses[i], new JSONObject("{'message': 'no'}"));
            assertFalse(failed.isSucceeded());
            assertEquals(codes[i], failed.getErrorCode());
        }

        // An errorCode in the body that ErrorCode recognizes overrides the status-based code; here
        // "1600" gives the named code asserted below.
        Response named = new Response();
        named.setStatusFromJSONResponse(400, new JSONObject("{'errorCode': '1600'}"));
        assertEquals(ErrorCode.PAYMENT_INSTRUMENT_TOKEN_ALREADY_IN_RECEIVERS_WALLET, named.getErrorCode());
        // An unrecognized errorCode is ignored and the status decides, so 500 still gives
        // INTERNAL_SERVER_EXCEPTION.
        Response unknownName = new Response();
        unknownName.setStatusFromJSONResponse(500, new JSONObject("{'errorCode': 'E42'}"));
        assertEquals(ErrorCode.INTERNAL_SERVER_EXCEPTION, unknownName.getErrorCode());
    }

    @Test
    public void errorCodeMatchesTheWireString() {
        // fromString matches the wire string and not the constant name: "400" gives BAD_REQUEST
        // and "x200" gives NO_NETWORK, while "BAD_REQUEST" and null both give UNKNOWN.
        assertEquals(ErrorCode.BAD_REQUEST, ErrorCode.fromString("400"));
        assertEquals(ErrorCode.NO_NETWORK, ErrorCode.fromString("x200"));
        assertEquals(ErrorCode.UNKNOWN, ErrorCode.fromString("BAD_REQUEST"));
        assertEquals(ErrorCode.UNKNOWN, ErrorCode.fromString(null));
    }

    @Test
    public void parsersKeepWhatWasParsedBeforeAMalformedEntry() throws Exception {
        // The second device has no name or flag, so parsing stops there. The well-formed d3 after
        // it is lost and only d1 is returned.
        List<Device> devices = ResponseParser.parseDevicesFromJSON(new JSONObject("{'devices': ["
                + "{'deviceId': 'd1', 'deviceName': 'one', 'displaysSharedContent': true}, {'deviceId': 'd2'},"
                + "{'deviceId': 'd3', 'deviceName': 'three', 'displaysSharedContent': false}]}"));
        assertEquals(1, devices.size());
        assertEquals("d1", devices.get(0).getDeviceId());

        // An expiration month given as the text null becomes a Java null. The second instrument
        // lacks the expiration keys, counts as malformed, and is dropped.
        List<PaymentInstrument> instruments = ResponseParser.parsePaymentInstrumentsFromJSON(new JSONObject(
                "{'customerPaymentInstrumentDetails': [{'directedCustomerId': 'alice', 'paymentInstrumentDetails': ["
                + "{'directedPaymentInstrumentId': 'p1', 'paymentInstrumentTail': '1', 'cardType': 'Visa',"
                + " 'expirationMonth': 'null', 'expirationYear': '2030'},"
                + "{'directedPaymentInstrumentId': 'p2', 'paymentInstrumentTail': '2', 'cardType': 'Visa'}]}]}"));
        assertEquals(1, instruments.size());
        assertEquals("alice", instruments.get(0).getOwnerDirectedId());
        assertNull(instruments.get(0).getExpirationMonth());

        // In the first map the unknown status MAYBE drops the APP entry, leaving only EBOOK,
        // rather than becoming UNKNOWN. The second map has no receiver and is dropped entirely.
        List<SharingMap> maps = ResponseParser.parseSharingMapsFromJSON(new JSONObject("{'sharingMaps': ["
                + "{'directedOwnerCustomerId': 'a', 'directedReceiverCustomerId': 'b',"
                + " 'contentSharingMap': {'EBOOK': 'SHARE', 'APP': 'MAYBE'}},"
                + "{'directedOwnerCustomerId': 'b', 'contentSharingMap': {}}]}"));
        assertEquals(1, maps.size());
        assertEquals(Collections.singletonMap(ContentType.getContentType("EBOOK"), SharingStatus.SHARE),
                maps.get(0).getContentSharingMap());

        // Counts map names to ints. A body without contentTypeToCountMap gives an empty map, not
        // null or an exception.
        Map<ContentType, Integer> counts = ResponseParser.parseContentCountsFromJSON(new JSONObject(
                "{'contentTypeToCountMap': {'EBOOK': 3}}"));
        assertEquals(Integer.valueOf(3), counts.get(ContentType.getContentType("EBOOK")));
        assertEquals(0, ResponseParser.parseContentCountsFromJSON(new JSONObject("{}")).size());
    }

    @Test
    public void deviceSharingStatusIsTheRequestersFlag() throws Exception {
        // The result is the flag of the device whose id equals requesterDeviceId: d2 gives true
        // and d1 gives false. An id not in the list and a missing requester id both give false.
        String devices = "'devices': [{'deviceId': 'd1', 'displaysSharedContent': false},"
                + " {'deviceId': 'd2', 'displaysSharedContent': true}]";
        assertTrue(ResponseParser.parseDeviceSharingStatusFromJSON(new JSONObject(
                "{'requesterDeviceId': 'd2', " + devices + "}")));
        assertFalse(ResponseParser.parseDeviceSharingStatusFromJSON(new JSONObject(
                "{'requesterDeviceId': 'd1', " + devices + "}")));
        assertFalse(ResponseParser.parseDeviceSharingStatusFromJSON(new JSONObject(
                "{'requesterDeviceId': 'd3', " + devices + "}")));
        assertFalse(ResponseParser.parseDeviceSharingStatusFromJSON(new JSONObject("{" + devices + "}")));
    }

    @Test
    public void theMarketplacePicksTheEndpoint() {
        // Each stub.pfm value is paired with the URL expected at the same index. The second and
        // third values share one host.
        String[] marketplaces = {"ATVPDKIKX0DER", "A1F83G8C2ARO7P", "A1PA6795UKMFR9"};
        String[] urls = {"https://sharingservice.amazon.com/v1/getSharingMaps",
                "https://sharingservice.amazon.co.uk/v1/getSharingMaps",
                "https://sharingservice.amazon.co.uk/v1/getSharingMaps"};
        // Set to the same account AppTest uses, so the lookup sees the usual settings.
        System.setProperty("stub.account", "alice");
        for (int i = 0; i < marketplaces.length; i++) {
            System.setProperty("stub.pfm", marketplaces[i]);
            assertEquals(urls[i], Operation.getSharingMaps.getURL().toString());
        }
        // The device check is served from the getDevicesForCustomer path, which fits
        // parseDeviceSharingStatusFromJSON reading the requester's flag from the device list.
        System.setProperty("stub.pfm", "ATVPDKIKX0DER");
        assertEquals("https://sharingservice.amazon.com/v1/getDevicesForCustomer",
                Operation.checkDeviceEnabledForSharing.getURL().toString());
        // For this value getURL returns null instead of throwing. cacheManagement, by contrast,
        // throws ProhibitedOperationException whatever the marketplace.
        System.setProperty("stub.pfm", "A1VC38T7YXB528");
        assertNull(Operation.getSharingMaps.getURL());
        assertThrows(ProhibitedOperationException.class, () -> Operation.cacheManagement.getURL());
    }

    /** Writes the value into a parcel and reads it back, as the other process does. */
    private static <T extends Parcelable> T cross(T value, Parcelable.Creator<T> creator) {
        // The parcel is recycled in finally, so it is returned to the pool even when reading
        // throws.
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Rewinds to the start before reading. Without it, the reader would start after the
            // written data and read nothing useful.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void responsesCrossAParcel() {
        // The failure code and message both survive the trip.
        Response failed = new Response();
        failed.setFailed(ErrorCode.NO_NETWORK, "offline");
        Response crossed = cross(failed, Response.CREATOR);
        assertFalse(crossed.isSucceeded());
        assertEquals(ErrorCode.NO_NETWORK, crossed.getErrorCode());
        assertEquals("offline", crossed.getErrorMessage());

        // setSucceeded and the flag byte both cross, because Response's fields are written before
        // the flag.
        CheckDeviceEnabledForSharingResponse check = new CheckDeviceEnabledForSharingResponse();
        check.setSucceeded();
        check.setDeviceEnabledForSharing(true);
        CheckDeviceEnabledForSharingResponse checkCrossed = cross(check, CheckDeviceEnabledForSharingResponse.CREATOR);
        assertTrue(checkCrossed.isSucceeded());
        assertTrue(checkCrossed.isDeviceEnabledForSharing());

        // The receiver id and the content map come back equal, which relies on ContentType
        // comparing by name.
        GetSharingMapsResponse maps = new GetSharingMapsResponse();
        maps.setSharingMaps(Collections.singletonList(new SharingMap("alice", "bob", shareEbooks())));
        SharingMap map = cross(maps, GetSharingMapsResponse.CREATOR).getSharingMaps().get(0);
        assertEquals("bob", map.getReceiverId());
        assertEquals(shareEbooks(), map.getContentSharingMap());

        // The order of devices and each device's flag are kept per element.
        GetDevicesForCustomerResponse devices = new GetDevicesForCustomerResponse();
        devices.setDevices(Arrays.asList(device("d1", true), device("d2", false)));
        List<Device> devicesCrossed = cross(devices, GetDevicesForCustomerResponse.CREATOR).getDevices();
        assertEquals("d2 name", devicesCrossed.get(1).getDeviceName());
        assertTrue(devicesCrossed.get(0).displaysSharedContent());
        assertFalse(devicesCrossed.get(1).displaysSharedContent());

        // A null expiration month next to non-null fields keeps every field in its place.
        GetActivePaymentInstrumentsResponse instruments = new GetActivePaymentInstrumentsResponse();
        instruments.setPaymentInstruments(Collections.singletonList(
                new PaymentInstrument("p1", "4242", "Visa", "alice", null, "2030")));
        PaymentInstrument instrument = cross(instruments, GetActivePaymentInstrumentsResponse.CREATOR)
                .getPaymentInstruments().get(0);
        assertEquals(Arrays.asList("p1", "4242", "Visa", "alice", null, "2030"), Arrays.asList(instrument.getId(),
                instrument.getLastFourDigits(), instrument.getType(), instrument.getOwnerDirectedId(),
                instrument.getExpirationMonth(), instrument.getExpirationYear()));

        // A filled map crosses unchanged, while a response that was never given a map comes back
        // with null through the -1 count.
        GetContentCountsResponse counts = new GetContentCountsResponse();
        counts.setContenCounts(Collections.singletonMap(ContentType.getContentType("APP"), 4));
        assertEquals(Collections.singletonMap(ContentType.getContentType("APP"), 4),
                cross(counts, GetContentCountsResponse.CREATOR).getContentCounts());
        assertNull(cross(new GetContentCountsResponse(), GetContentCountsResponse.CREATOR).getContentCounts());
    }

    @Test
    public void gatingMapsCrossAParcel() {
        // One whitelisted resource and an empty blacklist. After the trip the empty list comes
        // back empty rather than null.
        ResourcesGatingMap gating = new ResourcesGatingMap("bob",
                Collections.singletonList(new SharableResource("B01", "EBOOK", "STORE")), new ArrayList<>());
        ResourcesGatingMap crossed = cross(gating, ResourcesGatingMap.CREATOR);
        assertEquals("bob", crossed.getReceiverDirectedId());
        SharableResource resource = crossed.getWhiteListedResources().get(0);
        assertEquals(Arrays.asList("B01", "EBOOK", "STORE"), Arrays.asList(resource.getResourceId(),
                resource.getResourceType(), resource.getResourceCatalog()));
        assertEquals(0, crossed.getBlackListedResources().size());
    }
}
