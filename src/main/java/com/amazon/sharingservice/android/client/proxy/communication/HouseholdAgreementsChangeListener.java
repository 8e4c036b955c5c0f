package com.amazon.sharingservice.android.client.proxy.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

/**
 * Broadcast listener for household agreements changes. Refreshes the device sharing status cache
 * from the cloud when a change is received.
 */
public class HouseholdAgreementsChangeListener extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent agreementsChangedIntent) {
        Logger.logGenericDebug(Operation.local, "household agreements change broadcast received");

        // The intent is not read; any delivery triggers the same refresh, with the same argument,
        // as DeviceSharingUpdatesReceiver.
        ClientProxyApplication.getController().updateDeviceSharingStatusCacheFromCloud(0);
    }
}
