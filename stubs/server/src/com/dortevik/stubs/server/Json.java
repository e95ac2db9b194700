/*
 * JSON helpers of the server stand-in (stubs/server): parsing, Kazoo-style recursive merge,
 * dotted-path lookup, private-field stripping, ids and hashes. Part of the replacement for the
 * app's servers that can't be had here; see StubServer.
 */
package com.dortevik.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Json() {
    }

    /** The body as a JSON object, or null when it is empty or not an object. */
    static JsonObject parseObject(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The "data" object of a request envelope, or null. */
    static JsonObject data(JsonObject envelope) {
        if (envelope == null) {
            return null;
        }
        JsonElement data = envelope.get("data");
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], toElement(keysAndValues[i + 1]));
        }
        return o;
    }

    static JsonElement toElement(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return GSON.toJsonTree(value);
    }

    /**
     * Kazoo's PATCH: objects merge key by key, any other value (arrays included) replaces, and a
     * null removes the key. Keys starting with "pvt_" and the id are never taken from a client.
     */
    static void mergeInto(JsonObject target, JsonObject patch) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("pvt_") || key.equals("id")) {
                continue;
            }
            JsonElement value = e.getValue();
            if (value == null || value.isJsonNull()) {
                target.remove(key);
            } else if (value.isJsonObject() && target.get(key) != null && target.get(key).isJsonObject()) {
                mergeInto(target.getAsJsonObject(key), value.getAsJsonObject());
            } else {
                target.add(key, withoutPrivate(value));
            }
        }
    }

    /** A copy without "pvt_" keys at any depth. */
    static JsonElement withoutPrivate(JsonElement element) {
        if (element == null) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                if (!e.getKey().startsWith("pvt_")) {
                    copy.add(e.getKey(), withoutPrivate(e.getValue()));
                }
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(withoutPrivate(item));
            }
            return copy;
        }
        return element.deepCopy();
    }

    /** The value at a dotted path ("featurecode.name"), or null. */
    static JsonElement at(JsonObject o, String dottedPath) {
        JsonElement current = o;
        for (String part : dottedPath.split("\\.")) {
            if (current == null || !current.isJsonObject()) {
                return null;
            }
            current = current.getAsJsonObject().get(part);
        }
        return current == null || current.isJsonNull() ? null : current;
    }

    static String str(JsonObject o, String dottedPath) {
        JsonElement e = at(o, dottedPath);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static boolean bool(JsonObject o, String dottedPath, boolean fallback) {
        JsonElement e = at(o, dottedPath);
        if (e == null || !e.isJsonPrimitive()) {
            return fallback;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : Boolean.parseBoolean(p.getAsString());
    }

    /** Text form used to compare a stored value with a query filter value. */
    static String filterText(JsonElement e) {
        if (e == null) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject childObject(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonObject()) {
            JsonObject created = new JsonObject();
            parent.add(key, created);
            return created;
        }
        return e.getAsJsonObject();
    }

    static JsonArray childArray(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray created = new JsonArray();
            parent.add(key, created);
            return created;
        }
        return e.getAsJsonArray();
    }

    /** 32 lower-case hex digits, the form of Kazoo document ids. */
    static String newId() {
        return randomHex(16);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** Lower-case hex MD5, the form WebAPIHelper.getMD5Hash gives. */
    static String md5(String text) {
        return hex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] digest(String algorithm, byte[] input) {
        try {
            return MessageDigest.getInstance(algorithm).digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
