/*
 * Checked exception thrown by the request builders when required inputs are missing or invalid.
 */
package com.amazon.sharingservice.android.client.proxy.exception;

public class InvalidInputException extends Exception {
	public InvalidInputException() {
		super();
	}

	public InvalidInputException(String message) {
		super(message);
	}
}
