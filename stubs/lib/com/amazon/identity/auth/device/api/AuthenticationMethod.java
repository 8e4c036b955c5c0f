/*
 * Stand-in for the account library (a sign-in service that cannot be had here): the account that a
 * connection authenticates as.
 */
package com.amazon.identity.auth.device.api;

public class AuthenticationMethod {
    final String mAccount;

    AuthenticationMethod(String account) {
        mAccount = account;
    }
}
