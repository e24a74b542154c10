package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Stands in for the backend's world services: realms and zones, the scheduler (calendar, item
 * origins, realm config), remote config, translation of keys from the content's localization,
 * push registration, activity publishing, the analytics API (tokens, events kept in
 * analytics-events.jsonl) and the Ocean/YooMoney services (sessions, event batches kept in
 * ocean-events.jsonl, AQ config; payments are never taken).
 */
final class WorldRoutes {

    private static final Logger log = LoggerFactory.getLogger(WorldRoutes.class);

    private WorldRoutes() {
    }

    static void register(Http.Router r, ServerStandIn s) {
        Store.State st = s.store.state();

        r.add("GET", "realm/zones", req -> zones(st, req.header("country-code")));
        r.add("GET", "realm/zone/list", req -> zones(st, req.header("country-code")));
        r.add("GET", "realm/zone/{zone}/realm/list", req -> {
            JsonArray realms = new JsonArray();
            for (Store.Realm realm : st.realms.values()) {
                if (!realm.zoneId.equals(req.param("zone"))) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("identifier", realm.identifier);
                entry.addProperty("zoneId", realm.zoneId);
                entry.addProperty("currentUserCount", s.userCount(realm.identifier));
                entry.addProperty("maximumUserCount", realm.maximumUserCount);
                entry.addProperty("startDate", realm.startDate);
                realms.add(entry);
            }
            JsonObject body = new JsonObject();
            body.add("realms", realms);
            return Http.Reply.json(body);
        });
        r.add("GET", "realm/namespace/{realm}/variables", req -> {
            JsonObject body = new JsonObject();
            body.add("realmVariables", realm(st, req).variables);
            return Http.Reply.json(body);
        });

        r.add("GET", "scheduler/calendar/{realm}", req -> {
            JsonObject body = new JsonObject();
            body.add("calendarEntries", realm(st, req).calendarEntries);
            return Http.Reply.json(body);
        });
        r.add("GET", "scheduler/calendar/{realm}/items", req -> Http.Reply.json(realm(st, req).itemOrigins));
        r.add("GET", "scheduler/config/{realm}", req -> Http.Reply.json(realm(st, req).config));
        r.add("POST", "scheduler/calendar/{realm}/events", req -> {
            Store.Realm realm = realm(st, req);
            JsonArray events = new JsonArray();
            Store.RushNamespace namespace = st.rush.get(realm.identifier);
            JsonElement ids = req.obj().get("eventIds");
            if (namespace != null && ids != null) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    for (JsonObject event : namespace.events) {
                        if (event.get("eventId").getAsString().equals(id.getAsString())) events.add(event);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("events", events);
            return Http.Reply.json(body);
        });

        r.add("GET", "remoteconfig/remote-configs", req -> {
            JsonObject body = new JsonObject();
            body.addProperty("message", "ok");
            body.add("data", array(st.remoteConfigs));
            return Http.Reply.json(body);
        });
        r.add("GET", "remoteconfig/remote-configs/game-accounts/{id}", req -> {
            Store.Account account = st.accounts.get(req.param("id"));
            if (account == null) throw new Http.Fail(404, 3, "No game account " + req.param("id"));
            JsonObject body = new JsonObject();
            body.addProperty("message", "ok");
            body.add("data", array(account.remoteConfigs));
            return Http.Reply.json(body);
        });

        r.add("POST", "translation/translate", req -> {
            JsonObject body = req.obj();
            String key = AuthRoutes.str(body, "key");
            String text = translate(s.contentDir, req.header("language"), key);
            if (text == null) {
                log.warn("No translation for key {} in the content's localization", key);
                throw new Http.Fail(404, 5, "No translation for " + key);
            }
            JsonElement values = body.get("values");
            if (values != null && values.isJsonObject()) {
                for (Map.Entry<String, JsonElement> value : values.getAsJsonObject().entrySet()) {
                    text = text.replace("{" + value.getKey() + "}", value.getValue().getAsString());
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("text", text);
            return Http.Reply.json(reply);
        });
        r.add("POST", "push/user/info", req -> {
            req.account().push = req.obj();
            return Http.Reply.ok();
        });
        r.add("POST", "activity/api/activity/publish", req -> {
            req.account().activities.add(req.obj());
            return Http.Reply.ok();
        });

        r.add("POST", "analytics/token", req -> {
            String userId = AuthRoutes.str(req.obj(), "userId");
            String token = s.tokens.nonce() + s.tokens.nonce();
            st.analyticsTokens.put(token, userId);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("message", "ok");
            reply.addProperty("token", token);
            return Http.Reply.json(reply);
        });
        r.add("POST", "analytics/logEvent", req -> {
            String userId = analyticsUser(st, req);
            keep(s, "analytics-events.jsonl", userId, req.obj().get("event"));
            return analyticsOk();
        });
        r.add("POST", "analytics/logEventsBatch", req -> {
            String userId = analyticsUser(st, req);
            JsonElement events = req.obj().get("events");
            if (events != null && events.isJsonArray()) {
                for (JsonElement event : events.getAsJsonArray()) keep(s, "analytics-events.jsonl", userId, event);
            }
            return analyticsOk();
        });

        r.add("POST", "yoomoney/ocean/start", req -> {
            Store.Account me = req.account();
            String session = s.store.newId("ocean");
            String player = "appq-" + me.gameAccountId;
            st.oceanSessions.put(session, player);
            JsonObject reply = new JsonObject();
            reply.addProperty("node_id", "local");
            reply.addProperty("session_id", session);
            reply.addProperty("appq_id", player);
            return Http.Reply.json(reply);
        });
        r.add("POST", "ocean/{node}/batch/events", req -> {
            String player = st.oceanSessions.get(req.query.get("session_id"));
            if (player == null) throw new Http.Fail(401, 24, "Unknown ocean session");
            JsonArray events = req.json().getAsJsonArray();
            for (JsonElement event : events) keep(s, "ocean-events.jsonl", player, event);
            JsonObject reply = new JsonObject();
            reply.addProperty("received", events.size());
            return Http.Reply.json(reply);
        });
        r.add("GET", "aqremoteconfig/node/{node}/config", req -> {
            if (!st.oceanSessions.containsKey(req.query.get("session_id"))) throw new Http.Fail(401, 24, "Unknown ocean session");
            JsonObject reply = new JsonObject();
            reply.addProperty("bundle_version", req.query.get("bundle_version"));
            reply.add("blocks", st.aqConfigBlocks);
            return Http.Reply.json(reply);
        });
        // payments are never taken here: no payment is created, and any payment asked about is
        // still pending
        r.add("POST", "yoomoney/yoomoney/create", req -> {
            req.account();
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "canceled");
            reply.addProperty("description", "Payments are not taken on this machine");
            return Http.Reply.json(reply);
        });
        r.add("POST", "yoomoney/yoomoney/validate", req -> {
            req.account();
            JsonObject reply = new JsonObject();
            reply.addProperty("status_code", 614);
            return Http.Reply.json(reply);
        });
    }

    private static Http.Reply zones(Store.State st, String country) {
        List<JsonObject> ordered = new ArrayList<>();
        for (JsonObject zone : st.zones) {
            boolean local = country != null && zone.getAsJsonArray("countries").contains(new com.google.gson.JsonPrimitive(country));
            if (local) ordered.add(0, zone);
            else ordered.add(zone);
        }
        JsonObject body = new JsonObject();
        body.add("zones", array(ordered));
        return Http.Reply.json(body);
    }

    private static Store.Realm realm(Store.State st, Http.Req req) {
        Store.Realm realm = st.realms.get(req.param("realm"));
        if (realm == null) throw new Http.Fail(404, 28, "Unknown realm " + req.param("realm"));
        return realm;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject object : list) array.add(object);
        return array;
    }

    private static String analyticsUser(Store.State st, Http.Req req) {
        String authorization = req.header("Authorization");
        String user = authorization == null ? null : st.analyticsTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (user == null) throw new Http.Fail(401, 3, "Token expired");
        return user;
    }

    private static Http.Reply analyticsOk() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        reply.add("failedEvents", new JsonArray());
        return Http.Reply.json(reply);
    }

    /** Appends one received event, with who sent it and when, to a JSON-lines file beside the state. */
    private static void keep(ServerStandIn s, String fileName, String user, JsonElement event) throws IOException {
        JsonObject line = new JsonObject();
        line.addProperty("receivedAt", System.currentTimeMillis());
        line.addProperty("user", user);
        line.add("event", event);
        Path file = s.store.getDir().resolve(fileName);
        Files.createDirectories(file.getParent());
        Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * The key's text in the language's Combined bundle of the content's global localization
     * (Combined_&lt;lang&gt;.properties), falling back to the default bundle.
     */
    static String translate(Path contentDir, String language, String key) throws IOException {
        Path root = contentDir.resolve("location-global-localization");
        if (key == null || !Files.isDirectory(root)) return null;
        List<Path> bundles = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(f -> f.getFileName().toString().startsWith("Combined") && f.toString().endsWith(".properties")).forEach(bundles::add);
        }
        String text = null;
        for (Path bundle : bundles) {
            String name = bundle.getFileName().toString();
            boolean exact = language != null && name.equals("Combined_" + language + ".properties");
            boolean fallback = name.equals("Combined.properties");
            if (!exact && !(fallback && text == null)) continue;
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(bundle, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            String value = properties.getProperty(key);
            if (value != null && exact) return value;
            if (value != null) text = value;
        }
        return text;
    }
}
