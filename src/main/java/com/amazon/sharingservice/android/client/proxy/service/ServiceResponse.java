/*
 * Mutable pair of an HTTP status and a parsed JSON body that callService returns. The body is an
 * empty JSON object when the reply had none, and the setters allow either part to be replaced.
 */
package com.amazon.sharingservice.android.client.proxy.service;

import org.json.JSONObject;

public class ServiceResponse {
    private int mHttpStatus;
    private JSONObject mJSONResponse;

    public ServiceResponse(final int httpStatus, final JSONObject jsonResponse) {
        mHttpStatus = httpStatus;
        mJSONResponse = jsonResponse;
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public void setHttpStatus(final int httpStatus) {
        mHttpStatus = httpStatus;
    }

    public JSONObject getJSONResponse() {
        return mJSONResponse;
    }

    public void setJSONResponse(final JSONObject jsonResponse) {
        mJSONResponse = jsonResponse;
    }
}
