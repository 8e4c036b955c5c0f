/*
 * Sends each sharing operation to the remote service and turns the result into an AIDL response
 * object that carries either data or a failure code, so callers check status instead of catching
 * exceptions. Every public method follows the same path: ServiceRequestFactory builds the JSON
 * request, the shared ServiceCallHelper sends it tagged with an Operation, and the reply's HTTP
 * status and JSON body set the response status. Read operations also run a ResponseParser method
 * on the body. A null reply maps to NULL_SERVER_RESPONSE, IOException and JSONException map to
 * UNKNOWN, NetworkException maps to NO_NETWORK, and InvalidInputException maps to BAD_REQUEST. The
 * helper passed to the constructor is the only state and is shared by all calls;
 * getDevicesForCustomer also seeds the controller's device sharing status cache.
 */
package com.amazon.sharingservice.android.client.proxy.service;

import com.amazon.sharingservice.android.client.core.lib.aidl.response.CheckDeviceEnabledForSharingResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetActivePaymentInstrumentsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetContentCountsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetDevicesForCustomerResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.GetSharingMapsResponse;
import com.amazon.sharingservice.android.client.core.lib.aidl.response.Response;
import com.amazon.sharingservice.android.client.core.lib.model.Device;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;
import com.amazon.sharingservice.android.client.core.lib.model.PaymentInstrument;
import com.amazon.sharingservice.android.client.core.lib.model.ResourcesGatingMap;
import com.amazon.sharingservice.android.client.core.lib.model.SharingMap;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.exception.InvalidInputException;
import com.amazon.sharingservice.android.client.proxy.exception.NetworkException;
import com.amazon.sharingservice.android.client.proxy.util.Logger;
import com.amazon.sharingservice.android.client.proxy.util.ResponseParser;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portal class to the server. It is initialized with a ServiceCallHelper handler to initiate network
 * calls to the server. This class prepares the request JSON, initiates a call to the server, parses
 * the response and returns the final AIDL-compliant response.
 */
public class SharingServicePortal {
    // helper used to make the network calls
    private ServiceCallHelper mServiceCallHelper = null;

    /**
     * Constructs a local proxy to remote service calls
     */
    public SharingServicePortal(ServiceCallHelper serviceCallHelper) {
        // The helper is stored without a null check. A null helper only shows up at the first
        // service call, as a NullPointerException, and none of the catch blocks below handle it.
        mServiceCallHelper = serviceCallHelper;
        // Logging here and in every catch block uses Operation.local, not the operation being
        // called. The log tag therefore does not identify which remote call failed; only the
        // message text and the exception do.
        Logger.logGenericDebug(Operation.local, "SharingServicePortal initialized");
    }

    /**
     * Calls getSharingMaps service
     * 
     * @param ownerDirectedId
     * @return the sharing maps response
     */
    public GetSharingMapsResponse getSharingMaps(String ownerDirectedId) {
        // The Operation constant must match the factory method on the next lines. callService
        // receives both the constant and the request, so pairing getSharingMaps with another
        // operation's request would send a mismatched call.
        final Operation thisOperation = Operation.getSharingMaps;
        // The response is created before the try block so every path returns this same object,
        // including each catch block. Callers never see the four checked exceptions and always get
        // a non-null response.
        GetSharingMapsResponse response = new GetSharingMapsResponse();
        try {
            // create request
            JSONObject request = ServiceRequestFactory.createGetSharingMapsRequest(ownerDirectedId);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            // A null ServiceResponse means the helper returned without a reply object. It is
            // handled here because calling getHttpStatus on it would throw a NullPointerException,
            // which is not caught.
            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                // The status is set from the HTTP code and body before the payload is parsed.
                // Parsing on the next line runs whether or not that status is a success, so the
                // parser may receive an error body.
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
                // If the parser throws JSONException, control jumps to the JSONException catch.
                // That block marks the response failed with UNKNOWN, after the status has already
                // been set from the HTTP reply.
                response.setSharingMaps(ResponseParser.parseSharingMapsFromJSON(jsonResponse));
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            // The IOException's own message is passed to the caller, and Throwable.getMessage can
            // return null. Both IO and JSON failures share the UNKNOWN code, so only the message
            // tells them apart.
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            // A JSONException can come from building the request, from the helper, or from the
            // parser. All of these are reported as UNKNOWN.
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            // InvalidInputException is the only case mapped to BAD_REQUEST, and its message is
            // forwarded unchanged to the caller.
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        return response;
    }

    /**
     * Calls setSharingMaps service
     * 
     * @param householdId
     * @param sharingMaps
     * @return the service response
     */
    public Response setSharingMaps(String householdId, List<SharingMap> sharingMaps) {
        // The pipeline is the same as getSharingMaps, but the reply body is not parsed. The
        // returned Response carries only the success or failure status.
        final Operation thisOperation = Operation.setSharingMaps;
        Response response = new Response();
        try {
            // create request
            JSONObject request = ServiceRequestFactory.createSetSharingMapsRequest(householdId,
                    sharingMaps);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                // Whether the write counts as succeeded depends entirely on
                // setStatusFromJSONResponse reading the HTTP status and body. No payload is read
                // afterwards.
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        // The caller receives a plain Response, so the status and error code are the only result
        // of this operation.
        return response;
    }

    /**
     * Calls sharePaymentInstrument service
     * 
     * @param ownerDirectedId
     * @param receiverDirectedId
     * @param householdId
     * @param paymentInstrument
     * @return the service response
     */
    public Response sharePaymentInstrument(final String ownerDirectedId, final String receiverDirectedId,
            final String householdId, final PaymentInstrument paymentInstrument) {
        // The four arguments go to the factory in this order: owner, receiver, household, then
        // instrument. Swapping the two directed ids would still compile, because both are Strings.
        final Operation thisOperation = Operation.sharePaymentInstrument;
        Response response = new Response();
        try {
            // create request
            JSONObject request = ServiceRequestFactory.createSharePaymentInstrumentRequest(ownerDirectedId,
                    receiverDirectedId, householdId, paymentInstrument);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                // As with the other write operations, the status from the reply is the whole
                // result. Nothing from the body is copied into the response.
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        return response;
    }

    /**
     * Calls getActivePaymentInstrumentsForHousehold service
     * 
     * @param householdId
     * @return the active payment instruments response
     */
    public GetActivePaymentInstrumentsResponse getActivePaymentInstrumentsForHousehold(
            String householdId) {
        // Household reads follow the same status-then-parse order as getSharingMaps, with a
        // different response type and parser.
        final Operation thisOperation = Operation.getActivePaymentInstrumentsForHousehold;
        GetActivePaymentInstrumentsResponse response = new GetActivePaymentInstrumentsResponse();
        try {
            // create request
            JSONObject request = ServiceRequestFactory
                    .createGetActivePaymentInstrumentsRequest(householdId);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
                // The parsed instrument list is stored even when the status says failure, because
                // the parse is not guarded by isSucceeded.
                response.setPaymentInstruments(ResponseParser
                        .parsePaymentInstrumentsFromJSON(jsonResponse));
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        return response;
    }

    /**
     * Calls getDevicesForCustomer service
     * 
     * @param directedId
     * @return the devices response
     */
    public GetDevicesForCustomerResponse getDevicesForCustomer(String directedId) {

        // This call also derives the device sharing status from the same reply and uses it to fill
        // a cache. Only the device list is returned to the caller.
        final Operation thisOperation = Operation.getDevicesForCustomer;
        GetDevicesForCustomerResponse response = new GetDevicesForCustomerResponse();
        try {
            // create request
            JSONObject request = ServiceRequestFactory.createGetDevicesForCustomerRequest(directedId);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
                // The devices are parsed from the body after the status is set. A JSONException
                // here skips the cache preset below and sends control to the JSONException catch.
                response.setDevices(ResponseParser.parseDevicesFromJSON(jsonResponse));

                // if we're here, might as well preset device sharing status
                CheckDeviceEnabledForSharingResponse checkResponse = new CheckDeviceEnabledForSharingResponse();
                // A second response object is built from the same HTTP status and JSON. One
                // network call thus yields both the device list and the sharing status, without a
                // separate checkDeviceEnabledForSharing request.
                checkResponse.setStatusFromJSONResponse(httpStatus, jsonResponse);
                // The same parser as in checkDeviceEnabledForSharing reads the sharing flag.
                // Values preset here and values fetched directly therefore come from the same JSON
                // handling.
                checkResponse.setDeviceEnabledForSharing(ResponseParser
                        .parseDeviceSharingStatusFromJSON(jsonResponse));

                // preset the cache
                if (checkResponse.isSucceeded() && response.isSucceeded()) {
                    // The cache is updated for directedId only when both the device response and
                    // the sharing check succeeded, so a failed or partial reply leaves the cache
                    // unchanged. checkResponse is not returned to the caller.
                    ClientProxyApplication.getController()
                            .updateDeviceSharingStatusCacheFromPresetValue(directedId, checkResponse);
                }
            } else {
                // Only the devices response is marked failed on a null reply. No sharing status
                // response exists on this path, so the cache is not touched.
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        // The returned object holds the device list and status; the sharing status reaches other
        // code only through the controller cache.
        return response;
    }

    /**
     * Calls getContentCounts service
     * 
     * @param directedId
     * @return the content counts response
     */
    public GetContentCountsResponse getContentCounts(String directedId) {
        // Content counts use the same read path, keyed by a single directed id.
        final Operation thisOperation = Operation.getContentCounts;
        GetContentCountsResponse response = new GetContentCountsResponse();
        try {
            // create request
            JSONObject request = ServiceRequestFactory.createGetContentCountsRequest(directedId);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
                // The counts are stored through setContenCounts, whose name is used as spelled. As
                // elsewhere, the parse runs regardless of the status set on the line above.
                response.setContenCounts(ResponseParser.parseContentCountsFromJSON(jsonResponse));
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        return response;
    }

    /**
     * Calls setDevicesToDisplaySharedContent service
     * 
     * @param ownerDirectedId
     * @param devices
     * @return the service response
     */
    public Response setDevicesToDisplaySharedContent(String ownerDirectedId, List<Device> devices) {
        // The device list is written through the factory. The response reports only whether the
        // service accepted it.
        final Operation thisOperation = Operation.setDevicesToDisplaySharedContent;
        Response response = new Response();
        try {
            // create request
            JSONObject request = ServiceRequestFactory
                    .createSetDevicesToDisplaySharedContentRequest(ownerDirectedId, devices);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                // There is no parse step, so an unexpected body cannot cause a JSONException at
                // this point; any JSONException must come from the request factory or the helper.
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        return response;
    }

    /**
     * Calls setGatedResources service
     * 
     * @param directedId
     * @param resourcesGatingMaps
     * @return the service response
     */
    public Response setGatedResources(String directedId, List<ResourcesGatingMap> resourcesGatingMaps) {
        // Gating maps are serialized by the factory. An InvalidInputException it throws surfaces
        // to the caller as BAD_REQUEST without any network call being made.
        final Operation thisOperation = Operation.setGatedResources;
        Response response = new Response();
        try {
            // create request
            JSONObject request = ServiceRequestFactory
                    .createSetGatedResourcesRequest(directedId, resourcesGatingMaps);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                // Success depends only on the status reading of the reply. The gating maps sent
                // are not echoed back into the response.
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        return response;
    }

    /**
     * Calls checkDeviceEnabledForSharing service
     * 
     * @param directedId
     * @return the device sharing status response
     */
    public CheckDeviceEnabledForSharingResponse checkDeviceEnabledForSharing(String directedId) {
        // Sharing status can be fetched directly here, while getDevicesForCustomer presets the
        // controller cache from the same kind of reply.
        final Operation thisOperation = Operation.checkDeviceEnabledForSharing;
        CheckDeviceEnabledForSharingResponse response = new CheckDeviceEnabledForSharingResponse();
        try {
            // create request
            JSONObject request = ServiceRequestFactory
                    .createCheckDeviceEnabledForSharingRequest(directedId);

            // make the http call
            ServiceResponse serviceResponse = mServiceCallHelper.callService(thisOperation, request);

            if (serviceResponse != null) {
                int httpStatus = serviceResponse.getHttpStatus();
                JSONObject jsonResponse = serviceResponse.getJSONResponse();
                response.setStatusFromJSONResponse(httpStatus, jsonResponse);
                // The flag is parsed from the body even when the status marks the call as failed.
                // Callers should check isSucceeded before trusting the flag.
                response.setDeviceEnabledForSharing(ResponseParser
                        .parseDeviceSharingStatusFromJSON(jsonResponse));
            } else {
                response.setFailed(ErrorCode.NULL_SERVER_RESPONSE, "null json response from server");
            }
        } catch (IOException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "io exception", e);
        } catch (NetworkException e) {
            response.setFailed(ErrorCode.NO_NETWORK, "network connection error");
            Logger.logGenericError(Operation.local, "network connection error", e);
        } catch (JSONException e) {
            response.setFailed(ErrorCode.UNKNOWN, e.getMessage());
            Logger.logGenericError(Operation.local, "json exception", e);
        } catch (InvalidInputException e) {
            response.setFailed(ErrorCode.BAD_REQUEST, e.getMessage());
            Logger.logGenericError(Operation.local, "bad request", e);
        }

        // As in every method of the class, the one response created at the top is returned,
        // whether it holds a server status or a failure set in a catch block.
        return response;
    }
}
