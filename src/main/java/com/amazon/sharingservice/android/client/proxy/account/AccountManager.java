/*
 * Resolves the account id of the Android user currently in the foreground, which may be a profile,
 * by mapping that user to an account through the identity library. getAccount lazily calls init
 * when either cached manager is missing, so callers need not call init first. Any reflection
 * failure is logged and yields null.
 */
package com.amazon.sharingservice.android.client.proxy.account;

import android.app.ActivityManager;
import android.content.Context;

import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AccountManager {
    private static final String GET_CURRENT_USER_METHOD_NAME = "getCurrentUser";
    /**
     * Cached across calls in static fields; each init call replaces both.
     */
    private static MultipleAccountManager sAccountManager;
    private static ActivityManager sActivityManager;

    /**
     * Store the account manager and activity manager to avoid regenerate them from time to time
     */
    public static void init() {
        // Initializes the identity library with the application context before creating its
        // account manager.
        Context context = ClientProxyApplication.getStaticApplicationContext();
        MAPInit.getInstance(context).initialize();
        sAccountManager = new MultipleAccountManager(context);

        sActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static String getAccount() {
        // Both managers are checked so a partial setup also triggers init again.
        if (sAccountManager == null || sActivityManager == null) {
            init();
        }

        try {
            // getCurrentUser is not part of the public API, so it is looked up by reflection
            Method getCurrentUser = sActivityManager.getClass().getMethod(GET_CURRENT_USER_METHOD_NAME);

            // Get the android "foreground" user id (which may be a profile)
            int androidUserId = (Integer) getCurrentUser.invoke(sActivityManager);

            // The foreground user id is wrapped in the mapping type that getAccountForMapping
            // looks up.
            MultipleAccountManager.AccountMappingType mapping =
                    MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(androidUserId);

            String primaryUserId = sAccountManager.getAccountForMapping(
                    new MultipleAccountManager.AccountMappingType[]{mapping});

            return primaryUserId;
        } catch (IllegalAccessException e) {
            Logger.logGenericError(Operation.local, "Exception getting android user id", e);
        } catch (IllegalArgumentException e) {
            Logger.logGenericError(Operation.local, "Exception getting android user id", e);
        } catch (InvocationTargetException e) {
            Logger.logGenericError(Operation.local, "Exception getting android user id", e);
        } catch (NoSuchMethodException e) {
            Logger.logGenericError(Operation.local, "Exception getting android user id", e);
        }

        // Reached only after one of the four caught reflection exceptions; callers must handle a
        // null account.
        return null;
    }
}
