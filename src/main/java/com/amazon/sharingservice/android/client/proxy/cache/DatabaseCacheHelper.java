package com.amazon.sharingservice.android.client.proxy.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.definition.TableConfigDeviceSharingStatus;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for database caching operations. This is one of the cache layers, while MemoryCacheHelper represents
 * the other. The database cache persists across process restarts.
 */
public class DatabaseCacheHelper extends SQLiteOpenHelper {
    /* Start of Database and Table Definition Region */

    private static final int DATABASE_VERSION = 2;
    /**
     * Changing this name opens a different file, so every cached status would read as a miss.
     */
    private static final String DATABASE_NAME = "com.amazon.sharingservice.android.client.proxy.db";

    /* End of Database and Table Definition Region */

    /* Start of Singleton Implementation Region */

    /**
     * Private inner static class for holding the instance.
     */
    private static final class LazyObjectHolder {
        private static final DatabaseCacheHelper INSTANCE = new DatabaseCacheHelper();
    }

    /**
     * Accessor for a thread-safe singleton instance.
     *
     * @return - the single instance of DatabaseCacheHelper.
     */
    public static synchronized DatabaseCacheHelper getInstance() {
        return LazyObjectHolder.INSTANCE;
    }

    /* End of Singleton Implementation Region */

    /* Start of SQLiteOpenHelper Region */

    private DatabaseCacheHelper() {
        // Passing version 2 makes SQLiteOpenHelper call onUpgrade on databases created with a
        // lower version.
        super(ClientProxyApplication.getStaticApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    /**
     * This will only be called once when the database is created for the first time.
     */
    public void onCreate(SQLiteDatabase database) {
        // KEY has no unique constraint, so one key can have several rows.
        database.execSQL(TableConfigDeviceSharingStatus.CREATE_TABLE_QUERY);
    }

    @Override
    /**
     * Called when the database version is changed; drops and recreates the table.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every cached status is discarded on upgrade and reads as a miss until it is written
        // again.
        database.execSQL(TableConfigDeviceSharingStatus.DROP_TABLE_QUERY);

        // Create tables again
        onCreate(database);
    }

    /* End of SQLiteOpenHelper Region */

    /* Start of Public Accessible Operations Region */

    /**
     * Method for writing to cache.
     */
    public synchronized void cacheDeviceSharingStatus(final String key, final boolean sharingStatus) {
        Logger.logGenericDebug(Operation.local, "caching device sharing status to database..");

        ContentValues values = new ContentValues();

        values.put(TableConfigDeviceSharingStatus.COL_PRIMARY_KEY, key);
        // Stored as 1 or 0; the read side treats only 1 as true.
        values.put(TableConfigDeviceSharingStatus.COl_DEVICE_SHARING_STATUS, sharingStatus ? 1 : 0);

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            // Rows are appended, never replaced, even when the key already has a row.
            db.insert(TableConfigDeviceSharingStatus.TABLE_SHARING_STATUS, null, values);
            db.setTransactionSuccessful();
        } finally {
            // Runs even if insert throws; without setTransactionSuccessful the transaction is
            // rolled back.
            db.endTransaction();
        }

    }

    /**
     * Clear the entire cache from database.
     */
    public void clearCache() {
        Logger.logGenericDebug(Operation.local, "clearing database cache..");

        SQLiteDatabase database = this.getWritableDatabase();

        database.execSQL(TableConfigDeviceSharingStatus.DELETE_QUERY);
    }

    /**
     * Builds a fresh map from the whole table on each call; an empty table gives an empty map.
     */
    public Map<String, Boolean> getCachedMapOfDeviceSharingStatus() {
        Cursor cursor = getReadableDatabase().rawQuery(TableConfigDeviceSharingStatus.SELECT_QUERY, null);

        Map<String, Boolean> deviceSharingStatusCacheMap = new HashMap<String, Boolean>();

        if (cursor.moveToFirst()) {
            do {
                // When a key has several rows, the row read last decides its value.
                deviceSharingStatusCacheMap.put(
                        cursor.getString(cursor.getColumnIndex(
                                TableConfigDeviceSharingStatus.COL_PRIMARY_KEY)),
                                (cursor.getInt(cursor.getColumnIndex(TableConfigDeviceSharingStatus.COl_DEVICE_SHARING_STATUS)) == 1)
                );
            } while (cursor.moveToNext());
        }
        cursor.close();

        Logger.logGenericDebug(Operation.cacheManagement, "database cache record: " + deviceSharingStatusCacheMap.toString());

        return deviceSharingStatusCacheMap;
    }

    /* End of Public Accessible Operations Region */
}
