/*
 * A checked exception carrying a message and an optional cause, which callers must catch or
 * declare.
 */
package com.amazon.sharingservice.android.client.proxy.exception;

/**
 * This is checked; it tells that the sharing service cannot be reached.
 */
public class NetworkException extends Exception {
	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
