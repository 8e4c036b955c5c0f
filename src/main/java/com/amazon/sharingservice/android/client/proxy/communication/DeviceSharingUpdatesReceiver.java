/*
 * Logs each broadcast it receives and asks the application controller to refresh the device
 * sharing status cache from the cloud, keeping no state of its own.
 */
package com.amazon.sharingservice.android.client.proxy.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

/**
 *
 * BroadcastReceiver for device sharing update messages; refreshes the sharing status cache from the cloud.
 *
 */
public class DeviceSharingUpdatesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.logGenericInfo(Operation.local, "received S2DM message" + intent.getAction());
        // The refresh runs for every broadcast this receiver gets, whatever its action or extras,
        // because the intent is read only for the log line.
        ClientProxyApplication.getController().updateDeviceSharingStatusCacheFromCloud(0);
    }
}
