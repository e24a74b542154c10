/*
 * Holds the latest data for five realm leaderboards: trade, server and world fight, and server and
 * world clan, each with its own cooldown key, data field and view model. requestLeaderboardUpdate
 * dispatches by feed. Each request method skips the network while its cooldown cache is valid
 * unless forced. Otherwise it asks the matching client and, on success, updates the cooldown,
 * stores the data, rebuilds the view model and fires RealmLeaderboardUpdatedEvent. Forced
 * refreshes grow the limit by the rows already held, loading another page. When core data is
 * ready, one-row trade and fight-server requests fetch only the player's own ranks.
 */
package com.dralevia.zombieoutpost.leaderboard.managers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.network.APICallback;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.leaderboard.data.ClanLeaderboardData;
import com.dralevia.zombieoutpost.leaderboard.data.FightTradeRealmLeaderboardData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.events.RealmLeaderboardUpdatedEvent;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardViewModel;
import com.dralevia.zombieoutpost.logic.CachedCooldownManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealmLeaderboardManager implements EventListener {

    /**
     * Keys into cacheManager, one per feed; each is registered in the constructor before any
     * request checks it.
     */
    public static final String CLAN_SERVER_DATA_REQUEST_COOLDOWN_KEY = "realm-leaderboard-clan-server";
    public static final String CLAN_WORLD_DATA_REQUEST_COOLDOWN_KEY = "realm-leaderboard-clan-world";
    private static final Logger log = LoggerFactory.getLogger(RealmLeaderboardManager.class);
    /**
     * Rows asked for on a first or unforced request; forced refreshes add this to the rows already
     * held.
     */
    private static final int DEFAULT_LEADERBOARD_LIMIT = 20;
    private static final int FIGHT_LEADERBOARD_LIMIT = 100;
    public static final String FIGHT_SERVER_DATA_REQUEST_COOLDOWN_KEY = "realm-leaderboard-power";
    public static final String FIGHT_WORLD_DATA_REQUEST_COOLDOWN_KEY = "realm-leaderboard-world-power";
    public static final String TRADE_DATA_REQUEST_COOLDOWN_KEY = "realm-leaderboard-level";

    /**
     * Last successful response per feed, null until one arrives; a failed request leaves the
     * previous value in place.
     */
    private FightTradeRealmLeaderboardData fightServerLeaderboardData;
    private FightTradeRealmLeaderboardData fightWorldLeaderboardData;
    private FightTradeRealmLeaderboardData tradeLeaderboardData;
    private ClanLeaderboardData clanServerLeaderboardData;
    private ClanLeaderboardData clanWorldLeaderboardData;
    /**
     * Player's own ranks, -1 until a response sets them. Only the trade, fight server and clan
     * server feeds write these; the world fight and world clan feeds record no rank.
     */
    private int currentTradeRank = -1;
    private int currentPowerRank = -1;
    private int currentClanRank = -1;

    private final CachedCooldownManager cacheManager;

    /**
     * The same five instances are created once and rebuilt on each response, never replaced, so a
     * reference taken from a getter stays the one in use.
     */
    private RealmLeaderboardViewModel tradeViewModel;
    private RealmLeaderboardViewModel fightServerViewModel;
    private RealmLeaderboardViewModel fightWorldViewModel;
    private RealmLeaderboardViewModel clanServerViewModel;
    private RealmLeaderboardViewModel clanWorldViewModel;

    public CachedCooldownManager getCacheManager() {
        return cacheManager;
    }

    public FightTradeRealmLeaderboardData getTradeLeaderboardData() {
        return tradeLeaderboardData;
    }

    public RealmLeaderboardViewModel getTradeViewModel() {
        return tradeViewModel;
    }

    public FightTradeRealmLeaderboardData getFightServerLeaderboardData() {
        return fightServerLeaderboardData;
    }

    public RealmLeaderboardViewModel getFightServerViewModel() {
        return fightServerViewModel;
    }

    public FightTradeRealmLeaderboardData getFightWorldLeaderboardData() {
        return fightWorldLeaderboardData;
    }

    public RealmLeaderboardViewModel getFightWorldViewModel() {
        return fightWorldViewModel;
    }

    public ClanLeaderboardData getClanServerLeaderboardData() {
        return clanServerLeaderboardData;
    }

    public RealmLeaderboardViewModel getClanServerViewModel() {
        return clanServerViewModel;
    }

    public ClanLeaderboardData getClanWorldLeaderboardData() {
        return clanWorldLeaderboardData;
    }

    public RealmLeaderboardViewModel getClanWorldViewModel() {
        return clanWorldViewModel;
    }

    /**
     * Registers as a listener first so onCoreDataReadyEvent can be delivered. Each key then gets a
     * cooldown of 5000.
     */
    public RealmLeaderboardManager() {
        API.get(EventModule.class).registerEventListener(this);

        cacheManager = new CachedCooldownManager();
        cacheManager.registerKey(TRADE_DATA_REQUEST_COOLDOWN_KEY, 5000);
        cacheManager.registerKey(FIGHT_SERVER_DATA_REQUEST_COOLDOWN_KEY, 5000);
        cacheManager.registerKey(FIGHT_WORLD_DATA_REQUEST_COOLDOWN_KEY, 5000);
        cacheManager.registerKey(CLAN_SERVER_DATA_REQUEST_COOLDOWN_KEY, 5000);
        cacheManager.registerKey(CLAN_WORLD_DATA_REQUEST_COOLDOWN_KEY, 5000);

        this.tradeViewModel = new RealmLeaderboardViewModel();
        this.fightServerViewModel = new RealmLeaderboardViewModel();
        this.fightWorldViewModel = new RealmLeaderboardViewModel();
        this.clanServerViewModel = new RealmLeaderboardViewModel();
        this.clanWorldViewModel = new RealmLeaderboardViewModel();
    }

    public int getCurrentTradeRank() {
        return currentTradeRank;
    }

    public int getCurrentPowerRank() {
        return currentPowerRank;
    }

    public int getCurrentClanRank() {
        return currentClanRank;
    }

    /**
     * onComplete runs after a cache hit or a successful fetch. For clan feeds it also runs after a
     * failed fetch, but a failed trade or fight fetch does not run it.
     */
    public void requestLeaderboardUpdate(RealmLeaderboardFeed feed, boolean forceRefresh, Runnable onComplete) {
        switch (feed) {
            case TRADE -> requestTradeLeaderboardData(forceRefresh, onComplete);
            case FIGHT_SERVER -> requestFightServerLeaderboardData(forceRefresh, onComplete);
            case FIGHT_WORLD -> requestFightWorldLeaderboardData(forceRefresh, onComplete);
            case CLAN_SERVER -> requestClanServerLeaderboardData(forceRefresh, onComplete);
            case CLAN_WORLD -> requestClanWorldLeaderboardData(forceRefresh, onComplete);
        }

    }

    /**
     * Forced, so it bypasses the cooldown and asks for one more page. For example, 100 fight rows
     * held gives a limit of 200.
     */
    public void requestMorePlayersData(RealmLeaderboardFeed feed){
        requestLeaderboardUpdate(feed, true, null);
    }

    private void requestTradeLeaderboardData(boolean forceRefresh, Runnable onComplete) {
        // A cache hit runs onComplete at once on the calling thread and sends no request.
        if (cacheManager.hasValidCache(TRADE_DATA_REQUEST_COOLDOWN_KEY) && !forceRefresh) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        int limit = resolveLimit(tradeLeaderboardData, forceRefresh, DEFAULT_LEADERBOARD_LIMIT);

        API.get(RealmLeaderboardDataClient.class).getLeaderboardData(RealmLeaderboardFeed.TRADE, limit, new APICallback<FightTradeRealmLeaderboardData>() {
            @Override
            public void handle(FightTradeRealmLeaderboardData data, boolean error) {
                // Nothing is stored on failure, so the old data and view model stay as they were.
                if (data == null || error)
                    return;

                // The data and view model are set before the event fires, so listeners reading
                // getters see the new board. The own rank is written after the event, so
                // getCurrentTradeRank still returns the old value during dispatch.
                cacheManager.update(TRADE_DATA_REQUEST_COOLDOWN_KEY, data);
                tradeLeaderboardData = data;
                tradeViewModel.rebuild(tradeLeaderboardData);
                RealmLeaderboardUpdatedEvent.fire(RealmLeaderboardFeed.TRADE);
                currentTradeRank = data.getOwnData().getRank();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    private void requestFightServerLeaderboardData(boolean forceRefresh, Runnable onComplete) {
        if (cacheManager.hasValidCache(FIGHT_SERVER_DATA_REQUEST_COOLDOWN_KEY) && !forceRefresh) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // Fight boards start at 100 rows instead of 20.
        int limit = resolveLimit(fightServerLeaderboardData, forceRefresh, FIGHT_LEADERBOARD_LIMIT);

        API.get(RealmLeaderboardDataClient.class).getLeaderboardData(RealmLeaderboardFeed.FIGHT_SERVER, limit, new APICallback<FightTradeRealmLeaderboardData>() {
            @Override
            public void handle(FightTradeRealmLeaderboardData data, boolean error) {
                if (data == null || error)
                    return;

                cacheManager.update(FIGHT_SERVER_DATA_REQUEST_COOLDOWN_KEY, data);
                fightServerLeaderboardData = data;
                fightServerViewModel.rebuild(fightServerLeaderboardData);
                RealmLeaderboardUpdatedEvent.fire(RealmLeaderboardFeed.FIGHT_SERVER);

                // Set after the event, as with the trade rank, so listeners see the previous power
                // rank.
                currentPowerRank = data.getOwnData().getRank();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    private void requestFightWorldLeaderboardData(boolean forceRefresh, Runnable onComplete) {
        if (cacheManager.hasValidCache(FIGHT_WORLD_DATA_REQUEST_COOLDOWN_KEY) && !forceRefresh) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        int limit = resolveLimit(fightWorldLeaderboardData, forceRefresh, FIGHT_LEADERBOARD_LIMIT);

        API.get(RealmLeaderboardDataClient.class).getLeaderboardData(RealmLeaderboardFeed.FIGHT_WORLD, limit, new APICallback<FightTradeRealmLeaderboardData>() {
            @Override
            public void handle(FightTradeRealmLeaderboardData data, boolean error) {
                if (data == null || error)
                    return;

                cacheManager.update(FIGHT_WORLD_DATA_REQUEST_COOLDOWN_KEY, data);

                fightWorldLeaderboardData = data;
                fightWorldViewModel.rebuild(fightWorldLeaderboardData);
                // Runs after rebuild because it edits the rebuilt own row, and before the event so
                // listeners see the patched progress.
                applyFightWorldOwnRowFallbacks(data);
                RealmLeaderboardUpdatedEvent.fire(RealmLeaderboardFeed.FIGHT_WORLD);

                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    private void requestClanServerLeaderboardData(boolean forceRefresh, Runnable onComplete) {
        if (cacheManager.hasValidCache(CLAN_SERVER_DATA_REQUEST_COOLDOWN_KEY) && !forceRefresh) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        // Counts clan rows rather than player rows when growing the limit.
        int limit = resolveClanLimit(clanServerLeaderboardData, forceRefresh, DEFAULT_LEADERBOARD_LIMIT);

        API.get(ClanRealmLeaderboardClient.class).getClanLeaderboardData(RealmLeaderboardFeed.CLAN_SERVER, limit, new APICallback<ClanLeaderboardData>() {
            @Override
            public void handle(ClanLeaderboardData data, boolean error) {
                // Unlike the trade and fight feeds, a failed clan fetch still runs onComplete, so
                // a caller's follow-up step happens either way.
                if (data == null || error) {
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    return;
                }

                cacheManager.update(CLAN_SERVER_DATA_REQUEST_COOLDOWN_KEY, data);
                clanServerLeaderboardData = data;
                clanServerViewModel.rebuild(clanServerLeaderboardData);
                RealmLeaderboardUpdatedEvent.fire(RealmLeaderboardFeed.CLAN_SERVER);

                // Only the server clan feed sets currentClanRank; the world clan callback below
                // leaves it alone.
                currentClanRank = data.getOwnData().getRank();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    private void requestClanWorldLeaderboardData(boolean forceRefresh, Runnable onComplete) {
        if (cacheManager.hasValidCache(CLAN_WORLD_DATA_REQUEST_COOLDOWN_KEY) && !forceRefresh) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        int limit = resolveClanLimit(clanWorldLeaderboardData, forceRefresh, DEFAULT_LEADERBOARD_LIMIT);

        API.get(ClanRealmLeaderboardClient.class).getClanLeaderboardData(RealmLeaderboardFeed.CLAN_WORLD, limit, new APICallback<ClanLeaderboardData>() {
            @Override
            public void handle(ClanLeaderboardData data, boolean error) {
                if (data == null || error) {
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    return;
                }

                cacheManager.update(CLAN_WORLD_DATA_REQUEST_COOLDOWN_KEY, data);
                clanWorldLeaderboardData = data;
                clanWorldViewModel.rebuild(clanWorldLeaderboardData);
                RealmLeaderboardUpdatedEvent.fire(RealmLeaderboardFeed.CLAN_WORLD);

                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * An unforced request, or one with no data yet, gets defaultLimit. A forced one with data asks
     * for the held row count plus defaultLimit; for example, 20 trade rows held gives a limit of
     * 40.
     */
    private int resolveLimit(FightTradeRealmLeaderboardData data, boolean forceRefresh, int defaultLimit) {
        if (forceRefresh && data != null) {
            return data.getPlayersData().size + defaultLimit;
        }
        return defaultLimit;
    }

    private int resolveClanLimit(ClanLeaderboardData data, boolean forceRefresh, int defaultLimit) {
        if (forceRefresh && data != null) {
            return data.getClansData().size + defaultLimit;
        }
        return defaultLimit;
    }

    /**
     * When the own row has no rank and the server reports no power, shows the locally calculated power instead.
     */
    private void applyFightWorldOwnRowFallbacks(FightTradeRealmLeaderboardData data) {
        // A rebuilt view model with no own row leaves nothing to patch.
        if (fightWorldViewModel.getOwnRowViewModel() == null) {
            return;
        }
        int rank = fightWorldViewModel.getOwnRowViewModel().getRank();
        String progress = data.getOwnData().getProgress();
        // A positive rank keeps the server's row as is; a rank of 0 or below counts as unranked.
        if (rank > 0) {
            return;
        }

        // Null, empty or "0" progress counts as no reported power. Only the displayed string is
        // replaced; the stored response keeps its original progress.
        if (progress == null || progress.isEmpty() || "0".equals(progress)) {
            fightWorldViewModel.getOwnRowViewModel().setProgress(FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower()));
        }
    }

    /**
     * Asks for single-row trade and fight-server boards only to learn the own ranks. It stores no
     * data, touches no cooldown or view model and fires no event, so a later
     * requestLeaderboardUpdate still fetches the full board.
     */
    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        API.get(RealmLeaderboardDataClient.class).getLeaderboardData(RealmLeaderboardFeed.TRADE, 1, new APICallback<FightTradeRealmLeaderboardData>() {
            @Override
            public void handle(FightTradeRealmLeaderboardData data, boolean error) {
                if (data == null || error)
                    return;

                currentTradeRank = data.getOwnData().getRank();
            }
        });

        API.get(RealmLeaderboardDataClient.class).getLeaderboardData(RealmLeaderboardFeed.FIGHT_SERVER, 1, new APICallback<FightTradeRealmLeaderboardData>() {
            @Override
            public void handle(FightTradeRealmLeaderboardData data, boolean error) {
                if (data == null || error)
                    return;

                currentPowerRank = data.getOwnData().getRank();
            }
        });
    }

    /**
     * The rank is passed straight to getTopUsersData().get. The feed must have loaded at least
     * once, since its data field is null before that; clan feeds return null.
     */
    public PlayerInfoData getTopUserDataByRank(RealmLeaderboardFeed postFix, int rank) {
        return switch (postFix) {
            case TRADE -> tradeLeaderboardData.getTopUsersData().get(rank);
            case FIGHT_SERVER -> fightServerLeaderboardData.getTopUsersData().get(rank);
            case FIGHT_WORLD -> fightWorldLeaderboardData.getTopUsersData().get(rank);
            default -> null;
        };
    }

    /**
     * Works before any data has loaded, since the view models exist from construction. Feed values
     * not listed fall to default and return null.
     */
    public RealmLeaderboardViewModel getViewModel(RealmLeaderboardFeed postFix) {
        return switch (postFix) {
            case TRADE -> tradeViewModel;
            case FIGHT_SERVER -> fightServerViewModel;
            case FIGHT_WORLD -> fightWorldViewModel;
            case CLAN_SERVER -> clanServerViewModel;
            case CLAN_WORLD -> clanWorldViewModel;
            default -> null;
        };

    }
}
