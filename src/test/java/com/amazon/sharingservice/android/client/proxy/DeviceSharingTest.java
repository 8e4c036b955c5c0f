/*
 * Exercises checkDeviceEnabledForSharing and the device-sharing status cache end to end through
 * the bound service. The memory and database layers are reached directly through their singletons
 * to seed or inspect entries, and a call then shows which layer answered. Other tests change the
 * web service's JSON state or system properties, send broadcasts and wait for the app's threads,
 * or check the notification and the content provider registered in the manifest.
 */
package com.amazon.sharingservice.android.client.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckDeviceEnabledForSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.proxy.cache.CacheManager;
import com.amazon.sharingservice.android.client.proxy.cache.DatabaseCacheHelper;
import com.amazon.sharingservice.android.client.proxy.cache.MemoryCacheHelper;
import com.amazon.sharingservice.android.client.proxy.communication.UserNotificationManager;
import com.amazon.sharingservice.android.client.proxy.map.SSACMAPInformationProvider;
import com.amazon.sharingservice.android.client.proxy.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

/**
 * The device-sharing status check, both broadcast receivers, the notification, the information
 * provider and the rules of the device-sharing status cache.
 */
public class DeviceSharingTest extends AppTest {
    /**
     * org.json accepts single-quoted JSON, so this line goes straight to Start.call. It asks for
     * the status of the test account.
     */
    private static final String CHECK = "{'call': 'checkDeviceEnabledForSharing', 'directedId': 'alice'}";
    /**
     * The action the app broadcasts after it refreshes the cache. refreshOn waits for it, and the
     * failed-refresh test expects it to be absent.
     */
    private static final String CHANGED = "com.amazon.sharingservice.android.client.ACTION_CONTENT_SHARING_CHANGED";

    /**
     * These are the same singletons the service under test uses, so seeding them here decides what
     * a call finds.
     */
    private final MemoryCacheHelper mMemory = MemoryCacheHelper.getInstance();
    private final DatabaseCacheHelper mDatabase = DatabaseCacheHelper.getInstance();

    /**
     * The generic call infers CheckDeviceEnabledForSharingResponse from this return type.
     */
    private CheckDeviceEnabledForSharingResponse check() throws Exception {
        return call(CHECK);
    }

    @Test
    public void deviceSharingStatusComesFromTheServiceAndIsCachedInBothLayers() throws Exception {
        CheckDeviceEnabledForSharingResponse response = check();

        assertTrue(response.isSucceeded());
        assertTrue(response.isDeviceEnabledForSharing());
        // One successful call fills both layers, keyed by the directed id given in the request.
        assertEquals(Boolean.TRUE, mMemory.getCachedMapOfDeviceSharingStatus().get("alice"));
        assertEquals(Boolean.TRUE, mDatabase.getCachedMapOfDeviceSharingStatus().get("alice"));

        // After clearing, the next call has to go to the web service again. With stub.device
        // changed, the answer changes to false, which shows the result follows the requesting
        // device.
        CacheManager.getInstance().clearCache();
        System.setProperty("stub.device", "alice-phone");
        assertFalse(check().isDeviceEnabledForSharing());
    }

    @Test
    public void memoryIsReadBeforeTheDatabaseAndTheDatabaseBeforeTheService() throws Exception {
        // Memory says false and the database says true. A false answer proves memory is read
        // first.
        mMemory.cacheDeviceSharingStatus("alice", false);
        mDatabase.cacheDeviceSharingStatus("alice", true);
        assertFalse(check().isDeviceEnabledForSharing());

        // With only the database seeded, the call answers from it instead of asking the web
        // service, which gives true for this account in the first test.
        mMemory.clearCache();
        mDatabase.clearCache();
        mDatabase.cacheDeviceSharingStatus("alice", false);
        assertFalse(check().isDeviceEnabledForSharing());
        // A database hit is not copied into the memory layer, as the still-missing memory entry
        // shows.
        assertNull(mMemory.getCachedMapOfDeviceSharingStatus().get("alice"));
    }

    @Test
    public void aDatabaseLookupLeavesNoCursorOpen() {
        mDatabase.cacheDeviceSharingStatus("alice", true);

        assertEquals(Boolean.TRUE, mDatabase.getCachedMapOfDeviceSharingStatus().get("alice"));

        // ShadowCloseGuard records resources that were dropped without being closed. Any recorded
        // stack that passes through the lookup method would mean its cursor was left open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Arrays.toString(open.getStackTrace()).contains("getCachedMapOfDeviceSharingStatus"));
        }
    }

    @Test
    public void aMissIsRecordedAndClearCacheEmptiesBothLayers() {
        // An account that neither layer holds gives null and no exception.
        assertNull(CacheManager.getInstance().getCachedDeviceSharingStatus("bob"));
        // Takes the latest entry under the Metrics tag, which is the one the miss just recorded.
        String recorded = ShadowLog.getLogsForTag("Metrics").get(ShadowLog.getLogsForTag("Metrics").size() - 1).msg;
        assertTrue(recorded, recorded.contains("noCacheFoundForRequiredData="));

        mMemory.cacheDeviceSharingStatus("bob", true);
        mDatabase.cacheDeviceSharingStatus("bob", true);
        // CacheManager.clearCache empties both layers, not just memory.
        CacheManager.getInstance().clearCache();
        assertTrue(mMemory.getCachedMapOfDeviceSharingStatus().isEmpty());
        assertTrue(mDatabase.getCachedMapOfDeviceSharingStatus().isEmpty());
    }

    @Test
    public void aFailedResponseIsCachedNowhere() throws Exception {
        // RulesTest shows that Operation.getURL gives no endpoint for this stub.pfm value, and
        // here the check then fails with NO_NETWORK.
        System.setProperty("stub.pfm", "A1VC38T7YXB528");

        CheckDeviceEnabledForSharingResponse response = check();

        assertEquals(ErrorCode.NO_NETWORK, response.getErrorCode());
        // Neither layer gains an entry, so a later call still reaches the web service instead of
        // repeating the failure.
        assertTrue(mMemory.getCachedMapOfDeviceSharingStatus().isEmpty());
        assertTrue(mDatabase.getCachedMapOfDeviceSharingStatus().isEmpty());
    }

    @Test
    public void aDatabaseOfAnOlderVersionIsDroppedAndMadeAnew() {
        // Closing the helper before deleting its file lets it reopen a fresh database on its next
        // use.
        String path = mDatabase.getWritableDatabase().getPath();
        mDatabase.close();
        assertTrue(new File(path).delete());
        // Builds a version-1 database by hand, with an older table layout and one row, at the
        // helper's own path.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE SHARING_STATUS(KEY TEXT, SHARING_STATUS INTEGER, OWNER TEXT)");
        old.execSQL("INSERT INTO SHARING_STATUS VALUES('alice', 1, 'alice')");
        old.setVersion(1);
        old.close();

        // When the helper reopens this older version, the old row is gone and a new entry can be
        // written and read back. The seeded row would otherwise have answered for its key.
        assertTrue(mDatabase.getCachedMapOfDeviceSharingStatus().isEmpty());
        mDatabase.cacheDeviceSharingStatus("bob", true);
        assertEquals(Boolean.TRUE, mDatabase.getCachedMapOfDeviceSharingStatus().get("bob"));
    }

    /** A broadcast through the manifest's receiver refreshes the cache with the device's changed flag. */
    private void refreshOn(String action) throws Exception {
        // Confirms the first answer is true. The first device in the web service's state for this
        // account is then switched to not display shared content, so only a refresh that asks the
        // web service again can see false.
        assertTrue(check().isDeviceEnabledForSharing());
        service.state().getJSONObject("customers").getJSONObject("alice").getJSONArray("devices").getJSONObject(0)
                .put("displaysSharedContent", false);
        // The number of broadcasts sent so far, so the wait below looks only at broadcasts sent
        // after this point.
        int sent = broadcasts().size();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));

        // Waits for the sent action itself, the CHANGED action and a SYNC intent, all of which the
        // app sends as part of a successful refresh.
        await(() -> broadcasts().subList(sent, broadcasts().size()).containsAll(Arrays.asList(
                action, CHANGED, "com.amazon.intent.SYNC")));
        // The cache already holds the new value before any further call is made.
        assertEquals(Boolean.FALSE, CacheManager.getInstance().getCachedDeviceSharingStatus("alice"));
        // The next call is answered from that refreshed entry.
        assertFalse(check().isDeviceEnabledForSharing());
    }

    @Test
    public void aDeviceSharingUpdateRefreshesTheCache() throws Exception {
        // The receiver for the device-sharing update action runs the refresh.
        refreshOn("com.amazon.sharingservice.android.client.ACTION_DEVICE_SHARING_UPDATE");
    }

    @Test
    public void aHouseholdAgreementsChangeRefreshesTheCache() throws Exception {
        // A household agreements change triggers the same refresh.
        refreshOn("com.amazon.sharingservice.android.client.ACTION_HOUSEHOLD_AGREEMENTS_CHANGED");
    }

    @Test
    public void aFailedRefreshIsRetriedOnceAndChangesNothing() throws Exception {
        // A cached true is seeded, then the stub.pfm value that makes service calls fail is set,
        // so a refresh that succeeded would have to overwrite the entry.
        mMemory.cacheDeviceSharingStatus("alice", true);
        System.setProperty("stub.pfm", "A1VC38T7YXB528");

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.amazon.sharingservice.android.client.ACTION_DEVICE_SHARING_UPDATE"));

        // Exactly two "cannot construct service connection" lines means one attempt and one retry,
        // with no more after the final failure log.
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("failed to update cache after retry")));
        assertEquals(2, ShadowLog.getLogs().stream().filter(log -> log.msg.endsWith("cannot construct service connection"))
                .count());
        // The failed refresh leaves the cached value as it was and sends no CHANGED broadcast.
        assertEquals(Boolean.TRUE, CacheManager.getInstance().getCachedDeviceSharingStatus("alice"));
        assertFalse(broadcasts().contains(CHANGED));
    }

    @Test
    public void aNotificationShowsTheGivenTexts() {
        // The title is compared with its literal text and the message with the resource, so
        // swapping the two arguments would fail one of the checks.
        UserNotificationManager.getInstance().showNotification(StringUtils.getString(R.string.set_device_sharing_title),
                StringUtils.getString(R.string.set_device_sharing_message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shown above is the only one posted in this test, so it is at index 0.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Device sharing changed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_device_sharing_message),
                notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theInformationProviderIsCreatedFromTheManifest() {
        // Acquiring by authority finds the provider that the manifest registers under that name.
        // getLocalContentProvider returns the instance because it runs in the same process.
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.amazon.sharingservice.android.client.proxy.map");

        assertTrue(client.getLocalContentProvider() instanceof SSACMAPInformationProvider);
    }
}
