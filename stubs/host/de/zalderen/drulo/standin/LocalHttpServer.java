package de.zalderen.drulo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the web servers the app talks to (the WaterCloud scripts, the firmware list and
 * its files): one small HTTP server on 127.0.0.1 with a free port. Stand-ins register routes by
 * exact path; any other path answers 404. Every request is logged.
 */
public class LocalHttpServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The answer of a route. */
    public static final class Response {
        public final int status;
        public final byte[] body;
        public final String contentType;

        public Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response text(String text) {
            return new Response(200, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        public static Response bytes(byte[] bytes) {
            return new Response(200, bytes, "application/octet-stream");
        }

        public static Response status(int status) {
            return new Response(status, new byte[0], "text/plain");
        }
    }

    /** A handler for one path. It runs on the server's thread. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private LocalHttpServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 with a port the system picks. */
    public static LocalHttpServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final LocalHttpServer localServer = new LocalHttpServer(httpServer);
        httpServer.createContext("/", localServer::dispatch);
        httpServer.start();
        return localServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", usable as the host part of a URL. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    /** The full URL of a path on this server, e.g. url("/firmware/list.xml"). */
    public String url(String path) {
        return "http://" + getHost() + path;
    }

    /** Registers (or replaces) the route for an exact path such as "/watercloud/x.php". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void removeRoute(String path) {
        routes.remove(path);
    }

    /** All requests received so far, oldest first. */
    public List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
            requests.add(request);
            Route route = routes.get(request.path);
            response = route != null ? route.handle(request) : Response.status(404);
        } catch (Exception e) {
            response = new Response(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
