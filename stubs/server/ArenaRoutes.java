package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the backend's arena service: one arena season per zone, always active; players
 * enter it, fight other entered players of the zone (or bots the client makes) and gain or lose
 * points by the Elo rule; each fight is kept in both players' histories with its snapshot, and
 * snapshots are stored and read back for replays.
 */
final class ArenaRoutes {

    static final int OPPONENTS = 5;

    private ArenaRoutes() {
    }

    static void register(Http.Router r, ServerStandIn s) {
        Store.State st = s.store.state();

        r.add("GET", "arena/arena/info/{zone}", req -> {
            req.account();
            Store.Arena arena = arenaOf(s, req.param("zone"));
            JsonObject config = new JsonObject();
            config.addProperty("arenaId", arena.arenaId);
            config.addProperty("startedAt", arena.startedAt);
            JsonObject body = new JsonObject();
            body.addProperty("isActive", true);
            body.add("arenaConfig", config);
            return Http.Reply.json(body);
        });
        r.add("POST", "arena/arena/enter/{zone}/{arena}", req -> {
            Store.Account me = req.account();
            Store.Arena arena = season(s, req);
            enter(s, arena, me);
            JsonObject body = leaderboard(s, arena, me, req.obj().has("limit") ? req.obj().get("limit").getAsInt() : 20);
            return Http.Reply.json(body);
        });
        r.add("GET", "arena/arena/leaderboard/{zone}/{arena}", req -> {
            Store.Account me = req.account();
            Store.Arena arena = season(s, req);
            int limit = req.queryInt("limit", 20);
            return Http.Reply.json(leaderboard(s, arena, me, limit));
        });
        r.add("GET", "arena/arena/fight/history/{zone}/{arena}", req -> {
            Store.Account me = req.account();
            Store.Arena arena = season(s, req);
            JsonArray info = new JsonArray();
            for (JsonObject fight : arena.history.getOrDefault(me.gameAccountId, Collections.emptyList())) {
                JsonObject entry = fight.deepCopy();
                String opponent = entry.remove("opponentGameAccountId").getAsString();
                Store.Account other = st.accounts.get(opponent);
                JsonObject opponentData = other == null ? new JsonObject() : PlayerRoutes.entry(other, rankOf(arena, opponent));
                opponentData.addProperty("userId", opponent);
                Store.ArenaEntry entered = arena.entries.get(opponent);
                opponentData.addProperty("points", entered == null ? 0 : entered.points);
                entry.add("opponentData", opponentData);
                info.add(entry);
            }
            JsonObject body = new JsonObject();
            body.add("info", info);
            return Http.Reply.json(body);
        });
        r.add("GET", "arena/arena/fight/{zone}/{arena}", req -> {
            Store.Account me = req.account();
            Store.Arena arena = season(s, req);
            enter(s, arena, me);
            int mine = arena.entries.get(me.gameAccountId).points;
            // the entered players of the zone nearest in points, other than the player
            List<String> others = new ArrayList<>();
            for (String id : arena.entries.keySet()) {
                if (!id.equals(me.gameAccountId) && st.accounts.get(id).data.get("short_data") != null) others.add(id);
            }
            others.sort(Comparator.comparingInt(id -> Math.abs(arena.entries.get(id).points - mine)));
            JsonArray opponents = new JsonArray();
            for (String id : others.subList(0, Math.min(OPPONENTS, others.size()))) opponents.add(player(s, arena, id));
            JsonObject body = new JsonObject();
            body.add("opponents", opponents);
            return Http.Reply.json(body);
        });
        r.add("POST", "arena/arena/fight/{zone}/{arena}", req -> {
            Store.Account me = req.account();
            Store.Arena arena = season(s, req);
            JsonObject body = req.obj();
            enter(s, arena, me);
            String opponentId = AuthRoutes.str(body, "opponentGameAccountId");
            boolean bot = body.has("botFight") && body.get("botFight").getAsBoolean();
            boolean won = body.get("fightResult").getAsFloat() > 0;
            Store.ArenaEntry own = arena.entries.get(me.gameAccountId);
            Store.ArenaEntry opponent = bot ? null : arena.entries.get(opponentId);
            if (!bot && opponent == null) throw new Http.Fail(404, 3, "Opponent " + opponentId + " is not in the arena");
            // a bot is as strong as the player in points
            int opponentPoints = opponent == null ? own.points : opponent.points;
            int ownBefore = own.points;
            own.points = Math.max(0, ownBefore + eloChange(ownBefore, opponentPoints, won));
            int change = own.points - ownBefore;
            int opponentChange = 0;
            if (opponent != null) {
                opponent.points = Math.max(0, opponentPoints + eloChange(opponentPoints, ownBefore, !won));
                opponentChange = opponent.points - opponentPoints;
            }
            String snapshotId = null;
            if (body.has("fightSnapshot")) {
                snapshotId = s.store.newId("snapshot");
                st.snapshots.put(snapshotId, body.get("fightSnapshot").getAsString());
            }
            String battleId = s.store.newId("battle");
            long now = System.currentTimeMillis();
            history(arena, me.gameAccountId, battleId, snapshotId, true, won, change, opponentChange, opponentId, now);
            if (opponent != null) {
                history(arena, opponentId, battleId, snapshotId, false, !won, opponentChange, change, me.gameAccountId, now);
            }
            JsonObject myData = new JsonObject();
            myData.addProperty("rank", rankOf(arena, me.gameAccountId));
            myData.addProperty("currentPoints", own.points);
            myData.addProperty("pointsChange", change);
            JsonObject opponentData = new JsonObject();
            opponentData.addProperty("rank", opponent == null ? 0 : rankOf(arena, opponentId));
            opponentData.addProperty("currentPoints", opponent == null ? 0 : opponent.points);
            opponentData.addProperty("pointsChange", opponentChange);
            opponentData.addProperty("gameAccountId", opponentId);
            JsonObject reply = new JsonObject();
            reply.add("myData", myData);
            reply.add("opponentData", opponentData);
            return Http.Reply.json(reply);
        });
        r.add("POST", "arena/fight/snapshot", req -> {
            req.account();
            String id = s.store.newId("snapshot");
            st.snapshots.put(id, AuthRoutes.str(req.obj(), "data"));
            JsonObject reply = new JsonObject();
            reply.addProperty("id", id);
            return Http.Reply.json(reply);
        });
        r.add("GET", "arena/fight/snapshot/{id}", req -> {
            req.account();
            String data = st.snapshots.get(req.param("id"));
            if (data == null) throw new Http.Fail(404, 5, "No snapshot " + req.param("id"));
            JsonObject reply = new JsonObject();
            reply.addProperty("id", req.param("id"));
            reply.addProperty("data", data);
            return Http.Reply.json(reply);
        });
    }

    /** The zone's season, opened on first use. */
    private static Store.Arena arenaOf(ServerStandIn s, String zone) {
        return s.store.state().arenas.computeIfAbsent(zone, z -> {
            Store.Arena arena = new Store.Arena();
            s.store.touch();
            arena.arenaId = s.store.newId("arena");
            arena.startedAt = System.currentTimeMillis();
            return arena;
        });
    }

    private static Store.Arena season(ServerStandIn s, Http.Req req) {
        Store.Arena arena = s.store.state().arenas.get(req.param("zone"));
        if (arena == null || !arena.arenaId.equals(req.param("arena"))) throw new Http.Fail(404, 5, "No arena " + req.param("arena"));
        return arena;
    }

    private static void enter(ServerStandIn s, Store.Arena arena, Store.Account account) {
        arena.entries.computeIfAbsent(account.gameAccountId, id -> {
            s.store.touch();
            Store.ArenaEntry entry = new Store.ArenaEntry();
            entry.enteredAt = System.currentTimeMillis();
            return entry;
        });
    }

    /** Points won (positive) or lost (negative) against an opponent with the given points. */
    static int eloChange(int own, int opponent, boolean won) {
        double expected = 1 / (1 + Math.pow(10, (opponent - own) / 400.0));
        return (int) Math.round(32 * ((won ? 1 : 0) - expected));
    }

    private static List<String> ranking(Store.Arena arena) {
        List<String> ids = new ArrayList<>(arena.entries.keySet());
        ids.sort(Comparator.comparingInt((String id) -> arena.entries.get(id).points).reversed()
                .thenComparingLong(id -> arena.entries.get(id).enteredAt));
        return ids;
    }

    private static int rankOf(Store.Arena arena, String id) {
        return ranking(arena).indexOf(id) + 1;
    }

    private static JsonObject player(ServerStandIn s, Store.Arena arena, String id) {
        Store.Account account = s.store.state().accounts.get(id);
        JsonObject json = PlayerRoutes.entry(account, rankOf(arena, id));
        json.addProperty("points", arena.entries.get(id).points);
        if (!json.has("power")) json.addProperty("power", "0");
        return json;
    }

    /** The enter and leaderboard answer: the player's standing and the season's top players. */
    private static JsonObject leaderboard(ServerStandIn s, Store.Arena arena, Store.Account me, int limit) {
        List<String> ranking = ranking(arena);
        JsonArray board = new JsonArray();
        for (int i = 0; i < Math.min(limit, ranking.size()); i++) {
            JsonObject entry = player(s, arena, ranking.get(i));
            entry.addProperty("points", Integer.toString(arena.entries.get(ranking.get(i)).points));
            board.add(entry);
        }
        Store.ArenaEntry own = arena.entries.get(me.gameAccountId);
        JsonObject myData = new JsonObject();
        myData.addProperty("rank", own == null ? 0 : ranking.indexOf(me.gameAccountId) + 1);
        myData.addProperty("points", own == null ? 0 : own.points);
        myData.addProperty("league", own == null ? 0 : own.league);
        myData.addProperty("bucketNumber", own == null ? 0 : own.bucketNumber);
        JsonObject body = new JsonObject();
        body.add("myData", myData);
        body.add("leaderboard", board);
        return body;
    }

    private static void history(Store.Arena arena, String of, String battleId, String snapshotId, boolean attack, boolean won,
                                int ownChange, int opponentChange, String opponentId, long time) {
        JsonObject fight = new JsonObject();
        fight.addProperty("battleId", battleId);
        if (snapshotId != null) fight.addProperty("fightSnapshotId", snapshotId);
        fight.addProperty("attack", attack);
        fight.addProperty("fightResult", won ? 1 : -1);
        fight.addProperty("ownRatingChange", ownChange);
        fight.addProperty("opponentRatingChange", opponentChange);
        fight.addProperty("time", time);
        fight.addProperty("opponentGameAccountId", opponentId);
        List<JsonObject> list = arena.history.computeIfAbsent(of, k -> new ArrayList<>());
        list.add(0, fight);
        while (list.size() > 50) list.remove(list.size() - 1);
    }
}
