// Stands in for every outside server the app calls: the shop (Storefront GraphQL, Admin REST and
// GraphQL), the app maker's API and the third-party services. It is one HTTP proxy on loopback;
// start() points the JVM's proxy and trust-store settings at it, so requests to any host the code
// names reach it, and HTTPS is answered with certificates signed by a CA made at start.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final String SHOP_HOST = "demo-shop.myshopify.com";
    public static final String MAKER_HOST = "api.app-maker.example";
    public static final String MAKER_BASE_URL = "https://" + MAKER_HOST + "/";
    public static final String MAKER_API_BASE_URL = MAKER_BASE_URL + "api/";

    /** One request as received (after TLS), kept in the log for tests. */
    public static final class Request {
        public final String method, host, path, query, body;
        public final Map<String, String> headers, params;

        Request(String method, String host, String path, String query, Map<String, String> headers, String body) {
            this.method = method; this.host = host; this.path = path; this.query = query == null ? "" : query;
            this.headers = headers; this.body = body;
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(this.query, p);
            String type = header("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, p);
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))) {
                    int gap = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
                    if (gap < 0 || name < 0 || name > gap) continue;
                    String value = part.substring(gap + 4);
                    p.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
            this.params = Collections.unmodifiableMap(p);
        }

        public String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }
        public String param(String name) { return params.get(name); }
        public JsonElement json() { return body.isEmpty() ? JsonParser.parseString("{}") : JsonParser.parseString(body); }

        @Override public String toString() { return method + " https://" + host + path + (query.isEmpty() ? "" : "?" + query); }

        private static void parseForm(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    public static final class Response {
        final int status; final String type; final byte[] body;
        Response(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Response json(int status, Object body) {
            String text = body instanceof String ? (String) body : ShopState.GSON.toJson(body);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        static Response json(Object body) { return json(200, body); }
        static Response html(String body) { return new Response(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)); }
        static Response notFound(Request r) { return json(404, Map.of("errors", "Not Found", "path", r.path)); }
    }

    interface Handler { Response handle(Request r) throws Exception; }

    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
    /** One CA per JVM, so clients made while an earlier server ran still trust the next one. */
    private static final HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("Stand-in CA").build();
    private static final Map<String, SSLSocketFactory> tls = new ConcurrentHashMap<>();
    private final List<Request> log = new CopyOnWriteArrayList<>();
    private final Map<String, String> previousProps = new HashMap<>();
    private final SSLContext previousContext;
    private final SSLSocketFactory previousHttpsFactory;
    private final ShopState state;
    private final Handler storefront, admin, maker, others;

    private StandInServer() throws Exception {
        state = new ShopState();
        storefront = new StorefrontApi(state);
        admin = new AdminApi(state);
        maker = new MakerApi(state);
        others = new ThirdParties(state);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        previousContext = SSLContext.getDefault();
        previousHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /** Starts the server on a free loopback port and points this JVM's proxy and trust settings at it. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.pool.execute(s::acceptLoop);
            s.installSettings();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public int port() { return serverSocket.getLocalPort(); }
    /** Trusts this JVM's stand-in CA, for a client that must be built with its own TLS settings. */
    public static javax.net.ssl.X509TrustManager trustManager() { return new HandshakeCertificates.Builder().addTrustedCertificate(ca.certificate()).build().trustManager(); }
    public ShopState state() { return state; }
    /** Every request received so far, oldest first. */
    public List<Request> requests() { return new ArrayList<>(log); }
    /** Requests whose host or path contains the given text. */
    public List<Request> requests(String hostOrPath) {
        List<Request> out = new ArrayList<>();
        for (Request r : log) if (r.host.contains(hostOrPath) || r.path.contains(hostOrPath)) out.add(r);
        return out;
    }
    /** A non-null message makes the init config report maintenance with that message; null ends it. */
    public void setMaintenance(String message) { state.maintenanceMessage = message; }

    public void stop() {
        try { serverSocket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
        previousProps.forEach((k, v) -> { if (v == null) System.clearProperty(k); else System.setProperty(k, v); });
        SSLContext.setDefault(previousContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousHttpsFactory);
    }

    private void installSettings() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in-ca", ca.certificate());
        Path file = Files.createTempFile("stand-in-trust", ".p12");
        file.toFile().deleteOnExit();  // the trust store lives as long as this JVM
        char[] password = "stand-in".toCharArray();
        try (OutputStream out = Files.newOutputStream(file)) { trust.store(out, password); }
        String port = String.valueOf(port());
        Map<String, String> props = new LinkedHashMap<>();
        props.put("http.proxyHost", "127.0.0.1"); props.put("http.proxyPort", port);
        props.put("https.proxyHost", "127.0.0.1"); props.put("https.proxyPort", port);
        props.put("http.nonProxyHosts", "localhost|127.*|[::1]");
        props.put("javax.net.ssl.trustStore", file.toString());
        props.put("javax.net.ssl.trustStorePassword", new String(password));
        props.put("javax.net.ssl.trustStoreType", "PKCS12");
        props.forEach((k, v) -> { previousProps.put(k, System.getProperty(k)); System.setProperty(k, v); });
        // Clients made before start keep their own settings; the defaults made from now on trust the CA.
        SSLContext context = new HandshakeCertificates.Builder().addTrustedCertificate(ca.certificate()).build().sslContext();
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        try {
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new AndroidHttps() : null);
        } catch (Error alreadySetInThisJvm) {
            // the factory stays for the JVM's life
        }
    }

    /**
     * HTTPS URL connections (the Facebook SDK's Graph requests) on Android's own HTTP stack, over
     * Conscrypt while Robolectric runs a test, as on a device: the JVM's connection refuses a GET
     * in chunked streaming mode, and its TLS does not start once Conscrypt is the first provider.
     */
    private static final class AndroidHttps extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(null, url.toString(), new com.android.okhttp.HttpsHandler()).openConnection();
            if (java.security.Security.getProvider("Conscrypt") != null) {
                try {
                    SSLContext conscrypt = SSLContext.getInstance("TLS", "Conscrypt");
                    conscrypt.init(null, new javax.net.ssl.TrustManager[]{trustManager()}, null);
                    connection.setSSLSocketFactory(conscrypt.getSocketFactory());
                } catch (java.security.GeneralSecurityException e) {
                    throw new IOException(e);
                }
            }
            return connection;
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            String connectHost = serveHttp(socket.getInputStream(), socket.getOutputStream(), null);
            if (connectHost == null) return;
            SSLSocket ssl = (SSLSocket) tlsFor(connectHost).createSocket(socket, connectHost, socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            try (ssl) { serveHttp(new BufferedInputStream(ssl.getInputStream()), ssl.getOutputStream(), connectHost); }
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static SSLSocketFactory tlsFor(String host) {
        return tls.computeIfAbsent(host, h -> {
            HeldCertificate leaf = new HeldCertificate.Builder().signedBy(ca).commonName(h).addSubjectAlternativeName(h).build();
            return new HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate()).build().sslSocketFactory();
        });
    }

    /** Serves requests until the connection closes; returns the host of a CONNECT to switch to TLS. */
    private String serveHttp(InputStream in, OutputStream out, String tlsHost) throws IOException {
        while (true) {
            String line = readLine(in);
            while (line != null && line.isEmpty()) line = readLine(in);
            if (line == null) return null;
            String[] parts = line.split(" ");
            if (parts.length < 2) return null;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            if (parts[0].equals("CONNECT") && tlsHost == null) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String target = parts[1];
                return target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
            }
            byte[] body = readBody(in, headers);
            if (body.length > 0 && "gzip".equalsIgnoreCase(headers.get("content-encoding"))) body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
            String target = parts[1], host;
            if (target.startsWith("http://") || target.startsWith("https://")) {
                URI uri = URI.create(target);
                host = uri.getHost();
                target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            } else {
                String h = headers.getOrDefault("host", tlsHost == null ? "" : tlsHost);
                host = tlsHost != null ? tlsHost : h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            }
            int q = target.indexOf('?');
            Request request = new Request(parts[0], host.toLowerCase(Locale.ROOT), q < 0 ? target : target.substring(0, q),
                    q < 0 ? "" : target.substring(q + 1), headers, new String(body, StandardCharsets.UTF_8));
            log.add(request);
            Response response;
            try {
                response = dispatch(request);
            } catch (Exception e) {
                response = Response.json(500, Map.of("errors", String.valueOf(e)));
            }
            String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\nContent-Type: "
                    + response.type + "\r\nContent-Length: " + response.body.length + "\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!request.method.equals("HEAD")) out.write(response.body);
            out.flush();
            if ("close".equalsIgnoreCase(headers.get("connection"))) return null;
        }
    }

    private Response dispatch(Request r) throws Exception {
        String path = r.path.toLowerCase(Locale.ROOT);
        // Any path ending in .png, .jpg, .jpeg, .webp or .gif is answered here, on every host and
        // before the shop routing below. The answer is always a generated 64x64 PNG sent as
        // image/png, even for a .jpg, .webp or .gif request, where a real image host serves the
        // stored file with that format's content type.
        if (path.matches(".*\\.(png|jpe?g|webp|gif)$")) return image(r.path);
        if (r.host.endsWith(".myshopify.com") || r.host.equals("demo-store.example")) {
            if (r.path.matches("/api/[^/]+/graphql(\\.json)?")) return storefront.handle(r);
            if (r.path.startsWith("/admin/")) return admin.handle(r);
            if (r.path.startsWith("/apps/")) return maker.handle(r);
            if (r.path.startsWith("/authentications/")) return ((StorefrontApi) storefront).authenticate(r);
            // Every other path on a shop host is answered with status 200 and an HTML page,
            // because Response.html has no other status. An unknown page therefore never gives the
            // 404 a real storefront returns.
            return Response.html(state.webPage(r.path));
        }
        if (r.host.equals(MAKER_HOST)) return maker.handle(r);
        return others.handle(r);
    }

    /** A small picture whose colour follows its name, for every product image URL. */
    private static Response image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour is the low 24 bits of the path's hashCode used as RGB, so the same path
        // always gets the same colour. For example, a hash of 0x12FF8040 gives 0xFF8040.
        Color c = new Color(path.hashCode() & 0xffffff);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Response(200, "image/png", out.toByteArray());
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(size));
            for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) { }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    /** Runs the server until the process is ended; prints its port. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("stand-in server on 127.0.0.1:" + server.port() + "; for another JVM:");
        for (String k : List.of("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"))
            System.out.println("  -D" + k + "=" + System.getProperty(k));
        Thread.currentThread().join();
    }
}
