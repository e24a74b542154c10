package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the backend's clan service: clans of a namespace with their members, roles, join
 * requests and announcement, the clan leaderboards by power, and the clan war state (no war
 * unless one is stored under the clan's id in clanWars). Membership changes are told to the clan's
 * chat room as guild system messages, to the player concerned as a direct message, and a player
 * who leaves or is removed is kicked from the clan's chat room.
 */
final class ClanRoutes {

    /** Role ids from the highest to the lowest; a role's number is its place here plus one. */
    static final List<String> ROLES = Arrays.asList("overseer", "marshal", "captain", "sergeant", "ranger", "veteran", "drifter", "rookie");
    static final int MAX_MEMBERS = 30;

    private ClanRoutes() {
    }

    static void register(Http.Router r, ServerStandIn s) {
        Store.State st = s.store.state();

        r.add("GET", "clans/guilds", req -> {
            Store.Account me = req.account();
            String owner = req.query.get("ownerGameAccountId");
            String name = req.query.get("name");
            boolean joinable = "true".equals(req.query.get("joinable"));
            List<Store.Clan> found = new ArrayList<>();
            for (Store.Clan clan : st.clans.values()) {
                if (!clan.namespaceId.equals(me.namespaceId())) continue;
                if (owner != null && !owner.equals(clan.ownerGameAccountId)) continue;
                if (name != null && !clan.name.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
                if (joinable && clan.members.size() >= MAX_MEMBERS) continue;
                found.add(clan);
            }
            int offset = req.queryInt("offset", 0);
            int limit = req.queryInt("limit", 20);
            JsonArray data = new JsonArray();
            for (int i = offset; i < Math.min(found.size(), offset + limit); i++) data.add(summary(s, found.get(i), me));
            return wrap(data);
        });
        r.add("POST", "clans/guilds", req -> {
            Store.Account me = req.account();
            if (clanOf(st, me) != null) throw new Http.Fail(409, 40, "Already in a clan");
            JsonObject body = req.obj();
            String name = AuthRoutes.str(body, "name");
            for (Store.Clan other : st.clans.values()) {
                if (other.namespaceId.equals(me.namespaceId()) && other.name.equalsIgnoreCase(name)) {
                    throw new Http.Fail(409, 40, "A clan with this name exists");
                }
            }
            Store.Clan clan = new Store.Clan();
            clan.guildId = s.store.newId("clan");
            clan.name = name;
            clan.description = AuthRoutes.str(body, "description");
            clan.meta = body.has("meta") ? body.getAsJsonObject("meta") : new JsonObject();
            clan.autoApprove = body.has("autoApprove") && body.get("autoApprove").getAsBoolean();
            clan.namespaceId = me.namespaceId();
            clan.ownerGameAccountId = me.gameAccountId;
            clan.createdAt = clan.updatedAt = System.currentTimeMillis();
            addMember(clan, me, "overseer");
            st.clans.put(clan.guildId, clan);
            return wrap(full(s, clan, me));
        });
        r.add("GET", "clans/guilds/my", req -> {
            Store.Account me = req.account();
            Store.Clan clan = clanOf(st, me);
            // no clan: an error the client takes as a null clan (ClansManager.hasClan)
            if (clan == null) throw new Http.Fail(404, 5, "Not in a clan");
            return wrap(full(s, clan, me));
        });
        r.add("PUT", "clans/guilds/my", req -> {
            Store.Account me = req.account();
            Store.Clan clan = myClan(st, me);
            JsonObject body = req.obj();
            JsonObject changes = new JsonObject();
            if (body.has("name") && !body.get("name").isJsonNull()) clan.name = body.get("name").getAsString();
            if (body.has("description") && !body.get("description").isJsonNull()) clan.description = body.get("description").getAsString();
            if (body.has("meta") && body.get("meta").isJsonObject()) clan.meta = body.getAsJsonObject("meta");
            if (body.has("autoApprove") && !body.get("autoApprove").isJsonNull()) clan.autoApprove = body.get("autoApprove").getAsBoolean();
            for (String key : new String[]{"name", "description", "meta", "autoApprove"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) changes.add(key, body.get(key));
            }
            clan.updatedAt = System.currentTimeMillis();
            s.chat.guildEvent(clan.guildId, "updated", changes);
            return Http.Reply.ok();
        });
        r.add("POST", "clans/guilds/my/set-announcement", req -> {
            Store.Account me = req.account();
            Store.Clan clan = myClan(st, me);
            clan.announcements = AuthRoutes.str(req.obj(), "announcements");
            clan.updatedAt = System.currentTimeMillis();
            JsonObject payload = new JsonObject();
            payload.addProperty("announcements", clan.announcements);
            payload.addProperty("gameAccountId", me.gameAccountId);
            s.chat.guildEvent(clan.guildId, "updated", payload);
            return Http.Reply.ok();
        });
        r.add("POST", "clans/guilds/auto-join", req -> {
            Store.Account me = req.account();
            if (clanOf(st, me) != null) throw new Http.Fail(409, 40, "Already in a clan");
            Store.Clan best = null;
            for (Store.Clan clan : st.clans.values()) {
                if (!clan.namespaceId.equals(me.namespaceId()) || !clan.autoApprove || clan.members.size() >= MAX_MEMBERS) continue;
                if (best == null || clan.members.size() > best.members.size()) best = clan;
            }
            JsonObject data = new JsonObject();
            data.addProperty("requestedGameAccountId", me.gameAccountId);
            if (best == null) {
                data.addProperty("joinStatus", "none");
                return wrap(data);
            }
            return wrap(join(s, best, me));
        });
        r.add("PUT", "clans/guilds/my/leave", req -> {
            Store.Account me = req.account();
            Store.Clan clan = myClan(st, me);
            removeMember(s, clan, me.gameAccountId, "left", me);
            return Http.Reply.ok();
        });
        r.add("PUT", "clans/guilds/my/kick", req -> {
            Store.Account me = req.account();
            Store.Clan clan = myClan(st, me);
            String target = AuthRoutes.str(req.obj(), "gameAccountId");
            Store.Member member = clan.members.get(target);
            if (member == null) throw new Http.Fail(404, 3, "Not a member");
            if (rank(clan.members.get(me.gameAccountId).role) >= rank(member.role)) throw new Http.Fail(403, 7, "Can't remove a member of the same or a higher role");
            removeMember(s, clan, target, "kicked", me);
            return Http.Reply.ok();
        });
        r.add("POST", "clans/guilds/my/change-role", req -> {
            Store.Account me = req.account();
            Store.Clan clan = myClan(st, me);
            JsonObject body = req.obj();
            String target = AuthRoutes.str(body, "gameAccountId");
            String role = AuthRoutes.str(body, "role");
            Store.Member member = clan.members.get(target);
            Store.Member mine = clan.members.get(me.gameAccountId);
            if (member == null) throw new Http.Fail(404, 3, "Not a member");
            if (rank(role) < 0) throw new Http.Fail(400, 5, "Unknown role " + role);
            if (rank(mine.role) >= rank(member.role)) throw new Http.Fail(403, 7, "Can't change the role of the same or a higher role");
            if (role.equals("overseer")) {
                if (!mine.role.equals("overseer")) throw new Http.Fail(403, 7, "Only the overseer hands the clan over");
                mine.role = "marshal";
                clan.ownerGameAccountId = target;
            } else if (rank(role) <= rank(mine.role)) {
                throw new Http.Fail(403, 7, "Can't give a role as high as one's own");
            }
            String previous = member.role;
            member.role = role;
            JsonObject payload = memberJson(s, target, member);
            payload.addProperty("prevRole", previous);
            payload.addProperty("roleId", role);
            payload.addProperty("changedByGameAccountId", me.gameAccountId);
            s.chat.guildEvent(clan.guildId, "rolechange", payload);
            return Http.Reply.ok();
        });
        r.add("GET", "clans/guilds/{id}", req -> {
            Store.Account me = req.account();
            Store.Clan clan = st.clans.get(req.param("id"));
            if (clan == null) throw new Http.Fail(404, 5, "No clan " + req.param("id"));
            return wrap(full(s, clan, me));
        });
        r.add("POST", "clans/guilds/{id}/join", req -> {
            Store.Account me = req.account();
            Store.Clan clan = st.clans.get(req.param("id"));
            if (clan == null || !clan.namespaceId.equals(me.namespaceId())) throw new Http.Fail(404, 5, "No clan " + req.param("id"));
            if (clanOf(st, me) != null) throw new Http.Fail(409, 40, "Already in a clan");
            return wrap(join(s, clan, me));
        });
        r.add("GET", "clans/guild-join-requests", req -> {
            Store.Account me = req.account();
            Store.Clan clan = myClan(st, me);
            JsonArray data = new JsonArray();
            for (Map.Entry<String, Store.JoinRequest> entry : clan.joinRequests.entrySet()) {
                JsonObject shortData = PlayerRoutes.shortData(st.accounts.get(entry.getKey()));
                JsonObject request = new JsonObject();
                request.addProperty("joinRequestId", entry.getValue().joinRequestId);
                request.addProperty("guildId", clan.guildId);
                request.addProperty("requestedGameAccountId", entry.getKey());
                request.addProperty("createdAt", entry.getValue().createdAt);
                copy(shortData, "username", request, "username");
                copy(shortData, "avatarString", request, "avatar");
                copy(shortData, "frameString", request, "frame");
                copy(shortData, "power", request, "power");
                data.add(request);
            }
            return wrap(data);
        });
        r.add("POST", "clans/guild-join-requests/approve", req -> processRequests(s, req, true));
        r.add("POST", "clans/guild-join-requests/reject", req -> processRequests(s, req, false));
        r.add("GET", "clans/leaderboards/guilds/{scope}", req -> {
            Store.Account me = req.account();
            boolean world = req.param("scope").equals("global");
            if (!world && !req.param("scope").equals("namespace")) throw new Http.Fail(404, 5, "No board " + req.param("scope"));
            List<Store.Clan> clans = new ArrayList<>();
            for (Store.Clan clan : st.clans.values()) {
                if (world || clan.namespaceId.equals(me.namespaceId())) clans.add(clan);
            }
            clans.sort(Comparator.comparingDouble((Store.Clan c) -> power(s, c)).reversed());
            int limit = req.queryInt("limit", 20);
            Store.Clan mine = clanOf(st, me);
            JsonArray clansData = new JsonArray();
            JsonArray top = new JsonArray();
            JsonObject data = new JsonObject();
            for (int i = 0; i < clans.size(); i++) {
                JsonObject entry = new JsonObject();
                entry.addProperty("rank", i + 1);
                entry.add("clan", full(s, clans.get(i), me));
                if (i < limit) clansData.add(entry);
                if (i < 3) top.add(entry);
                if (clans.get(i) == mine) data.add("ownData", entry);
            }
            data.add("clansData", clansData);
            data.add("topClansData", top);
            return wrap(data);
        });

        r.add("GET", "clans/clan-war/current/state", req -> {
            Store.Account me = req.account();
            Store.Clan clan = clanOf(st, me);
            JsonObject war = clan == null ? null : st.clanWars.get(clan.guildId);
            if (war != null && war.has("state")) return wrap(war.get("state"));
            JsonObject state = new JsonObject();
            state.addProperty("hasWar", false);
            state.addProperty("reasonCode", clan == null ? "NOT_IN_CLAN" : "NO_ACTIVE_WAR");
            return wrap(state);
        });
        r.add("GET", "clans/clan-war/current/{*section}", req -> {
            Store.Account me = req.account();
            Store.Clan clan = clanOf(st, me);
            JsonObject war = clan == null ? null : st.clanWars.get(clan.guildId);
            String section = req.param("section");
            if (war == null || !war.has(section)) throw new Http.Fail(404, 5, "No clan war " + section);
            return wrap(war.get(section));
        });
    }

    /** The player's clan as the user data readers take it, or JSON null without one. */
    static JsonElement guildOf(ServerStandIn s, Store.Account account) {
        Store.Clan clan = clanOf(s.store.state(), account);
        if (clan == null) return JsonNull.INSTANCE;
        JsonObject guild = new JsonObject();
        guild.addProperty("id", clan.guildId);
        guild.addProperty("role", clan.members.get(account.gameAccountId).role);
        guild.add("meta", clan.meta);
        return guild;
    }

    static Store.Clan clanOf(Store.State st, Store.Account account) {
        for (Store.Clan clan : st.clans.values()) {
            if (clan.members.containsKey(account.gameAccountId)) return clan;
        }
        return null;
    }

    private static Store.Clan myClan(Store.State st, Store.Account account) {
        Store.Clan clan = clanOf(st, account);
        if (clan == null) throw new Http.Fail(404, 5, "Not in a clan");
        return clan;
    }

    static int rank(String role) {
        return ROLES.indexOf(role);
    }

    private static void addMember(Store.Clan clan, Store.Account account, String role) {
        Store.Member member = new Store.Member();
        member.role = role;
        member.joinedAt = System.currentTimeMillis();
        clan.members.put(account.gameAccountId, member);
    }

    /** Joins at once when the clan takes members without approval and has room, else applies. */
    private static JsonObject join(ServerStandIn s, Store.Clan clan, Store.Account me) {
        JsonObject data = new JsonObject();
        data.addProperty("guildId", clan.guildId);
        data.addProperty("requestedGameAccountId", me.gameAccountId);
        if (clan.autoApprove && clan.members.size() < MAX_MEMBERS) {
            addMember(clan, me, "rookie");
            clan.joinRequests.remove(me.gameAccountId);
            data.addProperty("joinStatus", "joined");
            data.addProperty("roleId", rank("rookie") + 1);
            JsonObject payload = memberJson(s, me.gameAccountId, clan.members.get(me.gameAccountId));
            payload.addProperty("approve", false);
            s.chat.guildEvent(clan.guildId, "joined", payload);
            return data;
        }
        Store.JoinRequest request = clan.joinRequests.get(me.gameAccountId);
        if (request == null) {
            request = new Store.JoinRequest();
            request.joinRequestId = s.store.newId("join");
            request.createdAt = System.currentTimeMillis();
            clan.joinRequests.put(me.gameAccountId, request);
            JsonObject payload = new JsonObject();
            payload.addProperty("guildId", clan.guildId);
            payload.addProperty("gameAccountId", me.gameAccountId);
            payload.addProperty("appliedUsername", AuthRoutes.str(PlayerRoutes.shortData(me), "username"));
            s.chat.guildEvent(clan.guildId, "applied", payload);
        }
        data.addProperty("joinStatus", "pending");
        data.addProperty("joinRequestId", request.joinRequestId);
        return data;
    }

    private static void removeMember(ServerStandIn s, Store.Clan clan, String gameAccountId, String change, Store.Account by) {
        Store.State st = s.store.state();
        Store.Member removed = clan.members.remove(gameAccountId);
        JsonObject payload = memberJson(s, gameAccountId, removed);
        payload.addProperty("guildId", clan.guildId);
        payload.addProperty("byGameAccountId", by.gameAccountId);
        s.chat.guildEvent(clan.guildId, change, payload);
        if (!gameAccountId.equals(by.gameAccountId)) s.chat.directGuildEvent(gameAccountId, change, payload);
        s.chat.kickFromRoom(gameAccountId, "guild-" + clan.guildId);
        if (clan.members.isEmpty()) {
            st.clans.remove(clan.guildId);
            st.clanWars.remove(clan.guildId);
            return;
        }
        if (gameAccountId.equals(clan.ownerGameAccountId)) {
            // the highest remaining role, the longest in the clan among equals, takes the clan over
            Map.Entry<String, Store.Member> next = null;
            for (Map.Entry<String, Store.Member> entry : clan.members.entrySet()) {
                if (next == null || rank(entry.getValue().role) < rank(next.getValue().role)) next = entry;
            }
            next.getValue().role = "overseer";
            clan.ownerGameAccountId = next.getKey();
        }
    }

    private static Http.Reply processRequests(ServerStandIn s, Http.Req req, boolean approve) {
        Store.State st = s.store.state();
        Store.Account me = req.account();
        Store.Clan clan = myClan(st, me);
        JsonArray processed = new JsonArray();
        for (JsonElement id : req.obj().getAsJsonArray("gameAccountIds")) {
            Store.Account applicant = st.accounts.get(id.getAsString());
            if (applicant == null || clan.joinRequests.remove(applicant.gameAccountId) == null) continue;
            JsonObject payload = new JsonObject();
            payload.addProperty("guildId", clan.guildId);
            payload.addProperty("gameAccountId", applicant.gameAccountId);
            payload.addProperty("appliedUsername", AuthRoutes.str(PlayerRoutes.shortData(applicant), "username"));
            payload.addProperty(approve ? "approverGameAccountId" : "rejectorGameAccountId", me.gameAccountId);
            payload.addProperty(approve ? "approverUsername" : "rejectorUsername", AuthRoutes.str(PlayerRoutes.shortData(me), "username"));
            if (approve) {
                if (clanOf(st, applicant) != null || clan.members.size() >= MAX_MEMBERS) continue;
                addMember(clan, applicant, "rookie");
                JsonObject joined = memberJson(s, applicant.gameAccountId, clan.members.get(applicant.gameAccountId));
                joined.addProperty("approve", true);
                s.chat.guildEvent(clan.guildId, "joined", joined);
            }
            s.chat.directGuildEvent(applicant.gameAccountId, approve ? "approved" : "rejected", payload);
            processed.add(applicant.gameAccountId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("guildId", clan.guildId);
        data.add("gameAccountIds", processed);
        data.addProperty("processedCount", processed.size());
        data.addProperty("action", approve ? "approve" : "reject");
        return wrap(data);
    }

    /** A member as ClanMemberData reads it: the player's short data, role and time offline. */
    static JsonObject memberJson(ServerStandIn s, String gameAccountId, Store.Member member) {
        Store.Account account = s.store.state().accounts.get(gameAccountId);
        JsonObject shortData = PlayerRoutes.shortData(account);
        JsonObject json = new JsonObject();
        json.addProperty("gameAccountId", gameAccountId);
        copy(shortData, "avatarString", json, "avatar");
        copy(shortData, "frameString", json, "frame");
        copy(shortData, "titleString", json, "title");
        copy(shortData, "username", json, "username");
        copy(shortData, "power", json, "power");
        long offline = s.chat.isOnline(gameAccountId) ? 0 : (System.currentTimeMillis() - account.lastSeen) / 1000;
        json.addProperty("offlineSeconds", Math.max(0, offline));
        if (member != null) json.addProperty("role", member.role);
        return json;
    }

    private static double power(ServerStandIn s, Store.Clan clan) {
        double power = 0;
        for (String id : clan.members.keySet()) {
            power += AuthRoutes.num(PlayerRoutes.shortData(s.store.state().accounts.get(id)), "power");
        }
        return power;
    }

    /** The clan as ClanSummaryData reads it. */
    private static JsonObject summary(ServerStandIn s, Store.Clan clan, Store.Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("guildId", clan.guildId);
        json.addProperty("name", clan.name);
        json.addProperty("ownerGameAccountId", clan.ownerGameAccountId);
        json.addProperty("currentMembersCount", clan.members.size());
        json.addProperty("power", String.format(Locale.ROOT, "%.0f", power(s, clan)));
        if (clan.tier != null) json.addProperty("tier", clan.tier);
        json.addProperty("description", clan.description);
        json.add("meta", clan.meta);
        json.addProperty("autoApprove", clan.autoApprove);
        json.addProperty("applied", clan.joinRequests.containsKey(viewer.gameAccountId));
        json.addProperty("createdAt", clan.createdAt);
        json.addProperty("updatedAt", clan.updatedAt);
        return json;
    }

    /** The clan as ClanData reads it, with its members. */
    private static JsonObject full(ServerStandIn s, Store.Clan clan, Store.Account viewer) {
        JsonObject json = summary(s, clan, viewer);
        json.remove("currentMembersCount");
        json.addProperty("currentMemberCount", clan.members.size());
        json.addProperty("announcements", clan.announcements);
        json.addProperty("slogan", clan.description == null ? "" : clan.description);
        json.addProperty("namespaceId", clan.namespaceId);
        JsonArray members = new JsonArray();
        for (Map.Entry<String, Store.Member> entry : clan.members.entrySet()) {
            members.add(memberJson(s, entry.getKey(), entry.getValue()));
        }
        json.add("members", members);
        return json;
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey) && !from.get(fromKey).isJsonNull()) to.add(toKey, from.get(fromKey));
    }

    static Http.Reply wrap(JsonElement data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return Http.Reply.json(body);
    }
}
