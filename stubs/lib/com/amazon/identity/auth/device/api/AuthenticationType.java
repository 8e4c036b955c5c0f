/*
 * Stand-in for the account library (a sign-in service that cannot be had here).
 */
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    ADPAuthenticator
}
