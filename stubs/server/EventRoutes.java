package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's event service (rush events): the events stored for a namespace
 * (none unless put into the state's rush map), joining one, progress reports ranked against the
 * other players of the event, stage reward claims, and the event leaderboard.
 */
final class EventRoutes {

    private EventRoutes() {
    }

    static void register(Http.Router r, ServerStandIn s) {
        Store.State st = s.store.state();

        r.add("GET", "events/events/namespaces/{ns}", req -> {
            Store.Account me = req.account();
            Store.RushNamespace namespace = st.rush.get(ownNamespace(req, me));
            JsonArray events = new JsonArray();
            long now = System.currentTimeMillis();
            if (namespace != null) {
                for (JsonObject event : namespace.events) {
                    JsonObject copy = event.deepCopy();
                    if (copy.has("endTime") && copy.get("endTime").getAsLong() < now) continue;
                    if (!copy.has("state")) {
                        boolean upcoming = copy.has("startTime") && copy.get("startTime").getAsLong() > now;
                        copy.addProperty("state", upcoming ? "upcoming" : "active");
                    }
                    events.add(copy);
                }
            }
            JsonObject body = new JsonObject();
            body.add("events", events);
            return Http.Reply.json(body);
        });
        r.add("POST", "events/events/{event}/namespaces/{ns}", req -> {
            Store.Account me = req.account();
            Map<String, Store.RushEntry> players = players(st, req, me);
            players.computeIfAbsent(me.gameAccountId, id -> {
                Store.RushEntry entry = new Store.RushEntry();
                entry.joinedAt = System.currentTimeMillis();
                return entry;
            });
            JsonObject myData = new JsonObject();
            myData.addProperty("rank", ranking(players).indexOf(me.gameAccountId) + 1);
            myData.addProperty("bucket", req.param("event") + "-" + me.namespaceId());
            JsonObject body = new JsonObject();
            body.add("myData", myData);
            return Http.Reply.json(body);
        });
        r.add("PUT", "events/events/{event}/namespaces/{ns}", req -> {
            Store.Account me = req.account();
            Map<String, Store.RushEntry> players = players(st, req, me);
            Store.RushEntry entry = players.get(me.gameAccountId);
            if (entry == null) throw new Http.Fail(404, 5, "Not joined to " + req.param("event"));
            JsonObject body = req.obj();
            entry.value = body.get("value").getAsDouble();
            entry.valueStr = AuthRoutes.str(body, "valueStr");
            JsonObject myData = new JsonObject();
            myData.addProperty("rank", ranking(players).indexOf(me.gameAccountId) + 1);
            myData.add("barrierRewardMaxRanks", barrierRanks(st, me, event(st, req, me)));
            JsonObject reply = new JsonObject();
            reply.add("myData", myData);
            return Http.Reply.json(reply);
        });
        r.add("POST", "events/events/{event}/namespaces/{ns}/rewards", req -> {
            Store.Account me = req.account();
            Store.RushEntry entry = players(st, req, me).get(me.gameAccountId);
            if (entry == null) throw new Http.Fail(404, 5, "Not joined to " + req.param("event"));
            int stage = req.obj().get("stage").getAsInt();
            if (entry.claimedStages.contains(stage)) throw new Http.Fail(409, 25, "Stage " + stage + " already claimed");
            entry.claimedStages.add(stage);
            return Http.Reply.json(new JsonObject());
        });
        r.add("GET", "events/events/{event}/namespaces/{ns}/leaderboard", req -> {
            Store.Account me = req.account();
            Map<String, Store.RushEntry> players = players(st, req, me);
            List<String> ranking = ranking(players);
            JsonArray users = new JsonArray();
            JsonObject body = new JsonObject();
            for (int i = 0; i < ranking.size(); i++) {
                JsonObject entry = PlayerRoutes.entry(st.accounts.get(ranking.get(i)), i + 1);
                entry.addProperty("progress", players.get(ranking.get(i)).valueStr);
                users.add(entry);
                if (ranking.get(i).equals(me.gameAccountId)) body.add("myData", entry);
            }
            body.add("users", users);
            body.add("barrierRemainingClaims", new JsonArray());
            return Http.Reply.json(body);
        });
    }

    private static String ownNamespace(Http.Req req, Store.Account me) {
        if (!req.param("ns").equals(me.namespaceId())) throw new Http.Fail(403, 12, "Not this account's namespace");
        return me.namespaceId();
    }

    private static JsonObject event(Store.State st, Http.Req req, Store.Account me) {
        Store.RushNamespace namespace = st.rush.get(ownNamespace(req, me));
        if (namespace != null) {
            for (JsonObject event : namespace.events) {
                if (event.get("eventId").getAsString().equals(req.param("event"))) return event;
            }
        }
        throw new Http.Fail(404, 5, "No event " + req.param("event"));
    }

    private static Map<String, Store.RushEntry> players(Store.State st, Http.Req req, Store.Account me) {
        event(st, req, me);
        return st.rush.get(me.namespaceId()).players.computeIfAbsent(req.param("event"), k -> new java.util.LinkedHashMap<>());
    }

    private static List<String> ranking(Map<String, Store.RushEntry> players) {
        List<String> ids = new ArrayList<>(players.keySet());
        ids.sort(Comparator.comparingDouble((String id) -> players.get(id).value).reversed()
                .thenComparingLong(id -> players.get(id).joinedAt));
        return ids;
    }

    /** The event's barrier ranks, else the realm config's main-rush bucket barriers. */
    private static JsonArray barrierRanks(Store.State st, Store.Account me, JsonObject event) {
        JsonElement payload = event.get("payload");
        if (payload != null && payload.isJsonObject() && payload.getAsJsonObject().has("barrierRankList")) {
            return payload.getAsJsonObject().getAsJsonArray("barrierRankList");
        }
        JsonElement buckets = st.realms.get(me.realmId).config.get("bucketConfig");
        if (buckets != null && buckets.isJsonArray()) {
            for (JsonElement bucket : buckets.getAsJsonArray()) {
                JsonObject object = bucket.getAsJsonObject();
                if ("main-rush".equals(AuthRoutes.str(object, "id"))) return object.getAsJsonArray("barrierRankList");
            }
        }
        return new JsonArray();
    }
}
