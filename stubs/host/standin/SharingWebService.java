/*
 * Stand-in for the sharing web service, which cannot be had here: a small working service on 127.0.0.1
 * that answers POST /v1/<api> for the eight APIs, in the service's JSON. Its state is in memory, seeded
 * from a data file (stubs/service-data.json: customers with their devices, payment instruments and
 * content counts; households with their members); every answer is computed from that state and the
 * requests. A bad request answers 400 with a message, and errorCode "1600" for an instrument that the
 * receiver already has. The account and the requesting device come in the headers that the account
 * library's stand-in sends.
 */
package standin;

import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class SharingWebService {
    private final JSONObject mState;
    private HttpServer mServer;

    /** A refused request: its HTTP status, and the errorCode of the body where there is one. */
    private static class Refusal extends Exception {
        final String mErrorCode;

        Refusal(String message, String errorCode) {
            super(message);
            mErrorCode = errorCode;
        }
    }

    public SharingWebService(String dataFile) throws IOException, JSONException {
        mState = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mState.put("sharingMaps", new JSONArray());
        mState.put("sharedPaymentInstruments", new JSONObject());
        mState.put("gatedResources", new JSONObject());
    }

    /** Listens on 127.0.0.1 at the given port (0: any free one) and gives back the service's address. */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/v1/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The whole state, as it stands now. */
    public synchronized JSONObject state() {
        return mState;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String api = exchange.getRequestURI().getPath().substring("/v1/".length());
            String account = exchange.getRequestHeaders().getFirst(AuthenticatedURLConnection.ACCOUNT_HEADER);
            if (!"POST".equals(exchange.getRequestMethod()) || account == null) {
                throw new Refusal("a signed-in POST is needed", null);
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            synchronized (this) {
                answer = answer(api, request, exchange.getRequestHeaders().getFirst(
                        AuthenticatedURLConnection.DEVICE_HEADER));
            }
        } catch (Refusal | JSONException e) {
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("message", e.getMessage());
                if (e instanceof Refusal) {
                    answer.putOpt("errorCode", ((Refusal) e).mErrorCode);
                }
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String api, JSONObject request, String requesterDeviceId)
            throws JSONException, Refusal {
        JSONObject answer = new JSONObject();
        switch (api) {
            case "getSharingMaps": {
                String customer = request.getString("directedCustomerId");
                JSONArray maps = new JSONArray();
                JSONArray all = mState.getJSONArray("sharingMaps");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject map = all.getJSONObject(i);
                    if (customer.equals(map.getString("directedOwnerCustomerId"))
                            || customer.equals(map.getString("directedReceiverCustomerId"))) {
                        maps.put(map);
                    }
                }
                return answer.put("sharingMaps", maps);
            }
            case "setSharingMaps": {
                JSONArray maps = request.getJSONArray("sharingMaps");
                for (int i = 0; i < maps.length(); i++) {
                    JSONObject map = maps.getJSONObject(i);
                    member(map.getString("householdId"), map.getString("directedOwnerCustomerId"));
                    member(map.getString("householdId"), map.getString("directedReceiverCustomerId"));
                }
                JSONArray all = mState.getJSONArray("sharingMaps");
                for (int i = 0; i < maps.length(); i++) {
                    JSONObject map = maps.getJSONObject(i);
                    int index = 0;
                    while (index < all.length() && !(sameParties(all.getJSONObject(index), map))) {
                        index++;
                    }
                    all.put(index, map);
                }
                return answer;
            }
            case "sharePaymentInstrument": {
                String household = request.getString("householdId");
                String owner = request.getString("directedOwnerCustomerId");
                String receiver = request.getString("directedReceiverCustomerId");
                String instrument = request.getString("directedPaymentInstrumentId");
                member(household, owner);
                member(household, receiver);
                find(customer(owner).getJSONArray("paymentInstruments"), "directedPaymentInstrumentId", instrument);
                JSONObject shares = mState.getJSONObject("sharedPaymentInstruments");
                if (!shares.has(household)) {
                    shares.put(household, new JSONArray());
                }
                JSONArray shared = shares.getJSONArray(household);
                for (int i = 0; i < shared.length(); i++) {
                    JSONObject share = shared.getJSONObject(i);
                    if (share.getString("receiver").equals(receiver) && share.getString("id").equals(instrument)) {
                        throw new Refusal("instrument already in the receiver's wallet", "1600");
                    }
                }
                shared.put(new JSONObject().put("owner", owner).put("receiver", receiver).put("id", instrument));
                return answer;
            }
            case "getActivePaymentInstrumentsForHousehold": {
                String household = request.getString("householdId");
                members(household);
                JSONArray shared = mState.getJSONObject("sharedPaymentInstruments").optJSONArray(household);
                JSONObject byOwner = new JSONObject();
                JSONArray owners = new JSONArray();
                Set<String> listed = new HashSet<>();
                for (int i = 0; shared != null && i < shared.length(); i++) {
                    String owner = shared.getJSONObject(i).getString("owner");
                    String id = shared.getJSONObject(i).getString("id");
                    if (!byOwner.has(owner)) {
                        byOwner.put(owner, new JSONArray());
                        owners.put(new JSONObject().put("directedCustomerId", owner)
                                .put("paymentInstrumentDetails", byOwner.getJSONArray(owner)));
                    }
                    if (listed.add(owner + "/" + id)) {
                        JSONObject known = find(customer(owner).getJSONArray("paymentInstruments"),
                                "directedPaymentInstrumentId", id);
                        byOwner.getJSONArray(owner).put(new JSONObject()
                                .put("directedPaymentInstrumentId", id)
                                .put("paymentInstrumentTail", known.getString("paymentInstrumentTail"))
                                .put("cardType", known.getString("cardType"))
                                .put("expirationMonth", known.optString("expirationMonth", "null"))
                                .put("expirationYear", known.optString("expirationYear", "null")));
                    }
                }
                return answer.put("customerPaymentInstrumentDetails", owners);
            }
            case "getDevicesForCustomer":
                return answer.put("devices", customer(request.getString("directedCustomerId")).getJSONArray("devices"))
                        .put("requesterDeviceId", requesterDeviceId);
            case "getContentCounts":
                return answer.put("contentTypeToCountMap",
                        customer(request.getString("directedCustomerId")).getJSONObject("contentCounts"));
            case "setDevicesToDisplaySharedContent": {
                JSONArray known = customer(request.getString("directedCustomerId")).getJSONArray("devices");
                JSONArray devices = request.getJSONArray("devices");
                for (int i = 0; i < devices.length(); i++) {
                    find(known, "deviceId", devices.getJSONObject(i).getString("deviceId"));
                }
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    find(known, "deviceId", device.getString("deviceId"))
                            .put("displaysSharedContent", device.getBoolean("displaysSharedContent"));
                }
                return answer;
            }
            case "setGatedResources": {
                String customer = request.getString("directedCustomerId");
                customer(customer);
                JSONObject gated = mState.getJSONObject("gatedResources");
                if (!gated.has(customer)) {
                    gated.put(customer, new JSONObject());
                }
                JSONArray maps = request.getJSONArray("resourcesGatingMaps");
                for (int i = 0; i < maps.length(); i++) {
                    JSONObject map = maps.getJSONObject(i);
                    gated.getJSONObject(customer).put(map.getString("directedReceiverCustomerId"), new JSONObject()
                            .put("whiteListedResources", map.getJSONArray("whiteListedResources"))
                            .put("blackListedResources", map.getJSONArray("blackListedResources")));
                }
                return answer;
            }
            default:
                throw new Refusal("no such API: " + api, null);
        }
    }

    private static boolean sameParties(JSONObject one, JSONObject other) throws JSONException {
        return one.getString("directedOwnerCustomerId").equals(other.getString("directedOwnerCustomerId"))
                && one.getString("directedReceiverCustomerId").equals(other.getString("directedReceiverCustomerId"));
    }

    private JSONObject customer(String id) throws JSONException, Refusal {
        JSONObject customer = mState.getJSONObject("customers").optJSONObject(id);
        if (customer == null) {
            throw new Refusal("unknown customer " + id, null);
        }
        return customer;
    }

    private JSONArray members(String household) throws JSONException, Refusal {
        JSONArray members = mState.getJSONObject("households").optJSONArray(household);
        if (members == null) {
            throw new Refusal("unknown household " + household, null);
        }
        return members;
    }

    private void member(String household, String customer) throws JSONException, Refusal {
        JSONArray members = members(household);
        for (int i = 0; i < members.length(); i++) {
            if (members.getString(i).equals(customer)) {
                return;
            }
        }
        throw new Refusal(customer + " is not in household " + household, null);
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException, Refusal {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        throw new Refusal("unknown " + key + " " + value, null);
    }
}
