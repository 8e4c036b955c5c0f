/*
 * Sends one JSON request to the sharing service and wraps the reply. callService gets an
 * authenticated POST connection from getSharingServiceConnection, which checks the network, builds
 * an ADP authentication method for the current account and sets JSON headers, user agent and
 * timeouts. It then writes the body through sendRequest, reads the status, and parses any body
 * with getJSONResponseFromInputStream, which chooses the input or error stream by status. No state
 * is kept between calls.
 */
package com.amazon.sharingservice.android.client.proxy.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.fireos.capability.Capability;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.sharingservice.android.client.core.lib.util.NetworkUtil;
import com.amazon.sharingservice.android.client.core.lib.util.TextUtil;
import com.amazon.sharingservice.android.client.proxy.account.AccountManager;
import com.amazon.sharingservice.android.client.proxy.config.ConnectionConfig;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.exception.NetworkException;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallHelper {
	public ServiceResponse callService(final Operation operation, final JSONObject requestJSON)
			throws IOException, JSONException, NetworkException {
		// Null means the operation's URL could not be built, because there was no endpoint or the
		// URL was malformed.
		HttpURLConnection connection = getSharingServiceConnection(operation);

		if (connection == null) {
			throw new NetworkException("cannot construct service connection");
		}

		final byte[] requestJSONRawBytes = requestJSON.toString().getBytes();
		// Write errors are logged, not thrown, so the method still goes on to read a status.
		sendRequest(requestJSONRawBytes, connection);

		final int httpStatus = connection.getResponseCode();
		Logger.logServiceStatus(operation, httpStatus);

		// attempt to get a JSONObject if there is a received response body
		final int contentLength = connection.getContentLength();

		// getContentLength gives -1 when the length is unknown, so only an explicit zero length
		// skips reading the body.
		if (contentLength != 0) {
			final JSONObject jsonResponse = getJSONResponseFromInputStream(connection);

			if (jsonResponse != null) {
				Logger.logServiceResponse(operation, jsonResponse.toString());
				return new ServiceResponse(httpStatus, jsonResponse);
			}
		}

		if (connection != null) {
			connection.disconnect();
		}

		// Reached when there is no body, an empty body or no error stream; both return paths hand
		// back a non-null JSON object.
		return new ServiceResponse(httpStatus, new JSONObject());
	}

	private void sendRequest(final byte[] requestBytes, final HttpURLConnection connection) {
		try {
			final OutputStream outputStream = connection.getOutputStream();
			outputStream.write(requestBytes);
			outputStream.flush();
		} catch (IOException e) {
			Logger.logGenericError(Operation.local, "IO exception while sending request", e);
		}
	}

	private JSONObject getJSONResponseFromInputStream(final HttpURLConnection connection)
			throws IOException, JSONException {
		// Calling getResponseCode again returns the status already read by callService.
		final int httpStatusCode = connection.getResponseCode();
		BufferedInputStream bufferedInputStream = null;
		JSONObject responseJSON;

		try {
			final InputStream rawInputStream;

			// getInputStream throws for error statuses such as 404, so non-2xx replies are read
			// from the error stream instead.
			if (httpStatusCode >= 200 && httpStatusCode < 300) {
				rawInputStream = connection.getInputStream();
			} else {
				rawInputStream = connection.getErrorStream();
			}

			// An absent error stream or an empty body gives no object; the caller then answers with an empty one.
			if (rawInputStream == null) {
				return null;
			}

			bufferedInputStream = new BufferedInputStream(rawInputStream);
			final String responseString = TextUtil.convertStreamToString(bufferedInputStream);
			// Text that isn't valid JSON throws JSONException to callService after the finally
			// block closes the stream.
			responseJSON = responseString.isEmpty() ? null : new JSONObject(responseString);
		} finally {
			if (bufferedInputStream != null) {
				bufferedInputStream.close();
			}
		}

		return responseJSON;
	}

	private HttpURLConnection getSharingServiceConnection(final Operation api)
			throws IOException, NetworkException {

		try {
			// The network check comes first, so no account or authentication work happens while
			// offline.
			if (!NetworkUtil.connectedToNetwork(ClientProxyApplication.getStaticApplicationContext())) {
				Logger.logGenericError(Operation.local, "no network connection");
				throw new NetworkException("not network connection");
			}

			final String agentId = AccountManager.getAccount();
			Logger.logGenericDebug(Operation.local, "constructing service connection with token associated with " + agentId);
			final AuthenticationMethodFactory authFactory = new AuthenticationMethodFactory(ClientProxyApplication.getStaticApplicationContext(), agentId);
			// The authentication method is tied to the account returned by AccountManager, so the
			// connection is authenticated as that account.
			final AuthenticationMethod adpAuthMethod = authFactory.newAuthenticationMethod(AuthenticationType.ADPAuthenticator);

			// getURL throws ProhibitedOperationException for non-service operations; the generic
			// catch below turns it into a NetworkException.
			final URL url = api.getURL();
			final HttpURLConnection connection;

			if (url == null) {
				connection = null;
			} else {
				connection = AuthenticatedURLConnection.openConnection(url, adpAuthMethod);
				connection.setRequestMethod(ConnectionConfig.POST_METHOD);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setAllowUserInteraction(false);
				connection.setRequestProperty(ConnectionConfig.CONTENT_TYPE, ConnectionConfig.APPLICATION_JSON);
				connection.setRequestProperty(ConnectionConfig.ACCEPT_TYPE, ConnectionConfig.APPLICATION_JSON);
				connection.setRequestProperty(ConnectionConfig.USER_AGENT, getUserAgent(ClientProxyApplication.getStaticApplicationContext()));
				connection.setConnectTimeout(ConnectionConfig.CONNECTION_TIME_OUT);
				connection.setReadTimeout(ConnectionConfig.READ_TIME_OUT);
			}

			return connection;
		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			throw new NetworkException("cannot construct sharing service connection", e);
		}
	}

	/**
	 * Builds "<versionName> (<model> Build/<build id> Device Type/<type>)", for example "2.1 (M1
	 * Build/B2 Device Type/null)" when getDeviceType gives null. If the package can't be found,
	 * the whole value is null.
	 */
	private String getUserAgent(final Context context) {
		String userAgent = null;

		try {
			userAgent = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
					+ " ("
					+ Build.MODEL
					+ " Build/"
					+ Build.ID
					+ " Device Type/"
					+ getDeviceType()
					+")";

		} catch (PackageManager.NameNotFoundException e) {
			Logger.logGenericError(Operation.local, "error building user agent", e);
		}

		Logger.logGenericDebug(Operation.local, "User agent: [" + userAgent + "]");

		return userAgent;
	}

	/**
	 * Any exception from the capability lookup, such as on devices without FireOS, yields null.
	 */
	private String getDeviceType() {
		String currentProductConfiguration;

		try {
			currentProductConfiguration = Capability.getCurrentProductConfiguration();
		} catch (final Exception e) {
			Logger.logGenericDebug(Operation.local, "exception expected on non-FireOS build devices");
			currentProductConfiguration = null;
		}

		return currentProductConfiguration;
	}
}
