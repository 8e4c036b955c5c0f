/*
 * Stand-in for the account library (a sign-in service that cannot be had here): every Android user maps
 * to the signed-in account of the setting stub.account.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MultipleAccountManager {
    public MultipleAccountManager(Context context) {
    }

    public String getAccountForMapping(AccountMappingType[] mappings) {
        return StubAccount.setting("account");
    }

    public static class AccountMappingType {
    }

    public static class PrimaryUserMappingType extends AccountMappingType {
        public static PrimaryUserMappingType createPrimaryMappingForProfile(int androidUserId) {
            return new PrimaryUserMappingType();
        }
    }
}
