/*
 * Scheduled SMS of the main API (S1) in the server stand-in (stubs/server): the calls of the app's
 * MessagingDelayedSendApi (/v2/messaging/delayed) and MessagingBulkApi (/v2/messaging/ooma_bulk),
 * which name no account (the token's account is used). It replaces the vendor's scheduling server
 * that can't be had. Times are Kazoo's Gregorian seconds; a delay counts from the item's
 * "modified". A due item (looked for at each call) is sent as MessagingApi sends a message, and
 * its state becomes "completed".
 *  - scheduled messages ("sms_delayed", seeded from seed.json "messaging_delayed" by account id,
 *    each with its delay from the server's start): POST messaging/delayed (schedule), GET
 *    messaging/delayed?localNumber&remoteNumber&modified_from (the list), GET .../summary (counts
 *    by state), GET, POST (change) and DELETE messaging/delayed/{id}, POST .../{id}/action
 *    (send_now, pause, resume), DELETE messaging/delayed {"ids"} and .../thread {"localNumber",
 *    "remoteNumber"};
 *  - bulk campaigns ("sms_campaigns", one job for each remote number, "sms_campaign_jobs"): POST
 *    messaging/ooma_bulk (create), GET messaging/ooma_bulk and .../jobs?localNumber&modified_from,
 *    GET .../{campaign} (summary) and .../{campaign}/jobs, DELETE .../{campaign} and
 *    .../{campaign}/{job} (stop what is still pending).
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;

final class ScheduledMessagingApi {
    static final String DELAYED = "sms_delayed";
    static final String CAMPAIGNS = "sms_campaigns";
    static final String JOBS = "sms_campaign_jobs";
    private static final long GREGORIAN_OFFSET_SEC = 62167219200L;

    private final Store store;
    private final MessagingApi messaging;

    ScheduledMessagingApi(Store store, MessagingApi messaging) {
        this.store = store;
        this.messaging = messaging;
        long now = now();
        for (Map.Entry<String, JsonElement> seeded : store.seedSection("messaging_delayed").entrySet()) {
            for (JsonElement item : seeded.getValue().getAsJsonArray()) {
                JsonObject json = item.getAsJsonObject().deepCopy();
                long delay = json.remove("delay").getAsLong();
                put(seeded.getKey(), DELAYED, json.remove("id").getAsString(), pending(stamped(json, now, delay), seeded.getKey()));
            }
        }
    }

    static boolean takes(List<String> s) {
        return s.size() >= 2 && s.get(0).equals("messaging") && (s.get(1).equals("delayed") || s.get(1).equals("ooma_bulk"));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000 + GREGORIAN_OFFSET_SEC;
    }

    /** [json] modified at [modified], due [delay] seconds later. */
    private static JsonObject stamped(JsonObject json, long modified, long delay) {
        json.addProperty("modified", modified);
        json.addProperty("retry_after", delay);
        json.addProperty("start_timestamp", modified + delay);
        return json;
    }

    /** A new scheduled message of the account [a], as the server keeps it. */
    private static JsonObject pending(JsonObject item, String a) {
        item.remove("delay");
        item.add("remoteNumber", Json.toElement(numbers(item.get("remoteNumber")).split(",")));
        item.addProperty("account_id", a);
        item.addProperty("state", "pending");
        item.addProperty("attempts", 0);
        item.addProperty("retries", 0);
        item.addProperty("failure_reason", "");
        item.addProperty("node", "stub");
        return item;
    }

    private static JsonArray arrayOf(JsonElement e) {
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private LinkedHashMap<String, Store.Doc> all(String a, String name) {
        return store.account(a).collections.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    private void put(String a, String name, String id, JsonObject json) {
        all(a, name).put(id, new Store.Doc(id, json));
    }

    private JsonObject doc(String a, String name, String id) {
        Store.Doc d = all(a, name).get(id);
        if (d == null) {
            throw Store.Failure.notFound(String.join("/", "messaging", name, id));
        }
        return d.json;
    }

    /** The items of [name] that [filter] takes, each with its id. */
    private JsonArray list(String a, String name, Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (Store.Doc d : all(a, name).values()) {
            if (filter.test(d.json)) {
                out.add(view(a, d.id, d.json));
            }
        }
        return out;
    }

    private JsonObject view(String a, String id, JsonObject json) {
        JsonObject v = json.deepCopy();
        v.addProperty("id", id);
        if (v.has("media")) {
            JsonArray media = new JsonArray();
            for (JsonElement m : v.getAsJsonArray("media")) {
                JsonObject kept = doc(a, MessagingApi.MEDIA, m.getAsString());
                JsonObject file = Json.childObject(kept, "media").deepCopy();
                file.addProperty("url", "messaging/ooma_media/" + m.getAsString() + "/raw");
                media.add(Json.obj("mediaId", m.getAsString(), "media", file, "thumbnail", Json.childObject(kept, "thumbnail")));
            }
            v.add("media", media);
        }
        return v;
    }

    private static String numbers(JsonElement numbers) {
        TreeSet<String> sorted = new TreeSet<>();
        for (JsonElement n : arrayOf(numbers)) {
            sorted.add(MessagingApi.digits(n.getAsString()));
        }
        return String.join(",", sorted);
    }

    private static String numbers(List<String> given) {
        JsonArray a = new JsonArray();
        given.forEach(n -> {
            for (String one : n.split(",")) {
                a.add(one);
            }
        });
        return numbers(a);
    }

    private static Predicate<JsonObject> of(Exchange ex, boolean byRemote) {
        String local = ex.query("localNumber");
        List<String> remote = ex.raw.getRequestUrl().queryParameterValues("remoteNumber");
        String from = ex.query("modified_from");
        return j -> (local == null || MessagingApi.digits(local).equals(Json.str(j, "localNumber")))
                && (!byRemote || remote.isEmpty() || numbers(remote).equals(numbers(j.get("remoteNumber"))))
                && (from == null || j.get("modified").getAsLong() >= Long.parseLong(from))
                && !"deleted".equals(Json.str(j, "state"));
    }

    /** Sends the pending items that are due now (or [forced]), as the user would have sent them. */
    private void sendDue(String a, String forced, Store.Token token, String rid) {
        long now = now();
        for (String name : List.of(DELAYED, JOBS)) {
            for (Store.Doc d : all(a, name).values()) {
                JsonObject j = d.json;
                boolean due = "pending".equals(Json.str(j, "state")) || "pending".equals(Json.str(j, "status"));
                if (!due || (j.get("start_timestamp").getAsLong() > now && !d.id.equals(forced))) {
                    continue;
                }
                JsonObject sent = Json.obj("localNumber", Json.str(j, "localNumber"), "remoteNumbers", arrayOf(j.get("remoteNumber")).deepCopy(),
                        "text", Json.str(j, "text"), "postedBy", Json.str(j, "postedBy"));
                if (j.has("media") && j.get("media").isJsonArray()) {
                    sent.add("media", j.get("media").deepCopy());
                }
                messaging.send(sent, a, MessagingApi.digits(Json.str(j, "localNumber")), messaging.tick(), token, rid);
                j.addProperty(name.equals(DELAYED) ? "state" : "status", "completed");
                j.addProperty("modified", now);
                if (name.equals(JOBS)) {
                    campaignDone(a, Json.str(j, "campaign_id"), now);
                }
            }
        }
    }

    private void campaignDone(String a, String campaign, long now) {
        JsonObject summary = summary(a, campaign);
        if (summary.get("pending").getAsLong() == 0) {
            doc(a, CAMPAIGNS, campaign).addProperty("status", summary.get("completed").getAsLong() > 0 ? "completed" : "stopped");
            doc(a, CAMPAIGNS, campaign).addProperty("modified", now);
        }
    }

    MockResponse handle(Exchange ex, List<String> s, Store.Token token, String rid) {
        if (token == null) {
            return MainApi.error(rid, null, 401, "invalid_credentials", Json.obj("message", "invalid credentials"));
        }
        String a = token.accountId;
        synchronized (store) {
            String id = s.size() > 2 ? s.get(2) : "";
            String key = ex.method + " " + s.get(1) + (s.size() > 2 ? "/" + (List.of("summary", "thread", "jobs").contains(id) ? id : "*") : "")
                    + (s.size() > 3 ? "/" + (s.get(3).equals("action") || s.get(3).equals("jobs") ? s.get(3) : "*") : "");
            // Due items are sent only here, when a request for the account arrives, so in this
            // stub a message or job stays pending past its start_timestamp until the next call,
            // unlike a scheduling server, which sends it when it falls due.
            sendDue(a, key.equals("POST delayed/*/action") && "send_now".equals(Json.str(MainApi.requireData(ex), "action")) ? id : null, token, rid);
            switch (key) {
                case "POST delayed":
                    return created(ex, a, DELAYED, token, rid);
                case "GET delayed":
                    return MainApi.ok(rid, token, 200, list(a, DELAYED, of(ex, true)), null);
                case "GET delayed/summary": {
                    JsonArray items = list(a, DELAYED, of(ex, true));
                    return MainApi.ok(rid, token, 200, counts(items, "state"), null);
                }
                case "GET delayed/*":
                    return MainApi.ok(rid, token, 200, view(a, id, doc(a, DELAYED, id)), null);
                case "POST delayed/*":
                    return MainApi.ok(rid, token, 200, view(a, id, changed(MainApi.requireData(ex), doc(a, DELAYED, id))), null);
                case "POST delayed/*/action":
                    return action(Json.str(MainApi.requireData(ex), "action"), doc(a, DELAYED, id), token, rid);
                case "DELETE delayed/*":
                    doc(a, DELAYED, id).addProperty("state", "deleted");
                    return status(token, rid);
                case "DELETE delayed":
                case "DELETE delayed/thread": {
                    JsonObject data = MainApi.requireData(ex);
                    List<String> ids = new ArrayList<>();
                    Json.childArray(data, "ids").forEach(e -> ids.add(e.getAsString()));
                    for (Store.Doc d : all(a, DELAYED).values()) {
                        boolean thread = data.has("remoteNumber") && numbers(data.get("remoteNumber")).equals(numbers(d.json.get("remoteNumber")))
                                && MessagingApi.digits(Json.str(data, "localNumber")).equals(Json.str(d.json, "localNumber"));
                        if (ids.contains(d.id) || thread) {
                            d.json.addProperty("state", "deleted");
                        }
                    }
                    return status(token, rid);
                }
                case "POST ooma_bulk":
                    return created(ex, a, CAMPAIGNS, token, rid);
                case "GET ooma_bulk":
                    return MainApi.ok(rid, token, 200, list(a, CAMPAIGNS, of(ex, false)), null);
                case "GET ooma_bulk/jobs":
                    return MainApi.ok(rid, token, 200, list(a, JOBS, of(ex, false)), null);
                case "GET ooma_bulk/*":
                    return MainApi.ok(rid, token, 200, summary(a, id), null);
                case "GET ooma_bulk/*/jobs":
                    return MainApi.ok(rid, token, 200, list(a, JOBS, of(ex, false).and(j -> id.equals(Json.str(j, "campaign_id")))), null);
                case "DELETE ooma_bulk/*":
                case "DELETE ooma_bulk/*/*": {
                    doc(a, CAMPAIGNS, id);
                    for (Store.Doc d : all(a, JOBS).values()) {
                        if (id.equals(Json.str(d.json, "campaign_id")) && (s.size() == 3 || d.id.equals(s.get(3)))
                                && "pending".equals(Json.str(d.json, "status"))) {
                            d.json.addProperty("status", "stopped");
                            d.json.addProperty("modified", now());
                        }
                    }
                    campaignDone(a, id, now());
                    return status(token, rid);
                }
                default:
                    throw Store.Failure.notFound(String.join("/", s));
            }
        }
    }

    private static MockResponse status(Store.Token token, String rid) {
        return MainApi.ok(rid, token, 200, new JsonObject(), null);
    }

    /** How many of [items] are in each [field] value, and in all. */
    private static JsonObject counts(JsonArray items, String field) {
        JsonObject out = Json.obj("total", items.size(), "pending", 0, "failed", 0, "completed", 0, "stopped", 0);
        for (JsonElement e : items) {
            String value = Json.str(e.getAsJsonObject(), field);
            out.addProperty(value, (out.has(value) ? out.get(value).getAsLong() : 0) + 1);
        }
        return out;
    }

    private JsonObject summary(String a, String campaign) {
        JsonObject out = counts(list(a, JOBS, j -> campaign.equals(Json.str(j, "campaign_id"))), "status");
        out.addProperty("name", Json.str(doc(a, CAMPAIGNS, campaign), "name"));
        return out;
    }

    /** A scheduled message or a campaign (with its jobs) made from the body, due after its delay. */
    private MockResponse created(Exchange ex, String a, String name, Store.Token token, String rid) {
        JsonObject data = MainApi.requireData(ex);
        JsonArray remote = Json.childArray(data, "remoteNumber");
        String text = Json.str(data, "text");
        if (remote.isEmpty() || ((text == null || text.isEmpty()) && Json.childArray(data, "media").isEmpty())) {
            throw Store.Failure.invalid("text", "required", "A message needs recipients and a text or media");
        }
        long now = now();
        JsonElement start = data.get("start_timestamp");
        long delay = data.has("delay") && !data.get("delay").isJsonNull() ? data.get("delay").getAsLong()
                : start == null || start.isJsonNull() ? 0 : Math.max(0, start.getAsLong() / 1000 + GREGORIAN_OFFSET_SEC - now);
        JsonObject item = stamped(data.deepCopy(), now, delay);
        item.addProperty("localNumber", MessagingApi.digits(Json.str(data, "localNumber")));
        item.addProperty("owner_id", token.ownerId);
        String id = Json.newId();
        if (name.equals(DELAYED)) {
            put(a, DELAYED, id, pending(item, a));
            return MainApi.ok(rid, token, 200, Json.obj("id", id, "clientMsgId", Json.str(data, "clientMsgId"),
                    "state", "pending", "start_timestamp", item.get("start_timestamp")), null);
        }
        item.remove("delay");
        item.addProperty("account_id", a);
        item.addProperty("created", now);
        item.addProperty("status", "pending");
        put(a, CAMPAIGNS, id, item);
        for (JsonElement n : remote) {
            put(a, JOBS, Json.newId(), stamped(Json.obj("campaign_id", id, "localNumber", Json.str(item, "localNumber"),
                    "remoteNumber", MessagingApi.digits(n.getAsString()), "text", text, "postedBy", Json.str(data, "postedBy"),
                    "status", "pending", "failure_reason", ""), now, delay));
        }
        return MainApi.ok(rid, token, 200, Json.obj("id", id, "clientCampaignId", Json.str(data, "clientCampaignId"), "status", "pending"), null);
    }

    /** The scheduled message [item] with the body's fields; a new delay counts from its "modified". */
    private static JsonObject changed(JsonObject data, JsonObject item) {
        for (String field : List.of("remoteNumber", "text", "media")) {
            if (data.has(field) && !data.get(field).isJsonNull()) {
                item.add(field, data.get(field).deepCopy());
            }
        }
        if (data.has("delay") && !data.get("delay").isJsonNull()) {
            stamped(item, item.get("modified").getAsLong(), data.get("delay").getAsLong());
        }
        return item;
    }

    private MockResponse action(String action, JsonObject item, Store.Token token, String rid) {
        String state = Json.str(item, "state");
        if ("pause".equals(action) && "pending".equals(state)) {
            item.addProperty("state", "stopped");
        } else if ("resume".equals(action) && "stopped".equals(state)) {
            item.addProperty("state", "pending");
        } else if (!"send_now".equals(action) || !"completed".equals(state)) {
            throw Store.Failure.invalid("action", "enum", "Can't " + action + " a message that is " + state);
        }
        return status(token, rid);
    }
}
