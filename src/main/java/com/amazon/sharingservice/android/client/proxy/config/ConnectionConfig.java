/*
 * Constants shared by connection code: two timeout values, three header names, a JSON media type
 * and the POST method name.
 */
package com.amazon.sharingservice.android.client.proxy.config;

/**
 * Class that contains configuration for connection.
 */
public class ConnectionConfig {

    /** Constants for connection **/
    public static final int CONNECTION_TIME_OUT = 5000;
    /**
     * Both timeouts are set to the same value.
     */
    public static final int READ_TIME_OUT = 5000;
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String USER_AGENT = "User-Agent";
    public static final String APPLICATION_JSON = "application/json";
    public static final String ACCEPT_TYPE = "Accept";
    public static final String POST_METHOD = "POST";
}
