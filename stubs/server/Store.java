package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the game backend's database: everything the server keeps, in memory, written
 * through to one JSON file (server-state.json in the data folder) after every change, and read
 * back on start so that a second start of the game finds its accounts, saves, clans and chat.
 * Callers hold the store's lock (synchronized on it) while they read or change the state.
 */
public final class Store {

    private static final Logger log = LoggerFactory.getLogger(Store.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path file;
    private State state;
    private boolean touched;

    public Store(Path file) {
        this.file = file;
        this.state = load(file);
    }

    public State state() {
        return state;
    }

    public Path getFile() {
        return file;
    }

    public Path getDir() {
        return file.toAbsolutePath().getParent();
    }

    /** Writes the whole state to a temporary file and moves it over the state file. */
    public synchronized void save() {
        try {
            Files.createDirectories(getDir());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.write(tmp, GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            touched = false;
        } catch (IOException e) {
            log.error("Could not write the server state to {}", file, e);
        }
    }

    /** Marks a change made while answering a GET, so that it is written too. */
    public synchronized void touch() {
        touched = true;
    }

    /** Writes the state when a GET changed it. */
    synchronized void saveIfTouched() {
        if (touched) save();
    }

    public synchronized String newId(String prefix) {
        state.nextId++;
        return prefix + "-" + state.nextId + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    private static State load(Path file) {
        State state = null;
        if (Files.exists(file)) {
            try {
                state = GSON.fromJson(Files.readString(file), State.class);
                log.info("Server state read from {}", file.toAbsolutePath());
            } catch (Exception e) {
                log.error("Could not read the server state {}; starting empty", file, e);
            }
        }
        if (state == null) state = new State();
        state.fillDefaults();
        return state;
    }

    /** The whole server state. Fields are public for Gson and for the route classes. */
    public static final class State {
        public String secret;
        public long nextId;
        /** Zone configuration, each in the shape RealmClient's ZoneDataModel reads. */
        public List<JsonObject> zones;
        public Map<String, Realm> realms;
        /** Universal accounts by the auth user id the client sends as universal-id. */
        public Map<String, Universal> universals;
        public Map<String, Account> accounts;
        public Map<String, Clan> clans;
        /** Clan war states by clan id, in the shape ClanWarStateResponseData reads; none by default. */
        public Map<String, JsonObject> clanWars;
        /** Arena seasons by zone id. */
        public Map<String, Arena> arenas;
        /** Fight snapshots by id: the snapshot JSON string the client sent. */
        public Map<String, String> snapshots;
        /** Rush events by namespace id. */
        public Map<String, RushNamespace> rush;
        /** Inbox messages put in through the stand-in's own route (target null: every account). */
        public List<JsonObject> inbox;
        /** Global remote configs, each {key, value, text}. */
        public List<JsonObject> remoteConfigs;
        /** AQ remote config blocks per store, answered by the Ocean config route. */
        public JsonArray aqConfigBlocks;
        /** Exchange rates: how many US dollars one unit of a currency is worth. */
        public Map<String, Double> usdRates;
        /** Analytics tokens to the user id they were issued for. */
        public Map<String, String> analyticsTokens;
        /** Ocean sessions by session id: the player id they belong to. */
        public Map<String, String> oceanSessions;
        public Map<String, String> webshopSessions;
        public Chat chat;

        void fillDefaults() {
            if (secret == null) secret = UUID.randomUUID().toString() + UUID.randomUUID();
            if (zones == null) {
                zones = new ArrayList<>();
                JsonObject zone = new JsonObject();
                zone.addProperty("identifier", "local.home");
                zone.addProperty("shortName", "HOME");
                zone.addProperty("title", "Home");
                zone.addProperty("realmPrefix", "realm");
                zone.addProperty("realmCapacity", 5000);
                zone.add("countries", new JsonArray());
                zone.addProperty("regionName", "local");
                zone.addProperty("regionTitle", "This machine");
                zone.addProperty("description", "Realms on this machine");
                zones.add(zone);
            }
            if (realms == null) realms = new LinkedHashMap<>();
            if (universals == null) universals = new LinkedHashMap<>();
            if (accounts == null) accounts = new LinkedHashMap<>();
            if (clans == null) clans = new LinkedHashMap<>();
            if (clanWars == null) clanWars = new LinkedHashMap<>();
            if (arenas == null) arenas = new LinkedHashMap<>();
            if (snapshots == null) snapshots = new LinkedHashMap<>();
            if (rush == null) rush = new LinkedHashMap<>();
            if (inbox == null) inbox = new ArrayList<>();
            if (remoteConfigs == null) {
                // the analytics client's batch size and send interval (Analytics.onGameReady)
                remoteConfigs = new ArrayList<>();
                remoteConfigs.add(remoteConfig("analyticsBatchSize", "20"));
                remoteConfigs.add(remoteConfig("analyticsTimerSeconds", "10"));
            }
            if (aqConfigBlocks == null) aqConfigBlocks = new JsonArray();
            if (usdRates == null) {
                usdRates = new LinkedHashMap<>();
                usdRates.put("USD", 1.0);
                usdRates.put("RUB", 0.011);
            }
            if (analyticsTokens == null) analyticsTokens = new LinkedHashMap<>();
            if (oceanSessions == null) oceanSessions = new LinkedHashMap<>();
            if (webshopSessions == null) webshopSessions = new LinkedHashMap<>();
            if (chat == null) chat = new Chat();
            chat.fillDefaults();
            for (Account account : accounts.values()) account.fillDefaults();
        }
    }

    static JsonObject remoteConfig(String key, String value) {
        JsonObject config = new JsonObject();
        config.addProperty("key", key);
        config.addProperty("value", value);
        return config;
    }

    public static final class Realm {
        public String identifier;
        public String zoneId;
        public long startDate;
        public int maximumUserCount;
        /** Realm variables, name to int value. */
        public JsonObject variables = new JsonObject();
        /** The scheduler's realm config: timeOffsetSeconds, entries, bucketConfig. */
        public JsonObject config = new JsonObject();
        /** The scheduler's calendar entries, each in CalendarEntry's shape. */
        public JsonArray calendarEntries = new JsonArray();
        /** Item origins, each {itemName, eventId, schedulerId, isPastEvent}. */
        public JsonArray itemOrigins = new JsonArray();
    }

    public static final class Universal {
        public String universalId;
        public String universalAccountId;
        public List<String> gameAccounts = new ArrayList<>();
        public String currentGameAccount;
        public long createdAt;
        /**
         * The state file's own field (put in with the stand-in stopped): the realms, separated by
         * spaces, that this player's accounts move to, one account each. While it is set, login
         * tells the client that a migration is needed; the migration request moves the accounts
         * the player picked and clears it.
         */
        public String migrationRealm;
    }

    public static final class Account {
        public String gameAccountId;
        public String universalId;
        public String realmId;
        public long createdAt;
        public long lastSeen;
        public String sessionId;
        public String platform;
        /** Saved payloads by key (maindata, short_data, rush-..., asm-...). */
        public Map<String, String> data = new LinkedHashMap<>();
        public Map<String, Long> savedAt = new LinkedHashMap<>();
        public Map<String, InboxState> inbox = new LinkedHashMap<>();
        public List<JsonObject> remoteConfigs = new ArrayList<>();
        public double adRevenue;
        public int adWatches;
        public Map<String, Integer> shopItemUses = new LinkedHashMap<>();
        public Map<String, JsonObject> scheduledOffers = new LinkedHashMap<>();
        public List<String> blocked = new ArrayList<>();
        public JsonObject push;
        public List<JsonObject> activities = new ArrayList<>();

        void fillDefaults() {
            if (data == null) data = new LinkedHashMap<>();
            if (savedAt == null) savedAt = new LinkedHashMap<>();
            if (inbox == null) inbox = new LinkedHashMap<>();
            if (remoteConfigs == null) remoteConfigs = new ArrayList<>();
            if (shopItemUses == null) shopItemUses = new LinkedHashMap<>();
            if (scheduledOffers == null) scheduledOffers = new LinkedHashMap<>();
            if (blocked == null) blocked = new ArrayList<>();
            if (activities == null) activities = new ArrayList<>();
        }

        public String namespaceId() {
            return realmId;
        }

        public String zoneId() {
            int last = realmId.lastIndexOf('.');
            return last < 0 ? realmId : realmId.substring(0, last);
        }
    }

    public static final class InboxState {
        public boolean read;
        public boolean claimed;
        public boolean archived;
    }

    public static final class Clan {
        public String guildId;
        public String name;
        public String description;
        public String announcements = "";
        public String ownerGameAccountId;
        public String namespaceId;
        public String tier;
        public JsonObject meta = new JsonObject();
        public boolean autoApprove;
        public long createdAt;
        public long updatedAt;
        public Map<String, Member> members = new LinkedHashMap<>();
        public Map<String, JoinRequest> joinRequests = new LinkedHashMap<>();
    }

    public static final class Member {
        public String role;
        public long joinedAt;
    }

    public static final class JoinRequest {
        public String joinRequestId;
        public long createdAt;
    }

    public static final class Arena {
        public String arenaId;
        public long startedAt;
        public Map<String, ArenaEntry> entries = new LinkedHashMap<>();
        public Map<String, List<JsonObject>> history = new LinkedHashMap<>();
    }

    public static final class ArenaEntry {
        public int points;
        public int league;
        public int bucketNumber = 1;
        public long enteredAt;
    }

    public static final class RushNamespace {
        /** Events, each {eventId, eventType, state, payload}, as ARushModel reads them. */
        public List<JsonObject> events = new ArrayList<>();
        /** Players by event id, then game account id. */
        public Map<String, Map<String, RushEntry>> players = new LinkedHashMap<>();
    }

    public static final class RushEntry {
        public double value;
        public String valueStr = "0";
        public long joinedAt;
        public List<Integer> claimedStages = new ArrayList<>();
    }

    public static final class Chat {
        public Map<String, List<ChatMessage>> rooms;
        public Map<String, List<ChatMessage>> direct;
        public Map<String, Gift> gifts;
        /** The profile blob each user last sent with UPDATE_USER_INFO. */
        public Map<String, String> userInfo;
        public long seq;

        void fillDefaults() {
            if (rooms == null) rooms = new LinkedHashMap<>();
            if (direct == null) direct = new LinkedHashMap<>();
            if (gifts == null) gifts = new LinkedHashMap<>();
            if (userInfo == null) userInfo = new LinkedHashMap<>();
        }
    }

    public static final class ChatMessage {
        public String uid;
        public String senderId;
        public String roomId;
        public String content;
        public long timestamp;
        public String giftId;
    }

    public static final class Gift {
        public String giftId;
        public String senderId;
        public String roomId;
        public int totalClaims;
        /** Seconds since the epoch, as GiftShortData carries it. */
        public long expiryTime;
        public List<String> claimers = new ArrayList<>();
    }
}
