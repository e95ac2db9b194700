/*
 * SMS/MMS messaging of the main API (S1) in the server stand-in (stubs/server): the calls of the
 * app's RetrofitService, MessagingBoxesApi and MultimediaAPI under /v2/messaging, which name no
 * account (the token's account is used). It replaces the vendor's messaging server that can't be
 * had. Messages of the account's SMS boxes are seeded from seed.json ("messaging", by account id)
 * into the Store's "sms_messages" collection; a thread is the messages of one local number with
 * one set of remote numbers.
 *
 * Answers are what the native messaging library reads (stubs/native/messaging.c):
 * {"data": {"messages": [...], "threads": [...], "next_start_key", "timestamp": ms}}. Numbers are
 * kept in the messaging form (digits with the country code). A deleted message stays as a
 * tombstone, so that the changes since a time carry it.
 *  - GET messaging?localNumber&unreadCountOnly: the number's unread inbound messages;
 *  - GET messaging?localNumber&threadsOnly&page_size[&start_key]: a page of threads, newest first;
 *  - GET messaging?localNumber&remoteNumber&page_size[&start_key]: a page of one thread's messages;
 *  - GET messaging?localNumber&timestamp: everything that changed since then;
 *  - POST messaging (send), DELETE messaging (messages or threads), POST messaging/read, /unread,
 *    /delivered: the change, answered with what changed since the body's timestamp;
 *  - PUT messaging/ooma_media (announce), POST .../{id} and .../{id}/thumb (the bytes), GET
 *    .../{id}/raw and .../{id}/thumb, DELETE .../{id}: MMS media.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class MessagingApi {
    static final String MESSAGES = "sms_messages";
    static final String THREADS = "sms_threads";
    static final String MEDIA = "sms_media";

    private final Store store;
    private static long clock;

    MessagingApi(Store store) {
        this.store = store;
        for (Map.Entry<String, JsonElement> seeded : store.seedSection("messaging").entrySet()) {
            Store.Account account = store.account(seeded.getKey());
            LinkedHashMap<String, Store.Doc> docs = new LinkedHashMap<>();
            for (JsonElement item : seeded.getValue().getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject json = item.getAsJsonObject().deepCopy();
                json.addProperty("updated", json.get("created").getAsLong());
                String id = json.get("id").getAsString();
                docs.put(id, new Store.Doc(id, json));
            }
            account.collections.put(MESSAGES, docs);
            account.collections.put(THREADS, new LinkedHashMap<>());
            account.collections.put(MEDIA, new LinkedHashMap<>());
        }
    }

    /**
     * A time later than every time given before: what changed is told apart by it. Changes made
     * from outside the requests (a received SMS) take theirs from it too.
     */
    static synchronized long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    /** A thread's key: its remote numbers in messaging form, sorted, joined by commas. */
    private static String threadKey(JsonArray numbers) {
        TreeSet<String> sorted = new TreeSet<>();
        for (JsonElement n : numbers) {
            sorted.add(digits(n.getAsString()));
        }
        return String.join(",", sorted);
    }

    private static JsonArray numbersOf(String key) {
        JsonArray a = new JsonArray();
        for (String n : key.split(",")) {
            a.add(n);
        }
        return a;
    }

    MockResponse handle(Exchange ex, List<String> s, Store.Token token, String rid) {
        if (token == null) {
            return MainApi.error(rid, null, 401, "invalid_credentials", Json.obj("message", "invalid credentials"));
        }
        String a = token.accountId;
        synchronized (store) {
            if (s.size() >= 2 && s.get(1).equals("ooma_media")) {
                return media(ex, s, a, token, rid);
            }
            JsonObject data = ex.method.equals("GET") ? null : MainApi.requireData(ex);
            String local = digits(data == null ? ex.query("localNumber") : Json.str(data, "localNumber"));
            String path = String.join("/", s);
            boolean marks = List.of("messaging/read", "messaging/unread", "messaging/delivered").contains(path);
            if (!(path.equals("messaging") && List.of("GET", "POST", "DELETE").contains(ex.method))
                    && !(marks && ex.method.equals("POST"))) {
                throw Store.Failure.notFound(path);
            }
            if (ex.method.equals("GET")) {
                if (ex.query("unreadCountOnly") != null) {
                    int unread = 0;
                    for (JsonObject m : messages(a, local, null)) {
                        unread += isUnread(m) ? 1 : 0;
                    }
                    return MainApi.ok(rid, token, 200, Json.obj("unreadCount", unread), null);
                }
                if (ex.query("threadsOnly") != null) {
                    return threadsPage(ex, a, local, token, rid);
                }
                if (ex.query("remoteNumber") != null) {
                    return messagesPage(ex, a, local, token, rid);
                }
                return changes(a, local, longOf(ex.query("timestamp")), token, rid);
            }
            long since = data.has("timestamp") ? data.get("timestamp").getAsLong() : 0;
            long createdTo = data.has("createdTo") ? data.get("createdTo").getAsLong() : Long.MAX_VALUE;
            long now = tick();
            if (ex.method.equals("POST") && path.equals("messaging")) {
                return send(data, a, local, now, token, rid);
            }
            List<String> ids = strings(data.getAsJsonArray("msgIds"));
            List<String> threads = strings(data.getAsJsonArray("remoteNumbers"));
            for (JsonObject m : messages(a, local, null)) {
                String key = threadKey(m.getAsJsonArray("remoteNumbers"));
                boolean named = ids.contains(Json.str(m, "id"))
                        || (threads.contains(key) && m.get("created").getAsLong() <= createdTo);
                if (!named) {
                    continue;
                }
                JsonObject live = store.doc(a, MESSAGES, Json.str(m, "id")).json;
                if (ex.method.equals("DELETE")) {
                    live.addProperty("deleted", true);
                } else if (path.equals("messaging/read") && isUnread(m)) {
                    live.addProperty("state", "READ");
                    flags(a, local, key).addProperty("markedUnread", false);
                } else if (path.equals("messaging/unread")) {
                    live.addProperty("state", "DELIVERED");
                    flags(a, local, key).addProperty("markedUnread", true);
                } else if (path.equals("messaging/delivered") && "SENT".equals(Json.str(m, "state"))) {
                    live.addProperty("state", "DELIVERED");
                } else {
                    continue;
                }
                live.addProperty("updated", now);
                flags(a, local, key).addProperty("updated", now);
            }
            return changes(a, local, since, token, rid);
        }
    }

    private static boolean isUnread(JsonObject m) {
        return m.get("direction").getAsInt() == 1 && !"READ".equals(Json.str(m, "state"));
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add(a.get(i).getAsString());
        }
        return out;
    }

    private static long longOf(String v) {
        try {
            return v == null ? 0 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw Store.Failure.invalid("timestamp", "type", "Value is not of type integer");
        }
    }

    /** The number's messages (tombstones too), newest first, with the thread key [thread]. */
    private List<JsonObject> messages(String a, String local, String thread) {
        Predicate<JsonObject> f = m -> digits(Json.str(m, "localNumber")).equals(local)
                && (thread == null || threadKey(m.getAsJsonArray("remoteNumbers")).equals(thread));
        List<JsonObject> out = store.rawList(a, MESSAGES, f);
        out.sort(Comparator.comparingLong((JsonObject m) -> m.get("created").getAsLong()).reversed());
        for (JsonObject m : out) {
            m.remove("pvt_rev");
        }
        return out;
    }

    private static boolean live(JsonObject m) {
        return !Json.bool(m, "deleted", false);
    }

    /** The stored flags of a thread (marked unread, time of the last change), made when first needed. */
    private JsonObject flags(String a, String local, String key) {
        LinkedHashMap<String, Store.Doc> threads = store.account(a).collections.get(THREADS);
        return threads.computeIfAbsent(local + "|" + key, id -> new Store.Doc(id, new JsonObject())).json;
    }

    /** A thread as the library reads it, or a tombstone when none of its messages is left. */
    private JsonObject thread(String a, String local, String key) {
        List<JsonObject> all = messages(a, local, key);
        JsonObject t = Json.obj("localNumber", local, "remoteNumbers", numbersOf(key));
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject m : all) {
            if (live(m)) {
                shown.add(m);
            }
        }
        if (shown.isEmpty()) {
            t.addProperty("deleted", true);
            return t;
        }
        int unread = 0;
        for (JsonObject m : shown) {
            unread += isUnread(m) ? 1 : 0;
        }
        t.addProperty("unread", unread);
        t.addProperty("count", shown.size());
        t.addProperty("markedUnread", Json.bool(flags(a, local, key), "markedUnread", false));
        t.addProperty("firstTs", shown.get(shown.size() - 1).get("created").getAsLong());
        t.add("lastMessage", shown.get(0));
        return t;
    }

    private List<String> threadKeys(String a, String local) {
        List<String> keys = new ArrayList<>();
        for (JsonObject m : messages(a, local, null)) {
            String key = threadKey(m.getAsJsonArray("remoteNumbers"));
            if (live(m) && !keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    private MockResponse answer(String rid, Store.Token token, JsonArray messages, JsonArray threads, String next) {
        JsonObject data = Json.obj("messages", messages, "threads", threads, "timestamp", tick());
        if (next != null) {
            data.addProperty("next_start_key", next);
        }
        return MainApi.ok(rid, token, 200, data, null);
    }

    /** Kazoo paging over keys: page_size items from start_key, and the key that follows. */
    private static int[] page(Exchange ex, List<String> keys) {
        String ps = ex.query("page_size");
        int size = ps == null ? 25 : Math.max(1, Integer.parseInt(ps));
        String startKey = ex.query("start_key");
        int start = startKey == null ? 0 : Math.max(0, keys.indexOf(startKey));
        return new int[]{start, Math.min(keys.size(), start + size)};
    }

    private MockResponse threadsPage(Exchange ex, String a, String local, Store.Token token, String rid) {
        List<String> keys = threadKeys(a, local);
        int[] p = page(ex, keys);
        JsonArray threads = new JsonArray();
        for (String key : keys.subList(p[0], p[1])) {
            threads.add(thread(a, local, key));
        }
        return answer(rid, token, new JsonArray(), threads, p[1] < keys.size() ? keys.get(p[1]) : null);
    }

    private MockResponse messagesPage(Exchange ex, String a, String local, Store.Token token, String rid) {
        String key = threadKey(numbersOf(ex.query("remoteNumber")));
        List<JsonObject> shown = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (JsonObject m : messages(a, local, key)) {
            if (live(m)) {
                shown.add(m);
                ids.add(Json.str(m, "id"));
            }
        }
        int[] p = page(ex, ids);
        JsonArray page = new JsonArray();
        shown.subList(p[0], p[1]).forEach(page::add);
        JsonArray threads = new JsonArray();
        threads.add(thread(a, local, key));
        return answer(rid, token, page, threads, p[1] < ids.size() ? ids.get(p[1]) : null);
    }

    /** What changed after [since]: the messages, and the threads they or their flags are in. */
    private MockResponse changes(String a, String local, long since, Store.Token token, String rid) {
        JsonArray changed = new JsonArray();
        List<String> keys = new ArrayList<>();
        for (JsonObject m : messages(a, local, null)) {
            if (m.get("updated").getAsLong() > since) {
                changed.add(m);
                String key = threadKey(m.getAsJsonArray("remoteNumbers"));
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        for (Store.Doc d : store.account(a).collections.get(THREADS).values()) {
            String[] id = d.id.split("\\|");
            if (id[0].equals(local) && d.json.has("updated") && d.json.get("updated").getAsLong() > since && !keys.contains(id[1])) {
                keys.add(id[1]);
            }
        }
        JsonArray threads = new JsonArray();
        for (String key : keys) {
            threads.add(thread(a, local, key));
        }
        return answer(rid, token, changed, threads, null);
    }

    MockResponse send(JsonObject data, String a, String local, long now, Store.Token token, String rid) {
        JsonArray remote = new JsonArray();
        for (String n : strings(data.getAsJsonArray("remoteNumbers"))) {
            remote.add(digits(n));
        }
        String text = Json.str(data, "text");
        JsonArray media = new JsonArray();
        for (String id : strings(data.getAsJsonArray("media"))) {
            Store.Doc d = store.account(a).collections.get(MEDIA).get(id);
            if (d == null) {
                throw Store.Failure.invalid("media", "not_found", "No such media: " + id);
            }
            media.add(mediaInfo(id, d.json));
        }
        if (remote.isEmpty() || ((text == null || text.isEmpty()) && media.isEmpty())) {
            throw Store.Failure.invalid("text", "required", "A message needs recipients and a text or media");
        }
        String id = Json.newId();
        JsonObject m = Json.obj("clientId", Json.str(data, "clientId"), "localNumber", local, "remoteNumbers", remote,
                "from", local, "direction", 2, "text", text, "media", media, "state", "SENT",
                "postedBy", Json.str(data, "postedBy"), "created", now, "updated", now);
        store.account(a).collections.get(MESSAGES).put(id, new Store.Doc(id, m));
        long since = data.has("timestamp") ? data.get("timestamp").getAsLong() : now - 1;
        return changes(a, local, Math.min(since, now - 1), token, rid);
    }

    private static JsonObject mediaInfo(String id, JsonObject d) {
        JsonObject info = Json.obj("id", id, "mime", Json.str(d, "media.mimeType"), "ext", Json.str(d, "media.extension"),
                "size", Json.at(d, "media.size"));
        if (d.has("thumbnail") && d.get("thumbnail").isJsonObject()) {
            info.add("thumb", Json.obj("mime", Json.str(d, "thumbnail.mimeType"), "ext", Json.str(d, "thumbnail.extension"),
                    "size", Json.at(d, "thumbnail.size")));
        }
        return info;
    }

    private MockResponse media(Exchange ex, List<String> s, String a, Store.Token token, String rid) {
        LinkedHashMap<String, Store.Doc> all = store.account(a).collections.get(MEDIA);
        if (s.size() == 2 && ex.method.equals("PUT")) {
            JsonObject data = MainApi.requireData(ex);
            String id = Json.newId();
            all.put(id, new Store.Doc(id, data.deepCopy()));
            return MainApi.ok(rid, token, 201, Json.obj("mediaId", id), null);
        }
        String id = s.size() >= 3 ? s.get(2) : "";
        String part = s.size() == 4 ? s.get(3) : "";
        Store.Doc d = all.get(id);
        if (d == null && s.size() >= 3 && ex.method.equals("GET")) {
            d = seededMedia(a, id);
        }
        if (d == null) {
            throw Store.Failure.notFound("messaging/ooma_media/" + id);
        }
        String field = part.equals("thumb") ? "pvt_thumb" : "pvt_content";
        if (ex.method.equals("POST")) {
            d.json.addProperty(field, Base64.getEncoder().encodeToString(ex.raw.getBody().clone().readByteArray()));
            return MainApi.ok(rid, token, 200, Json.obj("mediaId", id), null);
        }
        if (ex.method.equals("DELETE") && part.isEmpty()) {
            all.remove(id);
            return MainApi.ok(rid, token, 200, Json.obj("mediaId", id), null);
        }
        if (ex.method.equals("GET") && (part.equals("raw") || part.equals("thumb"))) {
            String content = Json.str(d.json, field);
            byte[] bytes = content != null ? Base64.getDecoder().decode(content) : picture();
            String mime = Json.str(d.json, part.equals("thumb") ? "thumbnail.mimeType" : "media.mimeType");
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", mime == null ? "image/png" : mime)
                    .setBody(new Buffer().write(bytes));
        }
        throw Store.Failure.notFound(String.join("/", s));
    }

    /** The media of a seeded message, which came with no upload: a picture is made for it. */
    private Store.Doc seededMedia(String a, String id) {
        for (JsonObject m : store.rawList(a, MESSAGES, null)) {
            for (JsonElement e : Json.childArray(m, "media")) {
                JsonObject info = e.getAsJsonObject();
                if (id.equals(Json.str(info, "id"))) {
                    return new Store.Doc(id, Json.obj("media", Json.obj("mimeType", Json.str(info, "mime"))));
                }
            }
        }
        return null;
    }

    /** A small solid picture (PNG), for media that has no upload. */
    private static byte[] picture() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x2e7d32);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
