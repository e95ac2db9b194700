/*
 * Media of the main API of the server stand-in (stubs/server), which MainApi hands these paths
 * to: the audio of voicemail messages, the account's media documents used as voicemail greetings
 * (uploaded, recorded or spoken from text), a voicemail box's greeting setting, and the user's
 * call recordings. It replaces the vendor's media storage and text-to-speech service, which can't
 * be had here: audio that was uploaded is kept and served back; any other audio (seeded messages,
 * greetings and recordings, spoken text) is made here as a short WAV tone as long as the item says.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class MediaApi {
    private static final int SAMPLE_RATE = 8000;
    private static final long MAX_MILLIS = 60_000;
    /** Spoken text takes about this long per character. */
    private static final long TTS_MILLIS_PER_CHAR = 60;

    private final Store store;
    private final MainApi main;

    MediaApi(Store store, MainApi main) {
        this.store = store;
        this.main = main;
    }

    /** The answer to a media path, or null when the path is none of these. */
    MockResponse route(Exchange ex, MainApi.Matcher m, String a, Store.Token token, String rid) {
        String[] p;
        if ((p = m.match("GET", "accounts/*/vmboxes/*/messages/*/raw")) != null) {
            JsonObject msg = main.vmMessage(a, p[1], p[2]);
            return audio(msg.has("length") ? msg.get("length").getAsLong() : 1000);
        }
        if ((p = m.match("GET", "accounts/*/vmboxes/*")) != null) {
            Object[] v = store.view(a, Store.VMBOXES, p[1]);
            return MainApi.ok(rid, token, 200, (JsonObject) v[0], (String) v[1]);
        }
        if ((p = m.match("PATCH", "accounts/*/vmboxes/*")) != null) {
            Store.Doc d = store.patch(a, Store.VMBOXES, p[1], MainApi.requireData(ex));
            return MainApi.ok(rid, token, 200, d.view(), d.rev);
        }

        // media documents (greetings)
        if ((p = m.match("GET", "accounts/*/media")) != null) {
            return main.okList(ex, rid, token, store.list(a, Store.MEDIA, MainApi.filters(ex)));
        }
        if ((p = m.match("PUT", "accounts/*/media")) != null) {
            Store.Doc d = store.create(a, Store.MEDIA, mediaDoc(MainApi.requireData(ex)));
            return MainApi.ok(rid, token, 201, d.view(), d.rev);
        }
        if ((p = m.match("GET", "accounts/*/media/*")) != null) {
            Object[] v = store.view(a, Store.MEDIA, p[1]);
            return MainApi.ok(rid, token, 200, (JsonObject) v[0], (String) v[1]);
        }
        if ((p = m.match("POST", "accounts/*/media/*")) != null) {
            Store.Doc d = store.replace(a, Store.MEDIA, p[1], mediaDoc(MainApi.requireData(ex)));
            return MainApi.ok(rid, token, 200, d.view(), d.rev);
        }
        if ((p = m.match("DELETE", "accounts/*/media/*")) != null) {
            Store.Doc d = store.delete(a, Store.MEDIA, p[1]);
            return MainApi.ok(rid, token, 200, d.view(), d.rev);
        }
        if ((p = m.match("GET", "accounts/*/media/*/raw")) != null) {
            return mediaAudio(store.doc(a, Store.MEDIA, p[1]).json);
        }
        if ((p = m.match("POST", "accounts/*/media/*/raw")) != null) {
            return upload(ex, a, p[1], token, rid);
        }

        // call recordings
        if ((p = m.match("GET", "accounts/*/users/*/recordings")) != null) {
            return recordings(ex, a, p[1], token, rid);
        }
        if ((p = m.match("GET", "accounts/*/users/*/recordings/*")) != null) {
            JsonObject rec = store.doc(a, Store.RECORDINGS, p[2]).view();
            if (!p[1].equals(Json.str(rec, "owner_id"))) {
                throw Store.Failure.notFound("recordings/" + p[2]);
            }
            long millis = rec.has("duration_ms") ? rec.get("duration_ms").getAsLong() : 1000;
            String accept = ex.query("accept");
            if (accept != null && accept.startsWith("audio/")) {
                return audio(millis);
            }
            return MainApi.ok(rid, token, 200, Json.obj("id", p[2], "duration_ms", millis), null);
        }
        return null;
    }

    /** A media document as the client may set it; the text of a spoken one is required. */
    private static JsonObject mediaDoc(JsonObject data) {
        JsonObject doc = data.deepCopy();
        if (Json.str(doc, "name") == null || Json.str(doc, "name").isEmpty()) {
            throw Store.Failure.invalid("name", "required", "Field is required but missing");
        }
        if (doc.has("tts")) {
            String text = Json.str(doc, "tts.text");
            if (text == null || text.isBlank()) {
                throw Store.Failure.invalid("tts.text", "required", "Field is required but missing");
            }
            doc.addProperty("media_source", "tts");
        }
        return doc;
    }

    private MockResponse upload(Exchange ex, String a, String mediaId, Store.Token token, String rid) {
        store.doc(a, Store.MEDIA, mediaId);
        byte[] bytes = ex.raw.getBody().clone().readByteArray();
        if (bytes.length == 0) {
            throw Store.Failure.invalid("content", "required", "Field is required but missing");
        }
        store.setPrivate(a, Store.MEDIA, mediaId, "pvt_content", new com.google.gson.JsonPrimitive(Base64.getEncoder().encodeToString(bytes)));
        String type = ex.header("Content-Type");
        Store.Doc d = store.patch(a, Store.MEDIA, mediaId, Json.obj("content_type", type == null ? "audio/wav" : type,
                "content_length", bytes.length));
        return MainApi.ok(rid, token, 200, d.view(), d.rev);
    }

    /** The uploaded audio of a media document, else a tone as long as its text or its length. */
    private static MockResponse mediaAudio(JsonObject doc) {
        JsonElement content = doc.get("pvt_content");
        if (content != null) {
            String type = Json.str(doc, "content_type");
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", type == null ? "audio/wav" : type)
                    .setBody(new Buffer().write(Base64.getDecoder().decode(content.getAsString())));
        }
        String text = Json.str(doc, "tts.text");
        long millis = text != null ? text.length() * TTS_MILLIS_PER_CHAR
                : doc.has("length") ? doc.get("length").getAsLong() : 1000;
        return audio(millis);
    }

    private MockResponse recordings(Exchange ex, String a, String userId, Store.Token token, String rid) {
        store.doc(a, Store.USERS, userId);
        String from = ex.query("created_from");
        String to = ex.query("created_to");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : store.list(a, Store.RECORDINGS, d -> userId.equals(Json.str(d, "owner_id")))) {
            long start = r.has("start") ? r.get("start").getAsLong() : 0L;
            if ((from != null && !from.isEmpty() && start < Long.parseLong(from))
                    || (to != null && !to.isEmpty() && start > Long.parseLong(to))) {
                continue;
            }
            items.add(r);
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> o.has("start") ? o.get("start").getAsLong() : 0L).reversed());
        return main.okList(ex, rid, token, items);
    }

    /** A WAV (8 kHz, 16-bit mono) of a 440 Hz tone, as long as given (at most a minute). */
    static MockResponse audio(long millis) {
        int samples = (int) (Math.max(100, Math.min(millis, MAX_MILLIS)) * SAMPLE_RATE / 1000);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE) * 8000));
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "audio/wav")
                .setBody(new Buffer().write(b.array()));
    }
}
