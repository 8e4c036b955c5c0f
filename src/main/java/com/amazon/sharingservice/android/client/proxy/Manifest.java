package com.amazon.sharingservice.android.client.proxy;

/* Wrapper class for the Android manifest that provides compile-time
 * verification that symbols defined in the manifest exist.
 * @hide
 */
public final class Manifest {
    /**
     * Custom permission names from the manifest. Checks and requests should use these constants so
     * the strings stay identical.
     */
    public static final class permission {
        public static final java.lang.String ALLOW_SENDING_CONTENT_SHARING_UPDATES="com.amazon.sharingservice.android.client.proxy.permission.ALLOW_SENDING_CONTENT_SHARING_UPDATES";
        public static final java.lang.String BINDING="com.amazon.sharingservice.android.client.proxy.permission.BINDING";
    }
}
