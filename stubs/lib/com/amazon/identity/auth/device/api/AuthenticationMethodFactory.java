/*
 * Stand-in for the account library (a sign-in service that cannot be had here).
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {
    private final String mAccount;

    public AuthenticationMethodFactory(Context context, String account) {
        mAccount = account;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(mAccount);
    }
}
