/*
 * The start: does the host's and a client app's part. It starts the stand-in sharing web service, has
 * Robolectric (Android's host here) create ClientProxyApplication from the manifest, creates and binds
 * ClientProxyService, and makes the AIDL calls of a calls file (stubs/calls.jsonl), one JSON object a line:
 *   {"call": "<AIDL method>", <its arguments by name>}  lists in the service's own JSON form
 *   {"broadcast": "<action>"}                           a broadcast to the app's receivers
 *   {"setting": "account|pfm|cor|device", "value": ...} changes a setting of the account stand-in
 * It prints each callback's response with its payload, the broadcasts that the app sends, and the app's log.
 * Run: mvn -q test-compile exec:exec -Dcalls=FILE
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.amazon.sharingservice.android.client.core.lib.aidl.ISharingServiceAndroidProxy;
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
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharableResource;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyService;
import com.amazon.sharingservice.android.client.proxy.util.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The settings of the account stand-in, unless the command line gives them. */
    private static void defaultSettings() {
        System.setProperty("stub.account", System.getProperty("stub.account", "alice"));
        System.setProperty("stub.pfm", System.getProperty("stub.pfm", "ATVPDKIKX0DER"));
        System.setProperty("stub.cor", System.getProperty("stub.cor", "US"));
        System.setProperty("stub.device", System.getProperty("stub.device", "alice-tablet"));
    }

    public static void main(String[] args) throws Exception {
        defaultSettings();
        SharingWebService service = new SharingWebService("stubs/service-data.json");
        System.setProperty("stub.service", service.start(0));
        System.setProperty("calls", args[0]);
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.out.println(failure.getTrace());
            failures++;
        }
        service.stop();
        System.exit(failures);
    }

    /** Runs in Robolectric's sandbox, with the application created from the manifest. */
    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientProxyService.class);
        // Unlike a real bind, the service is created and onBind is called directly, with no
        // ServiceConnection. asInterface on this in-process binder gives back the local stub, so
        // each AIDL call is a direct Java call, with no parceling.
        IBinder binder = Robolectric.buildService(ClientProxyService.class, intent).create().get().onBind(intent);
        ISharingServiceAndroidProxy proxy = ISharingServiceAndroidProxy.Stub.asInterface(binder);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                System.out.println("\n>>> " + line);
                perform(proxy, new JSONObject(line));
            }
        }
    }

    private static void perform(ISharingServiceAndroidProxy proxy, JSONObject line) throws Exception {
        BlockingQueue<Response> answers = new LinkedBlockingQueue<>();
        if (line.has("setting")) {
            // StubAccount reads the system property on every call, so a changed setting holds from
            // the next line of the calls file on.
            System.setProperty("stub." + line.getString("setting"), line.getString("value"));
        } else if (line.has("broadcast")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(line.getString("broadcast")));
        }
        // what the app broadcasts from here on
        int seen = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        if (line.has("call")) {
            call(proxy, line, answers);
            // If no callback arrives within 20 seconds, poll gives null, which describe prints as
            // null, and the next line still runs.
            Response response = answers.poll(20, TimeUnit.SECONDS);
            System.out.println("<<< " + line.getString("call") + " -> " + describe(response));
        }
        settle(seen);
    }

    /** Makes the line's AIDL call; its callback puts the response on answers. */
    public static void call(ISharingServiceAndroidProxy proxy, JSONObject line, BlockingQueue<Response> answers)
            throws Exception {
        ICallback.Stub callback = new ICallback.Stub() {
            @Override
            public void onResult(Response response) {
                answers.add(response);
            }
        };
        switch (line.getString("call")) {
            case "getSharingMaps":
                proxy.getSharingMaps(line.optString("directedId", null), new IGetSharingMapsCallback.Stub() {
                    @Override
                    public void onResult(GetSharingMapsResponse response) {
                        answers.add(response);
                    }
                });
                break;
            case "setSharingMaps":
                proxy.setSharingMaps(line.optString("householdId", null), ResponseParser.parseSharingMapsFromJSON(line),
                        callback);
                break;
            case "sharePaymentInstrument":
                proxy.sharePaymentInstrument(line.optString("ownerDirectedId", null),
                        line.optString("receiverDirectedId", null), line.optString("householdId", null),
                        new PaymentInstrument(line.optString("directedPaymentInstrumentId", null), null, null,
                                null, null, null), callback);
                break;
            case "getActivePaymentInstrumentsForHousehold":
                proxy.getActivePaymentInstrumentsForHousehold(line.optString("householdId", null),
                        new IGetActivePaymentInstrumentsCallback.Stub() {
                            @Override
                            public void onResult(GetActivePaymentInstrumentsResponse response) {
                                answers.add(response);
                            }
                        });
                break;
            case "getDevicesForCustomer":
                proxy.getDevicesForCustomer(line.optString("directedId", null),
                        new IGetDevicesForCustomerCallback.Stub() {
                            @Override
                            public void onResult(GetDevicesForCustomerResponse response) {
                                answers.add(response);
                            }
                        });
                break;
            case "getContentCountsForCustomer":
                proxy.getContentCountsForCustomer(line.optString("directedId", null),
                        new IGetContentCountsCallback.Stub() {
                            @Override
                            public void onResult(GetContentCountsResponse response) {
                                answers.add(response);
                            }
                        });
                break;
            case "setDevicesToDisplaySharedContent":
                proxy.setDevicesToDisplaySharedContent(line.optString("ownerDirectedId", null),
                        ResponseParser.parseDevicesFromJSON(line), callback);
                break;
            case "setGatedResources":
                proxy.setGatedResources(line.optString("directedId", null), gatingMaps(line), callback);
                break;
            case "checkDeviceEnabledForSharing":
                proxy.checkDeviceEnabledForSharing(line.optString("directedId", null),
                        new ICheckDeviceEnabledForSharingCallback.Stub() {
                            @Override
                            public void onResult(CheckDeviceEnabledForSharingResponse response) {
                                answers.add(response);
                            }
                        });
                break;
            default:
                throw new IllegalArgumentException("no such call: " + line);
        }
    }

    /** The project has no parser for gating maps: they are read here, in the service's JSON form. */
    private static List<ResourcesGatingMap> gatingMaps(JSONObject line) throws JSONException {
        List<ResourcesGatingMap> maps = new ArrayList<>();
        JSONArray json = line.getJSONArray("resourcesGatingMaps");
        for (int i = 0; i < json.length(); i++) {
            JSONObject map = json.getJSONObject(i);
            maps.add(new ResourcesGatingMap(map.getString("directedReceiverCustomerId"),
                    resources(map.getJSONArray("whiteListedResources")),
                    resources(map.getJSONArray("blackListedResources"))));
        }
        return maps;
    }

    private static List<SharableResource> resources(JSONArray json) throws JSONException {
        List<SharableResource> resources = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject resource = json.getJSONObject(i);
            resources.add(new SharableResource(resource.getString("resourceId"), resource.getString("resourceType"),
                    resource.getString("resourceCatalog")));
        }
        return resources;
    }

    /** Lets the app's threads finish and delivers what they broadcast, printing each broadcast. */
    private static void settle(int seen) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            Thread.sleep(50);
            // Robolectric holds main-looper tasks until the looper is idled, and broadcast
            // delivery is among them, including the broadcast from a broadcast line. The loop ends
            // once 1000 ms pass with no new broadcast.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (; seen < sent.size(); seen++) {
                Log.i("Start", "broadcast: " + sent.get(seen).getAction());
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** A response or model with what its getters give, nested. */
    private static String describe(Object value) throws Exception {
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        if (value instanceof Map) {
            Map<String, String> entries = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                entries.put(String.valueOf(entry.getKey()), describe(entry.getValue()));
            }
            return entries.toString();
        }
        if (value == null || !value.getClass().getName().startsWith("com.amazon.")
                || value.getClass().isEnum()) {
            return String.valueOf(value);
        }
        Map<String, String> fields = new TreeMap<>();
        for (Method method : value.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && !method.isDefault()
                    && method.getName().matches("(get|is|displays).+") && !method.getName().equals("getClass")) {
                // Keys drop only a leading get or is: getDeviceName gives DeviceName, isEnabled
                // gives Enabled, and a displays method keeps its whole name. TreeMap sorts the
                // keys, so the output order does not depend on the order of getMethods.
                fields.put(method.getName().replaceFirst("^(get|is)", ""), describe(method.invoke(value)));
            }
        }
        return value.getClass().getSimpleName() + fields;
    }
}
