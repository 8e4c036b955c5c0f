/*
 * Stores the application context when the process starts, initializes AccountManager, then builds
 * the single SharingServiceController from a new portal plus the shared cache, metrics and
 * broadcaster instances. The context and controller are then exposed through static getters for
 * the rest of the process.
 */
package com.amazon.sharingservice.android.client.proxy.core;

import android.app.Application;
import android.content.Context;

import com.amazon.sharingservice.android.client.proxy.account.AccountManager;
import com.amazon.sharingservice.android.client.proxy.cache.CacheManager;
import com.amazon.sharingservice.android.client.proxy.communication.MessageBroadcaster;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.metrics.MetricsHelper;
import com.amazon.sharingservice.android.client.proxy.service.ServiceCallHelper;
import com.amazon.sharingservice.android.client.proxy.service.SharingServicePortal;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

public class ClientProxyApplication extends Application {

    private static Context sApplicationContext;

    private static SharingServiceController sController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init steps run, so any code they call can already read it through
        // getStaticApplicationContext.
        sApplicationContext = this.getApplicationContext();

        initAccountManager();
        // Runs after AccountManager is initialized; the controller's handlers read the current
        // account through AccountManager.
        initController();

        Logger.logGenericInfo(Operation.local, "service started");
    }

    private void initAccountManager() {
        AccountManager.init();
    }

    private void initController() {
        ServiceCallHelper serviceCallHelper = new ServiceCallHelper();
        SharingServicePortal sharingServicePortal = new SharingServicePortal(serviceCallHelper);
        CacheManager cacheManager = CacheManager.getInstance();
        MetricsHelper metricsHelper = MetricsHelper.getInstance();
        MessageBroadcaster messageBroadcaster = MessageBroadcaster.getInstance();
        // getInstance builds the controller only on its first call, so these helpers become its
        // shared static collaborators for the life of the process.
        sController = SharingServiceController.getInstance(sharingServicePortal, cacheManager, metricsHelper,
                messageBroadcaster);
    }

    public static Context getStaticApplicationContext() {
        return sApplicationContext;
    }

    /**
     * Returns null until onCreate has run; ClientProxyService reads it in its own onCreate.
     */
    public static SharingServiceController getController() {
        return sController;
    }
}
