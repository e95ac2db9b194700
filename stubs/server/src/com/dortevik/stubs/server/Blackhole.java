/*
 * S6, the event websocket of the server stand-in (stubs/server), in the form of Kazoo's
 * "blackhole" event bus: clients send {"request_id","auth_token","action":"subscribe"|
 * "unsubscribe"|"ping","data":{"account_id","binding"}}; the server replies to each and pushes
 * {"action":"event","subscribed_key",...,"data":{"type","id","account_id","rev"}} for the Store
 * changes (object.doc_created|doc_edited|doc_deleted.<type>) and presence.dialog events for the
 * account's live calls starting and ending, to the open sockets subscribed to them. It
 * replaces the vendor's websocket server that NotificationsBlackholeWebsocketManager talks to.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class Blackhole implements Store.Listener {
    private final Store store;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

    Blackhole(Store store) {
        this.store = store;
        store.addListener(this);
    }

    MockResponse handle(Exchange ex) {
        String upgrade = ex.header("Upgrade");
        if (!ex.method.equals("GET") || upgrade == null || !upgrade.equalsIgnoreCase("websocket")) {
            return Exchange.json(426, Json.obj("status", "error", "message", "websocket upgrade required"));
        }
        return new MockResponse().withWebSocketUpgrade(new Session());
    }

    /** Open sockets that subscribed to events, for tests. */
    int openSessions() {
        return (int) sessions.stream().filter(s -> !s.bindings.isEmpty()).count();
    }

    @Override
    public void onChange(String accountId, String type, String id, String rev, String kind) {
        String binding = "object.doc_" + kind + "." + type;
        for (Session s : sessions) {
            s.deliver(accountId, binding, type, id, rev, kind);
        }
    }

    @Override
    public void onDialog(String accountId, JsonObject channel, String state) {
        for (Session s : sessions) {
            s.deliverDialog(accountId, channel, state);
        }
    }

    void closeAll() {
        for (Session s : sessions) {
            WebSocket ws = s.socket;
            if (ws != null) {
                ws.close(1001, "server stopping");
            }
        }
        sessions.clear();
    }

    private final class Session extends WebSocketListener {
        volatile WebSocket socket;
        /** account id to subscribed bindings */
        private final Map<String, Set<String>> bindings = new ConcurrentHashMap<>();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sessions.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject frame = Json.parseObject(text);
            if (frame == null) {
                webSocket.send(reply(null, "error", errors("invalid json")).toString());
                return;
            }
            String requestId = Json.str(frame, "request_id");
            String action = Json.str(frame, "action");
            Store.Token token = store.token(Json.str(frame, "auth_token"));
            if (token == null) {
                webSocket.send(Json.GSON.toJson(reply(requestId, "error", errors("invalid auth_token"))));
                return;
            }
            if ("ping".equals(action)) {
                webSocket.send(Json.GSON.toJson(reply(requestId, "success", Json.obj("response", "pong"))));
                return;
            }
            if (!"subscribe".equals(action) && !"unsubscribe".equals(action)) {
                webSocket.send(Json.GSON.toJson(reply(requestId, "error", errors("unknown action " + action))));
                return;
            }
            JsonObject data = Json.data(frame);
            String accountId = data == null ? null : Json.str(data, "account_id");
            String binding = data == null ? null : Json.str(data, "binding");
            if (accountId == null || binding == null || binding.isEmpty()) {
                webSocket.send(Json.GSON.toJson(reply(requestId, "error", errors("account_id and binding are required"))));
                return;
            }
            if (!accountId.equals(token.accountId)) {
                webSocket.send(Json.GSON.toJson(reply(requestId, "error", errors("unauthorized account " + accountId))));
                return;
            }
            Set<String> set = bindings.computeIfAbsent(accountId, k -> ConcurrentHashMap.newKeySet());
            JsonArray list = new JsonArray();
            if ("subscribe".equals(action)) {
                set.add(binding);
                list.add(binding);
                webSocket.send(Json.GSON.toJson(reply(requestId, "success", Json.obj("subscribed", list))));
            } else {
                set.remove(binding);
                list.add(binding);
                webSocket.send(Json.GSON.toJson(reply(requestId, "success", Json.obj("unsubscribed", list))));
            }
        }

        void deliver(String accountId, String binding, String type, String id, String rev, String kind) {
            WebSocket ws = socket;
            Set<String> set = bindings.get(accountId);
            if (ws == null || set == null) {
                return;
            }
            for (String subscribed : set) {
                if (matches(subscribed, binding)) {
                    JsonObject event = new JsonObject();
                    event.addProperty("action", "event");
                    event.addProperty("subscribed_key", subscribed);
                    event.addProperty("subscription_key", binding);
                    event.addProperty("name", "doc_" + kind);
                    event.addProperty("routing_key", "doc_" + kind + "." + accountId + "." + type + "." + id);
                    event.add("data", Json.obj("type", type, "id", id, "account_id", accountId, "rev", rev));
                    ws.send(Json.GSON.toJson(event));
                }
            }
        }

        /** Kazoo's presence.dialog event of a live call. */
        void deliverDialog(String accountId, JsonObject channel, String state) {
            WebSocket ws = socket;
            Set<String> set = bindings.get(accountId);
            if (ws == null || set == null) {
                return;
            }
            String callId = Json.str(channel, "uuid");
            String presenceId = Json.str(channel, "presence_id");
            String binding = "presence.dialog." + (presenceId == null ? "" : presenceId.replace('.', '%'));
            for (String subscribed : set) {
                if (matches(subscribed, "presence.dialog") || matches(subscribed, binding)) {
                    JsonObject data = Json.obj("state", state, "call_id", callId, "presence_id", presenceId);
                    for (String key : new String[]{"direction", "from", "to", "caller_id_name", "caller_id_number"}) {
                        if (channel.has(key)) {
                            data.add(key, channel.get(key));
                        }
                    }
                    JsonObject event = new JsonObject();
                    event.addProperty("action", "event");
                    event.addProperty("subscribed_key", subscribed);
                    event.addProperty("subscription_key", binding);
                    event.addProperty("name", "dialog");
                    event.addProperty("routing_key", "dialog." + presenceId + "." + callId);
                    event.add("data", data);
                    ws.send(Json.GSON.toJson(event));
                }
            }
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

    private static JsonObject reply(String requestId, String status, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("action", "reply");
        if (requestId != null) {
            r.addProperty("request_id", requestId);
        }
        r.addProperty("status", status);
        r.add("data", data);
        return r;
    }

    private static JsonObject errors(String message) {
        JsonArray list = new JsonArray();
        list.add(message);
        return Json.obj("errors", list);
    }

    /** Kazoo binding patterns: "*" stands for one dotted word, "#" for the rest. */
    static boolean matches(String pattern, String binding) {
        String[] p = pattern.split("\\.");
        String[] b = binding.split("\\.");
        for (int i = 0; i < p.length; i++) {
            // The first "#" ends the match at once and the pattern's words after it are never
            // checked, so "a.#.c" matches "a.b.d" here, unlike an AMQP topic binding, where "#"
            // takes zero or more words and the words after it must still match.
            if (p[i].equals("#")) {
                return true;
            }
            if (i >= b.length) {
                return false;
            }
            if (!p[i].equals("*") && !p[i].equals(b[i])) {
                return false;
            }
        }
        return p.length == b.length;
    }
}
