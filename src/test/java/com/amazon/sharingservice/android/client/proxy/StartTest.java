/*
 * Starts the app under Robolectric and checks that the application is a ClientProxyApplication
 * with a controller set, and that ClientProxyService, once created, hands back a binder from which
 * the AIDL proxy interface can be built.
 */
package com.amazon.sharingservice.android.client.proxy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;


import com.amazon.sharingservice.android.client.core.lib.aidl.ISharingServiceAndroidProxy;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationStartsAndServiceBinds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ClientProxyApplication);
        assertNotNull(ClientProxyApplication.getController());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientProxyService.class);
        // create() runs the service's onCreate before onBind is called directly, as a real bind
        // would.
        IBinder binder = Robolectric.buildService(ClientProxyService.class, intent).create().get().onBind(intent);
        // asInterface gives null for a null binder, so this fails if onBind returned none.
        assertNotNull(ISharingServiceAndroidProxy.Stub.asInterface(binder));
    }
}
