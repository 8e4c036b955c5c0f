/*
 * Stand-in for the FireOS device capability: this host is not a FireOS device, so the query throws, as
 * it does off FireOS.
 */
package com.amazon.fireos.capability;

public class Capability {
    public static String getCurrentProductConfiguration() {
        throw new UnsupportedOperationException("not a FireOS device");
    }
}
