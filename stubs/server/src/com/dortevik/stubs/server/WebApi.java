/*
 * S2, the web API of the server stand-in (stubs/server): the multi-factor token calls of
 * VerificationApiService, POST /v2/mfa/token (sends the signed-in user a new code) and
 * POST /v2/mfa/token/{code}/verify, both authorised by the Kazoo token in ?auth_token=. It
 * replaces the vendor's web API server that can't be had here. Codes live in the Store (a test
 * reads the "sent" code with Store.getMfaCode).
 *
 * Error bodies are short ({"code","status","error"}): the app reads them from the printed form of
 * the error body, which holds the text only while it is at most 64 characters.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

final class WebApi {
    /** The web API's code for a wrong or expired multi-factor code (VerificationRepositoryImpl). */
    static final int INVALID_CODE = 71001;

    private final Store store;

    WebApi(Store store) {
        this.store = store;
    }

    MockResponse handle(Exchange ex) {
        String[] p;
        if ((p = ex.matchPath("v2/mfa/token")) != null) {
            if (!ex.method.equals("POST")) {
                return error(405, 405, "Method not allowed");
            }
            return requestCode(ex);
        }
        if ((p = ex.matchPath("v2/mfa/token/*/verify")) != null) {
            if (!ex.method.equals("POST")) {
                return error(405, 405, "Method not allowed");
            }
            return verify(ex, p[0]);
        }
        return error(404, 404, "Not found");
    }

    private MockResponse requestCode(Exchange ex) {
        Store.Token token = store.token(ex.query("auth_token"));
        if (token == null) {
            return error(401, 401, "Unauthorized");
        }
        String application = application(ex);
        if (application == null) {
            return error(400, 400, "application is required");
        }
        store.issueMfaCode(token.accountId, token.ownerId);
        JsonObject data = Json.obj("application", application, "expires_in", 600);
        return Exchange.json(201, Json.obj("status", "success", "data", data));
    }

    private MockResponse verify(Exchange ex, String code) {
        Store.Token token = store.token(ex.query("auth_token"));
        if (token == null) {
            return error(401, 401, "Unauthorized");
        }
        if (application(ex) == null) {
            return error(400, 400, "application is required");
        }
        if (!store.useMfaCode(token.accountId, token.ownerId, code)) {
            return error(400, INVALID_CODE, "Invalid code");
        }
        return Exchange.json(200, Json.obj("status", "success", "data", Json.obj("verified", true)));
    }

    private static String application(Exchange ex) {
        JsonObject body = ex.json();
        String application = body == null ? null : Json.str(body, "application");
        return application == null || application.isEmpty() ? null : application;
    }

    private static MockResponse error(int httpStatus, int code, String message) {
        return Exchange.json(httpStatus, Json.obj("code", code, "status", httpStatus, "error", message));
    }
}
