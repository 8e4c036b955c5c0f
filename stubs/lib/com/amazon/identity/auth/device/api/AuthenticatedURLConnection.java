/*
 * Stand-in for the account library (a sign-in service that cannot be had here): opens the URL's path on
 * the stand-in sharing web service at the setting stub.service, and sends the account and this device's
 * id (setting stub.device) with the request, as an authenticated connection carries them.
 */
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AuthenticatedURLConnection {
    public static final String ACCOUNT_HEADER = "X-Directed-Id";
    public static final String DEVICE_HEADER = "X-Device-Id";

    public static HttpURLConnection openConnection(URL url, AuthenticationMethod method) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(StubAccount.setting("service") + url.getPath()).openConnection();
        connection.setRequestProperty(ACCOUNT_HEADER, method.mAccount);
        connection.setRequestProperty(DEVICE_HEADER, StubAccount.setting("device"));
        return connection;
    }
}
