/*
 * Lists the service error codes, each tied to the string code the server sends; fromString scans
 * every constant for an exact string match and returns UNKNOWN when none matches, including for
 * null input.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

/**
 * Error codes for sharing service.
 */
public enum ErrorCode {
    WARM_SEAT_AUTH_EXPIRED("2000"),
    PAYMENT_INSTRUMENT_TOKEN_ALREADY_IN_RECEIVERS_WALLET("1600"),
    TIME_OUT("503"),
    BAD_REQUEST("400"),
    INTERNAL_SERVER_EXCEPTION("500"),
    NULL_SERVER_RESPONSE("x100"),
    NO_NETWORK("x200"),
    UNKNOWN("UNKNOWN");

    private String mErrorCode;

    private ErrorCode(final String errorCode) {
        mErrorCode = errorCode;
    }

    public static ErrorCode fromString(final String errorCode) {
        for (ErrorCode code : ErrorCode.values()) {
            if (code.getStringErrorCode().equals(errorCode)) {
                return code;
            }
        }

        return UNKNOWN;
    }

    public String getStringErrorCode() {
        return mErrorCode;
    }
}
