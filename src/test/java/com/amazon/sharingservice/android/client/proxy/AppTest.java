/*
 * A base class for tests that drive ClientProxyService through its AIDL binder under Robolectric.
 * bind() starts a SharingWebService, points the app at it through system properties, empties the
 * app's caches and binds the service. call() sends one request described as JSON and waits on a
 * queue for the callback's response, await() polls a condition while draining the main looper, and
 * broadcasts() lists the intents sent so far. Subclasses change properties or the web service's
 * state between calls to steer what the app sees.
 */
package com.amazon.sharingservice.android.client.proxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amazon.sharingservice.android.client.core.lib.aidl.ISharingServiceAndroidProxy;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.proxy.cache.CacheManager;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.SharingWebService;
import standin.Start;

/**
 * Binds the app's service as a client does, against a fresh stand-in web service for each test. The app's
 * singletons outlive a test, so each test starts from empty caches and the same settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SharingWebService service;
    protected ISharingServiceAndroidProxy proxy;

    @Before
    public void bind() throws Exception {
        service = new SharingWebService("stubs/service-data.json");
        // The address that start returns is handed to the app through stub.service, so each test's
        // calls reach the service created for that test.
        System.setProperty("stub.service", service.start(0));
        // Tests later change stub.pfm and stub.device in the middle of a test and get different
        // results, so the app reads these properties when a call is made and not only once.
        System.setProperty("stub.account", "alice");
        System.setProperty("stub.pfm", "ATVPDKIKX0DER");
        System.setProperty("stub.cor", "US");
        System.setProperty("stub.device", "alice-tablet");
        // Without this, a status cached by an earlier test would answer before the web service is
        // ever asked.
        CacheManager.getInstance().clearCache();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientProxyService.class);
        // Robolectric runs the service in the test's process, so asInterface on its binder gives
        // calls that go straight to the service's implementation.
        proxy = ISharingServiceAndroidProxy.Stub.asInterface(
                Robolectric.buildService(ClientProxyService.class, intent).create().get().onBind(intent));
    }

    @After
    public void stop() {
        // Stops this test's web service so the next test's bind() starts on a new one.
        service.stop();
    }

    /** Makes one call, written as a line of the start's calls file, and gives back its callback's response. */
    @SuppressWarnings("unchecked")
    protected <T extends Response> T call(String line) throws Exception {
        // The callback may run on another thread, and the blocking queue hands its response safely
        // to the waiting test thread.
        BlockingQueue<Response> answers = new LinkedBlockingQueue<>();
        Start.call(proxy, new JSONObject(line), answers);
        // Waits up to 20 seconds. On timeout poll gives null, call returns null, and the caller's
        // assertions fail on it.
        Response response = answers.poll(20, TimeUnit.SECONDS);
        // Runs whatever the app posted to the main thread while handling the call, so effects such
        // as broadcasts are visible before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked: if T does not match the response's real class, the
        // ClassCastException surfaces at the caller's assignment.
        return (T) response;
    }

    /** Waits for the app's threads until the condition holds, delivering what they post to the main thread. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 10 seconds, idling the main looper each round so that
        // posted work can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout fails the test with an assertion
        // instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    protected static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Returns every broadcast sent so far, oldest first. Callers save the size beforehand and
        // look only at the entries after it.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
