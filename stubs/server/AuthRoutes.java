package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stands in for the backend's account services: auth (login by device, registration in a zone,
 * login to another realm, linking an anonymous account, account migration) and gameauth (account
 * meta, the time-check handshake, purchases and subscriptions that are never paid here, scheduled
 * offers, ad-watch, shop-item and activity logs, webshop sessions, currency conversion).
 */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(Http.Router r, ServerStandIn s) {
        Store.State st = s.store.state();

        r.add("POST", "auth/auth/login", req -> {
            Store.Universal universal = st.universals.get(req.header("universal-id"));
            if (universal == null || universal.currentGameAccount == null) {
                throw new Http.Fail(404, 4, "No universal account found");
            }
            return tokenReply(s, login(s, req, st.accounts.get(universal.currentGameAccount)));
        });
        r.add("POST", "auth/auth/register", req -> {
            String universalId = req.header("universal-id");
            if (universalId == null || universalId.isEmpty()) throw new Http.Fail(400, 13, "No universal id");
            String zone = str(req.obj(), "zone");
            if (s.zone(zone) == null) throw new Http.Fail(400, 26, "Unknown zone " + zone);
            Store.Universal universal = st.universals.computeIfAbsent(universalId, id -> {
                Store.Universal u = new Store.Universal();
                u.universalId = id;
                u.universalAccountId = "ua-" + UUID.randomUUID();
                u.createdAt = System.currentTimeMillis();
                return u;
            });
            Store.Account account = null;
            for (String id : universal.gameAccounts) {
                if (st.accounts.get(id).zoneId().equals(zone)) account = st.accounts.get(id);
            }
            if (account == null) account = s.createAccount(universal, s.allocateRealm(zone));
            return tokenReply(s, login(s, req, account));
        });
        r.add("POST", "auth/auth/login/realms/{realm}", req -> {
            Store.Universal universal = st.universals.get(req.header("universal-id"));
            if (universal == null) throw new Http.Fail(404, 4, "No universal account found");
            Store.Realm realm = st.realms.get(req.param("realm"));
            if (realm == null) throw new Http.Fail(404, 28, "Unknown realm " + req.param("realm"));
            Store.Account account = null;
            for (String id : universal.gameAccounts) {
                if (st.accounts.get(id).realmId.equals(realm.identifier)) account = st.accounts.get(id);
            }
            if (account == null) account = s.createAccount(universal, realm);
            return tokenReply(s, login(s, req, account));
        });
        r.add("POST", "auth/auth/link", req -> {
            JsonObject body = req.obj();
            JsonObject anonymous = s.tokens.verify(str(body, "anonymousAccessToken"));
            if (anonymous == null) throw new Http.Fail(401, 20, "Invalid anonymous token");
            String from = anonymous.get("universal_id").getAsString();
            String to = req.header("universal-id");
            boolean linked = false;
            // the anonymous account moves to the signed-in user when that user has no account yet
            if (to != null && !to.equals(from) && !st.universals.containsKey(to) && st.universals.containsKey(from)) {
                Store.Universal universal = st.universals.remove(from);
                universal.universalId = to;
                st.universals.put(to, universal);
                for (String id : universal.gameAccounts) st.accounts.get(id).universalId = to;
                linked = true;
            }
            JsonObject data = new JsonObject();
            data.addProperty("isAccountGotLinked", linked);
            return success(data);
        });
        r.add("POST", "auth/accounts/migrations/utd", req -> {
            Store.Universal universal = st.universals.get(req.account().universalId);
            // the picked accounts move to the migration realms in turn, one account each; without
            // a migration realm every account stays where it is, and none is reported
            String[] destinations = universal.migrationRealm == null ? new String[0] : universal.migrationRealm.trim().split("\\s+");
            JsonArray migrated = new JsonArray();
            if (destinations.length > 0) {
                int next = 0;
                for (JsonElement id : req.obj().getAsJsonArray("accountIdsToMigrate")) {
                    Store.Account account = st.accounts.get(id.getAsString());
                    if (account == null || !universal.gameAccounts.contains(account.gameAccountId)) continue;
                    Store.Realm destination = next < destinations.length ? st.realms.get(destinations[next++]) : null;
                    if (destination == null) break;
                    JsonObject entry = new JsonObject();
                    entry.addProperty("gameAccountId", account.gameAccountId);
                    entry.addProperty("sourceRealm", account.realmId);
                    entry.addProperty("destinationRealm", destination.identifier);
                    account.realmId = destination.identifier;
                    migrated.add(entry);
                }
                universal.migrationRealm = null;
            }
            JsonObject data = new JsonObject();
            data.add("migratedUtdAccounts", migrated);
            return success(data);
        });

        r.add("GET", "gameauth/meta", req -> {
            Store.Account me = req.account();
            Store.Universal universal = st.universals.get(me.universalId);
            JsonArray accounts = new JsonArray();
            for (String id : universal.gameAccounts) accounts.add(extended(s, st.accounts.get(id)));
            JsonObject purchaseInfo = new JsonObject();
            purchaseInfo.addProperty("vipLevel", 0);
            purchaseInfo.addProperty("purchaseAmountUSD", 0);
            JsonObject data = new JsonObject();
            data.add("gameAccounts", accounts);
            data.add("purchaseInfo", purchaseInfo);
            return success(data);
        });
        r.add("GET", "gameauth/info", req -> {
            String nonce = s.tokens.nonce();
            JsonObject body = new JsonObject();
            body.addProperty("cs_lat", nonce);
            body.addProperty("auth_handshake_p1", s.tokens.handshake(nonce, System.currentTimeMillis()));
            return Http.Reply.json(body);
        });
        r.add("GET", "realm/countries", req -> {
            String country = req.header("country-code");
            if (country == null || country.isEmpty()) country = java.util.Locale.getDefault().getCountry();
            JsonObject data = new JsonObject();
            data.addProperty("countryCode", country);
            JsonObject body = new JsonObject();
            body.add("data", data);
            return Http.Reply.json(body);
        });

        // billing never pays here: no purchase validates, none is consumed, no subscription runs
        r.add("POST", "gameauth/purchase/validateAndLog2", req -> unpaid(req));
        r.add("POST", "gameauth/purchase/subscriptionValidateAndLog", req -> unpaid(req));
        r.add("POST", "gameauth/purchase/consume", req -> {
            req.account();
            JsonObject body = new JsonObject();
            body.addProperty("alreadyConsumed", false);
            body.addProperty("consumptionSuccess", false);
            body.addProperty("vipLevel", 0);
            body.addProperty("purchaseAmountUSD", 0);
            return Http.Reply.json(body);
        });
        r.add("POST", "gameauth/purchase/status", req -> {
            req.account();
            JsonObject body = new JsonObject();
            body.addProperty("consumptionState", false);
            return Http.Reply.json(body);
        });
        r.add("GET", "gameauth/purchase/virtualCurrencyStatus", req -> {
            req.account();
            JsonObject body = new JsonObject();
            body.add("currencyBalances", new JsonArray());
            body.add("pendingPurchases", new JsonArray());
            return Http.Reply.json(body);
        });
        r.add("POST", "gameauth/subs/getsubstate", req -> noSubscription(req));
        r.add("POST", "gameauth/subs/consumedaily", req -> noSubscription(req));
        r.add("POST", "gameauth/subs/migrate", req -> noSubscription(req));
        r.add("POST", "gameauth/purchase/currencyConvert", req -> {
            JsonObject body = req.obj();
            Double from = st.usdRates.get(str(body, "currency"));
            Double to = st.usdRates.get(str(body, "targetCurrency"));
            if (from == null || to == null) throw new Http.Fail(404, 5, "No rate for " + body);
            JsonObject reply = new JsonObject();
            reply.addProperty("convertedAmount", from / to);
            return Http.Reply.json(reply);
        });
        r.add("POST", "gameauth/purchase/scheduledOffer", req -> {
            Store.Account me = req.account();
            JsonObject offer = req.obj().deepCopy();
            String id = s.store.newId("offer");
            offer.addProperty("id", id);
            me.scheduledOffers.put(id, offer);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", id);
            return Http.Reply.json(reply);
        });
        r.add("PUT", "gameauth/purchase/scheduledOffer/{id}", req -> {
            Store.Account me = req.account();
            JsonObject offer = me.scheduledOffers.get(req.param("id"));
            if (offer == null) throw new Http.Fail(404, 5, "No scheduled offer " + req.param("id"));
            offer.add("remainingRewards", req.obj().get("remainingRewards"));
            return Http.Reply.ok();
        });
        r.add("POST", "gameauth/misc/adwatch", req -> {
            Store.Account me = req.account();
            JsonElement revenue = req.obj().get("adRevenue");
            me.adWatches++;
            if (revenue != null) me.adRevenue += revenue.getAsDouble();
            return Http.Reply.json(new JsonObject());
        });
        r.add("POST", "gameauth/misc/activity", req -> {
            Store.Account me = req.account();
            JsonObject activity = req.obj();
            me.activities.add(activity);
            s.chat.postActivity(me, activity);
            return Http.Reply.ok();
        });
        r.add("POST", "gameauth/shopitems/update", req -> {
            Store.Account me = req.account();
            String item = str(req.obj(), "character");
            me.shopItemUses.merge(item, 1, Integer::sum);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "ok");
            return Http.Reply.json(reply);
        });
        r.add("GET", "gameauth/webshop/authenticate", req -> {
            Store.Account me = req.account();
            String session = s.store.newId("webshop");
            st.webshopSessions.put(session, me.gameAccountId);
            JsonObject reply = new JsonObject();
            reply.addProperty("redirectionUrl", s.baseUrl + "/webshop/" + session);
            return Http.Reply.json(reply);
        });
        r.add("GET", "webshop/{session}", req -> {
            String account = st.webshopSessions.get(req.param("session"));
            if (account == null) throw new Http.Fail(404, 7, "No webshop session");
            String page = "<html><body><h1>Webshop</h1><p>Account " + account
                    + "</p><p>Nothing is sold on this machine.</p></body></html>";
            return Http.Reply.bytes(page.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    /** Starts a session for the account on this request's platform and makes it the current one. */
    private static Store.Account login(ServerStandIn s, Http.Req req, Store.Account account) {
        Store.Universal universal = s.store.state().universals.get(account.universalId);
        universal.currentGameAccount = account.gameAccountId;
        account.sessionId = UUID.randomUUID().toString();
        String platform = req.header("platform");
        if (platform != null) account.platform = platform;
        account.lastSeen = System.currentTimeMillis();
        return account;
    }

    private static Http.Reply tokenReply(ServerStandIn s, Store.Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", s.tokens.issue(account));
        data.addProperty("expiresAt", System.currentTimeMillis() / 1000 + Tokens.TOKEN_SECONDS);
        Store.Universal universal = s.store.state().universals.get(account.universalId);
        data.addProperty("isMigrationNeeded", universal != null && universal.migrationRealm != null);
        return success(data);
    }

    /** One game account in the shape GameAccountExtendedDTO reads, its meta from the short data. */
    private static JsonObject extended(ServerStandIn s, Store.Account account) {
        Store.Realm realm = s.store.state().realms.get(account.realmId);
        long day = 24L * 3600 * 1000;
        int calendarDay = (int) ((System.currentTimeMillis() - realm.startDate) / day);
        JsonObject shortData = PlayerRoutes.shortData(account);
        JsonObject meta = new JsonObject();
        meta.addProperty("globalLevel", (long) num(shortData, "globalLevel"));
        meta.addProperty("missionsLevel", (long) num(shortData, "missionLevel"));
        meta.addProperty("characterName", str(shortData, "characterString"));
        meta.addProperty("username", str(shortData, "username"));
        meta.addProperty("latestSaveTime", account.savedAt.getOrDefault("maindata", 0L));
        JsonObject jsonMeta = new JsonObject();
        jsonMeta.addProperty("globalLevel", (long) num(shortData, "globalLevel"));
        if (shortData.has("titleString")) jsonMeta.add("title", shortData.get("titleString"));
        if (shortData.has("frameString")) jsonMeta.add("frame", shortData.get("frameString"));
        if (shortData.has("avatarString")) jsonMeta.add("avatar", shortData.get("avatarString"));
        meta.addProperty("jsonMeta", jsonMeta.toString());
        JsonObject entry = new JsonObject();
        entry.addProperty("gameAccountId", account.gameAccountId);
        entry.addProperty("realmStartTime", realm.startDate);
        entry.addProperty("namespaceStartTime", realm.startDate);
        entry.addProperty("utbCycleIndex", calendarDay / 7);
        entry.addProperty("calendarDay", calendarDay);
        entry.add("meta", meta);
        return entry;
    }

    private static Http.Reply unpaid(Http.Req req) {
        req.account();
        JsonObject body = new JsonObject();
        body.addProperty("created", false);
        body.addProperty("consumedState", false);
        body.addProperty("vipLevel", 0);
        body.addProperty("purchaseAmountUSD", 0);
        body.addProperty("error", "No such purchase: nothing is paid on this machine");
        return Http.Reply.json(body);
    }

    private static Http.Reply noSubscription(Http.Req req) {
        req.account();
        JsonObject subData = new JsonObject();
        subData.addProperty("migrate", 0);
        subData.add("gameAccountSubscriptionStates", new JsonArray());
        JsonObject body = new JsonObject();
        body.add("subData", subData);
        return Http.Reply.json(body);
    }

    static Http.Reply success(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        return Http.Reply.json(body);
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static double num(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || value.isJsonNull()) return 0;
        try {
            return value.getAsDouble();
        } catch (NumberFormatException e) {
            return PlayerRoutes.parseFriendly(value.getAsString());
        }
    }
}
