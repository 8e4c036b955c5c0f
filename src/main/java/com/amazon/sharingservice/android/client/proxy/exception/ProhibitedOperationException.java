/*
 * Unchecked exception that getURL throws for operations not marked as service operations.
 */
package com.amazon.sharingservice.android.client.proxy.exception;

public class ProhibitedOperationException extends RuntimeException {
	public ProhibitedOperationException() {
		super();
	}

	public ProhibitedOperationException(String message) {
		super(message);
	}
}
