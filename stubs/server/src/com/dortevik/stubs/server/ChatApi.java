/*
 * S4 and S5, the chat service of the server stand-in (stubs/server): the Mattermost API v4 calls
 * the app's generated client makes (users, statuses, teams, channels, members, posts, files) and
 * the Mattermost websocket (/api/v4/websocket: "hello", get_statuses replies, and the posted,
 * post_deleted, channel_created, channel_deleted, channel_viewed and user_added events its
 * changes imply). It replaces the vendor's chat server that can't be had here.
 *
 * The chat users are the Store's users (one team per account, named by the account id); the
 * caller is known by the Kazoo token the app sends (X-Auth-Token, or a Bearer header). Channels,
 * posts and files live here, seeded from the "chat" section of the seed.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Serves the chat app's /api/v4 HTTP calls and its websocket from in-memory maps of channels,
 * members, posts, files, drafts, devices and hand-set statuses, all seeded at construction from
 * the seed's chat section. handle resolves the caller from the token headers, matches the
 * remaining path segments against patterns in route, and hands each call to a helper. Helpers that
 * change state also push an event to the open sockets of the affected members through emit. handle
 * and the test hooks that touch channels, members, posts or drafts hold the instance lock, and
 * socket status replies take the same lock while reading users. snapshot and restore copy
 * channels, members, posts and drafts only.
 */
final class ChatApi {
    private static final String SERVER_VERSION = "9.5.0";
    private static final String BASE32 = "abcdefghijkmnopqrstuwxyz13456789";

    private final Store store;
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    /** channel id to (user id to member) */
    private final Map<String, Map<String, JsonObject>> members = new HashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, JsonObject> fileInfos = new HashMap<>();
    private final Map<String, byte[]> fileBytes = new HashMap<>();
    /** user id to the device id the app attached (users/sessions/device) */
    private final Map<String, String> devices = new HashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /** user id to (channel id to draft) */
    private final Map<String, Map<String, JsonObject>> drafts = new HashMap<>();
    /** user id to the status the user set by hand (online, away, dnd, offline) */
    private final Map<String, String> manualStatuses = new ConcurrentHashMap<>();

    /** The caller of a request: Kazoo account and user, and the matching chat user. */
    private static final class Caller {
        final String accountId;
        final String kazooUserId;
        final String userId;

        Caller(String accountId, String kazooUserId) {
            this.accountId = accountId;
            this.kazooUserId = kazooUserId;
            this.userId = mmId("user", kazooUserId);
        }
    }

    ChatApi(Store store) {
        this.store = store;
        JsonObject chat = store.seedSection("chat");
        if (chat.has("channels")) {
            for (JsonElement e : chat.getAsJsonArray("channels")) {
                seedChannel(e.getAsJsonObject());
            }
        }
    }

    private void seedChannel(JsonObject seed) {
        String accountId = Json.str(seed, "account_id");
        long created = seed.has("create_at") ? seed.get("create_at").getAsLong() : System.currentTimeMillis();
        List<String> memberIds = new ArrayList<>();
        for (JsonElement m : Json.childArray(seed, "members")) {
            memberIds.add(mmId("user", m.getAsString()));
        }
        String type = Json.str(seed, "type") == null ? "O" : Json.str(seed, "type");
        String name = Json.str(seed, "name");
        if ("D".equals(type)) {
            name = directName(memberIds.get(0), memberIds.get(1));
        }
        JsonObject channel = newChannel(accountId, type, name, Json.str(seed, "display_name"),
                memberIds.isEmpty() ? "" : memberIds.get(0), created);
        for (String uid : memberIds) {
            addMember(channel, uid, created);
        }
        for (JsonElement p : Json.childArray(seed, "posts")) {
            JsonObject ps = p.getAsJsonObject();
            long at = ps.has("create_at") ? ps.get("create_at").getAsLong() : created;
            storePost(channel, mmId("user", Json.str(ps, "user")), Json.str(ps, "message"), new JsonArray(), "", at);
        }
    }

    // ------------------------------------------------------------------ HTTP

    synchronized MockResponse handle(Exchange ex) {
        List<String> s = ex.segments;
        if (s.size() < 2 || !s.get(0).equals("api") || !s.get(1).equals("v4")) {
            return error(404, "api.context.404.app_error", "Sorry, we could not find the page.");
        }
        Caller caller = caller(ex);
        if (caller == null) {
            return error(401, "api.context.session_expired.app_error", "Invalid or expired session, please login again.");
        }
        String path = String.join("/", s.subList(2, s.size()));
        if (path.equals("websocket")) {
            return upgrade(ex, caller);
        }
        try {
            return route(ex, path.split("/"), caller);
        } catch (Store.Failure f) {
            return error(f.status == 404 ? 404 : 400, "app.stub.store_error", f.kazooMessage);
        }
    }

    private MockResponse route(Exchange ex, String[] p, Caller c) {
        String m = ex.method;
        // the phone-system users' chat ids, and drafts
        if (is(p, "users", "mapping", "*") && m.equals("GET")) {
            JsonArray out = new JsonArray();
            for (JsonObject u : store.list(p[2], Store.USERS, null)) {
                out.add(Json.obj("kazoo_user_id", Json.str(u, "id"), "mattermost_user_id", mmId("user", Json.str(u, "id"))));
            }
            return p[2].equals(c.accountId) ? Exchange.json(200, Json.obj("user_mappings", out)) : notFound("account");
        }
        if (is(p, "users", "*", "teams", "*", "drafts") && m.equals("GET")) {
            JsonArray out = new JsonArray();
            drafts.getOrDefault(me(c, p[1]), Map.of()).values().forEach(d -> out.add(d.deepCopy()));
            return Exchange.json(200, out);
        }
        if (is(p, "drafts") && m.equals("POST")) {
            JsonObject body = ex.json();
            String channelId = body == null ? null : Json.str(body, "channel_id");
            if (channelId == null || !channels.containsKey(channelId) || !isMember(channels.get(channelId), c.userId)) {
                return badBody("channel_id");
            }
            body.addProperty("user_id", c.userId);
            drafts.computeIfAbsent(c.userId, k -> new LinkedHashMap<>()).put(channelId, body);
            return Exchange.json(201, body.deepCopy());
        }
        if (is(p, "users", "*", "channels", "*", "drafts") && m.equals("DELETE")) {
            drafts.getOrDefault(me(c, p[1]), new HashMap<>()).remove(p[3]);
            return ok();
        }
        // users and statuses
        if (is(p, "users", "*") && m.equals("GET")) {
            return user(c, me(c, p[1]));
        }
        if (is(p, "users", "ids") && m.equals("POST")) {
            JsonArray out = new JsonArray();
            for (String id : idList(ex)) {
                JsonObject u = findUser(c, id);
                if (u != null) {
                    out.add(u);
                }
            }
            return Exchange.json(200, out);
        }
        if (is(p, "users", "sessions", "device") && m.equals("PUT")) {
            JsonObject body = ex.json();
            String deviceId = body == null ? null : Json.str(body, "device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                return error(400, "api.context.invalid_body_param.app_error", "Invalid or missing device_id in request body.");
            }
            devices.put(c.userId, deviceId);
            return ok();
        }
        if (is(p, "users", "logout") && m.equals("POST")) {
            devices.remove(c.userId);
            return ok();
        }
        if (is(p, "users", "*", "status") && m.equals("GET")) {
            JsonObject u = findUser(c, me(c, p[1]));
            if (u == null) {
                return notFound("user");
            }
            return Exchange.json(200, status(Json.str(u, "id")));
        }
        if (is(p, "users", "status", "ids") && m.equals("POST")) {
            JsonArray out = new JsonArray();
            for (String id : idList(ex)) {
                if (findUser(c, id) != null) {
                    out.add(status(id));
                }
            }
            return Exchange.json(200, out);
        }

        // teams
        if (is(p, "teams") && m.equals("GET")) {
            JsonArray out = new JsonArray();
            out.add(team(c.accountId));
            return Exchange.json(200, out);
        }
        if (is(p, "users", "*", "teams") && m.equals("GET")) {
            if (!me(c, p[1]).equals(c.userId)) {
                return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
            }
            JsonArray out = new JsonArray();
            out.add(team(c.accountId));
            return Exchange.json(200, out);
        }

        // channels
        if (is(p, "channels") && m.equals("GET")) {
            return allChannels(ex, c);
        }
        if (is(p, "channels") && m.equals("POST")) {
            return createChannel(ex, c);
        }
        if (is(p, "channels", "direct") && m.equals("POST")) {
            return directChannel(ex, c);
        }
        if (is(p, "users", "*", "teams", "*", "channels") && m.equals("GET")) {
            if (!me(c, p[1]).equals(c.userId) || !p[3].equals(teamId(c.accountId))) {
                return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
            }
            JsonArray out = new JsonArray();
            for (JsonObject ch : channels.values()) {
                if (teamOf(ch).equals(c.accountId) && isMember(ch, c.userId) && ch.get("delete_at").getAsLong() == 0) {
                    out.add(ch.deepCopy());
                }
            }
            return Exchange.json(200, out);
        }
        if (is(p, "channels", "*") && m.equals("GET")) {
            JsonObject ch = visibleChannel(c, p[1]);
            return ch == null ? notFound("channel") : Exchange.json(200, publicChannel(ch));
        }
        if (is(p, "channels", "*") && m.equals("DELETE")) {
            return deleteChannel(c, p[1]);
        }
        if (is(p, "teams", "*", "channels", "name", "*") && m.equals("GET")) {
            for (JsonObject ch : channels.values()) {
                if (p[1].equals(Json.str(ch, "team_id")) && p[4].equals(Json.str(ch, "name"))
                        && visibleChannel(c, Json.str(ch, "id")) != null) {
                    return Exchange.json(200, publicChannel(ch));
                }
            }
            return notFound("channel");
        }
        if (is(p, "channels", "*", "members") && m.equals("GET")) {
            JsonObject ch = visibleChannel(c, p[1]);
            if (ch == null) {
                return notFound("channel");
            }
            JsonArray out = new JsonArray();
            for (JsonObject member : members.get(p[1]).values()) {
                out.add(member.deepCopy());
            }
            return Exchange.json(200, out);
        }
        if (is(p, "channels", "*", "members") && m.equals("POST")) {
            return addMemberRequest(ex, c, p[1]);
        }
        if (is(p, "users", "*", "channels", "*", "unread") && m.equals("GET")) {
            JsonObject ch = channels.get(p[3]);
            if (ch == null || !me(c, p[1]).equals(c.userId) || !isMember(ch, c.userId)) {
                return notFound("channel");
            }
            JsonObject member = members.get(p[3]).get(c.userId);
            long unread = ch.get("total_msg_count").getAsLong() - member.get("msg_count").getAsLong();
            return Exchange.json(200, Json.obj("team_id", Json.str(ch, "team_id"), "channel_id", p[3],
                    "msg_count", unread, "mention_count", member.get("mention_count").getAsLong()));
        }
        if (is(p, "channels", "members", "*", "view") && m.equals("POST")) {
            return viewChannel(ex, c, me(c, p[2]));
        }

        // posts
        if (is(p, "channels", "*", "posts") && m.equals("GET")) {
            return postsForChannel(ex, c, p[1]);
        }
        if (is(p, "posts") && m.equals("POST")) {
            return createPost(ex, c);
        }
        if (is(p, "posts", "*") && m.equals("GET")) {
            JsonObject post = posts.get(p[1]);
            if (post == null || visibleChannel(c, Json.str(post, "channel_id")) == null) {
                return notFound("post");
            }
            return Exchange.json(200, post.deepCopy());
        }
        if (is(p, "posts", "*") && m.equals("DELETE")) {
            return deletePost(c, p[1]);
        }

        // files
        if (is(p, "files") && m.equals("POST")) {
            return uploadFile(ex, c);
        }
        if (is(p, "files", "*") && m.equals("GET")) {
            return fileBody(c, p[1], false);
        }
        if (is(p, "files", "*", "thumbnail") && m.equals("GET")) {
            return fileBody(c, p[1], true);
        }
        if (is(p, "files", "*", "info") && m.equals("GET")) {
            JsonObject info = fileInfos.get(p[1]);
            if (info == null || visibleChannel(c, Json.str(info, "channel_id")) == null) {
                return notFound("file");
            }
            return Exchange.json(200, info.deepCopy());
        }
        return error(404, "api.context.404.app_error", "Sorry, we could not find the page.");
    }

    // ------------------------------------------------------------------ users

    private MockResponse user(Caller c, String id) {
        JsonObject u = findUser(c, id);
        return u == null ? notFound("user") : Exchange.json(200, u);
    }

    /** The chat user of that id among the caller's account users, or null. */
    private JsonObject findUser(Caller c, String mmUserId) {
        for (JsonObject u : store.list(c.accountId, Store.USERS, null)) {
            String kazooId = Json.str(u, "id");
            if (mmId("user", kazooId).equals(mmUserId)) {
                return mmUser(u);
            }
        }
        return null;
    }

    private static JsonObject mmUser(JsonObject kazooUser) {
        String kazooId = Json.str(kazooUser, "id");
        String first = Json.str(kazooUser, "first_name");
        String last = Json.str(kazooUser, "last_name");
        String username = ((first == null ? "" : first) + "." + (last == null ? "" : last))
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "");
        if (username.length() < 3 || !Character.isLetter(username.charAt(0))) {
            username = "user" + Json.str(kazooUser, "username");
        }
        return Json.obj(
                "id", mmId("user", kazooId),
                "username", username,
                "first_name", first == null ? "" : first,
                "last_name", last == null ? "" : last,
                "nickname", "",
                "email", Json.str(kazooUser, "email") == null ? "" : Json.str(kazooUser, "email"),
                "position", "",
                "locale", "en",
                "create_at", 0,
                "update_at", 0,
                "delete_at", 0);
    }

    private JsonObject status(String mmUserId) {
        boolean online = sessions.stream().anyMatch(s -> s.caller.userId.equals(mmUserId));
        String manual = manualStatuses.get(mmUserId);
        // online here only means the user has an open socket to this stub. last_activity_at is
        // always the time of the request, where the real server reports when the user was last
        // active.
        return Json.obj("user_id", mmUserId, "status", manual != null ? manual : online ? "online" : "offline", "manual", manual != null,
                "last_activity_at", System.currentTimeMillis());
    }

    private static String me(Caller c, String id) {
        return "me".equals(id) ? c.userId : id;
    }

    // ------------------------------------------------------------------ teams and channels

    private JsonObject team(String accountId) {
        JsonObject account = store.getAccount(accountId);
        return Json.obj("id", teamId(accountId), "name", accountId, "display_name", Json.str(account, "name"),
                "type", "I", "create_at", 0, "delete_at", 0);
    }

    private static String teamId(String accountId) {
        return mmId("team", accountId);
    }

    private String teamOf(JsonObject channel) {
        return Json.str(channel, "pvt_account_id");
    }

    private JsonObject newChannel(String accountId, String type, String name, String displayName, String creator, long at) {
        String id = Json.randomHex(13);
        JsonObject ch = Json.obj(
                "id", id,
                "team_id", "D".equals(type) || "G".equals(type) ? "" : teamId(accountId),
                "type", type,
                "name", name,
                "display_name", displayName == null ? "" : displayName,
                "header", "",
                "purpose", "",
                "creator_id", creator,
                "create_at", at,
                "update_at", at,
                "delete_at", 0,
                "last_post_at", at,
                "total_msg_count", 0,
                "pvt_account_id", accountId);
        channels.put(id, ch);
        members.put(id, new LinkedHashMap<>());
        return ch;
    }

    private JsonObject addMember(JsonObject channel, String userId, long at) {
        JsonObject member = Json.obj(
                "channel_id", Json.str(channel, "id"),
                "user_id", userId,
                "roles", "channel_user",
                "last_viewed_at", at,
                "msg_count", channel.get("total_msg_count").getAsLong(),
                "mention_count", 0,
                "last_update_at", at);
        members.get(Json.str(channel, "id")).put(userId, member);
        return member;
    }

    private boolean isMember(JsonObject channel, String userId) {
        Map<String, JsonObject> m = members.get(Json.str(channel, "id"));
        return m != null && m.containsKey(userId);
    }

    /** The channel when the caller may see it (a member, or an open channel of the team). */
    private JsonObject visibleChannel(Caller c, String channelId) {
        JsonObject ch = channelId == null ? null : channels.get(channelId);
        if (ch == null || !c.accountId.equals(teamOf(ch))) {
            return null;
        }
        return isMember(ch, c.userId) || "O".equals(Json.str(ch, "type")) ? ch : null;
    }

    private static JsonObject publicChannel(JsonObject ch) {
        return (JsonObject) Json.withoutPrivate(ch);
    }

    private MockResponse allChannels(Exchange ex, Caller c) {
        // The real chat server limits GET /channels to callers holding a system-wide management
        // permission. Here any caller gets the open and private channels of their own account,
        // paged by page and per_page.
        int page = intQuery(ex, "page", 0);
        int perPage = intQuery(ex, "per_page", 60);
        boolean includeDeleted = "true".equals(ex.query("include_deleted"));
        List<JsonObject> all = new ArrayList<>();
        JsonObject team = team(c.accountId);
        for (JsonObject ch : channels.values()) {
            String type = Json.str(ch, "type");
            if (!c.accountId.equals(teamOf(ch)) || "D".equals(type) || "G".equals(type)) {
                continue;
            }
            if (!includeDeleted && ch.get("delete_at").getAsLong() != 0) {
                continue;
            }
            JsonObject out = publicChannel(ch);
            out.addProperty("team_display_name", Json.str(team, "display_name"));
            out.addProperty("team_name", Json.str(team, "name"));
            out.addProperty("team_update_at", 0);
            all.add(out);
        }
        JsonArray pageOut = new JsonArray();
        for (int i = page * perPage; i < Math.min(all.size(), (page + 1) * perPage); i++) {
            pageOut.add(all.get(i));
        }
        return Exchange.json(200, pageOut);
    }

    private MockResponse createChannel(Exchange ex, Caller c) {
        JsonObject body = ex.json();
        if (body == null) {
            return badBody("channel");
        }
        String teamId = Json.str(body, "team_id");
        String name = Json.str(body, "name");
        String type = Json.str(body, "type");
        if (!teamId(c.accountId).equals(teamId)) {
            return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
        }
        if (name == null || !name.matches("[a-z0-9][a-z0-9_-]{0,63}") || !("O".equals(type) || "P".equals(type))) {
            return error(400, "model.channel.is_valid.2_or_more.app_error", "Name must be 2 or more lowercase alphanumeric characters.");
        }
        for (JsonObject ch : channels.values()) {
            if (teamId.equals(Json.str(ch, "team_id")) && name.equals(Json.str(ch, "name")) && ch.get("delete_at").getAsLong() == 0) {
                return error(400, "store.sql_channel.save_channel.exists.app_error", "A channel with that name already exists on the same team.");
            }
        }
        long now = System.currentTimeMillis();
        JsonObject ch = newChannel(c.accountId, type, name, Json.str(body, "display_name"), c.userId, now);
        addMember(ch, c.userId, now);
        emit(Set.of(c.userId), "channel_created", Json.obj("channel_id", Json.str(ch, "id"), "team_id", teamId),
                broadcast(c.userId, "", ""));
        return Exchange.json(201, publicChannel(ch));
    }

    private MockResponse directChannel(Exchange ex, Caller c) {
        List<String> ids = idList(ex);
        if (ids.size() != 2 || !ids.contains(c.userId) || findUser(c, ids.get(0)) == null || findUser(c, ids.get(1)) == null) {
            return error(400, "api.context.invalid_body_param.app_error", "Invalid or missing user_ids in request body.");
        }
        String name = directName(ids.get(0), ids.get(1));
        for (JsonObject ch : channels.values()) {
            if ("D".equals(Json.str(ch, "type")) && name.equals(Json.str(ch, "name")) && c.accountId.equals(teamOf(ch))) {
                return Exchange.json(201, publicChannel(ch));
            }
        }
        long now = System.currentTimeMillis();
        JsonObject ch = newChannel(c.accountId, "D", name, "", c.userId, now);
        for (String id : ids) {
            addMember(ch, id, now);
        }
        emit(Set.copyOf(ids), "direct_added", Json.obj("teammate_id", ids.get(0).equals(c.userId) ? ids.get(1) : ids.get(0)),
                broadcast("", Json.str(ch, "id"), ""));
        return Exchange.json(201, publicChannel(ch));
    }

    private MockResponse deleteChannel(Caller c, String channelId) {
        JsonObject ch = visibleChannel(c, channelId);
        if (ch == null || !isMember(ch, c.userId)) {
            return notFound("channel");
        }
        if ("D".equals(Json.str(ch, "type")) || "G".equals(Json.str(ch, "type"))) {
            return error(400, "api.channel.delete_channel.type.invalid", "Unable to delete direct or group message channels.");
        }
        long now = System.currentTimeMillis();
        ch.addProperty("delete_at", now);
        ch.addProperty("update_at", now);
        emit(members.get(channelId).keySet(), "channel_deleted", Json.obj("channel_id", channelId, "delete_at", now),
                broadcast("", "", Json.str(ch, "team_id")));
        return ok();
    }

    private MockResponse addMemberRequest(Exchange ex, Caller c, String channelId) {
        JsonObject ch = visibleChannel(c, channelId);
        if (ch == null) {
            return notFound("channel");
        }
        JsonObject body = ex.json();
        String userId = body == null ? null : Json.str(body, "user_id");
        if (userId == null || findUser(c, userId) == null) {
            return error(400, "api.context.invalid_body_param.app_error", "Invalid or missing user_id in request body.");
        }
        if ("P".equals(Json.str(ch, "type")) && !isMember(ch, c.userId)) {
            return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
        }
        JsonObject member = members.get(channelId).get(userId);
        if (member == null) {
            member = addMember(ch, userId, System.currentTimeMillis());
            emit(members.get(channelId).keySet(), "user_added", Json.obj("user_id", userId, "team_id", Json.str(ch, "team_id")),
                    broadcast("", channelId, ""));
        }
        return Exchange.json(201, member.deepCopy());
    }

    private MockResponse viewChannel(Exchange ex, Caller c, String userId) {
        if (!userId.equals(c.userId)) {
            return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
        }
        JsonObject body = ex.json();
        String channelId = body == null ? null : Json.str(body, "channel_id");
        JsonObject ch = channelId == null ? null : channels.get(channelId);
        JsonObject times = new JsonObject();
        if (ch != null && isMember(ch, c.userId)) {
            long now = System.currentTimeMillis();
            JsonObject member = members.get(channelId).get(c.userId);
            member.addProperty("last_viewed_at", now);
            member.addProperty("msg_count", ch.get("total_msg_count").getAsLong());
            member.addProperty("mention_count", 0);
            member.addProperty("last_update_at", now);
            times.addProperty(channelId, now);
            emit(Set.of(c.userId), "channel_viewed", Json.obj("channel_id", channelId), broadcast(c.userId, "", ""));
        }
        return Exchange.json(200, Json.obj("status", "OK", "last_viewed_at_times", times));
    }

    // ------------------------------------------------------------------ posts

    private JsonObject storePost(JsonObject ch, String userId, String message, JsonArray fileIds, String rootId, long at) {
        String id = Json.randomHex(13);
        JsonObject post = Json.obj(
                "id", id,
                "create_at", at,
                "update_at", at,
                "edit_at", 0,
                "delete_at", 0,
                "user_id", userId,
                "channel_id", Json.str(ch, "id"),
                "root_id", rootId == null ? "" : rootId,
                "message", message == null ? "" : message,
                "type", "",
                "file_ids", fileIds);
        posts.put(id, post);
        ch.addProperty("total_msg_count", ch.get("total_msg_count").getAsLong() + 1);
        ch.addProperty("last_post_at", at);
        // mention_count is only ever set to 0, both here and when a channel is viewed, so unread
        // replies always report zero mentions. The real server raises a member's mention count
        // when a post mentions that user.
        JsonObject author = members.get(Json.str(ch, "id")).get(userId);
        if (author != null) {
            author.addProperty("msg_count", ch.get("total_msg_count").getAsLong());
            author.addProperty("last_viewed_at", at);
        }
        return post;
    }

    private MockResponse createPost(Exchange ex, Caller c) {
        JsonObject body = ex.json();
        if (body == null) {
            return badBody("post");
        }
        String channelId = Json.str(body, "channel_id");
        JsonObject ch = channelId == null ? null : channels.get(channelId);
        if (ch == null || !c.accountId.equals(teamOf(ch)) || ch.get("delete_at").getAsLong() != 0) {
            return error(400, "api.context.invalid_body_param.app_error", "Invalid or missing channel_id in request body.");
        }
        if (!isMember(ch, c.userId)) {
            return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
        }
        JsonArray fileIds = new JsonArray();
        JsonElement files = body.get("file_ids");
        if (files != null && files.isJsonArray()) {
            for (JsonElement f : files.getAsJsonArray()) {
                JsonObject info = fileInfos.get(f.getAsString());
                if (info == null || !channelId.equals(Json.str(info, "channel_id"))) {
                    return error(400, "api.context.invalid_body_param.app_error", "Invalid file_ids in request body.");
                }
                fileIds.add(f.getAsString());
            }
        }
        String message = Json.str(body, "message");
        if ((message == null || message.isEmpty()) && fileIds.size() == 0) {
            return error(400, "model.post.is_valid.msg.app_error", "Invalid message.");
        }
        JsonObject post = publishPost(c, ch, message, fileIds, Json.str(body, "root_id"), !"false".equals(ex.query("set_online")));
        return Exchange.json(201, post.deepCopy());
    }

    /** Stores the caller's post and tells the channel's open sockets. */
    private JsonObject publishPost(Caller c, JsonObject ch, String message, JsonArray fileIds, String rootId, boolean setOnline) {
        String channelId = Json.str(ch, "id");
        JsonObject post = storePost(ch, c.userId, message, fileIds, rootId, System.currentTimeMillis());
        for (JsonElement f : fileIds) {
            fileInfos.get(f.getAsString()).addProperty("post_id", Json.str(post, "id"));
        }
        JsonObject sender = findUser(c, c.userId);
        JsonObject data = Json.obj(
                "channel_id", channelId,
                "channel_display_name", Json.str(ch, "display_name"),
                "channel_name", Json.str(ch, "name"),
                "channel_type", Json.str(ch, "type"),
                "post", Json.GSON.toJson(post),
                "sender_name", sender == null ? "" : "@" + Json.str(sender, "username"),
                "team_id", Json.str(ch, "team_id"),
                "set_online", setOnline);
        emit(members.get(channelId).keySet(), "posted", data, broadcast("", channelId, ""));
        return post;
    }

    private MockResponse deletePost(Caller c, String postId) {
        JsonObject post = posts.get(postId);
        if (post == null || post.get("delete_at").getAsLong() != 0 || visibleChannel(c, Json.str(post, "channel_id")) == null) {
            return notFound("post");
        }
        // Here only the author may delete a post. The real server also lets users whose role
        // grants permission to delete others' posts remove them.
        if (!c.userId.equals(Json.str(post, "user_id"))) {
            return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
        }
        long now = System.currentTimeMillis();
        post.addProperty("delete_at", now);
        post.addProperty("update_at", now);
        String channelId = Json.str(post, "channel_id");
        emit(members.get(channelId).keySet(), "post_deleted", Json.obj("post", Json.GSON.toJson(post)),
                broadcast("", channelId, ""));
        return ok();
    }

    /** Newest first: per_page posts (default 60), from page, or those older than "before". */
    private MockResponse postsForChannel(Exchange ex, Caller c, String channelId) {
        JsonObject ch = visibleChannel(c, channelId);
        if (ch == null) {
            return notFound("channel");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if (channelId.equals(Json.str(post, "channel_id")) && post.get("delete_at").getAsLong() == 0) {
                list.add(post);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_at").getAsLong()).reversed());
        int perPage = intQuery(ex, "per_page", 60);
        int start = intQuery(ex, "page", 0) * perPage;
        String before = ex.query("before");
        if (before != null && !before.isEmpty()) {
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (before.equals(Json.str(list.get(i), "id"))) {
                    start = i + 1;
                    break;
                }
            }
        }
        JsonArray order = new JsonArray();
        JsonObject byId = new JsonObject();
        int end = Math.min(list.size(), start + perPage);
        for (int i = start; i < end; i++) {
            JsonObject post = list.get(i);
            order.add(Json.str(post, "id"));
            byId.add(Json.str(post, "id"), post.deepCopy());
        }
        String next = start > 0 && start <= list.size() ? Json.str(list.get(start - 1), "id") : "";
        String prev = end < list.size() ? Json.str(list.get(end), "id") : "";
        return Exchange.json(200, Json.obj("order", order, "posts", byId, "next_post_id", next, "prev_post_id", prev));
    }

    // ------------------------------------------------------------------ files

    private MockResponse uploadFile(Exchange ex, Caller c) {
        String contentType = ex.header("Content-Type");
        String boundary = contentType == null ? null : boundaryOf(contentType);
        if (boundary == null) {
            return error(400, "api.file.upload_file.read_request.app_error", "Unable to read file data.");
        }
        String channelId = ex.query("channel_id");
        List<String[]> uploaded = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        try (MultipartReader reader = new MultipartReader(new Buffer().write(ex.raw.getBody().clone().readByteArray()), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = paramOf(disposition, "name");
                String fileName = paramOf(disposition, "filename");
                byte[] bytes = part.body().readByteArray();
                if ("channel_id".equals(name)) {
                    channelId = new String(bytes, java.nio.charset.StandardCharsets.UTF_8).trim();
                } else if ("files".equals(name)) {
                    String mime = part.headers().get("Content-Type");
                    uploaded.add(new String[]{fileName == null ? "file" : fileName, mime == null || mime.equals("application/octet-stream") ? sniff(bytes) : mime});
                    contents.add(bytes);
                }
            }
        } catch (IOException e) {
            return error(400, "api.file.upload_file.read_request.app_error", "Unable to read file data.");
        }
        JsonObject ch = channelId == null ? null : channels.get(channelId);
        if (ch == null || !isMember(ch, c.userId)) {
            return error(403, "api.context.permissions.app_error", "You do not have the appropriate permissions.");
        }
        if (uploaded.isEmpty()) {
            return error(400, "api.file.upload_file.incorrect_number_of_files.app_error", "No files were sent.");
        }
        JsonArray infos = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < uploaded.size(); i++) {
            String name = uploaded.get(i)[0];
            int dot = name.lastIndexOf('.');
            String id = Json.randomHex(13);
            String mime = uploaded.get(i)[1];
            // width and height stay 0 even for images. The real server reads the real dimensions
            // of an uploaded image.
            JsonObject info = Json.obj(
                    "id", id, "user_id", c.userId, "post_id", "", "channel_id", channelId,
                    "create_at", now, "update_at", now, "delete_at", 0,
                    "name", name, "extension", dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT),
                    "size", contents.get(i).length, "mime_type", mime,
                    "width", 0, "height", 0, "has_preview_image", mime.startsWith("image/"));
            fileInfos.put(id, info);
            fileBytes.put(id, contents.get(i));
            infos.add(info.deepCopy());
        }
        return Exchange.json(201, Json.obj("file_infos", infos, "client_ids", new JsonArray()));
    }

    private MockResponse fileBody(Caller c, String fileId, boolean thumbnail) {
        JsonObject info = fileInfos.get(fileId);
        if (info == null || visibleChannel(c, Json.str(info, "channel_id")) == null) {
            return notFound("file");
        }
        if (thumbnail && !Json.bool(info, "has_preview_image", false)) {
            return error(400, "api.file.get_file_thumbnail.no_thumbnail.app_error", "File doesn't have a thumbnail image.");
        }
        // A thumbnail request returns the same stored bytes and type as the full file. The real
        // server serves a separately generated, scaled-down preview image.
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", Json.str(info, "mime_type"))
                .setBody(new Buffer().write(fileBytes.get(fileId)));
    }

    /** The type of a file sent without one, from its first bytes, as the chat server detects it. */
    private static String sniff(byte[] bytes) {
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 && (bytes[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String t = part.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                return t.substring("boundary=".length()).replace("\"", "");
            }
        }
        return null;
    }

    private static String paramOf(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String t = part.trim();
            if (t.startsWith(name + "=")) {
                return t.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ websocket

    private MockResponse upgrade(Exchange ex, Caller caller) {
        String upgrade = ex.header("Upgrade");
        if (!ex.method.equals("GET") || upgrade == null || !upgrade.equalsIgnoreCase("websocket")) {
            return error(400, "api.web_socket.connect.upgrade.app_error", "Failed to upgrade websocket connection.");
        }
        return new MockResponse().withWebSocketUpgrade(new Session(caller));
    }

    /** Sends an event to the open sockets of the given chat users. */
    private void emit(Set<String> userIds, String event, JsonObject data, JsonObject broadcast) {
        for (Session s : sessions) {
            if (userIds.contains(s.caller.userId)) {
                s.send(event, data, broadcast);
            }
        }
    }

    private static JsonObject broadcast(String userId, String channelId, String teamId) {
        JsonObject b = new JsonObject();
        b.add("omit_users", com.google.gson.JsonNull.INSTANCE);
        b.addProperty("user_id", userId);
        b.addProperty("channel_id", channelId);
        b.addProperty("team_id", teamId);
        return b;
    }

    /** Open chat sockets, for tests. */
    int openSessions() {
        return sessions.size();
    }

    void closeAll() {
        for (Session s : sessions) {
            if (s.socket != null) {
                s.socket.close(1001, "server stopping");
            }
        }
        sessions.clear();
    }

    private final class Session extends WebSocketListener {
        final Caller caller;
        final AtomicLong seq = new AtomicLong();
        volatile WebSocket socket;

        Session(Caller caller) {
            this.caller = caller;
        }

        void send(String event, JsonObject data, JsonObject broadcast) {
            WebSocket ws = socket;
            if (ws == null) {
                return;
            }
            JsonObject frame = new JsonObject();
            frame.addProperty("event", event);
            frame.add("data", data);
            frame.add("broadcast", broadcast);
            frame.addProperty("seq", seq.getAndIncrement());
            ws.send(new com.google.gson.GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(frame));
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sessions.add(this);
            send("hello", Json.obj("connection_id", Json.randomHex(13), "server_version", SERVER_VERSION),
                    broadcast(caller.userId, "", ""));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = Json.parseObject(text);
            long seqNo = frame != null && frame.has("seq") ? frame.get("seq").getAsLong() : 0L;
            String action = frame == null ? null : Json.str(frame, "action");
            JsonObject reply = new JsonObject();
            reply.addProperty("seq_reply", seqNo);
            if ("get_statuses".equals(action)) {
                JsonObject statuses = new JsonObject();
                synchronized (ChatApi.this) {
                    for (JsonObject u : store.list(caller.accountId, Store.USERS, null)) {
                        String uid = mmId("user", Json.str(u, "id"));
                        statuses.addProperty(uid, Json.str(status(uid), "status"));
                    }
                }
                reply.addProperty("status", "OK");
                reply.add("data", statuses);
            } else if ("user_typing".equals(action)) {
                reply.addProperty("status", "OK");
            } else {
                reply.addProperty("status", "FAIL");
                reply.add("error", Json.obj("id", "api.web_socket_router.bad_action.app_error",
                        "message", "invalid websocket action", "status_code", 400));
            }
            webSocket.send(Json.GSON.toJson(reply));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            sessions.remove(this);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sessions.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sessions.remove(this);
        }
    }

    // ------------------------------------------------------------------ for tests

    /** The account's channels, deleted ones included. */
    synchronized List<JsonObject> channelsOf(String accountId) {
        List<JsonObject> out = new ArrayList<>();
        channels.values().stream().filter(ch -> accountId.equals(teamOf(ch))).forEach(ch -> out.add(ch.deepCopy()));
        return out;
    }

    /** The phone-system ids of a channel's members. */
    synchronized List<String> memberKazooIds(String accountId, String channelId) {
        List<String> out = new ArrayList<>();
        for (JsonObject u : store.list(accountId, Store.USERS, null)) {
            if (members.get(channelId).containsKey(mmId("user", Json.str(u, "id")))) {
                out.add(Json.str(u, "id"));
            }
        }
        return out;
    }

    /** A channel's posts, oldest first, deleted ones left out. */
    synchronized List<JsonObject> postsOf(String channelId) {
        List<JsonObject> out = new ArrayList<>();
        posts.values().stream().filter(p -> channelId.equals(Json.str(p, "channel_id")) && p.get("delete_at").getAsLong() == 0)
                .forEach(p -> out.add(p.deepCopy()));
        return out;
    }

    /** A post that a phone-system user makes from another device. */
    synchronized JsonObject postAs(String accountId, String kazooUserId, String channelId, String message) {
        return publishPost(new Caller(accountId, kazooUserId), channels.get(channelId), message, new JsonArray(), "", true).deepCopy();
    }

    /** A copy of the channels, members, posts and drafts, for {@link #restore}. */
    synchronized List<Map<String, ?>> snapshot() {
        Map<String, Map<String, JsonObject>> memberCopy = new HashMap<>();
        members.forEach((id, m) -> memberCopy.put(id, deepCopy(m)));
        Map<String, Map<String, JsonObject>> draftCopy = new HashMap<>();
        drafts.forEach((id, d) -> draftCopy.put(id, deepCopy(d)));
        return List.of(deepCopy(channels), memberCopy, deepCopy(posts), draftCopy);
    }

    /** Puts back what {@link #snapshot} copied. */
    @SuppressWarnings("unchecked")
    synchronized void restore(List<Map<String, ?>> copy) {
        channels.clear();
        channels.putAll((Map<String, JsonObject>) copy.get(0));
        members.clear();
        members.putAll((Map<String, Map<String, JsonObject>>) copy.get(1));
        posts.clear();
        posts.putAll((Map<String, JsonObject>) copy.get(2));
        drafts.clear();
        drafts.putAll((Map<String, Map<String, JsonObject>>) copy.get(3));
    }

    private static Map<String, JsonObject> deepCopy(Map<String, JsonObject> map) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v.deepCopy()));
        return out;
    }

    /** Sets (or with null clears) the status that a phone-system user chose by hand. */
    void setStatus(String kazooUserId, String status) {
        if (status == null) {
            manualStatuses.remove(mmId("user", kazooUserId));
        } else {
            manualStatuses.put(mmId("user", kazooUserId), status);
        }
    }

    String statusOf(String kazooUserId) {
        return Json.str(status(mmId("user", kazooUserId)), "status");
    }

    // ------------------------------------------------------------------ helpers

    private Caller caller(Exchange ex) {
        String value = ex.header("X-Auth-Token");
        if (value == null || value.isEmpty()) {
            String auth = ex.header("Authorization");
            if (auth != null && auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
                value = auth.substring(7).trim();
            }
        }
        Store.Token token = store.token(value);
        return token == null ? null : new Caller(token.accountId, token.ownerId);
    }

    /** A 26-character Mattermost-style id made from a kind and a key, the same every run. */
    static String mmId(String kind, String key) {
        // The real chat server generates a fresh random id for each new object. Here the id comes
        // from a hash of the kind and key, so a phone-system user always maps to the same chat
        // user id, and findUser and the status lookups can recompute it rather than store it.
        byte[] hash = Json.digest("SHA-256", (kind + ":" + key).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 26; i++) {
            sb.append(BASE32.charAt((hash[i] & 0xff) % BASE32.length()));
        }
        return sb.toString();
    }

    private static String directName(String a, String b) {
        return a.compareTo(b) < 0 ? a + "__" + b : b + "__" + a;
    }

    private static boolean is(String[] path, String... pattern) {
        if (path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private static List<String> idList(Exchange ex) {
        List<String> ids = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(ex.body);
            if (e.isJsonArray()) {
                for (JsonElement id : e.getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
            }
        } catch (RuntimeException ignored) {
            // not a list: no ids
        }
        return ids;
    }

    private static int intQuery(Exchange ex, String name, int fallback) {
        try {
            String v = ex.query(name);
            return v == null || v.isEmpty() ? fallback : Math.max(0, Integer.parseInt(v));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static MockResponse ok() {
        return Exchange.json(200, Json.obj("status", "OK"));
    }

    private static MockResponse badBody(String what) {
        return error(400, "api.context.invalid_body_param.app_error", "Invalid or missing " + what + " in request body.");
    }

    private static MockResponse notFound(String what) {
        return error(404, "app.stub." + what + ".missing.app_error", "Unable to find the existing " + what + ".");
    }

    private static MockResponse error(int status, String id, String message) {
        return Exchange.json(status, Json.obj("id", id, "message", message, "detailed_error", "",
                "request_id", Json.randomHex(13), "status_code", status));
    }
}
