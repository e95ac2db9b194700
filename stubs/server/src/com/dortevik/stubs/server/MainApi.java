/*
 * S1, the main API of the server stand-in (stubs/server): the Kazoo-crossbar-style "/v2/" calls
 * the app makes (RetrofitService, PushRetrofitService, AuthRetrofitService, UsersApi, DevicesApi,
 * VoicemailsApi, MessagingTemplateApi, MessagingBoxesApi, CdrApi, CallActionApi, CallflowApi,
 * AccountWebAPI, EnterpriseAccountPreferencesAPI, AccountNumbersWebAPI). It replaces the vendor's
 * mobile API server that can't be had here, working on the Store.
 *
 * Answers use Kazoo's envelope ({"auth_token","data","revision","request_id","status",...});
 * errors use Kazoo's error shape ({"error":"<code>","message","data":{"message"}}), which the
 * app's KazooErrorExtractor reads. A missing, unknown or expired X-Auth-Token (or auth_token
 * query parameter) gets 401, which drives the app's re-login.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;

/**
 * handle hands user_auth, scheduled messaging and messaging to their own handlers before the 401
 * check made here. Every other path must look like v2/accounts/<id>/... and carry a token for that
 * same account. route then tries its patterns in order, with faxes, phone books and media taking
 * their own paths. A Store.Failure thrown anywhere under handle becomes Kazoo's error envelope,
 * carrying the token if one was found. Lists go through okPage, which pages by start_key and uses
 * an MD5 of the page as the revision.
 */
final class MainApi {
    private static final String VERSION = "4.3.0";
    private static final int DEFAULT_PAGE_SIZE = 50;

    private final Store store;
    private final MediaApi media;
    private final FaxesApi faxes;
    private final PhoneBooksApi phoneBooks;
    private final MessagingApi messaging;
    private final ScheduledMessagingApi scheduled;

    MainApi(Store store) {
        this.store = store;
        this.media = new MediaApi(store, this);
        this.faxes = new FaxesApi(store);
        this.phoneBooks = new PhoneBooksApi(store);
        this.messaging = new MessagingApi(store);
        this.scheduled = new ScheduledMessagingApi(store, messaging);
    }

    MockResponse handle(Exchange ex) {
        String requestId = requestId(ex);
        Store.Token token = null;
        try {
            if (ex.segments.isEmpty() || !ex.segments.get(0).equals("v2")) {
                throw Store.Failure.notFound(ex.path());
            }
            List<String> s = ex.segments.subList(1, ex.segments.size());
            if (s.size() == 1 && s.get(0).equals("user_auth")) {
                if (!ex.method.equals("PUT")) {
                    return methodNotAllowed(requestId);
                }
                return userAuth(ex, requestId);
            }
            if (ScheduledMessagingApi.takes(s)) {
                return scheduled.handle(ex, s, store.token(tokenOf(ex)), requestId);
            }
            if (!s.isEmpty() && s.get(0).equals("messaging")) {
                return messaging.handle(ex, s, store.token(tokenOf(ex)), requestId);
            }
            if (s.size() < 2 || !s.get(0).equals("accounts")) {
                throw Store.Failure.notFound(ex.path());
            }
            token = store.token(tokenOf(ex));
            if (token == null) {
                return error(requestId, null, 401, "invalid_credentials", Json.obj("message", "invalid credentials"));
            }
            String accountId = s.get(1);
            // Only a token for exactly this account gets through. A token for any other account
            // that the Store holds gets 403 here, whereas Kazoo also lets a token reach the
            // accounts below its own.
            if (!token.accountId.equals(accountId)) {
                if (!store.hasAccount(accountId)) {
                    throw Store.Failure.notFound("accounts/" + accountId);
                }
                return error(requestId, token, 403, "forbidden",
                        Json.obj("message", "the token does not give access to account " + accountId));
            }
            return route(ex, String.join("/", s), accountId, token, requestId);
        } catch (Store.Failure f) {
            return error(requestId, token, f.status, f.kazooMessage, f.data);
        }
    }

    private MockResponse route(Exchange ex, String path, String a, Store.Token token, String rid) {
        Matcher m = new Matcher(ex.method, path);
        String[] p;
        if (FaxesApi.takes(path, a)) {
            return faxes.handle(ex, path, a, token, rid);
        }
        if (PhoneBooksApi.takes(path, a)) {
            return phoneBooks.handle(ex, path, a, token, rid);
        }

        if ((p = m.match("GET", "accounts/*")) != null) {
            return ok(rid, token, 200, store.accountView(a), store.accountRev(a));
        }
        if ((p = m.match("GET", "accounts/*/configs/*")) != null) {
            return ok(rid, token, 200, store.config(a, p[1]), null);
        }

        // users
        if ((p = m.match("GET", "accounts/*/users/*")) != null) {
            Object[] v = store.view(a, Store.USERS, p[1]);
            return ok(rid, token, 200, (JsonObject) v[0], (String) v[1]);
        }
        if ((p = m.match("PATCH", "accounts/*/users/*")) != null) {
            Store.Doc d = store.patchUser(a, p[1], requireData(ex));
            return ok(rid, token, 200, d.view(), d.rev);
        }
        if ((p = m.match("GET", "accounts/*/users/*/oomamobilefeatures")) != null) {
            return mobileFeatures(a, p[1], token, rid);
        }
        if ((p = m.match("GET", "accounts/*/users/*/devices")) != null) {
            String owner = p[1];
            store.doc(a, Store.USERS, owner);
            return okList(ex, rid, token, summaries(store.list(a, Store.DEVICES,
                    d -> owner.equals(Json.str(d, "owner_id"))), MainApi::deviceSummary));
        }
        if ((p = m.match("POST", "accounts/*/hero")) != null) {
            return hero(ex, a, token, rid);
        }

        // devices
        if ((p = m.match("GET", "accounts/*/devices")) != null) {
            return okList(ex, rid, token, summaries(store.list(a, Store.DEVICES, filters(ex)), MainApi::deviceSummary));
        }
        if ((p = m.match("PUT", "accounts/*/devices")) != null) {
            Store.Doc d = store.createDevice(a, requireData(ex));
            return ok(rid, token, 201, d.view(), d.rev);
        }
        if ((p = m.match("GET", "accounts/*/devices/*")) != null) {
            Object[] v = store.view(a, Store.DEVICES, p[1]);
            return ok(rid, token, 200, (JsonObject) v[0], (String) v[1]);
        }
        if ((p = m.match("PATCH", "accounts/*/devices/*")) != null) {
            return patchDevice(ex, a, p[1], token, rid);
        }
        if ((p = m.match("POST", "accounts/*/devices/*")) != null) {
            JsonObject data = requireData(ex);
            store.doc(a, Store.DEVICES, p[1]);
            store.validateDevice(a, data, p[1]);
            Store.Doc d = store.replace(a, Store.DEVICES, p[1], data);
            return ok(rid, token, 200, d.view(), d.rev);
        }
        if ((p = m.match("DELETE", "accounts/*/devices/*")) != null) {
            Store.Doc d = store.delete(a, Store.DEVICES, p[1]);
            return ok(rid, token, 200, d.view(), d.rev);
        }
        if ((p = m.match("GET", "accounts/*/devices/*/calling_mode")) != null) {
            return callingMode(a, p[1], token, rid);
        }

        // push
        if ((p = m.match("POST", "accounts/*/devices/*/ooma_push/register")) != null) {
            return registerPush(ex, a, p[1], token, rid);
        }
        if ((p = m.match("DELETE", "accounts/*/ooma_push/register")) != null) {
            return unregisterPush(ex, a, token, rid);
        }
        if ((p = m.match("POST", "accounts/*/ooma_push/send")) != null) {
            JsonObject data = requireData(ex);
            JsonObject push = data.deepCopy();
            push.addProperty("sent_at", Instant.now().toString());
            store.recordPush(a, push);
            // The push service sends the installs of the SIP account a test push carrying the nonce
            // back as its timestamp.
            store.sendPush(a, Json.str(data, "account"), Map.of("category", "test_push",
                    "timestamp", String.valueOf(Json.str(data, "payload.nonce")),
                    "device_id", String.valueOf(Json.str(data, "payload.device_id"))));
            return ok(rid, token, 200, data, null);
        }

        // call flows, live calls, park
        if ((p = m.match("GET", "accounts/*/callflows")) != null) {
            return okList(ex, rid, token, store.list(a, Store.CALLFLOWS, filters(ex)));
        }
        if ((p = m.match("GET", "accounts/*/callflows/*")) != null) {
            Object[] v = store.view(a, Store.CALLFLOWS, p[1]);
            return ok(rid, token, 200, (JsonObject) v[0], (String) v[1]);
        }
        if ((p = m.match("POST", "accounts/*/callflows/*")) != null) {
            Store.Doc d = store.replace(a, Store.CALLFLOWS, p[1], requireData(ex));
            return ok(rid, token, 200, d.view(), d.rev);
        }
        if ((p = m.match("GET", "accounts/*/channels")) != null) {
            return ok(rid, token, 200, store.channels(a), null);
        }
        if ((p = m.match("POST", "accounts/*/users/*/channels/*")) != null) {
            return channelAction(ex, a, p[1], p[2], token, rid);
        }
        if ((p = m.match("POST", "accounts/*/channels/*")) != null) {
            return channelCommand(ex, a, p[1], token, rid);
        }
        if ((p = m.match("GET", "accounts/*/parked_calls")) != null) {
            JsonObject slots = store.parkedSlots(a);
            return ok(rid, token, 200, Json.obj("slots", slots), null);
        }

        // numbers, cellular
        if ((p = m.match("GET", "accounts/*/ooma_phone_numbers")) != null) {
            return ok(rid, token, 200, store.phoneNumbers(a), null);
        }
        if ((p = m.match("GET", "accounts/*/ooma_verification")) != null) {
            return cellularVerification(ex, a, token, rid);
        }
        if ((p = m.match("PUT", "accounts/*/ooma_cellular/outgoing")) != null) {
            JsonObject body = ex.json();
            if (body == null) {
                throw Store.Failure.invalid("data", "required", "Field is required but missing");
            }
            JsonObject call = body.deepCopy();
            call.addProperty("requested_at", Instant.now().toString());
            call.addProperty("owner_id", token.ownerId);
            store.recordCellularCall(a, call);
            return ok(rid, token, 200, body, null);
        }

        // voicemail boxes
        if ((p = m.match("GET", "accounts/*/vmboxes")) != null) {
            return okList(ex, rid, token, summaries(store.rawList(a, Store.VMBOXES, filters(ex)), MainApi::vmboxSummary));
        }
        if ((p = m.match("GET", "accounts/*/vmboxes/*/messages")) != null) {
            return vmMessages(ex, a, p[1], token, rid);
        }
        if ((p = m.match("GET", "accounts/*/vmboxes/*/messages/*")) != null) {
            return ok(rid, token, 200, vmMessage(a, p[1], p[2]), null);
        }
        if ((p = m.match("POST", "accounts/*/vmboxes/*/messages")) != null) {
            return moveVmMessages(ex, a, p[1], token, rid, false);
        }
        if ((p = m.match("DELETE", "accounts/*/vmboxes/*/messages")) != null) {
            return moveVmMessages(ex, a, p[1], token, rid, true);
        }

        // call records
        if ((p = m.match("GET", "accounts/*/users/*/cdrs/interaction")) != null) {
            return cdrs(ex, a, p[1], token, rid, false);
        }
        if ((p = m.match("GET", "accounts/*/users/*/ooma_cdrs/interaction")) != null) {
            return cdrs(ex, a, p[1], token, rid, true);
        }

        // block lists (Kazoo blacklists): a PATCH merges its numbers, a number set to null goes
        if ((p = m.match("GET", "accounts/*/blacklists")) != null) {
            return okList(ex, rid, token, summaries(store.list(a, Store.BLACKLISTS, filters(ex)),
                    d -> Json.obj("id", Json.str(d, "id"), "name", Json.str(d, "name"))));
        }
        if ((p = m.match("GET", "accounts/*/blacklists/*")) != null) {
            Object[] v = store.view(a, Store.BLACKLISTS, p[1]);
            return ok(rid, token, 200, (JsonObject) v[0], (String) v[1]);
        }
        if ((p = m.match("PATCH", "accounts/*/blacklists/*")) != null) {
            Store.Doc d = store.patch(a, Store.BLACKLISTS, p[1], requireData(ex));
            return ok(rid, token, 200, d.view(), d.rev);
        }

        // messaging boxes and templates
        if ((p = m.match("GET", "accounts/*/oomasmsboxes")) != null) {
            return okList(ex, rid, token, store.list(a, Store.SMS_BOXES, smsBoxFilter(ex)));
        }
        if ((p = m.match("PATCH", "accounts/*/oomasmsboxes/*")) != null) {
            Store.Doc d = store.patch(a, Store.SMS_BOXES, p[1], requireData(ex));
            return ok(rid, token, 200, d.view(), d.rev);
        }
        if ((p = m.match("GET", "accounts/*/messaging_templates")) != null) {
            return okList(ex, rid, token, store.list(a, Store.TEMPLATES, null));
        }
        if ((p = m.match("PUT", "accounts/*/messaging_templates")) != null) {
            return createTemplates(ex, a, token, rid);
        }
        if ((p = m.match("POST", "accounts/*/messaging_templates")) != null) {
            return updateTemplates(ex, a, token, rid);
        }
        if ((p = m.match("DELETE", "accounts/*/messaging_templates/*")) != null) {
            store.delete(a, Store.TEMPLATES, p[1]);
            return okList(ex, rid, token, store.list(a, Store.TEMPLATES, null));
        }

        MockResponse mediaAnswer = media.route(ex, m, a, token, rid);
        if (mediaAnswer != null) {
            return mediaAnswer;
        }
        if (m.pathMatches()) {
            return methodNotAllowed(rid);
        }
        throw Store.Failure.notFound(path);
    }

    // ------------------------------------------------------------------ authentication

    /**
     * PUT user_auth: the account by account_name (or phone_number, or account_realm), then the
     * user whose md5("username:password") equals data.credentials.
     */
    private MockResponse userAuth(Exchange ex, String rid) {
        JsonObject data = Json.data(ex.json());
        if (data == null) {
            throw Store.Failure.invalid("data", "required", "Field is required but missing");
        }
        String credentials = Json.str(data, "credentials");
        if (credentials == null || credentials.isEmpty()) {
            throw Store.Failure.invalid("credentials", "required", "Field is required but missing");
        }
        String accountName = Json.str(data, "account_name");
        String phoneNumber = Json.str(data, "phone_number");
        String realm = Json.str(data, "account_realm");
        Store.Account account;
        if (accountName != null) {
            account = store.accountByName(accountName);
        } else if (phoneNumber != null) {
            account = store.accountByNumber(phoneNumber);
        } else if (realm != null) {
            account = store.accountByRealm(realm);
        } else {
            throw Store.Failure.invalid("account_name", "required", "Field is required but missing");
        }
        if (account == null) {
            return error(rid, null, 401, "invalid_credentials", Json.obj("message", "invalid credentials"));
        }
        Store.Doc user = store.userByCredentials(account.id, credentials);
        if (user == null) {
            return error(rid, null, 401, "invalid_credentials", Json.obj("message", "invalid credentials"));
        }
        JsonObject accountDoc = store.accountView(account.id);
        if (Json.bool(store.rawAccount(account.id), "pvt_sso_enabled", false)) {
            return error(rid, null, 403, "forbidden", Json.obj("message", "account sso enabled"));
        }
        if (Json.bool(user.json, "pvt_sso_enabled", false)) {
            return error(rid, null, 403, "forbidden", Json.obj("message", "user sso enabled"));
        }
        Store.Token token = store.issueToken(account.id, user.id);
        // These are fixed values: apps is always empty, is_reseller is always false and
        // reseller_id is the account itself. Kazoo instead reports the account's apps and its real
        // reseller.
        JsonObject out = Json.obj(
                "account_id", account.id,
                "owner_id", user.id,
                "account_name", Json.str(accountDoc, "name"),
                "language", Json.str(accountDoc, "language") == null ? "en-us" : Json.str(accountDoc, "language"),
                "is_reseller", false,
                "reseller_id", account.id,
                "apps", new JsonArray());
        return ok(rid, token, 201, out, null);
    }

    // ------------------------------------------------------------------ users

    private MockResponse mobileFeatures(String a, String userId, Store.Token token, String rid) {
        Store.Doc user = store.doc(a, Store.USERS, userId);
        JsonElement features = user.json.get("pvt_mobile_features");
        if (features == null || !features.isJsonObject()) {
            throw Store.Failure.notFound("users/" + userId + "/oomamobilefeatures");
        }
        return ok(rid, token, 200, features.deepCopy(), null);
    }

    /**
     * POST hero: the account's users keyed by id. With data.revisions (id to revision) only the
     * users whose revision differs or who are new; ids that are gone answer with an empty object
     * (no id, so the app drops them).
     */
    private MockResponse hero(Exchange ex, String a, Store.Token token, String rid) {
        JsonObject data = Json.data(ex.json());
        JsonObject revisions = data != null && data.has("revisions") && data.get("revisions").isJsonObject()
                ? data.getAsJsonObject("revisions") : null;
        JsonObject out = new JsonObject();
        List<JsonObject> users = store.list(a, Store.USERS, null);
        for (JsonObject u : users) {
            String rev = u.remove("pvt_rev").getAsString();
            String id = Json.str(u, "id");
            if (revisions != null && revisions.has(id) && rev.equals(Json.filterText(revisions.get(id)))) {
                continue;
            }
            JsonObject summary = heroUser(u);
            summary.addProperty("revision", rev);
            out.add(id, summary);
        }
        if (revisions != null) {
            for (Map.Entry<String, JsonElement> e : revisions.entrySet()) {
                boolean present = users.stream().anyMatch(u -> e.getKey().equals(Json.str(u, "id")));
                if (!present) {
                    out.add(e.getKey(), new JsonObject());
                }
            }
        }
        return ok(rid, token, 200, out, null);
    }

    private static JsonObject heroUser(JsonObject user) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "username", "presence_id", "email",
                "do_not_disturb", "photo", "caller_id", "priv_level", "enabled"}) {
            if (user.has(key)) {
                s.add(key, user.get(key).deepCopy());
            }
        }
        return s;
    }

    // ------------------------------------------------------------------ devices

    private MockResponse patchDevice(Exchange ex, String a, String deviceId, Store.Token token, String rid) {
        JsonObject patch = requireData(ex);
        Store.Doc current = store.doc(a, Store.DEVICES, deviceId);
        JsonObject merged = current.json.deepCopy();
        Json.mergeInto(merged, patch);
        store.validateDevice(a, merged, deviceId);
        Store.Doc d = store.patch(a, Store.DEVICES, deviceId, patch);
        return ok(rid, token, 200, d.view(), d.rev);
    }

    /** The listing form of a device (Kazoo's devices summary, plus hw_id). */
    private static JsonObject deviceSummary(JsonObject d) {
        JsonObject s = new JsonObject();
        s.add("id", d.get("id"));
        copy(d, s, "name", "owner_id", "device_type", "enabled", "mac_address", "hw_id", "flags");
        String sipUser = Json.str(d, "sip.username");
        if (sipUser != null) {
            s.addProperty("username", sipUser);
        }
        return s;
    }

    private MockResponse callingMode(String a, String deviceId, Store.Token token, String rid) {
        Store.Doc d = store.doc(a, Store.DEVICES, deviceId);
        boolean cellular = "true".equalsIgnoreCase(Json.str(d.json, "sip.custom_sip_headers.in.X-Ooma-Cellular-Mode"))
                && "true".equalsIgnoreCase(Json.str(d.json, "sip.custom_sip_headers.out.X-Ooma-Cellular-Mode"));
        JsonObject out = Json.obj(
                "inbound_enabled", Json.bool(d.json, "inbound_enabled", false),
                "outbound_enabled", Json.bool(d.json, "outbound_enabled", false),
                "cellular_enabled", cellular);
        return ok(rid, token, 200, out, d.rev);
    }

    /** Stores the install's push registration on the device (one per token). */
    private MockResponse registerPush(Exchange ex, String a, String deviceId, Store.Token token, String rid) {
        JsonObject data = requireData(ex);
        String pushToken = Json.str(data, "token");
        if (pushToken == null || pushToken.isEmpty()) {
            throw Store.Failure.invalid("token", "required", "Field is required but missing");
        }
        Store.Doc device = store.doc(a, Store.DEVICES, deviceId);
        JsonArray regs = new JsonArray();
        JsonElement existing = device.json.get("pvt_push_registrations");
        if (existing != null && existing.isJsonArray()) {
            for (JsonElement e : existing.getAsJsonArray()) {
                if (!pushToken.equals(Json.str(e.getAsJsonObject(), "token"))) {
                    regs.add(e);
                }
            }
        }
        JsonObject reg = data.deepCopy();
        reg.addProperty("registered_at", Instant.now().toString());
        regs.add(reg);
        store.setPrivate(a, Store.DEVICES, deviceId, "pvt_push_registrations", regs);
        return ok(rid, token, 200, data, null);
    }

    /** Removes the registrations of the token in the body from every device of the account. */
    private MockResponse unregisterPush(Exchange ex, String a, Store.Token token, String rid) {
        JsonObject data = requireData(ex);
        String pushToken = Json.str(data, "token");
        int removed = 0;
        for (JsonObject d : store.rawList(a, Store.DEVICES, null)) {
            JsonElement existing = d.get("pvt_push_registrations");
            if (existing == null || !existing.isJsonArray()) {
                continue;
            }
            JsonArray kept = new JsonArray();
            for (JsonElement e : existing.getAsJsonArray()) {
                if (pushToken != null && pushToken.equals(Json.str(e.getAsJsonObject(), "token"))) {
                    removed++;
                } else {
                    kept.add(e);
                }
            }
            store.setPrivate(a, Store.DEVICES, Json.str(d, "id"), "pvt_push_registrations", kept);
        }
        JsonObject out = data.deepCopy();
        out.addProperty("removed", removed);
        return ok(rid, token, 200, out, null);
    }

    private MockResponse cellularVerification(Exchange ex, String a, Store.Token token, String rid) {
        String deviceId = ex.query("device_id");
        String cellNumber = ex.query("cell_number");
        if (deviceId == null || deviceId.isEmpty()) {
            throw Store.Failure.invalid("device_id", "required", "Field is required but missing");
        }
        if (cellNumber == null || cellNumber.replaceAll("[^0-9]", "").length() < 7) {
            throw Store.Failure.invalid("cell_number", "invalid", "Invalid cell number");
        }
        store.doc(a, Store.DEVICES, deviceId);
        String code = Json.randomDigits(4);
        store.putCellularCode(a, deviceId, code);
        return ok(rid, token, 200, new com.google.gson.JsonPrimitive(code), null);
    }

    private MockResponse channelAction(Exchange ex, String a, String userId, String callId, Store.Token token, String rid) {
        store.doc(a, Store.USERS, userId);
        JsonObject data = requireData(ex);
        if (Json.str(data, "action") == null) {
            throw Store.Failure.invalid("action", "required", "Field is required but missing");
        }
        if (store.channel(a, callId) == null) {
            throw Store.Failure.notFound("channels/" + callId);
        }
        return ok(rid, token, 202, data, null);
    }

    /**
     * A command on a live call, given as a metaflow: record_call starts or stops the recording of
     * the call, which its channel then shows (is_recording).
     */
    private MockResponse channelCommand(Exchange ex, String a, String callId, Store.Token token, String rid) {
        JsonObject data = requireData(ex);
        JsonElement flow = data.get("data");
        if (!"metaflow".equals(Json.str(data, "action")) || flow == null || !flow.isJsonObject()
                || Json.str(flow.getAsJsonObject(), "module") == null) {
            throw Store.Failure.invalid("action", "enum", "Value not found in enumerated list of values");
        }
        JsonObject channel = store.channel(a, callId);
        if (channel == null) {
            throw Store.Failure.notFound("channels/" + callId);
        }
        JsonElement args = flow.getAsJsonObject().get("data");
        if ("record_call".equals(Json.str(flow.getAsJsonObject(), "module")) && args != null && args.isJsonObject()) {
            synchronized (store) {
                channel.addProperty("is_recording", "start".equals(Json.str(args.getAsJsonObject(), "action")));
            }
        }
        return ok(rid, token, 202, data, null);
    }

    // ------------------------------------------------------------------ voicemail

    /** Kazoo's vmbox summary with the counts per folder ("messages" and "folders" alike). */
    private static JsonObject vmboxSummary(JsonObject box) {
        JsonObject s = new JsonObject();
        s.add("id", box.get("id"));
        copy(box, s, "name", "mailbox", "owner_id", "is_shared", "shared");
        int fresh = 0;
        int saved = 0;
        JsonElement msgs = box.get("pvt_messages");
        if (msgs != null && msgs.isJsonArray()) {
            for (JsonElement e : msgs.getAsJsonArray()) {
                String folder = Json.str(e.getAsJsonObject(), "folder");
                if ("new".equals(folder)) {
                    fresh++;
                } else if ("saved".equals(folder)) {
                    saved++;
                }
            }
        }
        JsonObject counts = Json.obj("new", fresh, "saved", saved);
        s.add("messages", counts);
        s.add("folders", counts.deepCopy());
        return s;
    }

    private JsonArray messagesOf(String a, String boxId) {
        Store.Doc box = store.doc(a, Store.VMBOXES, boxId);
        JsonElement msgs = box.json.get("pvt_messages");
        return msgs != null && msgs.isJsonArray() ? msgs.getAsJsonArray().deepCopy() : new JsonArray();
    }

    private MockResponse vmMessages(Exchange ex, String a, String boxId, Store.Token token, String rid) {
        List<JsonObject> items = new ArrayList<>();
        Long from = longQuery(ex, "created_from");
        Long to = longQuery(ex, "created_to");
        for (JsonElement e : messagesOf(a, boxId)) {
            JsonObject msg = e.getAsJsonObject();
            long ts = msg.has("timestamp") ? msg.get("timestamp").getAsLong() : 0L;
            if ((from != null && ts < from) || (to != null && ts > to)) {
                continue;
            }
            items.add(msg);
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> o.has("timestamp") ? o.get("timestamp").getAsLong() : 0L).reversed());
        return okPage(ex, rid, token, items, o -> Json.str(o, "media_id"));
    }

    JsonObject vmMessage(String a, String boxId, String mediaId) {
        for (JsonElement e : messagesOf(a, boxId)) {
            if (mediaId.equals(Json.str(e.getAsJsonObject(), "media_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw Store.Failure.notFound("vmboxes/" + boxId + "/messages/" + mediaId);
    }

    /**
     * POST moves the listed messages to data.folder; DELETE moves them to "deleted", and removes
     * for good those already there.
     */
    private MockResponse moveVmMessages(Exchange ex, String a, String boxId, Store.Token token, String rid, boolean delete) {
        JsonObject data = requireData(ex);
        String folder = delete ? "deleted" : Json.str(data, "folder");
        if (folder == null || !(folder.equals("new") || folder.equals("saved") || folder.equals("deleted"))) {
            throw Store.Failure.invalid("folder", "enum", "Value not found in enumerated list of values");
        }
        JsonElement listed = data.get("messages");
        List<String> ids = new ArrayList<>();
        if (listed != null && listed.isJsonArray()) {
            for (JsonElement e : listed.getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        }
        JsonArray kept = new JsonArray();
        JsonArray succeeded = new JsonArray();
        for (JsonElement e : messagesOf(a, boxId)) {
            JsonObject msg = e.getAsJsonObject();
            String id = Json.str(msg, "media_id");
            if (!ids.contains(id)) {
                kept.add(msg);
                continue;
            }
            succeeded.add(id);
            if (delete && "deleted".equals(Json.str(msg, "folder"))) {
                continue;
            }
            msg.addProperty("folder", folder);
            kept.add(msg);
        }
        JsonArray failed = new JsonArray();
        for (String id : ids) {
            if (!succeeded.contains(new com.google.gson.JsonPrimitive(id))) {
                failed.add(id);
            }
        }
        store.setPrivate(a, Store.VMBOXES, boxId, "pvt_messages", kept);
        // a folder change is an edit of the box (its counts change)
        store.patch(a, Store.VMBOXES, boxId, new JsonObject());
        return ok(rid, token, 200, Json.obj("succeeded", succeeded, "failed", failed), null);
    }

    // ------------------------------------------------------------------ call records

    /**
     * The user's call records, newest first, paged by start_key. The Kazoo form (cdrs) as stored;
     * the office form (ooma_cdrs) mapped to remote/local names.
     */
    private MockResponse cdrs(Exchange ex, String a, String userId, Store.Token token, String rid, boolean office) {
        store.doc(a, Store.USERS, userId);
        Long from = longQuery(ex, "created_from");
        Long to = longQuery(ex, "created_to");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : store.list(a, Store.CDRS, d -> userId.equals(Json.str(d, "owner_id")))) {
            c.remove("pvt_rev");
            long ts = c.has("timestamp") ? c.get("timestamp").getAsLong() : 0L;
            if ((from != null && ts < from) || (to != null && ts > to)) {
                continue;
            }
            items.add(office ? officeCdr(c) : c);
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> o.has("pvt_ts") ? o.get("pvt_ts").getAsLong()
                : o.has("timestamp") ? o.get("timestamp").getAsLong() : 0L).reversed());
        for (JsonObject o : items) {
            o.remove("pvt_ts");
        }
        return okPage(ex, rid, token, items, o -> Json.str(o, office ? "call_id" : "id"));
    }

    private static final java.util.Set<String> MISSED_CAUSES = java.util.Set.of("NO_ANSWER", "NO_USER_RESPONSE",
            "ORIGINATOR_CANCEL", "RECOVERY_ON_TIMER_EXPIRE", "USER_BUSY", "NUMBER_CHANGED");

    /**
     * A Kazoo interaction in the office form. Kazoo's direction is the switch's: "inbound" is a
     * call the user placed (the remote side is the callee), "outbound" one the switch rang the
     * user with; a termination leg that ended unanswered is missed.
     */
    private static JsonObject officeCdr(JsonObject c) {
        boolean placed = "inbound".equals(Json.str(c, "direction"));
        int seconds = c.has("billing_seconds") ? c.get("billing_seconds").getAsInt() : 0;
        String cause = Json.str(c, "hangup_cause");
        boolean missed = "termination".equals(Json.str(c, "inception_direction"))
                && (MISSED_CAUSES.contains(cause) || ("NORMAL_CLEARING".equals(cause) && seconds == 0));
        JsonObject o = new JsonObject();
        o.add("call_id", c.get("call_id"));
        o.addProperty("remote_name", placed ? Json.str(c, "callee_id_name") : Json.str(c, "caller_id_name"));
        o.addProperty("remote_number", placed ? Json.str(c, "callee_id_number") : Json.str(c, "caller_id_number"));
        o.addProperty("local_number", placed ? Json.str(c, "caller_id_number") : Json.str(c, "callee_id_number"));
        o.addProperty("duration", seconds);
        o.addProperty("type", missed ? "missed" : placed ? "outgoing" : "incoming");
        o.addProperty("start_time", Json.str(c, "datetime"));
        JsonElement rec = c.get("media_recordings");
        o.add("media_recordings", rec == null ? new JsonArray() : rec.deepCopy());
        o.addProperty("has_records", rec != null && rec.isJsonArray() && rec.getAsJsonArray().size() > 0);
        if (c.has("timestamp")) {
            o.add("pvt_ts", c.get("timestamp"));
        }
        return o;
    }

    // ------------------------------------------------------------------ messaging

    /** localNumber=all (the app's only form) or one number the box holds. */
    private static Predicate<JsonObject> smsBoxFilter(Exchange ex) {
        String local = ex.query("localNumber");
        if (local == null || local.equals("all")) {
            return null;
        }
        return d -> local.equals(Json.str(d, "number"));
    }

    private MockResponse createTemplates(Exchange ex, String a, Store.Token token, String rid) {
        JsonElement data = ex.json() == null ? null : ex.json().get("data");
        List<JsonObject> items = new ArrayList<>();
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                items.add(e.getAsJsonObject());
            }
        } else if (data != null && data.isJsonObject()) {
            items.add(data.getAsJsonObject());
        } else {
            throw Store.Failure.invalid("data", "required", "Field is required but missing");
        }
        for (JsonObject t : items) {
            requireTemplate(t);
        }
        for (JsonObject t : items) {
            store.create(a, Store.TEMPLATES, t);
        }
        return okList(ex, rid, token, store.list(a, Store.TEMPLATES, null));
    }

    /** POST: the templates in the body (by id) take the body's name and text. */
    private MockResponse updateTemplates(Exchange ex, String a, Store.Token token, String rid) {
        JsonElement data = ex.json() == null ? null : ex.json().get("data");
        if (data == null || !data.isJsonArray()) {
            throw Store.Failure.invalid("data", "type", "Value is not of type array");
        }
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            requireTemplate(t);
            String id = Json.str(t, "id");
            if (id == null) {
                throw Store.Failure.invalid("id", "required", "Field is required but missing");
            }
            store.doc(a, Store.TEMPLATES, id);
        }
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            store.patch(a, Store.TEMPLATES, Json.str(t, "id"), t);
        }
        return okList(ex, rid, token, store.list(a, Store.TEMPLATES, null));
    }

    private static void requireTemplate(JsonObject t) {
        String name = Json.str(t, "name");
        String text = Json.str(t, "text");
        if (name == null || name.isEmpty()) {
            throw Store.Failure.invalid("name", "required", "Field is required but missing");
        }
        if (text == null || text.isEmpty()) {
            throw Store.Failure.invalid("text", "required", "Field is required but missing");
        }
    }

    // ------------------------------------------------------------------ listing helpers

    /**
     * Kazoo's filter_* query parameters: filter_&lt;dotted key&gt;=value keeps documents whose value
     * there reads the same; filter_not_&lt;key&gt; the others.
     */
    static Predicate<JsonObject> filters(Exchange ex) {
        List<Predicate<JsonObject>> all = new ArrayList<>();
        for (Map.Entry<String, String> q : ex.queries().entrySet()) {
            String name = q.getKey();
            String value = q.getValue();
            if (value == null || name.startsWith("filter_pvt_") || name.startsWith("filter_not_pvt_")) {
                continue;
            }
            // Only the filter_ and filter_not_ forms are read. Other Kazoo forms, such as
            // filter_exists_ or filter_gt_, fall into the filter_ branch and become plain equality
            // on a key named exists_... or gt_....
            if (name.startsWith("filter_not_")) {
                String key = name.substring("filter_not_".length());
                all.add(d -> !value.equals(Json.filterText(Json.at(d, key))));
            } else if (name.startsWith("filter_")) {
                String key = name.substring("filter_".length());
                all.add(d -> value.equals(Json.filterText(Json.at(d, key))));
            }
        }
        return d -> all.stream().allMatch(f -> f.test(d));
    }

    private interface Summary {
        JsonObject of(JsonObject doc);
    }

    private static List<JsonObject> summaries(List<JsonObject> docs, Summary summary) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : docs) {
            out.add(summary.of(d));
        }
        return out;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            JsonElement v = from.get(k);
            if (v != null && !v.isJsonNull()) {
                to.add(k, v.deepCopy());
            }
        }
    }

    private static Long longQuery(Exchange ex, String name) {
        String v = ex.query(name);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw Store.Failure.invalid(name, "type", "Value is not of type integer");
        }
    }

    MockResponse okList(Exchange ex, String rid, Store.Token token, List<JsonObject> items) {
        for (JsonObject o : items) {
            o.remove("pvt_rev");
        }
        return okPage(ex, rid, token, items, o -> Json.str(o, "id"));
    }

    private interface KeyOf {
        String key(JsonObject o);
    }

    /**
     * Kazoo paging: paginate=false gives everything; else page_size items (default 50) from the
     * item whose key is start_key, with next_start_key when more follow.
     */
    private MockResponse okPage(Exchange ex, String rid, Store.Token token, List<JsonObject> items, KeyOf keyOf) {
        boolean paginate = !"false".equalsIgnoreCase(ex.query("paginate"));
        int pageSize = DEFAULT_PAGE_SIZE;
        String ps = ex.query("page_size");
        if (ps != null && !ps.isEmpty()) {
            try {
                pageSize = Math.max(1, Integer.parseInt(ps));
            } catch (NumberFormatException e) {
                throw Store.Failure.invalid("page_size", "type", "Value is not of type integer");
            }
        }
        int start = 0;
        String startKey = ex.query("start_key");
        if (startKey != null && !startKey.isEmpty()) {
            start = -1;
            for (int i = 0; i < items.size(); i++) {
                if (startKey.equals(keyOf.key(items.get(i)))) {
                    start = i;
                    break;
                }
            }
            if (start < 0) {
                start = items.size();
            }
        }
        int end = paginate ? Math.min(items.size(), start + pageSize) : items.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(items.get(i));
        }
        JsonObject env = envelope(rid, token, page, Json.md5(page.toString()));
        env.addProperty("page_size", page.size());
        if (startKey != null && !startKey.isEmpty()) {
            env.addProperty("start_key", startKey);
        }
        if (paginate && end < items.size()) {
            env.addProperty("next_start_key", keyOf.key(items.get(end)));
        }
        return Exchange.json(200, env);
    }

    // ------------------------------------------------------------------ envelopes

    static JsonObject requireData(Exchange ex) {
        JsonObject data = Json.data(ex.json());
        if (data == null) {
            throw Store.Failure.invalid("data", "required", "Field is required but missing");
        }
        return data;
    }

    private static String tokenOf(Exchange ex) {
        String t = ex.header("X-Auth-Token");
        if (t == null || t.isEmpty()) {
            t = ex.query("auth_token");
        }
        if (t == null || t.isEmpty()) {
            String auth = ex.header("Authorization");
            if (auth != null && auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
                t = auth.substring(7).trim();
            }
        }
        return t;
    }

    private static String requestId(Exchange ex) {
        String id = ex.header("X-Request-ID");
        return id == null || id.isEmpty() ? Json.randomHex(16) : id;
    }

    private static JsonObject envelope(String rid, Store.Token token, JsonElement data, String rev) {
        JsonObject env = new JsonObject();
        env.addProperty("auth_token", token == null ? "" : token.value);
        env.add("data", data);
        if (rev != null) {
            env.addProperty("revision", rev);
        }
        env.addProperty("timestamp", Instant.now().toString());
        // version and node are fixed strings, whereas Kazoo reports its own release and the node
        // that answered.
        env.addProperty("version", VERSION);
        env.addProperty("node", "stub");
        env.addProperty("request_id", rid);
        env.addProperty("status", "success");
        return env;
    }

    static MockResponse ok(String rid, Store.Token token, int code, JsonElement data, String rev) {
        return Exchange.json(code, envelope(rid, token, data, rev == null ? Json.md5(data.toString()) : rev));
    }

    static MockResponse error(String rid, Store.Token token, int code, String message, JsonObject data) {
        JsonObject env = new JsonObject();
        env.addProperty("auth_token", token == null ? "" : token.value);
        env.add("data", data == null ? new JsonObject() : data);
        env.addProperty("error", String.valueOf(code));
        env.addProperty("message", message);
        env.addProperty("status", "error");
        env.addProperty("timestamp", Instant.now().toString());
        env.addProperty("version", VERSION);
        env.addProperty("node", "stub");
        env.addProperty("request_id", rid);
        return Exchange.json(code, env);
    }

    private static MockResponse methodNotAllowed(String rid) {
        return error(rid, null, 405, "method_not_allowed", Json.obj("message", "method not allowed"));
    }

    /** Matches the path after "v2/" against patterns, remembering whether any path matched. */
    static final class Matcher {
        private final String method;
        private final String[] segments;
        private boolean pathSeen;

        Matcher(String method, String path) {
            this.method = method;
            this.segments = path.split("/");
        }

        String[] match(String wantedMethod, String pattern) {
            String[] parts = pattern.split("/");
            if (parts.length != segments.length) {
                return null;
            }
            List<String> captured = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    captured.add(segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return null;
                }
            }
            pathSeen = true;
            if (!wantedMethod.equals(method)) {
                return null;
            }
            return captured.toArray(new String[0]);
        }

        boolean pathMatches() {
            return pathSeen;
        }
    }
}
