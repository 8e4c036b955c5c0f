package com.amazon.sharingservice.android.client.proxy.cache;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckDeviceEnabledForSharingResponse;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.metrics.Events;
import com.amazon.sharingservice.android.client.proxy.metrics.MetricsHelper;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

/**
 * This is the manager of the caching system. All the access routes to cached data should go through
 * this class. All the caching behavior should also only go through this class. The caching system
 * includes 2 layers of caching -- memory cache and database cache. This manager gives priority to
 * the memory cache, and would only resort to database cache when memory cache can't fulfill the request.
 */
public class CacheManager {
    /**
     * Private inner static class for holding the instance.
     */
    private static final class LazyObjectHolder {
        /**
         * The holder class is loaded, and the manager built, only on the first call to
         * getInstance, so construction happens once.
         */
        private static final CacheManager INSTANCE = new CacheManager();
    }

    /**
     * Accessor for a thread-safe singleton instance.
     * @return - the single instance of CacheManager.
     */
    public static synchronized CacheManager getInstance() {
        return LazyObjectHolder.INSTANCE;
    }

    /**
     * Constructor.
     */
    private CacheManager() {
        // No initialization needed for CacheManager.
    }

    /* Start of Helper Instantiation Region */
    private final DatabaseCacheHelper mDatabaseCacheHelper = DatabaseCacheHelper.getInstance();
    /**
     * Field initializers run during construction, so the first getInstance also builds both
     * helpers; the database helper needs the static application context to be available by then.
     */
    private final MemoryCacheHelper mMemoryCacheHelper = MemoryCacheHelper.getInstance();

    /* Region End : Helper Instantiation */

    private final MetricsHelper mMetricsHelper = MetricsHelper.getInstance();

    /* Start of Public Accessible Methods Region */

    /**
     * Unconditionally clear all the caches.
     */
    public synchronized void clearCache() {
        // Both layers must be emptied; clearing only memory would let a later lookup fall back to
        // the database rows.
        mMemoryCacheHelper.clearCache();
        mDatabaseCacheHelper.clearCache();
    }

    /**
     * Cache the device sharing status from the given response for the given directed ID, in both
     * memory and database. Nothing is cached if the response is null or not succeeded.
     * @param directedId
     * @param response
     */
    public synchronized void cacheDeviceSharingStatus(String directedId, CheckDeviceEnabledForSharingResponse response) {
        // On a null or failed response both layers keep whatever they held before.
        if (response != null && response.isSucceeded()) {
            Logger.logGenericDebug(Operation.local, "caching device sharing status to ["
                    + response.isDeviceEnabledForSharing() + "]");

            // The same value goes to both layers so a memory miss and a database hit agree.
            mMemoryCacheHelper.cacheDeviceSharingStatus(directedId, response.isDeviceEnabledForSharing());
            mDatabaseCacheHelper.cacheDeviceSharingStatus(directedId, response.isDeviceEnabledForSharing());
        } else {
            Logger.logGenericError(Operation.local,  "response is not valid, discontinue caching process");
        }
    }

    /**
     * Retrieve the cached device sharing status for the given directed ID, looking in memory first
     * and then in the database. Returns null if neither cache has an entry.
     * @param directedId
     * @return
     */
    public Boolean getCachedDeviceSharingStatus(final String directedId) {
        // Not synchronized; it reads the live concurrent map. A null directedId makes this get
        // throw NullPointerException, since the map is a ConcurrentHashMap.
        Boolean deviceSharingStatus = mMemoryCacheHelper.getCachedMapOfDeviceSharingStatus().get(directedId);

        if (deviceSharingStatus != null) {
            Logger.logGenericDebug(Operation.local, "device sharing status cache found in memory: ["
                    + deviceSharingStatus + "]");
        } else {
            Logger.logGenericDebug(Operation.local, "device sharing status cache not found in memory, searching in database..");
            // A database hit is not copied into memory, so each later call for this key reads the
            // whole table again.
            deviceSharingStatus = mDatabaseCacheHelper.getCachedMapOfDeviceSharingStatus().get(directedId);

            if (deviceSharingStatus != null) {
                Logger.logGenericDebug(Operation.local, "device sharing status cache found in database: "
                        + "[" + deviceSharingStatus + "]");
            } else {
                Logger.logGenericDebug(Operation.local, "device sharing status cache not found in database, cache missed");
                // populate a cache missed event
                mMetricsHelper.recordOccurrence(Events.CACHE_MISS);
                deviceSharingStatus = null;
            }
        }

        // At this point, either a cache was found (not null) or there was a cache miss (null).
        return deviceSharingStatus;
    }

    /* End of Public Accessible Methods Region */
}
