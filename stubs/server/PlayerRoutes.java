package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * Stands in for the backend's player services: the user data store (saves by key, merged short
 * data, other players' short data with their clan), the player leaderboards built from the stored
 * players' short data, and the inbox (messages put in through the stand-in's own route or the
 * inbox-messages.json file beside the state, with read, claimed and archived kept per account).
 */
final class PlayerRoutes {

    private static final Logger log = LoggerFactory.getLogger(PlayerRoutes.class);
    private static final String INBOX_FILE = "inbox-messages.json";
    /** BigNumber's notations after the plain number: k, m, b, t, then aa to zz. */
    private static final List<String> NOTATIONS = new ArrayList<>();

    static {
        NOTATIONS.add("k");
        NOTATIONS.add("m");
        NOTATIONS.add("b");
        NOTATIONS.add("t");
        for (char a = 'a'; a <= 'z'; a++) {
            for (char b = 'a'; b <= 'z'; b++) NOTATIONS.add("" + a + b);
        }
    }

    private PlayerRoutes() {
    }

    static void register(Http.Router r, ServerStandIn s) {
        Store.State st = s.store.state();

        r.add("POST", "userdata/userdata/save", req -> {
            Store.Account me = req.account();
            JsonObject body = req.obj();
            String key = AuthRoutes.str(body, "key");
            String payload = AuthRoutes.str(body, "payload");
            if (key == null) throw new Http.Fail(400, 5, "No key");
            JsonElement merge = body.get("merge");
            String stored = me.data.get(key);
            if (merge != null && merge.getAsBoolean() && stored != null && payload != null) {
                JsonObject into = JsonParser.parseString(stored).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(payload).getAsJsonObject().entrySet()) {
                    into.add(entry.getKey(), entry.getValue());
                }
                payload = into.toString();
            }
            me.data.put(key, payload);
            me.savedAt.put(key, System.currentTimeMillis());
            log.info("Saved {} of {} ({} chars)", key, me.gameAccountId, payload == null ? 0 : payload.length());
            return Http.Reply.ok();
        });
        r.add("POST", "userdata/userdata/get", req -> payloads(s, req.account(), req.obj()));
        r.add("POST", "userdata/userdata/getother", req -> {
            req.account();
            Store.Account other = st.accounts.get(AuthRoutes.str(req.obj(), "gameAccountId"));
            if (other == null) throw new Http.Fail(404, 3, "No game account found");
            return payloads(s, other, req.obj());
        });
        r.add("GET", "userdata/leaderboard/{type}", req -> {
            Store.Account me = req.account();
            String type = req.param("type");
            boolean world = type.equals("topPlayersPower");
            ToDoubleFunction<JsonObject> score;
            if (type.equals("globalLevel")) score = data -> AuthRoutes.num(data, "globalLevel");
            else if (type.equals("power") || world) score = data -> AuthRoutes.num(data, "power");
            else throw new Http.Fail(404, 5, "No leaderboard " + type);
            List<Store.Account> players = new ArrayList<>();
            for (Store.Account account : st.accounts.values()) {
                if (account.data.get("short_data") == null) continue;
                if (world || account.namespaceId().equals(me.namespaceId())) players.add(account);
            }
            players.sort(Comparator.comparingDouble((Store.Account a) -> score.applyAsDouble(shortData(a))).reversed());
            int limit = req.queryInt("limit", 20);
            JsonArray users = new JsonArray();
            JsonArray top = new JsonArray();
            JsonObject mine = null;
            for (int i = 0; i < players.size(); i++) {
                Store.Account account = players.get(i);
                JsonObject entry = entry(account, i + 1);
                entry.addProperty("progress", progress(shortData(account), type));
                if (i < limit) users.add(entry);
                if (i < 3) top.add(entry);
                if (account == me) mine = entry;
            }
            JsonObject body = new JsonObject();
            if (mine != null) body.add("myData", mine);
            body.add("users", users);
            body.add("topUsers", top);
            return Http.Reply.json(body);
        });

        r.add("GET", "inbox", req -> {
            Store.Account me = req.account();
            JsonArray items = new JsonArray();
            for (JsonObject message : messagesFor(s, me)) {
                Store.InboxState flags = me.inbox.get(message.get("id").getAsString());
                if (flags != null && flags.archived) continue;
                items.add(item(message, flags));
            }
            return Http.Reply.json(items);
        });
        r.add("GET", "inbox/count", req -> {
            Store.Account me = req.account();
            int count = 0;
            for (JsonObject message : messagesFor(s, me)) {
                Store.InboxState flags = me.inbox.get(message.get("id").getAsString());
                if (flags == null || (!flags.archived && !(flags.read && flags.claimed))) count++;
            }
            JsonObject body = new JsonObject();
            body.addProperty("messageCount", count);
            return Http.Reply.json(body);
        });
        r.add("POST", "inbox/read", req -> {
            Store.Account me = req.account();
            String id = AuthRoutes.str(req.obj(), "messageId");
            if (!ids(messagesFor(s, me)).contains(id)) throw new Http.Fail(404, 5, "No message " + id);
            me.inbox.computeIfAbsent(id, k -> new Store.InboxState()).read = true;
            return Http.Reply.ok();
        });
        r.add("POST", "inbox/claim", req -> {
            Store.Account me = req.account();
            JsonArray claimed = new JsonArray();
            List<String> known = ids(messagesFor(s, me));
            for (JsonElement id : req.obj().getAsJsonArray("messageIds")) {
                if (!known.contains(id.getAsString())) continue;
                Store.InboxState flags = me.inbox.computeIfAbsent(id.getAsString(), k -> new Store.InboxState());
                flags.claimed = true;
                flags.read = true;
                claimed.add(id);
            }
            JsonObject body = new JsonObject();
            body.add("messageIds", claimed);
            return Http.Reply.json(body);
        });
        r.add("POST", "inbox/archive", req -> {
            Store.Account me = req.account();
            JsonArray archived = new JsonArray();
            List<String> known = ids(messagesFor(s, me));
            for (JsonElement id : req.obj().getAsJsonArray("messageIds")) {
                if (!known.contains(id.getAsString())) continue;
                me.inbox.computeIfAbsent(id.getAsString(), k -> new Store.InboxState()).archived = true;
                archived.add(id);
            }
            JsonObject body = new JsonObject();
            body.add("messageIds", archived);
            return Http.Reply.json(body);
        });
        r.add("POST", "inbox/admin/messages", req -> {
            JsonElement json = req.json();
            JsonArray added = new JsonArray();
            for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : single(json)) {
                JsonObject message = element.getAsJsonObject().deepCopy();
                if (!message.has("title")) throw new Http.Fail(400, 5, "A message needs a title");
                if (!message.has("id")) message.addProperty("id", s.store.newId("msg"));
                if (!message.has("sendTime")) message.addProperty("sendTime", System.currentTimeMillis());
                st.inbox.add(message);
                added.add(message.get("id"));
            }
            JsonObject body = new JsonObject();
            body.add("messageIds", added);
            return Http.Reply.json(body);
        });
    }

    /** The stored short data of an account as JSON; empty when it has none. */
    static JsonObject shortData(Store.Account account) {
        String data = account.data.get("short_data");
        if (data == null) return new JsonObject();
        try {
            return JsonParser.parseString(data).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** A player as the leaderboard and arena readers take it: short data, ids, realm and rank. */
    static JsonObject entry(Store.Account account, int rank) {
        JsonObject entry = shortData(account);
        entry.addProperty("userId", account.gameAccountId);
        entry.addProperty("gameAccountId", account.gameAccountId);
        entry.addProperty("realmName", account.realmId);
        entry.addProperty("namespaceId", account.namespaceId());
        entry.addProperty("rank", rank);
        return entry;
    }

    /** A number as BigNumber writes it ("12.5k", "3.1aa", "42") read back as a double. */
    static double parseFriendly(String text) {
        if (text == null || text.isEmpty()) return 0;
        int split = 0;
        while (split < text.length() && (Character.isDigit(text.charAt(split)) || text.charAt(split) == '.')) split++;
        if (split == 0) return 0;
        double mantissa = Double.parseDouble(text.substring(0, split));
        String notation = text.substring(split);
        int index = NOTATIONS.indexOf(notation) + 1;
        return mantissa * Math.pow(10, index * 3);
    }

    private static String progress(JsonObject shortData, String type) {
        if (type.equals("globalLevel")) return Long.toString((long) AuthRoutes.num(shortData, "globalLevel"));
        String power = AuthRoutes.str(shortData, "power");
        return power == null ? "0" : power;
    }

    private static Http.Reply payloads(ServerStandIn s, Store.Account account, JsonObject body) {
        JsonObject payloads = new JsonObject();
        for (JsonElement key : body.getAsJsonArray("keys")) {
            JsonObject payload = new JsonObject();
            String data = account.data.get(key.getAsString());
            payload.add("data", data == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(data));
            if (key.getAsString().equals("short_data")) payload.add("guild", ClanRoutes.guildOf(s, account));
            payload.addProperty("forceLoadFromServer", false);
            payloads.add(key.getAsString(), payload);
        }
        JsonObject reply = new JsonObject();
        reply.add("payloads", payloads);
        return Http.Reply.json(reply);
    }

    /** The messages of this account: those put in for it or for everyone, by id. */
    private static List<JsonObject> messagesFor(ServerStandIn s, Store.Account account) {
        Map<String, JsonObject> messages = new LinkedHashMap<>();
        List<JsonObject> all = new ArrayList<>(s.store.state().inbox);
        Path file = s.store.getDir().resolve(INBOX_FILE);
        if (Files.exists(file)) {
            try {
                int place = 0;
                for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                    JsonObject message = element.getAsJsonObject();
                    // the client keys read, claimed and archived by id: one without is named by its place
                    if (!message.has("id")) message.addProperty("id", "file-" + place);
                    place++;
                    all.add(message);
                }
            } catch (Exception e) {
                log.error("Could not read the inbox messages in {}", file, e);
            }
        }
        for (JsonObject message : all) {
            String target = AuthRoutes.str(message, "gameAccountId");
            if (target != null && !target.equals(account.gameAccountId)) continue;
            if (!message.has("id") || !message.has("title")) continue;
            messages.put(message.get("id").getAsString(), message);
        }
        return new ArrayList<>(messages.values());
    }

    private static List<String> ids(List<JsonObject> messages) {
        List<String> ids = new ArrayList<>();
        for (JsonObject message : messages) ids.add(message.get("id").getAsString());
        return ids;
    }

    /** One message in the shape InboxItemDataModel reads, with this account's flags. */
    private static JsonObject item(JsonObject message, Store.InboxState flags) {
        JsonObject item = new JsonObject();
        item.add("id", message.get("id"));
        item.add("title", message.get("title"));
        item.addProperty("shortDescription", message.has("shortDescription") ? message.get("shortDescription").getAsString() : "");
        item.addProperty("category", message.has("category") ? message.get("category").getAsString() : "mail");
        JsonElement metadata = message.get("metadata");
        // the reader takes metadata without a default: an empty string means none
        item.addProperty("metadata", metadata == null ? "" : metadata.isJsonPrimitive() ? metadata.getAsString() : metadata.toString());
        item.addProperty("read", flags != null && flags.read);
        item.addProperty("claimed", flags != null && flags.claimed);
        item.addProperty("sendTime", message.has("sendTime") ? message.get("sendTime").getAsLong() : 0);
        if (message.has("expiredAt")) item.add("expiredAt", message.get("expiredAt"));
        item.add("content", message.has("content") ? message.get("content") : new JsonArray());
        if (message.has("buttons")) item.add("buttons", message.get("buttons"));
        return item;
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }
}
