package com.amazon.sharingservice.android.client.proxy.communication;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;

/**
 * A simple manager for showing notifications to user.
 */
public class UserNotificationManager {
    /**
     * Private inner static class for holding the instance.
     */
    private static final class LazyObjectHolder {
        private static final UserNotificationManager INSTANCE = new UserNotificationManager();
    }

    /**
     * Accessor for a singleton instance.
     * @return - the single instance of UserNotificationManager.
     */
    public static UserNotificationManager getInstance() {
        return LazyObjectHolder.INSTANCE;
    }

    /**
     * Static but set by the constructor, which runs once, so it stays 0.
     */
    static private int mNotificationId;

    private UserNotificationManager() {
        mNotificationId = 0;
    }

    public void showNotification(String topic, String message) {
        Context context = ClientProxyApplication.getStaticApplicationContext();
        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context)
        // small icon resource id
        .setSmallIcon(268632069)
        .setContentTitle(topic)
        .setContentText(message);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id never changes from 0, so each new notification replaces the one already shown.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }
}
