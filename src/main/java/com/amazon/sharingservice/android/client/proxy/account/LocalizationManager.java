/*
 * Reads the preferred market and country of residence of the device's account from the identity
 * library's customer attribute store. A single instance is built lazily on the first getInstance
 * call through the holder class, whose initialization the JVM runs once. Both getters look up the
 * current account on each call, so an account change is seen without rebuilding the instance.
 */
package com.amazon.sharingservice.android.client.proxy.account;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;

/**
 * Retrieve the current user's country of residence (COR) and preferred market (PFM)
 */
public class LocalizationManager {
    private final MAPAccountManager mAccountManager;
    private final CustomerAttributeStore mCustomerAttributeStore;

    public static LocalizationManager getInstance() {
        return LazyObjectHolder.INSTANCE;
    }

    private static final class LazyObjectHolder {
        private static final LocalizationManager INSTANCE = new LocalizationManager();
    }

    private LocalizationManager() {
        Context context = ClientProxyApplication.getStaticApplicationContext();
        MAPInit.getInstance(context).initialize();
        mAccountManager = new MAPAccountManager(context);
        mCustomerAttributeStore = CustomerAttributeStore.getInstance(context);
    }

    public String getPreferredMarket() {
        String deviceOwnerId = mAccountManager.getAccount();
        // The attribute is read under the key "PFM"; getCountryOfResidence does the same with
        // "COR".
        Bundle b = mCustomerAttributeStore.peekAttribute(deviceOwnerId, "PFM");
        return CustomerAttributeStore.getValueOrAttributeDefault(b);
    }

    public String getCountryOfResidence() {
        String deviceOwnerId = mAccountManager.getAccount();
        Bundle b = mCustomerAttributeStore.peekAttribute(deviceOwnerId, "COR");
        return CustomerAttributeStore.getValueOrAttributeDefault(b);
    }
}
