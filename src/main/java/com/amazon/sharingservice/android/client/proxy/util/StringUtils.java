package com.amazon.sharingservice.android.client.proxy.util;

import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;

/**
 * StringUtils provides static methods to get application string resources.
 */
public class StringUtils {
	/** get string resource by its int id. */
    public static final String getString(final int id) {
        // Resolves through the application context. An id with no string resource throws
        // Resources.NotFoundException.
        return ClientProxyApplication.getStaticApplicationContext().getString(id);
    }
}
