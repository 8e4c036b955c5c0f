package com.amazon.sharingservice.android.client.proxy.communication;

import android.content.Context;
import android.content.Intent;

import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

/**
 * Internal broadcaster for sending messages from the client proxy to the client.
 */
public class MessageBroadcaster {
    /**
     * Private inner static class for holding the instance.
     */
    private static final class LazyObjectHolder {
        /**
         * Class initialization guarantees a single instance even though getInstance is not
         * synchronized.
         */
        private static final MessageBroadcaster INSTANCE = new MessageBroadcaster();
    }

    /**
     * Accessor for a singleton instance.
     *
     * @return - the single instance of MessageBroadcaster.
     */
    public static MessageBroadcaster getInstance() {
        return LazyObjectHolder.INSTANCE;
    }

    private MessageBroadcaster() {
        // No implementation.
    }

    private static final String ACTION_SYNC = "com.amazon.intent.SYNC";

    public void broadcastDeviceSharingUpdated() {
        Logger.logGenericDebug(Operation.local, "broadcasting device sharing updated");
        Context context = ClientProxyApplication.getStaticApplicationContext();
        // The intent carries no extras and names no package, so every receiver of this action gets
        // it and must look up the current state itself.
        context.sendBroadcast(new Intent("com.amazon.sharingservice.android.client.ACTION_CONTENT_SHARING_CHANGED"));
    }

    /**
     * Broadcast the action that will trigger sync.
     */
    public void broadcastContentSyncRequired() {
        Logger.logGenericDebug(Operation.local, "broadcasting sync");
        Context context = ClientProxyApplication.getStaticApplicationContext();
        // Also sent without extras or a target package; any receiver registered for ACTION_SYNC is
        // triggered.
        context.sendBroadcast(new Intent(ACTION_SYNC));
    }
}
