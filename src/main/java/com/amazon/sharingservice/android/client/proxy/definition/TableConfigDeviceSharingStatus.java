package com.amazon.sharingservice.android.client.proxy.definition;

/**
 * Table config class for storing device sharing status.
 *
 * COL_PRIMARY_KEY: (String) primary key
 * COl_DEVICE_SHARING_STATUS: (int) the sharing status represented as int
 */
public class TableConfigDeviceSharingStatus {
    /**
     * The table and its status column share the name SHARING_STATUS.
     */
    public static final String TABLE_SHARING_STATUS = "SHARING_STATUS";

    public static final String COL_PRIMARY_KEY = "KEY";
    public static final String COl_DEVICE_SHARING_STATUS = "SHARING_STATUS";


    /**
     * The KEY column is plain TEXT, so the schema itself does not enforce one row per key.
     */
    public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_SHARING_STATUS +
            "(" + COL_PRIMARY_KEY  + " TEXT," + COl_DEVICE_SHARING_STATUS + " INTEGER)";

    public static final String SELECT_QUERY = "SELECT * FROM " + TABLE_SHARING_STATUS;
    /**
     * This empties the rows but keeps the table, unlike DROP_TABLE_QUERY, which also tolerates a
     * missing table.
     */
    public static final String DELETE_QUERY = "DELETE FROM " + TABLE_SHARING_STATUS;
    public static final String DROP_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_SHARING_STATUS;
}
