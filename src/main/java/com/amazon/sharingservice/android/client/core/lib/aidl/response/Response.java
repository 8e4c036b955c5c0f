/*
 * Models the outcome of a sharing-service call as a success flag plus an error code and message,
 * starting out failed with UNKNOWN. Callers set it through setSucceeded, setFailed or
 * setStatusFromJSONResponse, which reads an HTTP status and an optional errorCode field of the
 * JSON body. As a Parcelable, writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Base response class carrying the success state and error details of an operation
 */
public class Response implements Parcelable {
    private static final String TAG = Response.class.getSimpleName();
    protected boolean mIsSucceeded;
    protected ErrorCode mErrorCode;
    protected String mErrorMessage;

    public Response() {
        mIsSucceeded = false;
        mErrorCode = ErrorCode.UNKNOWN;
        mErrorMessage = "no error message";
    }

    public boolean isSucceeded() {
        return mIsSucceeded;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setFailed(ErrorCode errorCode, String errorMessage) {
        mIsSucceeded = false;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    /**
     * Only flips the flag; an error code or message set earlier stays in place.
     */
    public void setSucceeded() {
        mIsSucceeded = true;
    }

    /**
     * Any 2xx status is success; 400 and 500 map to BAD_REQUEST and INTERNAL_SERVER_EXCEPTION,
     * while 401 and other statuses keep the current code, so 503 on a fresh response stays UNKNOWN
     * unless the body supplies "503", which gives TIME_OUT.
     */
    public void setStatusFromJSONResponse(int status, JSONObject result) {
        boolean succeeded = status >= 200 && status < 300;
        if (succeeded) {
            mIsSucceeded = true;
        } else {
            mIsSucceeded = false;
            switch (status) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    mErrorCode = ErrorCode.BAD_REQUEST;
                    Log.e(TAG, "bad request");
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    mErrorCode = ErrorCode.INTERNAL_SERVER_EXCEPTION;
                    Log.e(TAG, "internal server exception");
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    Log.e(TAG, "unauthorized request");
                default:
                    break;
            }
        }

        // A recognised errorCode in the body overrides the status mapping, even on success, where
        // the flag stays true; a missing key throws JSONException, which is only logged.
        try {
            String errorCodeStr = result.getString("errorCode");
            if(ErrorCode.fromString(errorCodeStr) != ErrorCode.UNKNOWN) {
                mErrorCode = ErrorCode.fromString(errorCodeStr);
            }
        } catch (JSONException e) {
            //empty error code is expected in most cases
            Log.d(TAG, "empty error code is expected in most cases");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the enum name, not its string code, because the reader restores it with valueOf.
        dest.writeByte((byte) (mIsSucceeded ? 1 : 0));
        dest.writeString(mErrorCode.toString());
        dest.writeString(mErrorMessage);
    }

    public Response(Parcel in) {
        // With a null parcel the fields keep their Java defaults, false and null, not the no-arg
        // constructor's values.
        if (in != null) {
            mIsSucceeded = in.readByte() == 1;
            String errorCode = in.readString();
            mErrorCode = ErrorCode.valueOf(errorCode);
            mErrorMessage = in.readString();
        }
    }

    public static final Parcelable.Creator<Response> CREATOR
            = new Parcelable.Creator<Response>() {

        @Override
        public Response createFromParcel(Parcel parcel) {
            return new Response(parcel);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
}
