package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stands in for the game's backend on this machine: the HTTP services at the build config's
 * addresses (EngineFeatures: http://localhost:8080/&lt;service&gt;/...) and the chat socket (TLS
 * WebSocket on localhost:8081, and on 3001 for the console chat example). start() brings it all
 * up once and returns when it listens; main runs it alone. What it keeps is written through to
 * server-state.json in the data folder (system property server.data.dir, default
 * target/run-data); the downloadable content comes from src/main/content (property content.dir).
 *
 * <p>Routes, by service (paths under http://localhost:8080/, also under /staging/ and /proxy/):
 * <pre>
 * auth        POST auth/auth/login · POST auth/auth/register · POST auth/auth/login/realms/{realm}
 *             POST auth/auth/link · POST auth/accounts/migrations/utd
 * gameauth    GET gameauth/meta · GET gameauth/info · GET gameauth/webshop/authenticate
 *             POST gameauth/purchase/validateAndLog2 · POST gameauth/purchase/subscriptionValidateAndLog
 *             POST gameauth/purchase/consume · POST gameauth/purchase/status
 *             GET gameauth/purchase/virtualCurrencyStatus · POST gameauth/purchase/currencyConvert
 *             POST gameauth/purchase/scheduledOffer · PUT gameauth/purchase/scheduledOffer/{id}
 *             POST gameauth/subs/getsubstate · POST gameauth/subs/consumedaily · POST gameauth/subs/migrate
 *             POST gameauth/misc/adwatch · POST gameauth/misc/activity · POST gameauth/shopitems/update
 *             GET webshop/{session} (the page the webshop session points at)
 * realm       GET realm/zones · GET realm/zone/list · GET realm/zone/{zone}/realm/list
 *             GET realm/namespace/{realm}/variables · GET realm/countries
 * scheduler   GET scheduler/calendar/{realm} · GET scheduler/calendar/{realm}/items
 *             POST scheduler/calendar/{realm}/events · GET scheduler/config/{realm}
 * userdata    POST userdata/userdata/save · POST userdata/userdata/get · POST userdata/userdata/getother
 *             GET userdata/leaderboard/{globalLevel|power|topPlayersPower}?limit=
 * inbox       GET inbox · GET inbox/count · POST inbox/read · POST inbox/claim · POST inbox/archive
 *             POST inbox/admin/messages (the stand-in's own: puts messages in)
 * clans       GET|POST clans/guilds · GET|PUT clans/guilds/my · GET clans/guilds/{id}
 *             POST clans/guilds/{id}/join · POST clans/guilds/auto-join · PUT clans/guilds/my/leave
 *             PUT clans/guilds/my/kick · POST clans/guilds/my/change-role · POST clans/guilds/my/set-announcement
 *             GET clans/guild-join-requests · POST clans/guild-join-requests/approve|reject
 *             GET clans/leaderboards/guilds/global|namespace?limit=
 *             GET clans/clan-war/current/state, and the current war's other GET sections when one is stored
 * arena       GET arena/arena/info/{zone} · POST arena/arena/enter/{zone}/{arena}
 *             GET arena/arena/leaderboard/{zone}/{arena}?limit= · GET arena/arena/fight/{zone}/{arena}?forceRefresh=
 *             POST arena/arena/fight/{zone}/{arena} · GET arena/arena/fight/history/{zone}/{arena}
 *             POST arena/fight/snapshot · GET arena/fight/snapshot/{id}
 * events      GET events/events/namespaces/{ns} · POST events/events/{event}/namespaces/{ns} (enter)
 *             PUT events/events/{event}/namespaces/{ns} (progress) · POST .../{ns}/rewards · GET .../{ns}/leaderboard
 * others      POST translation/translate · POST push/user/info · POST activity/api/activity/publish
 *             GET remoteconfig/remote-configs · GET remoteconfig/remote-configs/game-accounts/{id}
 *             POST analytics/token · POST analytics/logEvent · POST analytics/logEventsBatch
 *             POST yoomoney/ocean/start · POST yoomoney/yoomoney/create · POST yoomoney/yoomoney/validate
 *             POST ocean/{node}/batch/events · GET aqremoteconfig/node/{node}/config
 *             POST chat/api/pub/report · POST chat/api/pub/users/block · POST chat/api/pub/text/moderate
 * resources   GET resources/{project}/{base64 asset list} · GET resources/files/{category}/{identifier}
 * chat socket wss://localhost:8081 (and :3001): ChatProtocol commands AUTH, MESSAGE, UPDATE_USER_INFO,
 *             JOIN_ROOM, SEND_GIFT, GET_GIFT_INFO, GET_GIFT_LIST_SHORT_INFO, CLAIM_GIFT,
 *             REQUEST_ONLINE_LIST, PULL_DIRECT_MESSAGES; heartbeat byte 1 answered by 2
 * </pre>
 */
public final class ServerStandIn {

    private static final Logger log = LoggerFactory.getLogger(ServerStandIn.class);

    /** The build config's port; the property server.port moves it (the tests' own servers). */
    final int port = Integer.getInteger("server.port", 8080);
    final String baseUrl = "http://localhost:" + port;

    private static ServerStandIn instance;

    final Store store;
    final Tokens tokens;
    final Path contentDir;
    final ChatServer chat;
    private HttpServer http;

    private ServerStandIn(Path dataDir, Path contentDir) {
        this.store = new Store(dataDir.resolve("server-state.json"));
        this.tokens = new Tokens(store);
        this.contentDir = contentDir;
        this.chat = new ChatServer(store, tokens);
    }

    /** Starts the HTTP services and the chat socket once; later calls return the running one. */
    public static synchronized ServerStandIn start() {
        if (instance != null) return instance;
        Path dataDir = Paths.get(System.getProperty("server.data.dir", "target/run-data"));
        Path contentDir = Paths.get(System.getProperty("content.dir", "src/main/content"));
        ServerStandIn server = new ServerStandIn(dataDir, contentDir);
        try {
            server.listen();
        } catch (IOException e) {
            throw new IllegalStateException("The server stand-in could not listen", e);
        }
        instance = server;
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public Store getStore() {
        return store;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void listen() throws IOException {
        Http.Router router = new Http.Router(this);
        AuthRoutes.register(router, this);
        WorldRoutes.register(router, this);
        PlayerRoutes.register(router, this);
        ClanRoutes.register(router, this);
        ArenaRoutes.register(router, this);
        EventRoutes.register(router, this);
        ResourceRoutes.register(router, this);
        chat.registerRestRoutes(router);

        http = HttpServer.create(new InetSocketAddress("localhost", port), 64);
        http.createContext("/", router);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server-stand-in-http");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        chat.listen();
        log.info("Server stand-in listening on {} (state {}, content {})", baseUrl,
                store.getFile().toAbsolutePath(), contentDir.toAbsolutePath());
    }

    /** The zone configuration with this identifier, or null. */
    JsonObject zone(String zoneId) {
        for (JsonObject zone : store.state().zones) {
            if (zone.get("identifier").getAsString().equals(zoneId)) return zone;
        }
        return null;
    }

    int userCount(String realmId) {
        int count = 0;
        for (Store.Account account : store.state().accounts.values()) {
            if (account.realmId.equals(realmId)) count++;
        }
        return count;
    }

    /** The newest realm of the zone with room left, or a new one when all are full. */
    Store.Realm allocateRealm(String zoneId) {
        JsonObject zone = zone(zoneId);
        int capacity = zone.get("realmCapacity").getAsInt();
        Store.Realm newest = null;
        int count = 0;
        for (Store.Realm realm : store.state().realms.values()) {
            if (!realm.zoneId.equals(zoneId)) continue;
            count++;
            if (newest == null || realm.startDate > newest.startDate) newest = realm;
        }
        if (newest != null && userCount(newest.identifier) < newest.maximumUserCount) return newest;
        Store.Realm realm = new Store.Realm();
        realm.identifier = zoneId + "." + zone.get("realmPrefix").getAsString() + (count + 1);
        realm.zoneId = zoneId;
        realm.startDate = System.currentTimeMillis();
        realm.maximumUserCount = capacity;
        realm.config.addProperty("timeOffsetSeconds", 0);
        realm.config.add("entries", new JsonArray());
        realm.config.add("bucketConfig", new JsonArray());
        store.state().realms.put(realm.identifier, realm);
        log.info("Opened realm {}", realm.identifier);
        return realm;
    }

    /** A new game account of this universal account in the realm. */
    Store.Account createAccount(Store.Universal universal, Store.Realm realm) {
        Store.Account account = new Store.Account();
        account.gameAccountId = "ga-" + UUID.randomUUID();
        account.universalId = universal.universalId;
        account.realmId = realm.identifier;
        account.createdAt = System.currentTimeMillis();
        account.platform = "ANDROID";
        store.state().accounts.put(account.gameAccountId, account);
        universal.gameAccounts.add(account.gameAccountId);
        log.info("Created game account {} in realm {}", account.gameAccountId, realm.identifier);
        return account;
    }
}
