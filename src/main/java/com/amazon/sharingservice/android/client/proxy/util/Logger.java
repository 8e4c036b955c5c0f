/*
 * Builds one-line log messages about a proxy operation and writes them to the Android log under a
 * single fixed tag. Each public method starts with the operation label and joins the remaining
 * parts with a separator. The private helpers pick the log level: debug for requests, responses
 * and statuses, and info, warning or error for the generic messages. The class holds only
 * constants.
 */
package com.amazon.sharingservice.android.client.proxy.util;

import android.util.Log;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;

public class Logger {
	
	/**
	 * Used as the tag for every entry, so filtering the log by this tag shows all of this class's
	 * output.
	 */
	private static final String APP_NAME_HEADER = "SharingServiceAndroidClientProxy/v1";
	
	/**
	 * The Java escape makes this a single backslash, so logServiceStatus(op, 200) yields
	 * "Operation:" + op + "\ServiceStatus:200".
	 */
	private static final String SEPARATOR = "\\";
	private static final String OPERATION_HEADER = "Operation:";
	private static final String SERVICE_STATUS = "ServiceStatus:";
	private static final String SERVICE_RESPONSE = "ServiceResponse:";
	private static final String CLIENT_REQUEST = "ClientRequest:";
	private static final String RESPONSE = "Response:";
	private static final String RESPONSE_STATUS = "Succeeded:";
	private static final String RESPONSE_ERROR_CODE = "ErrorCode:";
	private static final String RESPONSE_ERROR_MESSAGE = "Message:";
	
	public static void logServiceStatus(Operation currentOperation, int serviceStatus){
		logD(OPERATION_HEADER+currentOperation
				+SEPARATOR+SERVICE_STATUS+serviceStatus);
	}
	
	public static void logServiceResponse(Operation currentOperation, String serviceResponse){
		logD(OPERATION_HEADER+currentOperation
				+SEPARATOR+SERVICE_RESPONSE+serviceResponse);
	}
	
	public static void logClientRequest(Operation currentOperation, String clientRequest){
		logD(OPERATION_HEADER+currentOperation
				+SEPARATOR+CLIENT_REQUEST+clientRequest);
	}
	
	/**
	 * The response must be non-null, because its three getters are called directly; the bare
	 * "Response:" part marks where its fields begin.
	 */
	public static void logResponse(Operation currentOperation, Response response){
		logD(OPERATION_HEADER+currentOperation
				+SEPARATOR+RESPONSE
				+SEPARATOR+RESPONSE_STATUS+response.isSucceeded()
				+SEPARATOR+RESPONSE_ERROR_CODE+response.getErrorCode()
				+SEPARATOR+RESPONSE_ERROR_MESSAGE+response.getErrorMessage());
	}
	
	public static void logGenericError(Operation currentOperation, String message){
		logE(OPERATION_HEADER+currentOperation+SEPARATOR+message);
	}
	
	/**
	 * The exception must be non-null, because toString() is called on it; only its string form is
	 * logged, not its stack trace.
	 */
	public static void logGenericError(Operation currentOperation, String message, Exception e){
		logE(OPERATION_HEADER+currentOperation+SEPARATOR+message+SEPARATOR+e.toString());
	}
	
	public static void logGenericDebug(Operation currentOperation, String message){
		logD(OPERATION_HEADER+currentOperation+SEPARATOR+message);
	}
	
	public static void logGenericInfo(Operation currentOperation, String message){
		logI(OPERATION_HEADER+currentOperation+SEPARATOR+message);
	}
	
	public static void logGenericWarning(Operation currentOperation, String message){
		logW(OPERATION_HEADER+currentOperation+SEPARATOR+message);
	}
	
	
	private static void logD(String message){
		Log.d(APP_NAME_HEADER, ""+message);
	}
	
	private static void logI(String message){
		Log.i(APP_NAME_HEADER, ""+message);
	}
	
	private static void logW(String message){
		Log.w(APP_NAME_HEADER, ""+message);
	}
	
	private static void logE(String message){
		Log.e(APP_NAME_HEADER, ""+message);
	}
	
}
