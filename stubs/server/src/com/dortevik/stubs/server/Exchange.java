/*
 * One HTTP request to the server stand-in (stubs/server) and the helpers that build answers:
 * host, method, normalised path segments, query, headers and body of a MockWebServer
 * RecordedRequest. Part of the replacement for the app's servers; see StubServer.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Exchange {
    final RecordedRequest raw;
    final String method;
    /** The Host header's name, lower case, without the port. */
    final String host;
    /** Decoded path segments, empty ones (from "//") dropped. */
    final List<String> segments;
    final String body;
    private final HttpUrl url;
    private JsonObject json;
    private boolean jsonParsed;

    Exchange(RecordedRequest raw) {
        this.raw = raw;
        this.method = raw.getMethod() == null ? "" : raw.getMethod().toUpperCase(Locale.ROOT);
        String hostHeader = raw.getHeader("Host");
        String h = hostHeader == null ? "" : hostHeader.trim().toLowerCase(Locale.ROOT);
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) {
            h = h.substring(0, colon);
        }
        this.host = h;
        this.url = raw.getRequestUrl();
        List<String> segs = new ArrayList<>();
        if (url != null) {
            for (String s : url.pathSegments()) {
                if (!s.isEmpty()) {
                    segs.add(s);
                }
            }
        }
        this.segments = Collections.unmodifiableList(segs);
        this.body = raw.getBody().clone().readUtf8();
    }

    /** The path as "a/b/c" (no leading slash). */
    String path() {
        return String.join("/", segments);
    }

    String query(String name) {
        return url == null ? null : url.queryParameter(name);
    }

    /** Every query parameter with its first value, in order. */
    Map<String, String> queries() {
        Map<String, String> out = new LinkedHashMap<>();
        if (url != null) {
            for (String name : url.queryParameterNames()) {
                out.put(name, url.queryParameter(name));
            }
        }
        return out;
    }

    String header(String name) {
        return raw.getHeader(name);
    }

    /** The body as a JSON object, or null. */
    JsonObject json() {
        if (!jsonParsed) {
            json = Json.parseObject(body);
            jsonParsed = true;
        }
        return json;
    }

    /** A form-encoded body as a map. */
    Map<String, String> form() {
        Map<String, String> out = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return out;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /**
     * Matches "v2/mfa/token/*"-style patterns: literal segments must be equal, "*" takes any one
     * segment. Returns the segments "*" took, or null when it doesn't match.
     */
    String[] matchPath(String pattern) {
        String[] parts = pattern.isEmpty() ? new String[0] : pattern.split("/");
        if (parts.length != segments.size()) {
            return null;
        }
        List<String> captured = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) {
                captured.add(segments.get(i));
            } else if (!parts[i].equals(segments.get(i))) {
                return null;
            }
        }
        return captured.toArray(new String[0]);
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(Json.GSON.toJson(body));
    }

    static MockResponse empty(int code) {
        return new MockResponse().setResponseCode(code);
    }

    @Override
    public String toString() {
        return method + " " + host + "/" + path();
    }
}
