/*
 * The in-memory account store of the server stand-in (stubs/server): accounts with their users,
 * devices, call flows, voicemail boxes, call records, SMS boxes, message templates, phone
 * numbers, configs and live calls, plus the Kazoo auth tokens. Seeded from
 * stubs/server/data/seed.json; every request of the stand-in reads and changes it. It replaces
 * the account database behind the app's main API (Kazoo crossbar) that can't be had here.
 *
 * Documents are Kazoo-like JSON objects. Keys starting with "pvt_" are the server's own (the
 * password, SSO flags, mobile features, stored voicemail messages, push registrations) and never
 * leave it. Every change bumps the document's revision and is announced to the listeners (the
 * event websocket pushes it).
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class Store {

    /** Collections an account holds, by their crossbar name. */
    public static final String USERS = "users";
    public static final String DEVICES = "devices";
    public static final String CALLFLOWS = "callflows";
    public static final String VMBOXES = "vmboxes";
    public static final String CDRS = "cdrs";
    public static final String SMS_BOXES = "oomasmsboxes";
    public static final String TEMPLATES = "messaging_templates";
    public static final String MEDIA = "media";
    public static final String RECORDINGS = "recordings";
    public static final String BLACKLISTS = "blacklists";

    private static final String[] COLLECTIONS = {USERS, DEVICES, CALLFLOWS, VMBOXES, CDRS, SMS_BOXES, TEMPLATES, MEDIA, RECORDINGS,
            BLACKLISTS};

    /** Document type names used in change events (Kazoo's pvt_type). */
    private static final Map<String, String> TYPE_OF = Map.of(
            USERS, "user", DEVICES, "device", CALLFLOWS, "callflow", VMBOXES, "vmbox",
            CDRS, "cdr", SMS_BOXES, "sms_box", TEMPLATES, "messaging_template", MEDIA, "media", RECORDINGS, "recording",
            BLACKLISTS, "blacklist");

    /** A change of one document: kind is "created", "edited" or "deleted". */
    public interface Listener {
        void onChange(String accountId, String type, String id, String rev, String kind);

        /** A live call of the account started ("confirmed") or ended ("terminated"). */
        default void onDialog(String accountId, JsonObject channel, String state) {
        }

        /** The push service sent a data message to the install that registered [token]. */
        default void onPush(String accountId, String token, Map<String, String> data) {
        }
    }

    /** A stored document. json holds the public and the "pvt_" keys; the id is kept apart. */
    static final class Doc {
        final String id;
        JsonObject json;
        int revNo;
        String rev;

        Doc(String id, JsonObject json) {
            this.id = id;
            this.json = json;
            this.json.remove("id");
            bump();
        }

        void bump() {
            revNo++;
            rev = revNo + "-" + Json.md5(json.toString() + revNo).substring(0, 24);
        }

        /** What a client may see: the public keys and the id. */
        JsonObject view() {
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            for (Map.Entry<String, JsonElement> e : ((JsonObject) Json.withoutPrivate(json)).entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
            return out;
        }
    }

    static final class Account {
        final String id;
        Doc doc;
        final Map<String, LinkedHashMap<String, Doc>> collections = new HashMap<>();
        final Map<String, JsonObject> configs = new HashMap<>();
        JsonObject phoneNumbers = new JsonObject();
        JsonObject parkedSlots = new JsonObject();
        final List<JsonObject> channels = new ArrayList<>();
        /** Pushes the push server was asked to send (ooma_push/send), newest last. */
        final List<JsonObject> pushOutbox = new ArrayList<>();
        /** Cellular bridge calls asked for (ooma_cellular/outgoing), newest last. */
        final List<JsonObject> cellularCalls = new ArrayList<>();
        /** Codes sent to cell numbers (ooma_verification), by device id. */
        final Map<String, String> cellularCodes = new HashMap<>();

        Account(String id) {
            this.id = id;
            for (String c : COLLECTIONS) {
                collections.put(c, new LinkedHashMap<>());
            }
        }

        LinkedHashMap<String, Doc> coll(String name) {
            LinkedHashMap<String, Doc> c = collections.get(name);
            if (c == null) {
                throw new IllegalArgumentException("no collection " + name);
            }
            return c;
        }
    }

    /** A Kazoo auth token: whom it was issued to and until when it is good. */
    public static final class Token {
        public final String value;
        public final String accountId;
        public final String ownerId;
        volatile long expiresAtMillis;

        Token(String value, String accountId, String ownerId, long expiresAtMillis) {
            this.value = value;
            this.accountId = accountId;
            this.ownerId = ownerId;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    /** Kinds of failure the store reports; the API classes turn them into HTTP errors. */
    public static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String kazooMessage;
        final JsonObject data;

        Failure(int status, String kazooMessage, String message) {
            this(status, kazooMessage, Json.obj("message", message));
        }

        Failure(int status, String kazooMessage, JsonObject data) {
            super(kazooMessage);
            this.status = status;
            this.kazooMessage = kazooMessage;
            this.data = data;
        }

        static Failure notFound(String what) {
            return new Failure(404, "bad_identifier",
                    Json.obj("message", "bad identifier", "not_found", "The path requested is invalid: " + what));
        }

        static Failure invalid(String field, String rule, String message) {
            JsonObject data = new JsonObject();
            JsonObject cursor = data;
            String[] parts = field.split("\\.");
            for (String part : parts) {
                cursor = Json.childObject(cursor, part);
            }
            cursor.add(rule, Json.obj("message", message));
            return new Failure(400, "invalid data", data);
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stub-store-events");
        t.setDaemon(true);
        return t;
    });
    private long tokenTtlMillis = 3_600_000L;
    private int maxAppDevicesPerUser = Integer.MAX_VALUE;
    /** The seed's sections that other parts of the stand-in read (iam, chat). */
    private JsonObject seed = new JsonObject();

    /** A store filled from a seed file. */
    public static Store load(Path seedFile) throws IOException {
        Store store = new Store();
        store.seed(JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject());
        return store;
    }

    private synchronized void seed(JsonObject root) {
        this.seed = root;
        if (root.has("token_ttl_seconds")) {
            tokenTtlMillis = root.get("token_ttl_seconds").getAsLong() * 1000L;
        }
        if (root.has("max_app_devices_per_user")) {
            maxAppDevicesPerUser = root.get("max_app_devices_per_user").getAsInt();
        }
        for (JsonElement element : root.getAsJsonArray("accounts")) {
            JsonObject a = element.getAsJsonObject();
            JsonObject accountDoc = a.getAsJsonObject("account").deepCopy();
            Account account = new Account(accountDoc.get("id").getAsString());
            account.doc = new Doc(account.id, accountDoc);
            for (String c : COLLECTIONS) {
                JsonArray items = a.has(c) ? a.getAsJsonArray(c) : new JsonArray();
                for (JsonElement item : items) {
                    JsonObject json = item.getAsJsonObject().deepCopy();
                    String id = json.has("id") ? json.get("id").getAsString() : Json.newId();
                    account.coll(c).put(id, new Doc(id, json));
                }
            }
            if (a.has("configs")) {
                for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("configs").entrySet()) {
                    account.configs.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
                }
            }
            if (a.has("phone_numbers")) {
                account.phoneNumbers = a.getAsJsonObject("phone_numbers").deepCopy();
            }
            if (a.has("parked_slots")) {
                account.parkedSlots = a.getAsJsonObject("parked_slots").deepCopy();
            }
            if (a.has("channels")) {
                for (JsonElement ch : a.getAsJsonArray("channels")) {
                    account.channels.add(ch.getAsJsonObject().deepCopy());
                }
            }
            accounts.put(account.id, account);
        }
    }

    /** A section of the seed other than the accounts (e.g. "iam", "chat"), or an empty object. */
    synchronized JsonObject seedSection(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void announce(String accountId, String type, String id, String rev, String kind) {
        events.execute(() -> {
            for (Listener l : listeners) {
                try {
                    l.onChange(accountId, type, id, rev, kind);
                } catch (RuntimeException ignored) {
                    // a listener's failure must not stop the others
                }
            }
        });
    }

    // ---------------------------------------------------------------- accounts and tokens

    synchronized Account account(String accountId) {
        Account a = accounts.get(accountId);
        if (a == null) {
            throw Failure.notFound("accounts/" + accountId);
        }
        return a;
    }

    synchronized boolean hasAccount(String accountId) {
        return accounts.containsKey(accountId);
    }

    /** Kazoo's account name normalisation: lower case, letters and digits only. */
    static String normalizeName(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    synchronized Account accountByName(String name) {
        String wanted = normalizeName(name);
        if (wanted.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (normalizeName(Json.str(a.doc.json, "name")).equals(wanted)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account accountByRealm(String realm) {
        for (Account a : accounts.values()) {
            String r = Json.str(a.doc.json, "realm");
            if (r != null && realm != null && r.equalsIgnoreCase(realm)) {
                return a;
            }
        }
        return null;
    }

    /** The account one of whose phone numbers is the given one (digits compared). */
    synchronized Account accountByNumber(String number) {
        String wanted = digits(number);
        if (wanted.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            for (JsonElement e : Json.childArray(Json.childObject(a.phoneNumbers, "phone_numbers"), "assignments")) {
                String n = Json.str(e.getAsJsonObject(), "phone_number");
                if (n != null && digits(n).endsWith(wanted)) {
                    return a;
                }
            }
            String spn = Json.str(a.phoneNumbers, "phone_numbers.spn");
            if (spn != null && digits(spn).endsWith(wanted)) {
                return a;
            }
        }
        return null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    synchronized Token issueToken(String accountId, String ownerId) {
        Token t = new Token(Json.randomHex(32), accountId, ownerId, System.currentTimeMillis() + tokenTtlMillis);
        tokens.put(t.value, t);
        return t;
    }

    /** The live token of that value, or null when unknown or expired. */
    synchronized Token token(String value) {
        if (value == null) {
            return null;
        }
        Token t = tokens.get(value);
        if (t == null) {
            return null;
        }
        if (t.expiresAtMillis <= System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return t;
    }

    // ---------------------------------------------------------------- documents

    synchronized JsonObject accountView(String accountId) {
        return account(accountId).doc.view();
    }

    /** The account document with its private keys. */
    synchronized JsonObject rawAccount(String accountId) {
        return account(accountId).doc.json.deepCopy();
    }

    synchronized String accountRev(String accountId) {
        return account(accountId).doc.rev;
    }

    synchronized JsonObject patchAccount(String accountId, JsonObject patch) {
        Account a = account(accountId);
        Json.mergeInto(a.doc.json, patch);
        a.doc.bump();
        announce(accountId, "account", accountId, a.doc.rev, "edited");
        return a.doc.view();
    }

    synchronized JsonObject config(String accountId, String name) {
        JsonObject c = account(accountId).configs.get(name);
        if (c == null) {
            throw Failure.notFound("configs/" + name);
        }
        JsonObject out = (JsonObject) Json.withoutPrivate(c);
        out.addProperty("id", "configs_" + name);
        return out;
    }

    synchronized Doc doc(String accountId, String collection, String id) {
        Doc d = account(accountId).coll(collection).get(id);
        if (d == null) {
            throw Failure.notFound(collection + "/" + id);
        }
        return d;
    }

    /** The client view of a document, with its revision. */
    synchronized Object[] view(String accountId, String collection, String id) {
        Doc d = doc(accountId, collection, id);
        return new Object[]{d.view(), d.rev};
    }

    /**
     * Client views of the documents whose full form (private keys included) passes the filter.
     * Each view carries its revision under "pvt_rev", which the API classes read and drop.
     */
    synchronized List<JsonObject> list(String accountId, String collection, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (Doc d : account(accountId).coll(collection).values()) {
            JsonObject full = d.json.deepCopy();
            full.addProperty("id", d.id);
            if (filter == null || filter.test(full)) {
                JsonObject v = d.view();
                v.addProperty("pvt_rev", d.rev);
                out.add(v);
            }
        }
        return out;
    }

    /** Full documents (private keys included) matching the filter, for the API classes. */
    synchronized List<JsonObject> rawList(String accountId, String collection, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (Doc d : account(accountId).coll(collection).values()) {
            JsonObject full = d.json.deepCopy();
            full.addProperty("id", d.id);
            full.addProperty("pvt_rev", d.rev);
            if (filter == null || filter.test(full)) {
                out.add(full);
            }
        }
        return out;
    }

    synchronized Doc create(String accountId, String collection, JsonObject json) {
        Account a = account(accountId);
        JsonObject clean = (JsonObject) Json.withoutPrivate(json);
        String id = Json.newId();
        clean.remove("id");
        Doc d = new Doc(id, clean);
        a.coll(collection).put(id, d);
        announce(accountId, TYPE_OF.get(collection), id, d.rev, "created");
        return d;
    }

    synchronized Doc patch(String accountId, String collection, String id, JsonObject patch) {
        Doc d = doc(accountId, collection, id);
        Json.mergeInto(d.json, patch);
        d.bump();
        announce(accountId, TYPE_OF.get(collection), id, d.rev, "edited");
        return d;
    }

    /** Kazoo's POST: the public part is replaced, the private keys stay. */
    synchronized Doc replace(String accountId, String collection, String id, JsonObject json) {
        Doc d = doc(accountId, collection, id);
        JsonObject next = (JsonObject) Json.withoutPrivate(json);
        next.remove("id");
        for (Map.Entry<String, JsonElement> e : d.json.entrySet()) {
            if (e.getKey().startsWith("pvt_")) {
                next.add(e.getKey(), e.getValue());
            }
        }
        d.json = next;
        d.bump();
        announce(accountId, TYPE_OF.get(collection), id, d.rev, "edited");
        return d;
    }

    synchronized Doc delete(String accountId, String collection, String id) {
        Doc d = account(accountId).coll(collection).remove(id);
        if (d == null) {
            throw Failure.notFound(collection + "/" + id);
        }
        announce(accountId, TYPE_OF.get(collection), id, d.rev, "deleted");
        return d;
    }

    /** Sets a private key of a document (not a client-visible change, so no revision bump). */
    synchronized void setPrivate(String accountId, String collection, String id, String key, JsonElement value) {
        Doc d = doc(accountId, collection, id);
        d.json.add(key, value);
    }

    // ---------------------------------------------------------------- users and credentials

    /** The user of the account whose MD5 credentials ("username:password") match, or null. */
    synchronized Doc userByCredentials(String accountId, String credentials) {
        if (credentials == null) {
            return null;
        }
        for (Doc d : account(accountId).coll(USERS).values()) {
            String username = Json.str(d.json, "username");
            String password = Json.str(d.json, "pvt_password");
            if (username == null || password == null) {
                continue;
            }
            String expected = Json.md5(username.toLowerCase(Locale.ROOT) + ":" + password);
            if (expected.equalsIgnoreCase(credentials)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Applies a PATCH to a user. A "password" in it becomes the stored password (never stored in
     * the public document), as Kazoo keeps only hashes of it.
     */
    synchronized Doc patchUser(String accountId, String userId, JsonObject patch) {
        Doc d = doc(accountId, USERS, userId);
        JsonObject p = patch.deepCopy();
        JsonElement password = p.remove("password");
        if (password != null && password.isJsonPrimitive()) {
            String pw = password.getAsString();
            if (pw.isEmpty()) {
                throw Failure.invalid("password", "minLength", "Value must be at least 1 characters");
            }
            d.json.addProperty("pvt_password", pw);
        }
        String username = Json.str(p, "username");
        if (username != null) {
            for (Doc other : account(accountId).coll(USERS).values()) {
                if (other != d && username.equalsIgnoreCase(Json.str(other.json, "username"))) {
                    throw Failure.invalid("username", "unique", "Value is not unique");
                }
            }
        }
        return patch(accountId, USERS, userId, p);
    }

    // ---------------------------------------------------------------- devices

    int maxAppDevicesPerUser() {
        return maxAppDevicesPerUser;
    }

    /** Checks a new or changed device the way the account's server does, then stores it. */
    synchronized Doc createDevice(String accountId, JsonObject device) {
        validateDevice(accountId, device, null);
        String owner = Json.str(device, "owner_id");
        if (owner != null && Json.str(device, "hw_id") != null) {
            long appDevices = account(accountId).coll(DEVICES).values().stream()
                    .filter(d -> owner.equals(Json.str(d.json, "owner_id")) && Json.str(d.json, "hw_id") != null)
                    .count();
            if (appDevices >= maxAppDevicesPerUser) {
                throw new Failure(403, "forbidden", "maximum number of devices reached");
            }
        }
        return create(accountId, DEVICES, device);
    }

    synchronized void validateDevice(String accountId, JsonObject device, String ownId) {
        String name = Json.str(device, "name");
        if (name == null || name.isEmpty()) {
            throw Failure.invalid("name", "required", "Field is required but missing");
        }
        String owner = Json.str(device, "owner_id");
        if (owner != null && !account(accountId).coll(USERS).containsKey(owner)) {
            throw Failure.invalid("owner_id", "not_found", "Owner " + owner + " does not exist");
        }
        String sipUser = Json.str(device, "sip.username");
        if (sipUser != null) {
            for (Doc d : account(accountId).coll(DEVICES).values()) {
                if (!d.id.equals(ownId) && sipUser.equalsIgnoreCase(Json.str(d.json, "sip.username"))) {
                    throw Failure.invalid("sip.username", "unique", "SIP credentials already in use");
                }
            }
        }
    }

    // ---------------------------------------------------------------- live data

    synchronized JsonArray channels(String accountId) {
        JsonArray out = new JsonArray();
        for (JsonObject ch : account(accountId).channels) {
            out.add(ch.deepCopy());
        }
        return out;
    }

    synchronized JsonObject channel(String accountId, String callId) {
        for (JsonObject ch : account(accountId).channels) {
            if (callId.equals(Json.str(ch, "uuid")) || callId.equals(Json.str(ch, "call_id"))) {
                return ch;
            }
        }
        return null;
    }

    synchronized JsonObject parkedSlots(String accountId) {
        return account(accountId).parkedSlots.deepCopy();
    }

    synchronized JsonObject phoneNumbers(String accountId) {
        return account(accountId).phoneNumbers.deepCopy();
    }

    synchronized void recordPush(String accountId, JsonObject push) {
        account(accountId).pushOutbox.add(push.deepCopy());
    }

    synchronized void recordCellularCall(String accountId, JsonObject call) {
        account(accountId).cellularCalls.add(call.deepCopy());
    }

    synchronized void putCellularCode(String accountId, String deviceId, String code) {
        account(accountId).cellularCodes.put(deviceId, code);
    }

    // ---------------------------------------------------------------- MFA codes (web API)

    /** Multi-factor codes by "account/user": the code and until when it is good. */
    private final Map<String, Object[]> mfaCodes = new HashMap<>();
    private static final long MFA_CODE_TTL_MILLIS = 600_000L;

    /** Makes a new six-digit code for the user (it replaces any earlier one). */
    synchronized String issueMfaCode(String accountId, String userId) {
        String code = Json.randomDigits(6);
        mfaCodes.put(accountId + "/" + userId, new Object[]{code, System.currentTimeMillis() + MFA_CODE_TTL_MILLIS});
        return code;
    }

    /** True (and the code used up) when it is the user's live code. */
    synchronized boolean useMfaCode(String accountId, String userId, String code) {
        Object[] entry = mfaCodes.get(accountId + "/" + userId);
        if (entry == null || (long) entry[1] <= System.currentTimeMillis() || !entry[0].equals(code)) {
            return false;
        }
        mfaCodes.remove(accountId + "/" + userId);
        return true;
    }

    // ---------------------------------------------------------------- for tests

    /** The user's live multi-factor code (the one the web API "sent"), or null. */
    public synchronized String getMfaCode(String accountId, String userId) {
        Object[] entry = mfaCodes.get(accountId + "/" + userId);
        return entry == null || (long) entry[1] <= System.currentTimeMillis() ? null : (String) entry[0];
    }

    /** Ids of the seeded accounts, in seed order. */
    public synchronized List<String> accountIds() {
        return new ArrayList<>(accounts.keySet());
    }

    /** The account's document as a client sees it. */
    public synchronized JsonObject getAccount(String accountId) {
        return accountView(accountId);
    }

    /** The account id of that name (as typed in the login form), or null. */
    public synchronized String accountIdByName(String name) {
        Account a = accountByName(name);
        return a == null ? null : a.id;
    }

    /** A user's document as a client sees it (no password). */
    public synchronized JsonObject getUser(String accountId, String userId) {
        return doc(accountId, USERS, userId).view();
    }

    /** The id of the user with that user name (the extension typed at login), or null. */
    public synchronized String userIdByUsername(String accountId, String username) {
        for (Doc d : account(accountId).coll(USERS).values()) {
            if (username.equalsIgnoreCase(Json.str(d.json, "username"))) {
                return d.id;
            }
        }
        return null;
    }

    /** The password the user signs in with. */
    public synchronized String getPassword(String accountId, String userId) {
        return Json.str(doc(accountId, USERS, userId).json, "pvt_password");
    }

    public synchronized void setPassword(String accountId, String userId, String password) {
        patchUser(accountId, userId, Json.obj("password", password));
    }

    /** Applies a Kazoo PATCH to a user, as a change made elsewhere (e.g. by an administrator). */
    public synchronized JsonObject updateUser(String accountId, String userId, JsonObject patch) {
        return patchUser(accountId, userId, patch).view();
    }

    /** The account's devices as clients see them (full documents). */
    public synchronized List<JsonObject> getDevices(String accountId) {
        List<JsonObject> out = new ArrayList<>();
        for (Doc d : account(accountId).coll(DEVICES).values()) {
            out.add(d.view());
        }
        return out;
    }

    public synchronized JsonObject getDevice(String accountId, String deviceId) {
        return doc(accountId, DEVICES, deviceId).view();
    }

    /** The push registrations (ooma_push/register) stored on a device. */
    public synchronized JsonArray getPushRegistrations(String accountId, String deviceId) {
        JsonElement regs = doc(accountId, DEVICES, deviceId).json.get("pvt_push_registrations");
        return regs != null && regs.isJsonArray() ? regs.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /**
     * The push service's delivery: sends [data] to each install registered (ooma_push/register) on
     * the account's devices whose SIP user is the one of [sipName] ("user@realm"; every device when
     * it is null or empty).
     */
    synchronized void sendPush(String accountId, String sipName, Map<String, String> data) {
        String sipUser = sipName == null ? "" : sipName.split("@")[0];
        for (JsonObject d : rawList(accountId, DEVICES, null)) {
            JsonObject sip = d.has("sip") && d.get("sip").isJsonObject() ? d.getAsJsonObject("sip") : new JsonObject();
            JsonElement regs = d.get("pvt_push_registrations");
            if ((!sipUser.isEmpty() && !sipUser.equals(Json.str(sip, "username"))) || regs == null || !regs.isJsonArray()) {
                continue;
            }
            for (JsonElement reg : regs.getAsJsonArray()) {
                String token = Json.str(reg.getAsJsonObject(), "token");
                events.execute(() -> {
                    for (Listener l : listeners) {
                        try {
                            l.onPush(accountId, token, data);
                        } catch (RuntimeException ignored) {
                            // a listener's failure must not stop the others
                        }
                    }
                });
            }
        }
    }

    /** Pushes the app asked the push server to send, oldest first. */
    public synchronized List<JsonObject> getPushOutbox(String accountId) {
        return Collections.unmodifiableList(new ArrayList<>(account(accountId).pushOutbox));
    }

    public synchronized List<JsonObject> getCellularCalls(String accountId) {
        return Collections.unmodifiableList(new ArrayList<>(account(accountId).cellularCalls));
    }

    /** The last code sent to the cell number of a device (ooma_verification), or null. */
    public synchronized String getCellularCode(String accountId, String deviceId) {
        return account(accountId).cellularCodes.get(deviceId);
    }

    /** Starts a live call (a channel) of the account, as the switch would report it. */
    public synchronized void addChannel(String accountId, JsonObject channel) {
        account(accountId).channels.add(channel.deepCopy());
        announceDialog(accountId, channel.deepCopy(), "confirmed");
    }

    /** Parks a call of the account in [slot], as the park callflow would. */
    public synchronized void parkCall(String accountId, String slot, JsonObject call) {
        account(accountId).parkedSlots.add(slot, call.deepCopy());
    }

    /** Takes the call out of [slot], as retrieving it would. */
    public synchronized void unparkCall(String accountId, String slot) {
        account(accountId).parkedSlots.remove(slot);
    }

    /** Ends a live call of the account. */
    public synchronized void removeChannel(String accountId, String uuid) {
        List<JsonObject> channels = account(accountId).channels;
        for (JsonObject ch : new ArrayList<>(channels)) {
            if (uuid.equals(Json.str(ch, "uuid"))) {
                channels.remove(ch);
                announceDialog(accountId, ch.deepCopy(), "terminated");
            }
        }
    }

    /**
     * The caller of a live call hangs up before it is answered: the channel ends and the switch
     * keeps the call's record, a missed call of the channel's owner.
     */
    public synchronized void hangUpUnanswered(String accountId, String uuid) {
        JsonObject ch = channel(accountId, uuid);
        if (ch == null) {
            return;
        }
        removeChannel(accountId, uuid);
        Instant now = Instant.now();
        create(accountId, CDRS, Json.obj("call_id", Json.str(ch, "call_id"), "owner_id", Json.str(ch, "owner_id"),
                "direction", "outbound", "inception_direction", "termination",
                "caller_id_name", Json.str(ch, "caller_id_name"), "caller_id_number", Json.str(ch, "caller_id_number"),
                "callee_id_number", Json.str(ch, "destination"), "billing_seconds", 0, "hangup_cause", "ORIGINATOR_CANCEL",
                "datetime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(now),
                "timestamp", now.getEpochSecond() + FaxesApi.GREGORIAN_OFFSET));
    }

    private void announceDialog(String accountId, JsonObject channel, String state) {
        events.execute(() -> {
            for (Listener l : listeners) {
                try {
                    l.onDialog(accountId, channel, state);
                } catch (RuntimeException ignored) {
                    // a listener's failure must not stop the others
                }
            }
        });
    }

    /** Makes every issued token expire now, so the next request gets 401 and the app signs in again. */
    public synchronized void expireAllTokens() {
        for (Token t : tokens.values()) {
            t.expiresAtMillis = 0;
        }
    }

    /** Whether a token is live. */
    public synchronized boolean isTokenValid(String value) {
        return token(value) != null;
    }
}
