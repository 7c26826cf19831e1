/*
 * Stand-in for the app's backend, the PHP API at UrlPath.HOST + "/api/<name>.php": a small
 * working replacement on the JDK's HttpServer, on loopback. Each area of the API (accounts, ...)
 * is a class whose register(ApiServer) adds its handlers; the constructor calls each one.
 * Run alone with: java -cp <classes + gson> stubserver.ApiServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** Answers one call; the reply (a JsonElement, a bean, a Map or a ready String) is sent as JSON. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    private static final Pattern API = Pattern.compile(".*/api/([^/]+)\\.php");
    /** Where the default portrait (of a user who set none) is served, after url(). */
    static final String PORTRAIT = "/files/portrait.png";

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Request.Upload> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileIds = new AtomicInteger();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // no executor: the calls are answered one at a time, on the server's own thread
        http.createContext("/", this::serve);
        files.put("portrait.png", new Request.Upload("portrait.png", "image/png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")));
        AccountApi.register(this);
        WalletApi.register(this);
        MarketApi.register(this);
        ShowApi.register(this);
        PublishApi.register(this);
        OrderApi.register(this);
        DiscoverApi.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 takes a free port). */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves <anything>/api/<name>.php with the handler. */
    public void handle(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    String saveFile(Request.Upload upload) {
        String path = fileIds.incrementAndGet() + "/" + upload.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, upload);
        return url() + "/files/" + path;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Request.Upload file = files.get(path.substring("/files/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = file.contentType() != null ? file.contentType()
                            : URLConnection.guessContentTypeFromName(file.filename());
                    send(ex, 200, type != null ? type : "application/octet-stream", file.bytes());
                }
                return;
            }
            Matcher m = API.matcher(path);
            Handler handler = m.matches() ? handlers.get(m.group(1)) : null;
            if (handler == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object reply = handler.handle(new Request(this, ex));
            if (reply instanceof Reply.Page page) {
                send(ex, 200, "text/html; charset=utf-8", page.html().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = reply instanceof String ? (String) reply : Reply.GSON.toJson(reply);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }
}
