/*
 * Checks of the server stand-in (stubs/server) on its own, over HTTPS on a free port: the login
 * requests of the app in order, the 401 that drives re-login, the device limit, a password change
 * and an event on the event websocket. The client resolves every host to 127.0.0.1 and trusts
 * stubs/server/tls/truststore.p12 itself, so no JVM flags are needed here.
 */
package com.dortevik.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
    private static final String ACCOUNT_NAME = "Harbor Dental";
    private static final String EXTENSION = "101";
    private static final String PASSWORD = "Harbor#2026";

    private StubServer server;
    private OkHttpClient client;
    private String main;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0);
        main = "https://" + StubServer.MAIN_API_HOST + ":" + server.port() + "/v2/";
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(StubServer.defaultHome().resolve("tls").resolve("truststore.p12"))) {
            trust.load(in, StubServer.TLS_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new javax.net.ssl.TrustManager[]{tm}, null);
        InetAddress loopback = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
        client = new OkHttpClient.Builder()
                .dns(host -> List.of(InetAddress.getByAddress(host, loopback.getAddress())))
                .sslSocketFactory(ssl.getSocketFactory(), tm)
                .build();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
    }

    private JsonObject call(String method, String url, String body, int expectedCode) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (token != null) {
            b.header("X-Auth-Token", token);
        }
        RequestBody rb = body == null ? null : RequestBody.create(body, MediaType.get("application/json"));
        b.method(method, rb);
        try (Response r = client.newCall(b.build()).execute()) {
            String text = r.body().string();
            assertEquals(method + " " + url + ": " + text, expectedCode, r.code());
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private JsonObject auth(String extension, String password, int expectedCode) throws Exception {
        String credentials = Json.md5(extension + ":" + password);
        return call("PUT", main + "user_auth",
                "{\"data\":{\"credentials\":\"" + credentials + "\",\"account_name\":\"" + ACCOUNT_NAME + "\"}}", expectedCode);
    }

    private JsonObject signIn() throws Exception {
        JsonObject auth = auth(EXTENSION, PASSWORD, 201);
        token = auth.get("auth_token").getAsString();
        return auth.getAsJsonObject("data");
    }

    private static String newDevice(String ownerId, String hwId, String sipUser) {
        return "{\"data\":{\"name\":\"Android app: " + hwId + "\",\"enabled\":true,\"hw_id\":\"" + hwId + "\","
                + "\"owner_id\":\"" + ownerId + "\",\"device_type\":\"browserphone\","
                + "\"sip\":{\"username\":\"" + sipUser + "\",\"password\":\"p4ssw0rdxyz2\",\"expire_seconds\":300,"
                + "\"custom_sip_headers\":{\"in\":{\"X-Ooma-Cellular-Mode\":\"false\"},\"out\":{\"X-Ooma-Cellular-Mode\":\"false\"}}},"
                + "\"media\":{\"audio\":{\"codecs\":[\"OPUS\",\"PCMU\",\"PCMA\"]}},\"call_forward\":{\"enabled\":false}}}";
    }

    @Test
    public void loginFlowOfTheApp() throws Exception {
        JsonObject bad = auth(EXTENSION, "wrong", 401);
        assertEquals("401", bad.get("error").getAsString());

        JsonObject who = signIn();
        String a = who.get("account_id").getAsString();
        String o = who.get("owner_id").getAsString();
        assertEquals(ACCOUNT_NAME, who.get("account_name").getAsString());

        assertTrue(call("GET", main + "accounts/" + a + "/configs/voicemail", null, 200)
                .getAsJsonObject("data").get("pin_pass_sync").getAsBoolean());
        assertNotNull(call("GET", main + "accounts/" + a, null, 200).getAsJsonObject("data").get("realm"));
        assertEquals("Ada", call("GET", main + "accounts/" + a + "/users/" + o, null, 200)
                .getAsJsonObject("data").get("first_name").getAsString());
        String filter = main + "accounts/" + a + "/devices?filter_owner_id=" + o + "&filter_hw_id=hw-1";
        assertEquals(0, call("GET", filter, null, 200).getAsJsonArray("data").size());

        JsonObject created = call("PUT", main + "accounts/" + a + "/devices", newDevice(o, "hw-1", "sipuser1"), 201);
        String d = created.getAsJsonObject("data").get("id").getAsString();
        JsonArray found = call("GET", filter, null, 200).getAsJsonArray("data");
        assertEquals(d, found.get(0).getAsJsonObject().get("id").getAsString());

        call("GET", main + "accounts/" + a + "/users/" + o + "/oomamobilefeatures", null, 200);
        call("PATCH", main + "accounts/" + a + "/devices/" + d, "{\"data\":{\"follow_me\":true}}", 200);
        JsonObject device = call("GET", main + "accounts/" + a + "/devices/" + d, null, 200).getAsJsonObject("data");
        assertTrue(device.get("follow_me").getAsBoolean());
        assertTrue(device.get("enabled").getAsBoolean());
        assertEquals("3", call("GET", main + "accounts/" + a + "/callflows?filter_featurecode.name=park_and_retrieve", null, 200)
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("featurecode").get("number").getAsString());
        assertTrue(call("POST", main + "accounts/" + a + "/hero", "{\"data\":{}}", 200).getAsJsonObject("data").has(o));
        assertEquals(2, call("GET", main + "accounts/" + a + "/devices?paginate=false", null, 200).getAsJsonArray("data").size());
        assertEquals(d, server.store().getDevices(a).get(1).get("id").getAsString());
    }

    @Test
    public void expiredTokenGets401UntilSignedInAgain() throws Exception {
        String a = signIn().get("account_id").getAsString();
        server.store().expireAllTokens();
        assertEquals("401", call("GET", main + "accounts/" + a, null, 401).get("error").getAsString());
        signIn();
        call("GET", main + "accounts/" + a, null, 200);
    }

    @Test
    public void deviceLimitAndDuplicateSipUser() throws Exception {
        JsonObject who = signIn();
        String a = who.get("account_id").getAsString();
        String o = who.get("owner_id").getAsString();
        int limit = server.store().maxAppDevicesPerUser();
        for (int i = 0; i < limit; i++) {
            call("PUT", main + "accounts/" + a + "/devices", newDevice(o, "hw-" + i, "sip" + i), 201);
        }
        JsonObject refused = call("PUT", main + "accounts/" + a + "/devices", newDevice(o, "hw-x", "sipx"), 403);
        assertEquals("maximum number of devices reached", refused.getAsJsonObject("data").get("message").getAsString());
        call("PUT", main + "accounts/" + a + "/devices", newDevice("71808bfcbbcfb051b9db788f1902f4ef", "hw-y", "sip0"), 400);
    }

    @Test
    public void passwordChangeTakesEffect() throws Exception {
        JsonObject who = signIn();
        String a = who.get("account_id").getAsString();
        String o = who.get("owner_id").getAsString();
        JsonObject user = call("PATCH", main + "accounts/" + a + "/users/" + o, "{\"data\":{\"password\":\"N3w-pass!\"}}", 200)
                .getAsJsonObject("data");
        assertTrue(!user.has("password") && !user.has("pvt_password"));
        assertEquals("N3w-pass!", server.store().getPassword(a, o));
        token = null;
        auth(EXTENSION, PASSWORD, 401);
        auth(EXTENSION, "N3w-pass!", 201);
    }

    @Test
    public void eventSocketPushesUserEdits() throws Exception {
        JsonObject who = signIn();
        String a = who.get("account_id").getAsString();
        String o = who.get("owner_id").getAsString();
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocket ws = client.newWebSocket(new Request.Builder()
                .url("wss://" + StubServer.BLACKHOLE_HOST + ":" + server.port() + "/").build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        frames.add(text);
                    }
                });
        ws.send("{\"request_id\":\"1\",\"auth_token\":\"" + token + "\",\"action\":\"subscribe\","
                + "\"data\":{\"account_id\":\"" + a + "\",\"binding\":\"object.doc_edited.user\"}}");
        JsonObject reply = JsonParser.parseString(frames.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("success", reply.get("status").getAsString());
        call("PATCH", main + "accounts/" + a + "/users/" + o, "{\"data\":{\"do_not_disturb\":{\"enabled\":true}}}", 200);
        JsonObject event = JsonParser.parseString(frames.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("event", event.get("action").getAsString());
        assertEquals("object.doc_edited.user", event.get("subscribed_key").getAsString());
        assertEquals(o, event.getAsJsonObject("data").get("id").getAsString());
        ws.close(1000, null);
    }
}
