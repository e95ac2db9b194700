package com.dortevik.android.asl.managers.web;

import com.google.gson.Gson;

import retrofit2.Response;

/**
 * Reads an API error out of a response body. Subclasses know the body format of one server.
 */
public abstract class ResponseErrorExtractor {
    /**
     * The code a subclass reports when the body names no error code.
     */
    static final int NO_ERROR_CODE = -1;

    private final Gson gson;

    ResponseErrorExtractor(Gson gson) {
        this.gson = gson;
    }

    Gson getGson() {
        return gson;
    }

    /**
     * Looks for an error inside the body of a 2xx response. Such a body is an error only when it
     * names an error code: an ordinary Kazoo reply carries "status":"success", which gives no
     * code and so no error.
     */
    abstract <T> ErrorBundle extractFromOKResponse(String body);

    /**
     * Reads the error from the body of a non-2xx response. May return null when the body does not
     * describe an error.
     */
    abstract <T> ErrorBundle extractFromErrorResponse(String errorBody);

    /**
     * @param response     the executed response
     * @param responseBody the response's body (or error body) as text; it was already consumed by
     *                     the caller, so it is passed in rather than read again
     * @return the error found, or null when the response carries none
     */
    public <T> ErrorBundle extractFrom(Response<T> response, String responseBody) {
        if (responseBody == null || responseBody.isEmpty()) {
            return null;
        }
        if (response.isSuccessful()) {
            ErrorBundle bundle = extractFromOKResponse(responseBody);
            return (bundle != null && bundle.getCode() != NO_ERROR_CODE) ? bundle : null;
        }
        ErrorBundle bundle = extractFromErrorResponse(responseBody);
        if (bundle != null && bundle.getCode() == NO_ERROR_CODE) {
            // The body had a message but no code of its own: the HTTP status stands in for it.
            return new ErrorBundle(response.code(), bundle.getMessage(), bundle.getCause());
        }
        return bundle;
    }
}
