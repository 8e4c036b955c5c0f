package com.amazon.sharingservice.android.client.proxy.cache;

import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
Helper Class for memory caching operations. Saving Cache to memory is strongly encouraged as retrieving data from database requires a slow IO operation.
 */
public class MemoryCacheHelper {
    /* Start of Singleton Implementation Region */

    private static MemoryCacheHelper sMemoryCacheHelperInstance = null;
    // The sDeviceSharingStatusMap maps the target user ID to the corresponding device sharing
    // status. A ConcurrentHashMap is used for thread safety.
    private static Map<String, Boolean> sDeviceSharingStatusMap;

    /**
     * The instance is created lazily under the class lock, so only one is ever built.
     */
    public static synchronized MemoryCacheHelper getInstance() {
        if (sMemoryCacheHelperInstance == null) {
            sMemoryCacheHelperInstance = new MemoryCacheHelper();
        }
        return sMemoryCacheHelperInstance;
    }

    private MemoryCacheHelper() {
        // The map is static but assigned here, so it exists only after the first getInstance.
        sDeviceSharingStatusMap = new ConcurrentHashMap<String, Boolean>();
    }

    /* End of Singleton Implementation Region */

    /* Start of Public Accessible Methods Region */

    /**
     * Method for writing to cache. Caches the given device sharing status in memory under the given key.
     */
    public synchronized void cacheDeviceSharingStatus(String key, boolean sharingStatus) {
        Logger.logGenericDebug(Operation.local, "caching device sharing status to memory..");

        // A null key throws NullPointerException because the map is a ConcurrentHashMap.
        sDeviceSharingStatusMap.put(key, sharingStatus);
    }

    /**
     * Method for reading from cache. Returns the map of cached device sharing statuses.
     */
    public Map<String, Boolean> getCachedMapOfDeviceSharingStatus() {
        Logger.logGenericDebug(Operation.cacheManagement, "memory cache record: " + sDeviceSharingStatusMap.toString());

        // Returns the live map, not a copy, so changes made by callers alter the cache itself.
        return sDeviceSharingStatusMap;
    }

    /**
     * Clear the entire cache.
     */
    public void clearCache() {
        Logger.logGenericDebug(Operation.local, "clearing memory cache for device sharing status..");
        // Not synchronized; ConcurrentHashMap permits clear alongside concurrent reads and writes.
        sDeviceSharingStatusMap.clear();
    }

    /* End of Public Accessible Methods Region */
}
