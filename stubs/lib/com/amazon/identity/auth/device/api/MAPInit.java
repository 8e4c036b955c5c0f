/*
 * Stand-in for the account library (a sign-in service that cannot be had here): initialization,
 * which has nothing to set up on this host.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPInit {
    private static final MAPInit INSTANCE = new MAPInit();

    public static MAPInit getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }
}
