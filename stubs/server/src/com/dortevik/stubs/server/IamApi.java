/*
 * S3, the sign-in (IAM) service of the server stand-in (stubs/server), as a plain stand-in for
 * the identity service behind IamLoginApi: the e-mail check (GET login), the browser step
 * (GET oauth2/authorize, which signs the seeded identity in at once and redirects with a code),
 * the PKCE code exchange (POST oauth2/token/), token refresh (POST token/refresh), the user's
 * role registrations (GET user-access/registrations), the Kazoo token of a role
 * (GET kazooAuthToken/provide, issued by the Store like user_auth's) and logout. Identities and
 * registrations come from the "iam" section of the seed. No identity provider is rebuilt.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Keeps authorization codes, access tokens and refresh tokens in three in-memory maps keyed by
 * random hex strings, each pointing to a Grant with the lower-cased e-mail and an expiry time.
 * handle is synchronized, so every route reads and changes these maps under the object's lock.
 * authorize creates a code, and exchangeCode spends that code to issue an access and refresh token
 * pair. refresh spends a refresh token to get a new pair, and bearer turns an access token back
 * into the seeded identity for registrations and kazooToken.
 */
final class IamApi {
    private static final long CODE_TTL_MILLIS = 120_000L;

    private final Store store;
    private final String clientId;
    private final String redirectUri;
    private final long accessTtlMillis;
    private final long refreshTtlMillis;
    /** e-mail (lower case) to identity: {"email","internal","idp_id","registrations":[...]} */
    private final Map<String, JsonObject> identities = new HashMap<>();
    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, Grant> refreshTokens = new HashMap<>();

    /** Who a code or token was issued to, and until when it is good. */
    private static final class Grant {
        final String email;
        final long expiresAt;
        String redirectUri;
        String challenge;
        String challengeMethod;

        Grant(String email, long expiresAt) {
            this.email = email;
            this.expiresAt = expiresAt;
        }

        boolean live() {
            return expiresAt > System.currentTimeMillis();
        }
    }

    IamApi(Store store) {
        this.store = store;
        JsonObject iam = store.seedSection("iam");
        this.clientId = Json.str(iam, "client_id");
        this.redirectUri = Json.str(iam, "redirect_uri");
        this.accessTtlMillis = (iam.has("access_token_ttl_seconds") ? iam.get("access_token_ttl_seconds").getAsLong() : 300L) * 1000L;
        this.refreshTtlMillis = (iam.has("refresh_token_ttl_seconds") ? iam.get("refresh_token_ttl_seconds").getAsLong() : 2_592_000L) * 1000L;
        if (iam.has("identities")) {
            for (JsonElement e : iam.getAsJsonArray("identities")) {
                JsonObject identity = e.getAsJsonObject();
                identities.put(Json.str(identity, "email").toLowerCase(Locale.ROOT), identity);
            }
        }
    }

    synchronized MockResponse handle(Exchange ex) {
        String path = ex.path();
        switch (path) {
            case "login":
                return ex.method.equals("GET") ? checkLogin(ex) : notAllowed();
            case "oauth2/authorize":
                return ex.method.equals("GET") ? authorize(ex) : notAllowed();
            case "oauth2/token":
                return ex.method.equals("POST") ? exchangeCode(ex) : notAllowed();
            case "token/refresh":
                return ex.method.equals("POST") ? refresh(ex) : notAllowed();
            case "user-access/registrations":
                return ex.method.equals("GET") ? registrations(ex) : notAllowed();
            case "kazooAuthToken/provide":
                return ex.method.equals("GET") ? kazooToken(ex) : notAllowed();
            case "logout":
                return ex.method.equals("GET") ? logout(ex) : notAllowed();
            default:
                return error(404, "not_found", "No such resource: " + path);
        }
    }

    private MockResponse checkLogin(Exchange ex) {
        JsonObject identity = identity(ex.query("loginId"));
        if (identity == null) {
            return error(404, "user_not_found", "No user with this login id");
        }
        return Exchange.json(200, Json.obj(
                "internal", Json.bool(identity, "internal", false),
                "idpId", Json.str(identity, "idp_id")));
    }

    /** The browser step: the identity named by login_hint signs in and is sent back with a code. */
    private MockResponse authorize(Exchange ex) {
        if (clientId == null || !clientId.equals(ex.query("client_id"))) {
            return error(400, "invalid_client", "Unknown client_id");
        }
        String redirect = ex.query("redirect_uri");
        if (redirect == null || !redirect.equals(redirectUri)) {
            return error(400, "invalid_request", "redirect_uri is not registered for the client");
        }
        // From here on, a bad request gets a 400 reply with a JSON error body. A standard OAuth
        // 2.0 authorization endpoint does it differently: once the client and redirect_uri are
        // known, it sends such errors back to the redirect_uri as error and state query
        // parameters.
        if (!"code".equals(ex.query("response_type"))) {
            return error(400, "unsupported_response_type", "Only response_type=code is supported");
        }
        String challenge = ex.query("code_challenge");
        String method = ex.query("code_challenge_method");
        if (challenge == null || challenge.isEmpty() || !"S256".equals(method)) {
            return error(400, "invalid_request", "A S256 code_challenge is required");
        }
        JsonObject identity = identity(ex.query("login_hint"));
        if (identity == null || Json.bool(identity, "internal", false)) {
            return error(400, "access_denied", "The user cannot sign in with an identity provider");
        }
        String idpHint = ex.query("idp_hint");
        if (idpHint != null && !idpHint.equals(Json.str(identity, "idp_id"))) {
            return error(400, "access_denied", "The user belongs to another identity provider");
        }
        String code = Json.randomHex(20);
        Grant grant = new Grant(Json.str(identity, "email").toLowerCase(Locale.ROOT), System.currentTimeMillis() + CODE_TTL_MILLIS);
        grant.redirectUri = redirect;
        grant.challenge = challenge;
        grant.challengeMethod = method;
        codes.put(code, grant);
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
        String state = ex.query("state");
        if (state != null) {
            location += "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
        }
        return new MockResponse().setResponseCode(302).setHeader("Location", location);
    }

    /** POST oauth2/token/: the authorization code and its PKCE verifier for a token pair. */
    private MockResponse exchangeCode(Exchange ex) {
        Map<String, String> form = ex.form();
        if (!"authorization_code".equals(form.get("grant_type"))) {
            return error(400, "unsupported_grant_type", "Only authorization_code is supported");
        }
        if (clientId == null || !clientId.equals(form.get("client_id"))) {
            return error(401, "invalid_client", "Unknown client_id");
        }
        Grant grant = codes.remove(form.getOrDefault("code", ""));
        if (grant == null || !grant.live()) {
            return error(400, "invalid_grant", "Code not valid");
        }
        if (!grant.redirectUri.equals(form.get("redirect_uri"))) {
            return error(400, "invalid_grant", "Incorrect redirect_uri");
        }
        String verifier = form.get("code_verifier");
        if (verifier == null || !s256(verifier).equals(grant.challenge)) {
            return error(400, "invalid_grant", "PKCE verification failed");
        }
        String[] pair = issuePair(grant.email);
        return Exchange.json(200, Json.obj(
                "access_token", pair[0],
                "expires_in", accessTtlMillis / 1000,
                "refresh_token", pair[1],
                "refresh_expires_in", refreshTtlMillis / 1000,
                "token_type", "Bearer",
                "scope", "offline_access"));
    }

    /** POST token/refresh?refreshToken=: a new pair; the used refresh token is spent. */
    private MockResponse refresh(Exchange ex) {
        Grant grant = refreshTokens.remove(ex.query("refreshToken") == null ? "" : ex.query("refreshToken"));
        if (grant == null || !grant.live()) {
            return error(401, "invalid_grant", "Refresh token not valid");
        }
        String[] pair = issuePair(grant.email);
        return Exchange.json(200, Json.obj("accessToken", pair[0], "refreshToken", pair[1]));
    }

    private MockResponse registrations(Exchange ex) {
        JsonObject identity = bearer(ex);
        if (identity == null) {
            return error(401, "unauthorized", "Access token not valid");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : Json.childArray(identity, "registrations")) {
            out.add(role(e.getAsJsonObject()));
        }
        return Exchange.json(200, out);
    }

    /** One registration in the form of IamRolesResponse (camel-case keys). */
    private JsonObject role(JsonObject reg) {
        String accountId = Json.str(reg, "account_id");
        String userId = Json.str(reg, "user_id");
        JsonObject account = store.getAccount(accountId);
        JsonObject user = store.getUser(accountId, userId);
        JsonObject data = Json.obj(
                "origin", Json.str(reg, "origin"),
                "kazooUserId", userId,
                "kazooUserName", Json.str(user, "username"),
                "kazooUserType", "admin".equals(Json.str(user, "priv_level")) ? "Admin" : "User",
                "kazooAccountName", Json.str(account, "name"));
        return Json.obj(
                "id", reg.get("id").getAsLong(),
                "resourceId", reg.has("resource_id") ? reg.get("resource_id").getAsLong() : reg.get("id").getAsLong(),
                "resourceExternalId", accountId,
                "application", Json.str(reg, "application"),
                "role", Json.str(reg, "role"),
                "active", Json.bool(reg, "active", true),
                "resource", Json.obj("data", data));
    }

    /** GET kazooAuthToken/provide?registrationId=: a Kazoo token for the user of that role. */
    private MockResponse kazooToken(Exchange ex) {
        JsonObject identity = bearer(ex);
        if (identity == null) {
            return error(401, "unauthorized", "Access token not valid");
        }
        String wanted = ex.query("registrationId");
        for (JsonElement e : Json.childArray(identity, "registrations")) {
            JsonObject reg = e.getAsJsonObject();
            if (reg.get("id").getAsString().equals(wanted)) {
                if (!Json.bool(reg, "active", true)) {
                    return error(403, "forbidden", "The registration is not active");
                }
                String accountId = Json.str(reg, "account_id");
                String userId = Json.str(reg, "user_id");
                store.getUser(accountId, userId);
                Store.Token token = store.issueToken(accountId, userId);
                return Exchange.json(200, Json.obj(
                        "kazooAuthToken", token.value,
                        "kazooAccountId", accountId,
                        "kazooAccountName", Json.str(store.getAccount(accountId), "name"),
                        "kazooUserId", userId));
            }
        }
        return error(404, "not_found", "No such registration for the user");
    }

    /** GET logout?refresh_token=[&global=true]: ends the session (all of the user's with global). */
    private MockResponse logout(Exchange ex) {
        Grant grant = refreshTokens.remove(ex.query("refresh_token") == null ? "" : ex.query("refresh_token"));
        if (grant == null) {
            return error(400, "invalid_grant", "Refresh token not valid");
        }
        if ("true".equalsIgnoreCase(ex.query("global"))) {
            removeAll(refreshTokens, grant.email);
            removeAll(accessTokens, grant.email);
        }
        return Exchange.empty(204);
    }

    private static void removeAll(Map<String, Grant> grants, String email) {
        for (Iterator<Grant> it = grants.values().iterator(); it.hasNext(); ) {
            if (it.next().email.equals(email)) {
                it.remove();
            }
        }
    }

    private String[] issuePair(String email) {
        String access = Json.randomHex(32);
        String refresh = Json.randomHex(32);
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Grant(email, now + accessTtlMillis));
        refreshTokens.put(refresh, new Grant(email, now + refreshTtlMillis));
        return new String[]{access, refresh};
    }

    private JsonObject bearer(Exchange ex) {
        String auth = ex.header("Authorization");
        if (auth == null || !auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            return null;
        }
        Grant grant = accessTokens.get(auth.substring(7).trim());
        if (grant == null || !grant.live()) {
            return null;
        }
        return identities.get(grant.email);
    }

    private JsonObject identity(String email) {
        return email == null ? null : identities.get(email.trim().toLowerCase(Locale.ROOT));
    }

    private static String s256(String verifier) {
        byte[] hash = Json.digest("SHA-256", verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    private static MockResponse notAllowed() {
        return error(405, "method_not_allowed", "Method not allowed");
    }

    private static MockResponse error(int status, String error, String description) {
        return Exchange.json(status, Json.obj("error", error, "error_description", description));
    }
}
