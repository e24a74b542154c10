/*
 * Runs the client side of the arena PvP mode. Game start, calendar, timer and socket status events
 * lead to requests to ArenaClient for arena info, enter data, opponents and fight history, and the
 * responses go to the arena pages, dialogs and notification providers. Arena info comes first: its
 * callback rebuilds the daily and seasonal boundary timers, and then the enter request runs and
 * chains the other requests. Fights are simulated and played through ArenaFightSystem from a seed
 * and paid through MissionsCurrencyManager; real and scripted results are reported to the backend,
 * and the success path then reloads opponents, leaderboard and history. Until the configured count
 * of scripted fights is done, generated fake opponents replace server opponents.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.SerializationException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.PersistedAnalyticsData;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommListener;
import com.dralevia.zombieoutpost.communication.system.events.SockEventHandler;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaFakeFightsData;
import com.dralevia.zombieoutpost.data.arena.ArenaFakePlayerData;
import com.dralevia.zombieoutpost.data.arena.ArenaFightsHistoryData;
import com.dralevia.zombieoutpost.data.arena.ArenaOpponentsData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerFakeFightData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.PlayerFightData;
import com.dralevia.zombieoutpost.data.arena.leaderboard.ArenaLeaderboardData;
import com.dralevia.zombieoutpost.data.arena.leaderboard.ArenaLeaderboardDetailedResponseData;
import com.dralevia.zombieoutpost.data.arena.leaderboard.ArenaLeaderboardPlayerData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaInfoResponseData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaLeaderboardResponseData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.events.ArenaDataLoadedEvent;
import com.dralevia.zombieoutpost.events.ArenaEvent;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.ArenaLeagueChangeEvent;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.events.awesome.CalendarManagerDataPopulatedEvent;
import com.dralevia.zombieoutpost.events.sock.SockArenaStatusChanged;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.arena.ArenaFakePlayerGenerator;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightSystem;
import com.dralevia.zombieoutpost.logic.arena.FamePointsSystem;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.PushNotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaFightNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.FightLogNotificationProvider;
import com.dralevia.zombieoutpost.logic.pvpfight.DuelReplayManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.FightsHistoryDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.ArenaOpponentsDialog;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.missions.ArenaFightPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single instance receives both engine events and socket events, because the constructor
 * registers it with both systems. It keeps state that the handlers share: the last loaded enter
 * data, the last fight result, the season end time and the fight cooldown timestamp.
 */
public class ArenaManager implements EventListener, ISockCommListener {

	private static final Logger log = LoggerFactory.getLogger(ArenaManager.class);

	/**
	 * Ad placement id checked in onAdRewardGrantedEvent. Only rewards granted for this placement
	 * pay out the arena win reward.
	 */
	public static final String FIGHT_WIN_REWARD_AD_PLACEMENT_KEY = "rw_win_arena";

	/**
	 * TimerManager keys that updateStartEndTimers recreates. onTimerFinished sends both daily keys
	 * to the daily handler and the seasonal key to the seasonal handler.
	 */
	public static final String ARENA_DAILY_START_COOLDOWN_KEY = "arena-daily-start";
	public static final String ARENA_DAILY_END_COOLDOWN_KEY = "arena-daily-end";
	public static final String ARENA_SEASONAL_END_COOLDOWN_KEY = "arena-seasonal-end";
	/**
	 * Scheduler entry ids that CalendarManager resolves into the current daily and seasonal arena
	 * windows.
	 */
	public static final String ARENA_DAILY_CALENDAR_KEY = "arena-daily-v2";
	public static final String ARENA_SEASONAL_CALENDAR_KEY = "arena-seasonal-v2";
	/**
	 * Filled in place by updateArenaLeaderboard. The getter hands out this same instance, so
	 * holders of it see later updates.
	 */
	private final ArenaLeaderboardData leaderboardData = new ArenaLeaderboardData();
	private final ArenaFakePlayerGenerator fakePlayerGenerator = new ArenaFakePlayerGenerator();
	/**
	 * Time in milliseconds of the last fight that passed checkFightCoolDown. Starting at 0 lets
	 * the first fight pass.
	 */
	private long lastFightTime = 0;
	/**
	 * Set only by onArenaDataLoadedEvent. While it is null, onUsernameChange does nothing.
	 */
	private ArenaEnterResponseData lastData;
	/**
	 * Simulated result of the most recent real, scripted or debug fight, with both sides' fight
	 * data attached.
	 */
	private ArenaFightResult lastResult;
	/**
	 * Stays 0 until an ArenaDataLoadedEvent finds a seasonal calendar entry. After that it keeps
	 * the last end time found.
	 */
	private long seasonEndTimestamp;

	/**
	 * Registration happens in the constructor, so handlers can fire as soon as the instance is
	 * created.
	 */
	public ArenaManager () {
		API.get(EventModule.class).registerEventListener(this);
		API.get(ChatManager.class).getSockCommSystem().register(this);
	}

	public ArenaLeaderboardData getLeaderboardData() {
		return leaderboardData;
	}

	public long getSeasonEndTimestamp() {
		return seasonEndTimestamp;
	}

	public ArenaFakePlayerGenerator getFakePlayerGenerator() {
		return fakePlayerGenerator;
	}

	@SockEventHandler
	public void onArenaStatusChanged(SockArenaStatusChanged event) {
		// A socket status push goes through the same daily or seasonal handling as a local
		// boundary timer.
		ArenaManager.TimeRange timeRange = event.getTimeRange();
		if (timeRange.equals(ArenaManager.TimeRange.DAILY)) {
			handleDailyStartEndUpdate();
		} else if (timeRange.equals(ArenaManager.TimeRange.SEASONAL)) {
			handleSeasonalStartEndUpdate();
		}
	}

	@EventHandler
	public void onCalendarManagerDataPopulated(CalendarManagerDataPopulatedEvent event) {
		// Timers depend on calendar entries, so they are rebuilt whenever the calendar data is
		// repopulated.
		updateStartEndTimers();
	}

	@EventHandler
	public void onTimerFinished(TimerFinishedEvent event) {
		// Both the start and the end of the daily window trigger the same refresh.
		if (ARENA_DAILY_START_COOLDOWN_KEY.equals(event.key) || ARENA_DAILY_END_COOLDOWN_KEY.equals(event.key)) {
			handleDailyStartEndUpdate();
		} else if (ARENA_SEASONAL_END_COOLDOWN_KEY.equals(event.key)) {
			handleSeasonalStartEndUpdate();
		}
	}

	@EventHandler
	public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
		// Placement is compared with equals on the event value, so a null placement would throw
		// here.
		if (event.getPlacement().equals(FIGHT_WIN_REWARD_AD_PLACEMENT_KEY)) {
			RewardPayload rewardPayload = GameData.get().getArenaRewardsData().getArenaWinRWRewardPayload();
			API.get(TransactionManager.class).grantReward(rewardPayload, null);
		}
	}

	@EventHandler
	public void onGameStarted(GameStartEvent event) {
		// Info must load before enter data, because updateArenaInfo sets the timers and then runs
		// this callback to load everything else.
		requestArenaInfo(()-> {
			requestAllArena(null);
		});
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDailyReset(DailyResetEvent event) {
		TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
		// Players who have not unlocked the arena feature get no daily vouchers.
		if (featureManager.getFeature(ArenaFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
			return;
		}

		// Base daily voucher grant, raised by each active pass. For example, increases of 1 and 2
		// with both passes active give 3 + 1 + 2 = 6.
		int limit = 3;

		//add more fights depending on active subscriptions
		if (SubscriptionSystem.isActive(Subscription.MISSIONS_PASS)) {
			limit += SubscriptionsData.get().getMissionsSubscriptionData().getArenaVoucherLimitIncrease();
		}
		if (SubscriptionSystem.isActive(Subscription.ARENA_PASS)) {
			limit += SubscriptionsData.get().getArenaSubscriptionData().getArenaVoucherLimitIncrease();
		}

		// Granted silently with forceAdd false, so the payload is credited without the usual grant
		// presentation.
		CurrencyPayload payload = generateDailyTicketPayload(limit);
		payload.silentGrant();
	}

	private CurrencyPayload generateDailyTicketPayload(int amount) {
		CurrencyPayload payload = new CurrencyPayload();
		payload.setType(CustomCurrency.FIGHT_VOUCHER);
		payload.setCurrencyAmount(amount);
		payload.setOrigin("arena");
		payload.setOriginType("arena-daily-voucher-giveaway");
		payload.setForceAdd(false);
		return payload;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onArenaDataLoadedEvent(ArenaDataLoadedEvent event) {
		// HIGHEST priority stores lastData and refreshes the fight notification before
		// lower-priority listeners of the same event run.
		lastData = event.getData();
		NotificationsManager.updateNotificationState(ArenaFightNotificationProvider.class);

		CalendarEntry seasonalStartStopCalendarEntry = getSeasonalStartStopCalendarEntry();
		// Without a seasonal entry, the season end time and the push notifications keep their
		// previous state.
		if (seasonalStartStopCalendarEntry == null) return;

		seasonEndTimestamp = seasonalStartStopCalendarEntry.getEndTimestamp();
		updatePushNotifications();
	}

	@EventHandler
	public void onUsernameChange(UsernameChangedEvent event) {
		if (lastData == null) return;
		// The local username is written into the cached leaderboard entry that belongs to the
		// current game account, so the pedestal shows the new name without a reload.
		String currentGameAccountId = API.get(SaveData.class).getUniversalAccount().getCurrentGameAccountId();
		String username = API.get(SaveData.class).get().getUsername();
		ArenaPage.PedestalController pedestalController = PageManager.get(ArenaPage.class).getPedestalController();
		for (IntMap.Entry<ArenaLeaderboardPlayerData> entry : lastData.getLeaderboardResponseModel().getPlayersData()) {
			PlayerGeneralData playerGeneralData = entry.value.getPlayerGeneralData();
			String userId = playerGeneralData.getUserId();
			// The pedestal is redrawn on each matching entry, normally once.
			if (userId.equals(currentGameAccountId)) {
				playerGeneralData.setUsername(username);
				pedestalController.updateTopPlayers(lastData.getLeaderboardResponseModel().getPlayersData());
			}
		}
	}

	private void handleStartEndArenaUpdate() {
		// Any window boundary reloads info and then all arena data.
		requestArenaInfo(() -> {
			requestAllArena(null);
		});
		APage currentPage = PageManager.getCurrentPage();
		if (currentPage == null) return;
		Class<? extends APage> pageClass = currentPage.getClass();
		// The exact class is compared, so only the arena page itself, not a subclass, is closed
		// together with every open dialog. This keeps the player from staying on a page built for
		// the ended window.
		if (ArenaPage.class.equals(pageClass)) {
			DialogManager.closeAll();
			PageManager.close();
		}
	}

	private void handleDailyStartEndUpdate() {
		handleStartEndArenaUpdate();
	}

	private void handleSeasonalStartEndUpdate() {
		handleStartEndArenaUpdate();
		// Besides the refresh, a season boundary asks FamePointsSystem to claim and reset.
		API.get(FamePointsSystem.class).tryToClaimAndReset();
	}

	/**
	 * Returns the rounded-up average level. Null slots add nothing but still count in the divisor.
	 * For example, levels 3, 4 and a null give ceil(7 / 3) = 3. An empty array returns 0 before
	 * any division.
	 */
	public static int getSummedItemLevel (Array<MilitaryGear> gear) {
		if (gear.isEmpty()) return 0;
		float levelSum = 0f;
		for (MilitaryGear militaryGear : gear) {
			if (militaryGear == null) continue;
			levelSum += militaryGear.getLevel();
		}

		return MathUtils.ceil(levelSum / gear.size);
	}

	/**
	 * Elo-style update with a 300-point scale and factor 30. With equal ratings the expected score
	 * is 0.5, so outcome 1 gives +15 and outcome 0 gives -15. Against an opponent rated 300 higher
	 * the expected score is 1/11 ≈ 0.09, so a win gives round(27.3) = 27.
	 */
	public static int calculateRatingChange(int playerRating, int opponentRating, int outcome) {
		double expected = 1.0 / (1.0 + Math.pow(10, (opponentRating - playerRating) / 300.0));
		double change = Math.round(30 * (outcome - expected));
		return (int)change;
	}

	public static boolean hasMoreOrEqualPower(String power2) {
		long ownPower = FightBalanceFormulas.calculatePower();
		return hasMoreOrEqualPower(ownPower, power2);
	}

	public static boolean hasMoreOrEqualPower(long ownPower, String power2) {
		// Both values are taken from the BigNumber pool so that string powers of any size compare
		// exactly. Both are returned to the pool before the result is given back.
		BigNumber ownPowerBN = BigNumber.pool().set(ownPower);
		BigNumber power2BN = BigNumber.pool().set(power2);
		boolean bl = ownPowerBN.compareTo(power2BN) >= 0;
		ownPowerBN.free();
		power2BN.free();
		return bl;
	}

	/**
	 * Scripted fights are complete once the saved count reaches the configured fight amount. The
	 * rest of the class uses this to choose between fake and server opponents.
	 */
	public static boolean areFakeFightsCompleted() {
		int completedFakeArenaFights = API.get(SaveData.class).get().getCompletedFakeArenaFights();
		int fakeFightsAmount = GameData.get().getArenaFakeFightData().getFightsAmount();
		return (completedFakeArenaFights >= fakeFightsAmount);
	}

	/**
	 * Returns false when no opponents are cached. Before the scripted fights are complete it
	 * returns true whatever the opponents are. After that it returns true if at least one cached
	 * opponent's power is at or below the player's own.
	 */
	public static boolean hasMoreOrEqualPowerThanAny() {
		ArenaManager manager = API.get(ArenaManager.class);
		ArenaOpponentsData data = manager.getCachedOpponentsData();
		if (data == null) {
			return false;
		}

		long ownPower = FightBalanceFormulas.calculatePower();

		if (!areFakeFightsCompleted()) return true;

		for (ArenaPlayerData opponent : data.getOpponents()) {
			if (hasMoreOrEqualPower(ownPower, opponent.getPower())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Increments the persisted win counter. The submit callback calls it only for a WIN result.
	 */
	public void onWin() {
		PlayerData data = API.get(SaveData.class).get();
		int arenaWinFights = data.getArenaWinFights();
		data.setArenaWinFights(arenaWinFights + 1);
	}

	public ArenaEnterResponseData getCachedArenaEnterData() {
		// Reads the ArenaClient cache under the key used for enter responses, and may return null
		// if nothing has been cached.
		return (ArenaEnterResponseData) API.get(ArenaClient.class).getCacheManager().getCached("arena-enter");
	}

	public ArenaOpponentsData getCachedOpponentsData() {
		return (ArenaOpponentsData) API.get(ArenaClient.class).getCacheManager().getCached("opponents");
	}

	public ArenaInfoResponseData getArenaInfo() {
		return API.get(ArenaClient.class).getArenaInfo();
	}

	/**
	 * Rebuilds all three boundary timers from the current calendar entries. A timer is started
	 * only for a boundary that is still in the future.
	 */
	private void updateStartEndTimers () {
		PlatformUtils platformUtils = API.get(PlatformUtils.class);
		long currentTimeMillis = platformUtils.Misc().currentTimeMillis();

		TimerManager timerManager = API.get(TimerManager.class);
		// This is read before the timers are removed, because removal discards the finished state.
		// An elapsed season end is therefore still handled once here.
		boolean ongoingSeasonalFinished = timerManager.getTimer(ARENA_SEASONAL_END_COOLDOWN_KEY) != null && timerManager.isTimerFinished(ARENA_SEASONAL_END_COOLDOWN_KEY);

		timerManager.removeTimer(ARENA_DAILY_START_COOLDOWN_KEY);
		timerManager.removeTimer(ARENA_DAILY_END_COOLDOWN_KEY);
		timerManager.removeTimer(ARENA_SEASONAL_END_COOLDOWN_KEY);

		// A season end that has already passed is handled right away instead of through a timer.
		if (ongoingSeasonalFinished) {
			handleSeasonalStartEndUpdate();
		}

		CalendarEntry dailyStartStopCalendarEntry = getDailyStartStopCalendarEntry();
		if (dailyStartStopCalendarEntry != null) {
			long dailyStartTimestamp = dailyStartStopCalendarEntry.getStartTimestamp();
			if (currentTimeMillis < dailyStartTimestamp) {
				long timerDuration = dailyStartTimestamp - currentTimeMillis;
				// Remaining milliseconds become whole seconds plus one, so the timer fires just
				// after the boundary and never before it. For example, 2500 ms gives 2 + 1 = 3
				// seconds.
				timerManager.startTimer(ARENA_DAILY_START_COOLDOWN_KEY, (int) (timerDuration / 1000L) + 1);
			}

			long dailyEndTimestamp = dailyStartStopCalendarEntry.getEndTimestamp();
			if (currentTimeMillis < dailyEndTimestamp) {
				long timerDuration = dailyEndTimestamp - currentTimeMillis;
				timerManager.startTimer(ARENA_DAILY_END_COOLDOWN_KEY, (int) (timerDuration / 1000L) + 1);
			}
		}

		CalendarEntry seasonalStartStopCalendarEntry = getSeasonalStartStopCalendarEntry();
		if (seasonalStartStopCalendarEntry != null) {
			long endTimestamp = seasonalStartStopCalendarEntry.getEndTimestamp();
			// The seasonal timer is created only for the end of the season. Season start gets no
			// timer here.
			if (currentTimeMillis < endTimestamp) {
				long timerDuration = endTimestamp - currentTimeMillis;
				timerManager.startTimer(ARENA_SEASONAL_END_COOLDOWN_KEY, (int) (timerDuration / 1000L) + 1);
			}
		}
	}

	public CalendarEntry getDailyStartStopCalendarEntry() {
		CalendarManager calendarManager = API.get(CalendarManager.class);
		return calendarManager.findRelevantCalendarEntryBySchedulerEntryId(ARENA_DAILY_CALENDAR_KEY);
	}

	public CalendarEntry getSeasonalStartStopCalendarEntry() {
		CalendarManager calendarManager = API.get(CalendarManager.class);
		return calendarManager.findRelevantCalendarEntryBySchedulerEntryId(ARENA_SEASONAL_CALENDAR_KEY);
	}

	/**
	 * Refreshes timers, the mission-mode arena row and the arena notification before running the
	 * caller's continuation. The infoData argument itself is not read here.
	 */
	private void updateArenaInfo(ArenaInfoResponseData infoData, Runnable runnable) {
		updateStartEndTimers();
		PageManager.get(MissionModesPage.class).getArenaMissionRowWidget().reevaluate();
		NotificationsManager.forceUpdateNotificationState(ArenaNotificationProvider.class);
		if (runnable != null) {
			runnable.run();
		}
	}

	/**
	 * The runnable goes to updateArenaLeaderboard, so it runs before the league check and before
	 * ArenaDataLoadedEvent fires.
	 */
	private void updateArenaEnterData(ArenaEnterResponseData enterData, Runnable runnable) {
		updateArenaLeaderboard(enterData, true, runnable);
		SaveData saveData = API.get(SaveData.class);

		MissionGlobalPlayerData missionGlobalPlayerData = saveData.get().getMissionsData().getMissionGlobalPlayerData();
		// -1 marks a league that has never been stored. The first value is saved without an event,
		// and the comparison below then sees no change.
		if (missionGlobalPlayerData.getCurrentLeague() == -1) {
			missionGlobalPlayerData.setCurrentLeague(enterData.getLeague());
			saveData.save();
		}

		// On a league change, the event receives the old league and then the new one, and only
		// then is the new league saved.
		if (missionGlobalPlayerData.getCurrentLeague() != enterData.getLeague()) {
			ArenaLeagueChangeEvent.fire(getArenaInfo().getId(), missionGlobalPlayerData.getCurrentLeague(), enterData.getLeague());
			missionGlobalPlayerData.setCurrentLeague(enterData.getLeague());
			saveData.save();
		}

		PageManager.get(ArenaPage.class);
		// Fired last, after the leaderboard and league have been updated, so listeners such as
		// onArenaDataLoadedEvent see consistent state.
		ArenaDataLoadedEvent.fire(enterData);
	}

	private void updateFightHistoryData(ArenaFightsHistoryData historyData) {
		DialogManager.get(FightsHistoryDialog.class).setData(historyData);
		NotificationsManager.updateNotificationState(FightLogNotificationProvider.class);
	}

	private void updateOpponentsData(ArenaOpponentsData opponentsData) {
		DialogManager.get(ArenaOpponentsDialog.class).setData(opponentsData);
		NotificationsManager.updateNotificationState(ArenaFightNotificationProvider.class);
	}

	/**
	 * Copies the response into the shared leaderboard model and adds the last-seen rank and
	 * points, which lets the page show changes since the last view. The completion runnable runs
	 * before the leaderboard and pedestal widgets are refreshed.
	 */
	private void updateArenaLeaderboard(ArenaLeaderboardResponseData leaderboardData, boolean animateEntry, Runnable completedRunnable) {
		this.leaderboardData.getDetailedResponseData().setFrom(leaderboardData.getLeaderboardResponseModel());

		PlayerData playerData = API.get(SaveData.class).get();
		this.leaderboardData.injectPreviousData(playerData.getArenaLastSeenRank(), playerData.getArenaLastSeenPoints());
		if (completedRunnable != null) {
			completedRunnable.run();
		}
		PageManager.get(ArenaPage.class).getLeaderboardController().updateLeaderboard(this.leaderboardData, animateEntry);
		PageManager.get(ArenaPage.class).getPedestalController().updateTopPlayers(this.leaderboardData.getDetailedResponseData().getPlayersData());
	}

	private void updatePushNotifications() {
		PushNotificationsManager.PushNotificationType.ARENA_LAST_DAY.update();
		PushNotificationsManager.PushNotificationType.ARENA_END.update();
	}

	/**
	 * History and opponents are requested only after enter data arrives. The completion runnable
	 * runs as soon as those two requests are issued, not when they finish. If enter data fails or
	 * the feature is inactive, none of these steps run.
	 */
	public void requestAllArena(Runnable completedRunnable) {
		requestEnterData(() -> {
			requestFightHistoryData();
			requestOpponentsData(false, null);
			if (completedRunnable != null) {
				completedRunnable.run();
			}
		});
	}

	/**
	 * On error or null data the continuation is dropped and only an error is logged.
	 */
	public void requestArenaInfo(Runnable completedRunnable) {
		API.get(ArenaClient.class).requestInfo((infoData, isError) -> {
			if (infoData == null || isError) {
				log.error("Arena info was null can't proceed arena");
				return;
			}
			updateArenaInfo(infoData, completedRunnable);
		});
	}

	/**
	 * Does nothing until the arena tutorial feature is active. In that case completedRunnable
	 * never runs.
	 */
	public void requestEnterData(Runnable completedRunnable) {
		PlayerData playerData = API.get(SaveData.class).get();
		TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
		if (featureManager.getFeature(ArenaFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
			return;
		}

		API.get(ArenaClient.class).requestEnter((enterData, isError) -> {
			if (isError || enterData == null) {
				log.warn("Couldn't load arena enter data");
				return;
			}
			log.info("Successfully load arena enter data");
			updateArenaEnterData(enterData, completedRunnable);
		});

	}

	/**
	 * Asks for as many rows as are cached, or 20 when nothing is cached, plus 20 more when the
	 * next batch is forced. For example, 40 cached rows with forceLoadNextBatch give 60.
	 */
	public void requestLeaderboardUpdate(Runnable runnable, boolean animateEntry, boolean forceLoadNextBatch) {
		ArenaClient arenaClient = API.get(ArenaClient.class);
		ArenaLeaderboardResponseData cachedData = (ArenaLeaderboardResponseData) arenaClient.getCacheManager().getCached("leaderboard-update");
		int limit = 20;
		if (cachedData == null) {
			limit = 20;
		} else {
			limit = cachedData.getLeaderboardResponseModel().getPlayersData().size;
		}

		if (forceLoadNextBatch) {
			limit += 20;
		}

		API.get(ArenaClient.class).requestLeaderboard((leaderboardData, isError) -> {
			if (isError || leaderboardData == null) {
				log.warn("Couldn't load arena leaderboard data");
				return;
			}
			updateArenaLeaderboard(leaderboardData, animateEntry, runnable);
		}, limit);

	}

	public void requestFightHistoryData() {
		API.get(ArenaClient.class).requestFightLog((historyData, isError) -> {
			if (isError || historyData == null) {
				log.warn("Couldn't load arena fight history data");
				return;
			}
			updateFightHistoryData(historyData);
		});
	}

	/**
	 * Before the scripted fights are complete, opponents come from the fake user generator and
	 * done runs synchronously. After that, done runs only when the server request succeeds.
	 */
	public void requestOpponentsData(boolean forceUpdate, Runnable done) {
		if (!areFakeFightsCompleted()) {
			updateFakeUsers();
			if (done != null) {
				done.run();
			}
			return;
		}
		API.get(ArenaClient.class).requestOpponents(forceUpdate, (opponentsData, isError) -> {
			if (isError || opponentsData == null) {
				return;
			}
			updateOpponentsData(opponentsData);
			if (done != null) {
				done.run();
			}
		});
	}

	/**
	 * Allows at most one fight start per 5000 ms. A rejected call leaves lastFightTime unchanged,
	 * so a fight at 10000 blocks one at 13000 and allows one at 15000.
	 */
	private boolean checkFightCoolDown() {
		PlatformUtils platformUtils = API.get(PlatformUtils.class);
		long currentTimeMillis = platformUtils.Misc().currentTimeMillis();
		if (currentTimeMillis - lastFightTime < 5000) {
			return false;
		}
		lastFightTime = currentTimeMillis;
		return true;
	}

	/**
	 * Scripted fights are used until their count is reached. During that phase the opponent must
	 * be an ArenaFakePlayerData, or the cast fails.
	 */
	public void initiateFight(ArenaPlayerData opponentData, Cost<ICurrency> fightCost) {
		if (areFakeFightsCompleted()) {
			initiateFight(opponentData, fightCost, "fight", "fight", () -> {
			});
		} else {
			ArenaFakePlayerData fakeData = (ArenaFakePlayerData) opponentData;
			initiateFakeFight(fakeData, fightCost);
		}
	}

	/**
	 * The cooldown is consumed before the page check, so a call made while the fight page is open
	 * still starts the 5 s window.
	 */
	private void initiateFight(ArenaPlayerData opponentData, Cost<ICurrency> fightCost, String transactionOrigin, String transactionOriginType, Runnable done) {
		if (!checkFightCoolDown()) return;
		if (PageManager.get(ArenaFightPage.class).isShown()) return;

		PlayerData playerData = API.get(SaveData.class).get();
		String opponentUserId = opponentData.getGeneralData().getUserId();

		API.get(UserDataClient.class).getShortData(opponentUserId, (model, isError) -> {
			// Any missing layer of the opponent's stored short data ends the fight silently.
			// Because this happens before the purchase, the player is not charged.
			if (model == null) return;
			UserDataClient.UserDataServerModel shortDataModel = model.getPayloads().get("short_data");
			if (shortDataModel == null) return;
			String dataString = shortDataModel.getData();
			if (dataString == null) return;

			// The opponent's general and gear data come from the same JSON object. The user id is
			// then overwritten with the id that was requested.
			JsonValue dataJson = MiscUtils.jsonReader.parse(dataString);

			if (dataJson == null || dataJson.isNull() || !dataJson.isObject()) return;
			PlayerFightData opponent = new PlayerFightData();
			opponent.getGeneralData().load(dataJson);
			opponent.getMilitaryGearData().load(dataJson);
			opponent.getGeneralData().setUserId(opponentUserId);

			// Rank and points come from the opponent list entry, not from the stored short data.
			opponent.getMilitaryGearData().setRankPoints(opponentData.getPoints());
			opponent.getMilitaryGearData().setRank(opponentData.getRank());
			MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
			// The cost is charged only once the opponent data has parsed. From here the fight
			// continues whatever the simulation returns.
			currencyManager.purchase(fightCost, transactionOrigin, transactionOriginType);

			MissionGlobalPlayerData missionGlobalPlayerData = playerData.getMissionsData().getMissionGlobalPlayerData();

			// Stats are captured before simulation and passed through to the report, where they
			// feed the analytics power value.
			ObjectFloatMap<MStat> myRawStats = FightBalanceFormulas.obtainStatsFromFightData(playerData.generateFightData()).getRawStats();

			IFightData myFightDataIFightData = playerData.generateFightData();
			IFightData opponentFightData = opponent.generateFightData();
			ArenaFightSystem arenaFightSystem = API.get(ArenaFightSystem.class);
			// Real fights use a fresh random seed. The same seed drives simulation, replay
			// snapshot and playback, so all three produce the same fight.
			String seed = String.valueOf(MathUtils.random.nextLong());
			arenaFightSystem.simulateFight(myFightDataIFightData, opponentFightData, seed, fightResult -> {

				// The counter is incremented before reporting, so the analytics event's arena
				// number includes this fight.
				API.get(SaveData.class).get().persistedAnalyticsData.totalFights++;
				reportFightResult(opponentUserId,  opponentData.getPower(), fightResult, false, missionGlobalPlayerData, myRawStats, myFightDataIFightData, opponentFightData, seed, done);
				fightResult.setOwnData(myFightDataIFightData);
				fightResult.setOpponentData(opponentFightData);

				// Stored before playback starts, so the fight page can read the finished result
				// through getLastResult.
				lastResult = fightResult;

				arenaFightSystem.playFight(myFightDataIFightData, opponentFightData, seed);
			});
		});
	}

	public ArenaFightResult getLastResult() {
		return lastResult;
	}

	/**
	 * Debug entry point: reads a fake fight definition as JSON from the clipboard and plays it. A
	 * null, blank or unparsable clipboard only logs a warning.
	 */
	public void startDebugClipboardFakeFight() {
		String clipboardContent = Gdx.app.getClipboard().getContents();
		if (clipboardContent == null) {
			log.warn("fake_testing: clipboard is empty");
			return;
		}

		clipboardContent = clipboardContent.trim();
		if (clipboardContent.isEmpty()) {
			log.warn("fake_testing: clipboard is empty");
			return;
		}

		startDebugFakeFight(parseDebugFakeFightData(clipboardContent));
	}

	/**
	 * Scripted fight: the cost is charged right after the cooldown check, without any network
	 * step. The seed is the configured one for the current scripted fight index, so each scripted
	 * fight always plays out the same way.
	 */
	public void initiateFakeFight(ArenaFakePlayerData opponentData, Cost<ICurrency> fightCost) {
		if (!checkFightCoolDown()) return;

		PlayerData playerData = API.get(SaveData.class).get();

		int completedFakeArenaFights = playerData.getCompletedFakeArenaFights();
		// Charged with origin type botfight so the purchase stays separate from real fights.
		API.get(MissionsCurrencyManager.class).purchase(fightCost, "fight", "botfight");
		MissionGlobalPlayerData missionGlobalPlayerData = playerData.getMissionsData().getMissionGlobalPlayerData();
		ArenaPlayerFakeFightData arenaFakeFightData = new ArenaPlayerFakeFightData();
		arenaFakeFightData.setArenaFakePlayerData(opponentData);
		ObjectFloatMap<MStat> myRawStats = FightBalanceFormulas.obtainStatsFromFightData(playerData.generateFightData()).getRawStats();

		IFightData opponentFightData = opponentData.generateFightData();

		ArenaFightSystem arenaFightSystem = API.get(ArenaFightSystem.class);
		IFightData myFightDataIFightData = playerData.generateFightData();

		// The index is the count of completed scripted fights, so fight 0 uses the first
		// configured entry, and so on.
		String seed = GameData.get().getArenaFakeFightData().get(completedFakeArenaFights).getSeed();
		arenaFightSystem.simulateFight(myFightDataIFightData, opponentFightData, seed, result -> {

			API.get(SaveData.class).get().persistedAnalyticsData.totalFights++;

			// send result to backend
			reportFightResult("",  opponentData.getPower(), result, true, missionGlobalPlayerData, myRawStats, myFightDataIFightData, opponentFightData, seed, null);
			// play viz
			arenaFightSystem.playFight(myFightDataIFightData, opponentFightData, seed);
			result.setOwnData(myFightDataIFightData);
			result.setOpponentData(opponentFightData);

			lastResult = result;
			// The count advances only inside the simulation callback, and the fake opponent list
			// is rebuilt for the next scripted fight.
			playerData.setCompletedFakeArenaFights(completedFakeArenaFights + 1);
			updateFakeUsers();
		});
	}

	/**
	 * Debug fight: no cost is charged and nothing is reported to the backend. The result only gets
	 * locally built response data, so the fight page can show point changes.
	 */
	private void startDebugFakeFight(ArenaFakeFightsData.FakeFightData fakeFightData) {
		if (fakeFightData == null) return;
		if (!checkFightCoolDown()) return;
		if (PageManager.get(ArenaFightPage.class).isShown()) return;

		PlayerData playerData = API.get(SaveData.class).get();
		if (playerData == null) {
			log.warn("fake_testing: player data is unavailable");
			return;
		}

		ArenaFakePlayerData opponentData = fakePlayerGenerator.createDebugFakePlayer(fakeFightData);
		IFightData myFightData = playerData.generateFightData();
		IFightData opponentFightData = opponentData.generateFightData();

		ArenaFightSystem arenaFightSystem = API.get(ArenaFightSystem.class);
		// A seed from the definition makes the debug fight reproducible. A missing or blank seed
		// falls back to a random one.
		String seed = resolveDebugFightSeed(fakeFightData.getSeed());
		arenaFightSystem.simulateFight(myFightData, opponentFightData, seed, result -> {
			// Response data is attached before playback, as in the other fight paths, where the
			// report sets it.
			result.setData(createDebugArenaFightResponseData(opponentData, result));
			result.setOwnData(myFightData);
			result.setOpponentData(opponentFightData);

			lastResult = result;
			arenaFightSystem.playFight(myFightData, opponentFightData, seed);
		});

		log.info("fake_testing: started arena debug fight from clipboard");
	}

	/**
	 * Returns the parsed definition, or logs a warning and returns null. startDebugFakeFight
	 * treats null as a no-op.
	 */
	private ArenaFakeFightsData.FakeFightData parseDebugFakeFightData(String content) {
		ArenaFakeFightsData.FakeFightData fakeFightData = tryParseDebugFakeFightData(content);
		if (fakeFightData != null) {
			return fakeFightData;
		}

		log.warn("fake_testing: clipboard JSON is not a valid fake fight payload");

		return null;
	}

	/**
	 * Unknown JSON fields are ignored, so extra keys still parse. Malformed input returns null
	 * instead of throwing.
	 */
	private ArenaFakeFightsData.FakeFightData tryParseDebugFakeFightData(String content) {
		Json json = new Json();
		json.setIgnoreUnknownFields(true);
		try {
			return json.fromJson(ArenaFakeFightsData.FakeFightData.class, content);
		} catch (SerializationException ignored) {
		}
		return null;
	}

	/**
	 * Removes one trailing comma and trims what is left. For example, "{...}," becomes "{...}".
	 * Anything else is returned unchanged.
	 */
	private String normalizeDebugFakeFightClipboardContent(String content) {
		if (content.endsWith(",")) {
			return content.substring(0, content.length() - 1).trim();
		}
		return content;
	}

	/**
	 * Returns the trimmed seed, or a random long as a string when the seed is null or blank.
	 */
	private String resolveDebugFightSeed(String seed) {
		if (seed == null) {
			return String.valueOf(MathUtils.random.nextLong());
		}

		seed = seed.trim();
		if (seed.isEmpty()) {
			return String.valueOf(MathUtils.random.nextLong());
		}
		return seed;
	}

	private ArenaFightResponseData createDebugArenaFightResponseData(ArenaFakePlayerData opponentData, ArenaFightResult fightResult) {
		ArenaFightResponseData arenaFightResponseData = new ArenaFightResponseData();
		ArenaEnterResponseData cachedArenaEnterData = getCachedArenaEnterData();
		int ownPointsChange = fightResult.getFightResult() == FightSimResult.FightResult.WIN ? 10 : -10;
		int opponentPointsChange = -ownPointsChange;
		int ownRank = cachedArenaEnterData == null ? 0 : cachedArenaEnterData.getRank();
		int ownPoints = cachedArenaEnterData == null ? 0 : cachedArenaEnterData.getPoints();
		arenaFightResponseData.setOwnRank(ownRank);
		arenaFightResponseData.setOwnPoints(ownPoints);
		arenaFightResponseData.setOwnPointsChange(ownPointsChange);
		arenaFightResponseData.setOpponentRank(opponentData.getRank());
		arenaFightResponseData.setOpponentPoints(opponentData.getPoints());
		arenaFightResponseData.setOpponentPointsChange(opponentPointsChange);
		arenaFightResponseData.setOpponentId(opponentData.getGeneralData().getUserId());
		return arenaFightResponseData;
	}

	/**
	 * Builds the replay snapshot from both fight data objects and the seed, then submits it along
	 * with the result.
	 */
	private void reportFightResult(String opponentId, String opponentPower, ArenaFightResult fightResult, boolean isFake,
								 MissionGlobalPlayerData missionGlobalPlayerData, ObjectFloatMap<MStat> myRawStats, IFightData myData, IFightData opponentData, String seed, Runnable done) {
		String snapshotData = API.get(DuelReplayManager.class).createSnapshotData(myData, opponentData, seed);
		submitFightResultReport(opponentId, opponentPower, fightResult, isFake, missionGlobalPlayerData, myRawStats, done, snapshotData);
	}

	private void submitFightResultReport(String opponentId, String opponentPower, ArenaFightResult fightResult, boolean isFake,
										 MissionGlobalPlayerData missionGlobalPlayerData, ObjectFloatMap<MStat> myRawStats, Runnable done, String snapshotData) {
		// The result number of the simulated outcome is what the backend receives, together with
		// the fake flag and the snapshot.
		API.get(ArenaClient.class).reportPvpFightResult(opponentId, opponentPower, fightResult.getFightResult().getResultNumber(), isFake, snapshotData, (responseData, isError) -> {
			boolean fightError = isError || responseData == null;
			// On failure nothing else happens: no win count, no events, no done callback and no
			// data reload.
			if (fightError) {
				log.error("something went wrong reporting the fight");
				return;
			}

			// The server response replaces any data the result held, so the fight page shows
			// server-computed points.
			fightResult.setData(responseData);

			if (fightResult.getFightResult() == FightSimResult.FightResult.WIN) {
				API.get(ArenaManager.class).onWin();
			}

			ArenaFightEvent.quickFire((int) fightResult.getFightResult().getResultNumber());

			EventModule eventModule = API.get(EventModule.class);

			PersistedAnalyticsData analyticsData = API.get(SaveData.class).get().persistedAnalyticsData;

			ArenaEvent event = eventModule.obtainFreeEvent(ArenaEvent.class);
			event.setSeasonId(getArenaInfo().getId());
			event.setArenaNumber(analyticsData.totalFights);
			// Scripted fights report a fixed rank of 5 and opponent rank -1. Real fights take both
			// ranks from the response stored on the result.
			if (isFake) {
				event.setRank(5);
				event.setOpponentRank(-1);
			} else {
				ArenaFightResponseData arenaFightData = fightResult.getArenaFightData();
				event.setRank(arenaFightData.getOwnRank());
				event.setOpponentRank(arenaFightData.getOpponentRank());
			}
			event.setOwnPoints(responseData.getOwnPoints());
			event.setOwnPointsChance(responseData.getOwnPointsChange());
			event.setOpponentPoints(responseData.getOpponentPoints());
			event.setOpponentPointsChange(responseData.getOpponentPointsChange());
			event.setStatus(fightResult.getFightResult() == FightSimResult.FightResult.WIN ? "win" : "lose");
			event.setOpponentId(opponentId);
			event.setLeague(getCachedArenaEnterData().getLeague());
			event.setCharacter(missionGlobalPlayerData.getCharacter());

			// One pooled BigNumber formats both power values in turn and is freed once both are
			// set.
			BigNumber ownPower = BigNumber.pool();
			ownPower.set(FightBalanceFormulas.calculatePower());
			event.setPlayerPower(ownPower.getFriendlyString().toString());

			ownPower.set(FightBalanceFormulas.calculatePower(myRawStats));
			event.setOpponentPower(ownPower.getFriendlyString().toString());
			ownPower.free();

			event.setBucket(String.valueOf(getCachedArenaEnterData().getBucketNumber()));
			eventModule.fireEvent(event);

			// The caller's continuation runs only after a reported win.
			if (fightResult.getFightResult() == FightSimResult.FightResult.WIN && done != null) {
				done.run();
			}

			// Every reported fight reloads opponents and fight history, and reloads the
			// leaderboard with entry animation at its current size.
			requestOpponentsData(false, null);
			requestLeaderboardUpdate(null, true, false);
			requestFightHistoryData();
		});
	}

	/**
	 * Marks the opponents dialog to rebuild its fake users and triggers the rebuild right away.
	 */
	public void updateFakeUsers() {
		ArenaOpponentsDialog arenaOpponentsDialog = DialogManager.get(ArenaOpponentsDialog.class);
		arenaOpponentsDialog.setShouldUpdateFakeUsers(true);
		arenaOpponentsDialog.updateFakeUsers();
	}

	/**
	 * Tells onArenaStatusChanged whether a socket status push concerns the daily or the seasonal
	 * window.
	 */
	public enum TimeRange {
		DAILY, SEASONAL
	}

}
