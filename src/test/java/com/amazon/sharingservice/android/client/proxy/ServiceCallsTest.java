/*
 * Drives each sharing call end to end by handing call() a single-quoted JSON description of the
 * call and its arguments, then checks the typed response, the state read through service.state(),
 * the broadcasts sent and the CacheManager singleton. Within a test, set calls run first so that
 * the following get or assertion sees what they stored. Requests are built from the string
 * constants below by concatenation and replace, so each test varies one field of a known-good
 * request. Two tests change system properties, one to send calls to a bare local HTTP server and
 * one to switch the marketplace.
 */
package com.amazon.sharingservice.android.client.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetActivePaymentInstrumentsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetContentCountsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.ContentType;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingStatus;
import com.amazon.sharingservice.android.client.proxy.cache.CacheManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * The eight service calls, the marketplace endpoint and the metrics, each through the bound service
 * and the stand-in web service.
 */
public class ServiceCallsTest extends AppTest {
    /**
     * Deliberately open prefix: each use appends zero or more map objects and then the closing
     * "]}", so SET_MAPS + "]}" is a request with an empty list.
     */
    private static final String SET_MAPS = "{'call': 'setSharingMaps', 'householdId': 'household-1', 'sharingMaps': [";
    private static final String ALICE_TO_BOB = "{'directedOwnerCustomerId': 'alice', 'directedReceiverCustomerId': 'bob',"
            + " 'contentSharingMap': {'EBOOK': 'SHARE', 'APP': 'NOT_SHARE'}}";
    private static final String BOB_TO_ALICE = "{'directedOwnerCustomerId': 'bob', 'directedReceiverCustomerId': 'alice',"
            + " 'contentSharingMap': {'VIDEO': 'SHARE'}}";

    @Test
    public void getSharingMapsGivesTheMapsThatWereSet() throws Exception {
        // Two maps in opposite directions, so bob is the receiver of one and the owner of the
        // other.
        call(SET_MAPS + ALICE_TO_BOB + ", " + BOB_TO_ALICE + "]}");
        // Same alice-to-bob parties with APP switched to SHARE; the asserts below expect this to
        // replace the earlier map rather than add a third.
        call(SET_MAPS + ALICE_TO_BOB.replace("'APP': 'NOT_SHARE'", "'APP': 'SHARE'") + "]}");

        GetSharingMapsResponse response = call("{'call': 'getSharingMaps', 'directedId': 'bob'}");

        assertTrue(response.isSucceeded());
        List<SharingMap> maps = response.getSharingMaps();
        assertEquals(2, maps.size());
        // The order of the two maps is not asserted, so the alice-owned one is picked by its
        // contributor.
        SharingMap aliceToBob = maps.get(0).getContributorId().equals("alice") ? maps.get(0) : maps.get(1);
        assertEquals("bob", aliceToBob.getReceiverId());
        // APP reads SHARE, which shows the second set overwrote the first, where it was NOT_SHARE,
        // while EBOOK keeps SHARE.
        assertEquals(SharingStatus.SHARE, aliceToBob.getContentSharingMap().get(ContentType.getContentType("APP")));
        assertEquals(SharingStatus.SHARE, aliceToBob.getContentSharingMap().get(ContentType.getContentType("EBOOK")));
        // A customer with no maps gets an empty list, not null, since size() is called on it.
        assertEquals(0, ((GetSharingMapsResponse) call("{'call': 'getSharingMaps', 'directedId': 'carol'}"))
                .getSharingMaps().size());
    }

    @Test
    public void setSharingMapsStoresAndAsksForSync() throws Exception {
        Response response = call(SET_MAPS + ALICE_TO_BOB + "]}");

        assertTrue(response.isSucceeded());
        // Exactly one map was stored in the state of the service the call went to.
        assertEquals(1, service.state().getJSONArray("sharingMaps").length());
        // The sync broadcast may arrive after call() returns, so it is awaited rather than
        // asserted at once.
        await(() -> broadcasts().contains("com.amazon.intent.SYNC"));
    }

    @Test
    public void setSharingMapsRefusesBadInputAndStoresNothing() throws Exception {
        // Three bad inputs: no maps at all; owner and receiver both alice after replacing 'bob';
        // and a contentSharingMap emptied to {} by the greedy regex, which spans from {'EBOOK to
        // the last '} before the final brace.
        Response empty = call(SET_MAPS + "]}");
        Response withOneself = call(SET_MAPS + ALICE_TO_BOB.replace("'bob'", "'alice'") + "]}");
        Response noContent = call(SET_MAPS + ALICE_TO_BOB.replaceAll("\\{'EBOOK.*'\\}", "{}") + "]}");

        for (Response response : new Response[] {empty, withOneself, noContent}) {
            assertFalse(response.isSucceeded());
            assertEquals(ErrorCode.BAD_REQUEST, response.getErrorCode());
        }
        // Nothing reached storage and no sync was asked for, so all three requests were refused
        // without changing state.
        assertEquals(0, service.state().getJSONArray("sharingMaps").length());
        assertFalse(broadcasts().contains("com.amazon.intent.SYNC"));
    }

    @Test
    public void anEmptyBodyOfUnknownLengthGivesTheStatus() throws Exception {
        // One-element array so that the handler lambda, which can only capture effectively final
        // locals, sees the status changed later in the test.
        int[] status = {200};
        // Port 0 lets the system pick a free port, which is read back below for the property.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/v1/", exchange -> {
            // Drains the request body before answering.
            exchange.getRequestBody().readAllBytes();
            // A length of 0 makes HttpServer send a chunked body of unknown length, and closing
            // without writing leaves that body empty, so only the status carries the outcome.
            exchange.sendResponseHeaders(status[0], 0);
            exchange.close();
        });
        empty.start();
        // The following calls go to this server, which the 500 assertion below depends on.
        System.setProperty("stub.service", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            // An empty body with status 200 counts as success.
            assertTrue(call(SET_MAPS + ALICE_TO_BOB + "]}").isSucceeded());
            status[0] = 500;
            // The same request, now answered 500 with an empty body, must map to
            // INTERNAL_SERVER_EXCEPTION.
            Response failed = call(SET_MAPS + ALICE_TO_BOB + "]}");
            assertEquals(ErrorCode.INTERNAL_SERVER_EXCEPTION, failed.getErrorCode());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            empty.stop(0);
        }
    }

    /**
     * A complete share of alice's pi-alice-visa with bob in household-1; tests drop or rename
     * fields of it.
     */
    private static final String SHARE = "{'call': 'sharePaymentInstrument', 'ownerDirectedId': 'alice',"
            + " 'receiverDirectedId': 'bob', 'householdId': 'household-1', 'directedPaymentInstrumentId': 'pi-alice-visa'}";

    @Test
    public void sharingAnInstrumentTwiceWithTheSameReceiverFails() throws Exception {
        assertTrue(call(SHARE).isSucceeded());

        // Same owner, receiver and instrument as the first share, so it is a duplicate.
        Response again = call(SHARE);

        assertFalse(again.isSucceeded());
        assertEquals(ErrorCode.PAYMENT_INSTRUMENT_TOKEN_ALREADY_IN_RECEIVERS_WALLET, again.getErrorCode());
        // Dropping the instrument id field must give BAD_REQUEST with the exact message asserted
        // below.
        Response missingId = call(SHARE.replace(", 'directedPaymentInstrumentId': 'pi-alice-visa'", ""));
        assertEquals(ErrorCode.BAD_REQUEST, missingId.getErrorCode());
        assertEquals("missing required parameters", missingId.getErrorMessage());
    }

    @Test
    public void activeInstrumentsOfAHouseholdComeWithTheirOwners() throws Exception {
        call(SHARE);
        call(SHARE.replace("pi-alice-visa", "pi-alice-gift"));
        // Swaps the two customers through the placeholder 'x' ('alice' to 'x', 'bob' to 'alice',
        // 'x' to 'bob'); replacing directly would turn both into the same name. The result is bob
        // sharing pi-bob-mc with alice.
        call(SHARE.replace("'alice'", "'x'").replace("'bob'", "'alice'").replace("'x'", "'bob'")
                .replace("pi-alice-visa", "pi-bob-mc"));

        GetActivePaymentInstrumentsResponse response =
                call("{'call': 'getActivePaymentInstrumentsForHousehold', 'householdId': 'household-1'}");

        assertTrue(response.isSucceeded());
        List<PaymentInstrument> instruments = response.getPaymentInstruments();
        // Three distinct shares across two owners give three instruments.
        assertEquals(3, instruments.size());
        for (PaymentInstrument instrument : instruments) {
            // Each instrument must be paired with its real owner; pi-bob-mc listed under alice
            // would fail the prefix check.
            assertTrue(instrument.getId().startsWith("pi-" + instrument.getOwnerDirectedId()));
        }
        // Relies on order: alice's visa first and her gift second, as they were shared.
        PaymentInstrument gift = instruments.get(1);
        assertEquals("pi-alice-gift", gift.getId());
        // The tail, the null month and the year are in none of the share requests, so they come
        // from the seeded customer data.
        assertEquals("0001", gift.getLastFourDigits());
        assertNull(gift.getExpirationMonth());
        assertEquals("2029", instruments.get(0).getExpirationYear());
    }

    @Test
    public void devicesForCustomerPresetTheCacheAndBroadcast() throws Exception {
        GetDevicesForCustomerResponse response = call("{'call': 'getDevicesForCustomer', 'directedId': 'alice'}");

        assertTrue(response.isSucceeded());
        List<Device> devices = response.getDevices();
        // alice has two devices: the tablet first, which shows shared content, and a second one
        // that does not.
        assertEquals(2, devices.size());
        assertEquals("alice-tablet", devices.get(0).getDeviceId());
        assertTrue(devices.get(0).displaysSharedContent());
        assertFalse(devices.get(1).displaysSharedContent());
        // Asking for devices also leaves alice's sharing status in the cache, here TRUE, with no
        // separate cache call.
        assertEquals(Boolean.TRUE, CacheManager.getInstance().getCachedDeviceSharingStatus("alice"));
        // Both the sync and the content-sharing-changed broadcasts must arrive, and either may
        // come after call() returns.
        await(() -> broadcasts().contains("com.amazon.intent.SYNC") && broadcasts().contains(
                "com.amazon.sharingservice.android.client.ACTION_CONTENT_SHARING_CHANGED"));
    }

    @Test
    public void contentCountsComePerContentType() throws Exception {
        GetContentCountsResponse response = call("{'call': 'getContentCountsForCustomer', 'directedId': 'bob'}");

        assertTrue(response.isSucceeded());
        // bob's counts cover exactly two content types, so other types are absent from the map
        // rather than present with zero.
        assertEquals(2, response.getContentCounts().size());
        assertEquals(Integer.valueOf(7), response.getContentCounts().get(ContentType.getContentType("EBOOK")));
        assertEquals(Integer.valueOf(2), response.getContentCounts().get(ContentType.getContentType("VIDEO")));
    }

    /**
     * Turns the tablet off and the phone on for alice.
     */
    private static final String SET_DEVICES = "{'call': 'setDevicesToDisplaySharedContent', 'ownerDirectedId': 'alice',"
            + " 'devices': [{'deviceId': 'alice-tablet', 'deviceName': 'tablet', 'displaysSharedContent': false},"
            + " {'deviceId': 'alice-phone', 'deviceName': 'phone', 'displaysSharedContent': true}]}";

    @Test
    public void setDevicesToDisplaySharedContentChangesFlagsAndRefreshesTheCache() throws Exception {
        assertTrue(call(SET_DEVICES).isSucceeded());

        // The cache is refreshed after the call returns, so the test waits for alice's cached
        // status to become FALSE.
        await(() -> Boolean.FALSE.equals(CacheManager.getInstance().getCachedDeviceSharingStatus("alice")));
        // Reading the devices again shows the new flags were stored, in the same tablet-first
        // order.
        List<Device> devices = ((GetDevicesForCustomerResponse)
                call("{'call': 'getDevicesForCustomer', 'directedId': 'alice'}")).getDevices();
        assertFalse(devices.get(0).displaysSharedContent());
        assertTrue(devices.get(1).displaysSharedContent());
    }

    @Test
    public void gatedResourcesAreKeptPerReceiver() throws Exception {
        Response response = call("{'call': 'setGatedResources', 'directedId': 'alice', 'resourcesGatingMaps': ["
                + "{'directedReceiverCustomerId': 'bob', 'blackListedResources': [],"
                + " 'whiteListedResources': [{'resourceId': 'B01', 'resourceType': 'EBOOK', 'resourceCatalog': 'STORE'}]}]}");

        assertTrue(response.isSucceeded());
        // Stored under the owner and then the receiver, so each receiver keeps its own white and
        // black lists.
        JSONObject forBob = service.state().getJSONObject("gatedResources").getJSONObject("alice").getJSONObject("bob");
        assertEquals("B01", forBob.getJSONArray("whiteListedResources").getJSONObject(0).getString("resourceId"));
        assertEquals(0, forBob.getJSONArray("blackListedResources").length());
    }

    @Test
    public void aMarketplaceWithoutEndpointFailsWithNoNetwork() throws Exception {
        // Switches to a marketplace that has no endpoint; the call must fail as NO_NETWORK rather
        // than reach a server.
        System.setProperty("stub.pfm", "A1VC38T7YXB528");

        Response response = call("{'call': 'getContentCountsForCustomer', 'directedId': 'alice'}");

        assertFalse(response.isSucceeded());
        assertEquals(ErrorCode.NO_NETWORK, response.getErrorCode());
    }

    @Test
    public void eachCallIsCountedAndTimed() throws Exception {
        call("{'call': 'getContentCountsForCustomer', 'directedId': 'alice'}");

        // The latest Metrics log entry is the one written for this call.
        String recorded = ShadowLog.getLogsForTag("Metrics").get(ShadowLog.getLogsForTag("Metrics").size() - 1).msg;
        // The call name must appear inside counters={...}; [^}]* keeps the match from running past
        // that map's closing brace.
        assertTrue(recorded, recorded.matches(".*counters=\\{[^}]*getContentCountsForCustomer=.*"));
        // The same check for timers, where the call's value must open with '['.
        assertTrue(recorded, recorded.matches(".*timers=\\{[^}]*getContentCountsForCustomer=\\[.*"));
    }
}
