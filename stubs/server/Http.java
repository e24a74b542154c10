package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's HTTP front: a router over the JDK's HttpServer that matches
 * "METHOD service/path/{param}" patterns, parses JSON bodies, finds the caller's game account
 * from its bearer token, runs each handler under the store's lock and writes the state through
 * after every request that is not a GET.
 */
final class Http {

    private static final Logger log = LoggerFactory.getLogger(Http.class);

    private Http() {
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** An error answer: the HTTP status and, for the game-auth readers, its errorCode. */
    static final class Fail extends RuntimeException {
        final int status;
        final int errorCode;

        Fail(int status, int errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(JsonElement json) {
            return json(200, json);
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, (json == null ? JsonNull.INSTANCE : json).toString().getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        }

        static Reply ok() {
            JsonObject body = new JsonObject();
            body.addProperty("status", "success");
            return json(body);
        }

        static Reply bytes(byte[] body, String type) {
            return new Reply(200, body, type);
        }
    }

    static final class Req {
        final String method;
        final String path;
        final String[] segments;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        final String rawQuery;
        final HttpExchange exchange;
        final byte[] body;
        final ServerStandIn server;
        private JsonElement json;

        Req(ServerStandIn server, HttpExchange exchange, String path, byte[] body) {
            this.server = server;
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = path;
            this.segments = path.isEmpty() ? new String[0] : path.split("/");
            this.body = body;
            this.rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                }
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        int queryInt(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON; an empty body reads as an empty object. */
        JsonElement json() {
            if (json == null) {
                String text = text().trim();
                json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            }
            return json;
        }

        JsonObject obj() {
            JsonElement element = json();
            if (!element.isJsonObject()) throw new Fail(400, 5, "Expected a JSON object");
            return element.getAsJsonObject();
        }

        /** The game account of the bearer token; 401 when there is none or it does not verify. */
        Store.Account account() {
            String authorization = header("authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                throw new Fail(401, 18, "No authorization provided");
            }
            Store.Account account = server.tokens.accountOf(authorization.substring(7).trim());
            if (account == null) throw new Fail(401, 20, "Invalid token");
            account.lastSeen = System.currentTimeMillis();
            return account;
        }
    }

    static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Req req) {
            if (!method.equals(req.method)) return false;
            String[] segments = req.segments;
            boolean rest = pattern[pattern.length - 1].startsWith("{*");
            if (rest ? segments.length < pattern.length : segments.length != pattern.length) return false;
            Map<String, String> bound = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                String part = pattern[i];
                if (part.startsWith("{*")) {
                    bound.put(part.substring(2, part.length() - 1), String.join("/", java.util.Arrays.copyOfRange(segments, i, segments.length)));
                    break;
                }
                if (part.startsWith("{")) {
                    bound.put(part.substring(1, part.length() - 1), decode(segments[i]));
                } else if (!part.equals(segments[i])) {
                    return false;
                }
            }
            req.params.putAll(bound);
            return true;
        }
    }

    /** The routes of one HttpServer; the first route that matches answers. */
    static final class Router implements HttpHandler {
        private final List<Route> routes = new ArrayList<>();
        private final ServerStandIn server;

        Router(ServerStandIn server) {
            this.server = server;
        }

        void add(String method, String pattern, Handler handler) {
            routes.add(new Route(method, pattern, handler));
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            String path = normalize(exchange.getRequestURI().getRawPath());
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                Req req = new Req(server, exchange, path, body);
                Route route = null;
                for (Route candidate : routes) {
                    if (candidate.matches(req)) {
                        route = candidate;
                        break;
                    }
                }
                if (route == null) {
                    throw new Fail(404, 51, "No route for " + req.method + " " + path);
                }
                synchronized (server.store) {
                    reply = route.handler.handle(req);
                    if (!"GET".equals(req.method)) server.store.save();
                    else server.store.saveIfTouched();
                }
            } catch (Fail fail) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", fail.errorCode);
                error.addProperty("code", fail.errorCode);
                error.addProperty("status", "error");
                error.addProperty("message", fail.getMessage());
                reply = Reply.json(fail.status, error);
            } catch (Exception e) {
                log.error("Request {} {} failed", exchange.getRequestMethod(), path, e);
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", 23);
                error.addProperty("status", "error");
                error.addProperty("message", String.valueOf(e));
                reply = Reply.json(500, error);
            }
            log.info("{} /{} -> {}", exchange.getRequestMethod(), shorten(path), reply.status);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    /**
     * The path without its leading slash, repeated slashes, a trailing slash, and the "staging"
     * and "proxy" prefixes of the build config's other addresses.
     */
    static String normalize(String rawPath) {
        String path = rawPath.replaceAll("/+", "/");
        if (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.startsWith("staging/")) path = path.substring("staging/".length());
        if (path.startsWith("proxy/")) path = path.substring("proxy/".length());
        return path;
    }

    static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String shorten(String path) {
        return path.length() > 120 ? path.substring(0, 117) + "..." : path;
    }
}
