// Stand-in server for tests and the example run (not part of the SDK); see the class comment.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server (not part of the SDK): one local server on 127.0.0.1:80 (http) and :443 (https)
 * that answers the hosts the SDK calls. The build maps every SDK host name to 127.0.0.1
 * (target/standin/hosts) and makes the TLS key (target/standin/server.p12) that the test JVM trusts.
 * Each area registers its handler by host and path prefix; the longest matching prefix answers.
 * Every request is recorded. Start it in a test's @Before and stop it in @After.
 */
public final class StandInServer {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** One request as received. */
    public static final class Request {
        public final String scheme;
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        private Map<String, String> params;

        Request(String scheme, String method, String host, String path, String query,
                Map<String, List<String>> headers, byte[] body) {
            this.scheme = scheme;
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        public String bodyString() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query parameters, then those of a form-encoded body (the last value of a name wins). */
        public synchronized Map<String, String> params() {
            if (params == null) {
                params = new LinkedHashMap<>();
                parseForm(query, params);
                String type = header("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(bodyString(), params);
                }
            }
            return params;
        }

        public String param(String name) {
            return params().get(name);
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    /** One answer. */
    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int code, String text) {
            return new Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Route {
        final String host;
        final String pathPrefix;
        final Handler handler;

        Route(String host, String pathPrefix, Handler handler) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }

    public static final String PASSWORD = "changeit";

    private static StandInServer current;

    private final List<Route> routes = new ArrayList<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private FileChannel portsLock;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private StandInServer() {
    }

    /** The running server, or null. */
    public static synchronized StandInServer get() {
        return current;
    }

    /**
     * Starts the server on 127.0.0.1 (ports from -Dstandin.httpPort / -Dstandin.httpsPort, 80 and
     * 443 by default) with every area's handlers registered. Stops a server started before.
     */
    public static synchronized StandInServer start() throws Exception {
        if (current != null) current.stop();
        StandInServer server = new StandInServer();
        SdkApiStandIn.register(server);
        CloudArchiveServer.register(server);
        TrackStandIn.register(server);
        ProbeConfigStandIn.register(server);
        AttriConfigStandIn.register(server);
        // the ports are the machine's: runs in other JVMs take turns through a file lock
        server.portsLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "standin-ports.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        server.portsLock.lock();
        server.listen(Integer.getInteger("standin.httpPort", 80), Integer.getInteger("standin.httpsPort", 443));
        current = server;
        return server;
    }

    /**
     * Adds a handler for a host (null: any host) and a path prefix ("" or "/": every path).
     */
    public synchronized StandInServer register(String host, String pathPrefix, Handler handler) {
        routes.add(new Route(host, pathPrefix == null ? "" : pathPrefix, handler));
        return this;
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received so far whose path starts with the prefix. */
    public List<Request> requests(String host, String pathPrefix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests()) {
            if ((host == null || host.equalsIgnoreCase(r.host)) && r.path.startsWith(pathPrefix)) list.add(r);
        }
        return list;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        try {
            if (portsLock != null) portsLock.close();
        } catch (IOException e) {
            // closing releases the lock in any case
        }
        portsLock = null;
        http = null;
        https = null;
        if (current == this) current = null;
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        // a run that takes no lock (or a port still closing) may hold them a little longer
        long deadline = System.currentTimeMillis() + 60000;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        while (true) {
            try {
                bind(httpPort, httpsPort);
                return;
            } catch (BindException e) {
                if (http != null) http.stop(0);
                http = null;
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(100 + (long) (Math.random() * 100));
            }
        }
    }

    private void bind(int httpPort, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", exchange -> serve("http", exchange));
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
        https.createContext("/", exchange -> serve("https", exchange));
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    /** The key made by the build (keytool in generate-sources) in the stand-in directory. */
    private static SSLContext serverSslContext() throws Exception {
        String dir = System.getProperty("standin.dir", "target/standin");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(String scheme, HttpExchange exchange) throws IOException {
        Response response;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            Request request = new Request(scheme, exchange.getRequestMethod(), host,
                    exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(),
                    new LinkedHashMap<>(exchange.getRequestHeaders()), readAll(exchange.getRequestBody()));
            requests.add(request);
            Handler handler = find(request);
            response = handler == null ? Response.text(404, "no stand-in for " + request) : handler.handle(request);
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private synchronized Handler find(Request request) {
        Route best = null;
        for (Route route : routes) {
            if (route.host != null && !route.host.equalsIgnoreCase(request.host)) continue;
            if (!request.path.startsWith(route.pathPrefix)) continue;
            if (best == null || route.pathPrefix.length() > best.pathPrefix.length()
                    || (route.pathPrefix.length() == best.pathPrefix.length() && best.host == null)) {
                best = route;
            }
        }
        return best == null ? null : best.handler;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }
}
