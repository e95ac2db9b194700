/*
 * Turns a Kazoo API response body into an ErrorBundle holding an integer code and a message, or
 * into null when the body cannot be parsed or has none of the "error", "status" or "message"
 * fields. OK responses and error responses go through the same parse. The only difference is that
 * a JSON syntax failure is logged for error responses and silently ignored for OK ones. The code
 * is read from "error" and falls back to "status". The message is read from "data.message" and
 * falls back to the top-level "message".
 */
package com.dortevik.android.asl.managers.web;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dortevik.android.asl.utils.ASLog;

class KazooErrorExtractor extends ResponseErrorExtractor {
    KazooErrorExtractor(Gson gson) {
        super(gson);
    }

    @Override
    <T> ErrorBundle extractFromOKResponse(String errorBody) {
        return getKazooErrorBundle(errorBody, true);
    }

    @Override
    <T> ErrorBundle extractFromErrorResponse(String errorBody) {
        return getKazooErrorBundle(errorBody, false);
    }

    /**
     * Parses first and then maps, so a null result from the parse step leads straight to a null
     * bundle.
     */
    private ErrorBundle getKazooErrorBundle(String errorBody, boolean isOkResponse) {
        KazooApiError error = parseKazooApiError(errorBody, isOkResponse);
        return getErrorBundleFromKazooError(error);
    }

    private KazooApiError parseKazooApiError(String errorBody, boolean isOkResponse) {
        KazooApiError error = null;
        try {
            error = getGson().fromJson(errorBody, KazooApiError.class);
        } catch (JsonSyntaxException e) {
            if (!isOkResponse) {
                ASLog.d("Unalbe to parse Kazoo error: " + e.getMessage());
            }
        }
        // Gson returns a non-null object with all fields null for a body like "{}". The isEmpty
        // check turns that case into null, so no bundle is built from a body that carries no error
        // information.
        return (error != null && !error.isEmpty()) ? error : null;
    }

    private ErrorBundle getErrorBundleFromKazooError(KazooApiError error) {
        if (error == null) {
            return null;
        }
        int errorCode = getErrorCodeFromKazooError(error);
        KazooApiError.Data data = error.getData();
        String message = data != null ? data.message : "";
        // An empty or missing data.message falls back to the top-level message. For example,
        // {"error":"401","message":"bad auth","data":{"message":""}} yields code 401 and message
        // "bad auth".
        message = (message != null && message.length() != 0) ? message : error.message;
        return new ErrorBundle(errorCode, message);
    }

    private int getErrorCodeFromKazooError(KazooApiError error) {
        // -1 marks "no usable code". For example, error "404" gives 404. A missing error field
        // with status "500" gives 500. If neither parses as an integer, the result stays -1.
        int errorCode = parseStringToIntCode(error.code, true);
        if (errorCode == -1) {
            errorCode = parseStringToIntCode(error.status, false);
        }
        return errorCode;
    }

    /**
     * Returns -1 for null text or text that is not a base-10 int. The failure is logged only when
     * the "error" field is being parsed.
     */
    private int parseStringToIntCode(String codeText, boolean isCodeField) {
        if (codeText != null) {
            try {
                return Integer.parseInt(codeText);
            } catch (NumberFormatException e) {
                if (isCodeField) {
                    ASLog.d("Unalbe to parse Kazoo error code: " + e.getMessage());
                }
            }
        }
        return -1;
    }

    @SuppressWarnings({"FieldCanBeLocal", "InnerClassMayBeStatic"})
    private final static class KazooApiError {
        @Expose
        @SerializedName("error")
        private String code;
        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("message")
        private String message;
        @Expose
        @SerializedName("data")
        private Data data;

        public Data getData() {
            return data;
        }

        // The data field is not checked here, so a body that only has "data" still counts as
        // empty.
        public boolean isEmpty() {
            return code == null && status == null && message == null;
        }

        class Data {
            @Expose
            @SerializedName("message")
            private String message;
        }
    }
}
