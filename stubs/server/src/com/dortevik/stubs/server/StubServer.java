/*
 * The server stand-in (stubs/server): one HTTPS server, by default on 127.0.0.1:8443, that
 * serves every host the app's dialplan names and dispatches by the request's Host header:
 * the main API (MainApi), the web API (WebApi), the sign-in service (IamApi), chat REST and
 * websocket (ChatApi) and the event websocket (Blackhole), all over one in-memory Store seeded
 * from stubs/server/data/seed.json. It replaces the vendor's servers that can't be had here.
 *
 * Built on OkHttp's MockWebServer (its Dispatcher and websocket upgrade). The certificate comes
 * from stubs/server/tls/server.p12 (made with keytool for the host names below); clients trust it
 * through -Djavax.net.ssl.trustStore=stubs/server/tls/truststore.p12 and reach it through
 * -Djdk.net.hosts.file=stubs/hosts.
 */
package com.dortevik.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class StubServer {
    public static final int DEFAULT_PORT = 8443;

    public static final String MAIN_API_HOST = "mobileserver.example";
    public static final String WEB_API_HOST = "webapi.example";
    public static final String IAM_HOST = "iam.example";
    public static final String CHAT_HOST = "chat.example";
    public static final String BLACKHOLE_HOST = "blackhole.example";

    /** The addresses as the dialplan gives them to the app (with the default port). */
    public static final String MAIN_API_URL = "https://" + MAIN_API_HOST + ":" + DEFAULT_PORT + "/v2/";
    public static final String WEB_API_URL = "https://" + WEB_API_HOST + ":" + DEFAULT_PORT + "/";
    public static final String IAM_URL = "https://" + IAM_HOST + ":" + DEFAULT_PORT + "/";
    public static final String CHAT_URL = "https://" + CHAT_HOST + ":" + DEFAULT_PORT + "/";
    public static final String CHAT_WEBSOCKET_URL = "wss://" + CHAT_HOST + ":" + DEFAULT_PORT + "/api/v4/websocket";
    public static final String BLACKHOLE_WEBSOCKET_URL = "wss://" + BLACKHOLE_HOST + ":" + DEFAULT_PORT + "/";

    /** Password of the key store and of the trust store under stubs/server/tls. */
    public static final String TLS_PASSWORD = "stubpass";

    private static final int REQUEST_LOG_SIZE = 500;

    private final Path home;
    private final Store store;
    private final MainApi mainApi;
    private final WebApi webApi;
    private final IamApi iamApi;
    private final ChatApi chatApi;
    private final Blackhole blackhole;
    private final Deque<String> requestLog = new ArrayDeque<>();
    private long served;
    private final boolean verbose = Boolean.getBoolean("stub.server.verbose");
    private MockWebServer server;
    private Thread drainer;
    private static StubServer shared;

    /** A server over the seed and key store under {@link #defaultHome()}. */
    public StubServer() throws IOException {
        this(defaultHome());
    }

    /** A server over home/data/seed.json and home/tls/server.p12. */
    public StubServer(Path home) throws IOException {
        this.home = home;
        this.store = Store.load(home.resolve("data").resolve("seed.json"));
        this.mainApi = new MainApi(store);
        this.webApi = new WebApi(store);
        this.iamApi = new IamApi(store);
        this.chatApi = new ChatApi(store);
        this.blackhole = new Blackhole(store);
    }

    /**
     * stubs/server of the checkout: the system property stub.server.home when set, else the first
     * "stubs/server" with a data/seed.json found from the working directory upwards.
     */
    public static Path defaultHome() {
        String configured = System.getProperty("stub.server.home");
        if (configured != null && !configured.isEmpty()) {
            return Paths.get(configured).toAbsolutePath();
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs").resolve("server");
            if (Files.isRegularFile(candidate.resolve("data").resolve("seed.json"))) {
                return candidate;
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/server not found from " + Paths.get("").toAbsolutePath()
                + "; set -Dstub.server.home");
    }

    /**
     * The one server of this JVM on the default port, started on first use and stopped when the
     * JVM exits; for the start command and tests that share it.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            StubServer s = new StubServer();
            s.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    s.stop();
                } catch (IOException ignored) {
                    // exiting anyway
                }
            }, "stub-server-stop"));
            shared = s;
        }
        return shared;
    }

    public Store store() {
        return store;
    }

    /** Starts on this machine's address (stub.server.address, 127.0.0.1 unless set) and the default port. */
    public synchronized void start() throws IOException {
        start(DEFAULT_PORT);
    }

    /**
     * Starts on this machine's address and the given port (0 picks a free one). The address is
     * another loopback address where stub.server.address says so (a hosts file that names it lets
     * two runs on one machine each have their own server).
     */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        MockWebServer s = new MockWebServer();
        s.useHttps(sslContext().getSocketFactory(), false);
        // HTTP/1.1 only: the Host header names the service, and websockets need it anyway
        s.setProtocols(List.of(Protocol.HTTP_1_1));
        s.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        });
        s.start(InetAddress.getByName(System.getProperty("stub.server.address", "127.0.0.1")), port);
        server = s;
        // MockWebServer keeps every request for takeRequest(); drop them so a long run stays small
        drainer = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    s.takeRequest();
                }
            } catch (InterruptedException ignored) {
                // stopping
            }
        }, "stub-server-drain");
        drainer.setDaemon(true);
        drainer.start();
    }

    public synchronized void stop() throws IOException {
        if (server == null) {
            return;
        }
        blackhole.closeAll();
        chatApi.closeAll();
        drainer.interrupt();
        server.shutdown();
        server = null;
    }

    /** The port it listens on (after start). */
    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getPort();
    }

    /** The last requests served, oldest first, as "METHOD host/path -> status". */
    public List<String> recentRequests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    /** How many requests it has served so far. */
    public long served() {
        synchronized (requestLog) {
            return served;
        }
    }

    /** The requests served after the first [mark] of them (as many as the log still holds). */
    public List<String> requestsSince(long mark) {
        synchronized (requestLog) {
            List<String> all = new ArrayList<>(requestLog);
            return all.subList(all.size() - (int) Math.min(all.size(), served - mark), all.size());
        }
    }

    /** Open event-websocket and chat-websocket connections. */
    public int openEventSockets() {
        return blackhole.openSessions();
    }

    public int openChatSockets() {
        return chatApi.openSessions();
    }

    ChatApi chat() {
        return chatApi;
    }

    /**
     * Closes the connections open now. Each test's app keeps its own idle connections, which
     * would pile up in the one JVM that runs all the tests; the test host drops them after a logout.
     */
    public void dropConnections() {
        try {
            java.lang.reflect.Field open = MockWebServer.class.getDeclaredField("openClientSockets");
            open.setAccessible(true);
            for (Object socket : ((java.util.Set<?>) open.get(server)).toArray()) {
                ((java.net.Socket) socket).close();
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** While set, the main API is out of reach, as in an outage: each connection is dropped. */
    public volatile boolean mainApiDown;

    /** While set, the push proxy's registration is out of service: it answers 503. */
    public volatile boolean pushProxyDown;

    private MockResponse dispatch(RecordedRequest request) {
        Exchange ex = new Exchange(request);
        if (mainApiDown && MAIN_API_HOST.equals(ex.host)) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        if (pushProxyDown && ex.path().endsWith("/ooma_push/register")) {
            return new MockResponse().setResponseCode(503);
        }
        MockResponse response;
        try {
            switch (ex.host) {
                case MAIN_API_HOST:
                    response = mainApi.handle(ex);
                    break;
                case WEB_API_HOST:
                    response = webApi.handle(ex);
                    break;
                case IAM_HOST:
                    response = iamApi.handle(ex);
                    break;
                case CHAT_HOST:
                    response = chatApi.handle(ex);
                    break;
                case BLACKHOLE_HOST:
                    response = blackhole.handle(ex);
                    break;
                default:
                    response = Exchange.json(421, Json.obj("error", "misdirected request", "host", ex.host));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Exchange.json(500, Json.obj("error", "500", "message", "internal error",
                    "data", Json.obj("message", String.valueOf(e))));
        }
        String line = ex + " -> " + response.getStatus();
        synchronized (requestLog) {
            requestLog.addLast(line);
            served++;
            while (requestLog.size() > REQUEST_LOG_SIZE) {
                requestLog.removeFirst();
            }
        }
        if (verbose) {
            System.err.println("[stub-server] " + line);
        }
        return response;
    }

    private SSLContext sslContext() throws IOException {
        char[] password = TLS_PASSWORD.toCharArray();
        try (InputStream in = Files.newInputStream(home.resolve("tls").resolve("server.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the stub server's key store", e);
        }
    }

    /** Starts the server (port from the first argument, else 8443) and serves until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer stub = new StubServer();
        stub.start(port);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stub.stop();
            } catch (IOException ignored) {
                // exiting anyway
            }
            stopped.countDown();
        }));
        System.err.println("[stub-server] serving " + MAIN_API_HOST + ", " + WEB_API_HOST + ", " + IAM_HOST + ", "
                + CHAT_HOST + ", " + BLACKHOLE_HOST + " on https://127.0.0.1:" + stub.port()
                + " (data " + stub.home.resolve("data").resolve("seed.json") + ")");
        stopped.await();
    }
}
