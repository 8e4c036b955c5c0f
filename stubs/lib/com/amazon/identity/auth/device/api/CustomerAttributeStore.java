/*
 * Stand-in for the account library (a sign-in service that cannot be had here): the signed-in account's
 * attribute KEY is the setting stub.KEY in lower case (stub.pfm, stub.cor); other accounts have none.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

public class CustomerAttributeStore {
    private static final String VALUE = "value";
    private static final CustomerAttributeStore INSTANCE = new CustomerAttributeStore();

    public static CustomerAttributeStore getInstance(Context context) {
        return INSTANCE;
    }

    public Bundle peekAttribute(String directedId, String key) {
        Bundle attribute = new Bundle();
        if (directedId != null && directedId.equals(StubAccount.setting("account"))) {
            attribute.putString(VALUE, StubAccount.setting(key.toLowerCase(Locale.ROOT)));
        }
        return attribute;
    }

    public static String getValueOrAttributeDefault(Bundle attribute) {
        return attribute == null ? null : attribute.getString(VALUE);
    }
}
