/*
 * Stand-in for the account library (a sign-in service that cannot be had here): the device's account is
 * the setting stub.account.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {
    public MAPAccountManager(Context context) {
    }

    public String getAccount() {
        return StubAccount.setting("account");
    }
}
