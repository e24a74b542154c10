/*
 * Converts clan-war server responses (war state, config, day results, quest action deltas,
 * contribution rankings, team-brawl opponents and fight logs), plus the local save, clan and
 * calendar data, into the data objects that clan-war pages and dialogs render. Most populate
 * methods first reset or empty their target, then check their inputs, returning false or leaving
 * the target blank when a required input is missing, and then fill rows, many of them obtained
 * from Pooling.DATA_POOL. The day number in the state drives the flow: days 1 to 5 are quest days,
 * day 6 is the brawl day, and any other day is rest. Countdown timestamps come from
 * CalendarManager entries matched by scheduler id, with 0 meaning none found. The only state kept
 * between calls is the tmpQuestRows scratch list used by populateChecklistData, so calls to that
 * method must not overlap.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.attack.ChooseOpponentDialog;
import com.dralevia.zombieoutpost.clans.dialogs.attack.RivalClanMemberRowWidget;
import com.dralevia.zombieoutpost.clans.dialogs.battlelog.ClanBattleLogDialog;
import com.dralevia.zombieoutpost.clans.dialogs.battlelog.ClanBattleLogRowWidget;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanPointsRewardsWidget;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanRewardsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanRewardsProgressWidget;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanTierRewardsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarDayActionsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarDayActionsDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarResultDayRowWidgetData;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarResultWidgetData;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarResultsDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.SingleClanWarResultWidget;
import com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking.ClanRankingContentData;
import com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking.ClanRankingDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking.ClanRankingPlayerWidgetData;
import com.dralevia.zombieoutpost.clans.pages.war.ClanWarChecklistWidget;
import com.dralevia.zombieoutpost.clans.pages.war.ClanWarSeventhDayWidget;
import com.dralevia.zombieoutpost.clans.pages.war.ClanWarSixthDayWidget;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;

public class ClanWarUiDataProvider {

	/**
	 * Quest days run from FIRST_QUEST_DAY up to one before this value, so changing it moves
	 * LAST_QUEST_DAY and changes how many day rows the results dialog builds (one per day from 1
	 * through this value, six now).
	 */
	private static final int BRAWL_DAY = 6;
	private static final int FIRST_QUEST_DAY = 1;
	private static final int LAST_QUEST_DAY = BRAWL_DAY - 1;
	/**
	 * Used when the config has no team-brawl section or gives a points-per-win of zero or less,
	 * and also for an opponent row whose own points value is negative.
	 */
	private static final int DEFAULT_TEAM_BRAWL_POINTS_PER_WIN = 35;
	/**
	 * Compared with the opponents response state; the choose-opponent dialog is only filled while
	 * it equals this value.
	 */
	private static final String TEAM_BRAWL_OPEN = "open";
	/**
	 * Only fight-log entries whose type equals this value become battle-log rows.
	 */
	private static final String TEAM_BRAWL_LOG_FIGHT = "fight";
	/**
	 * Scheduler ids are compared with CalendarEntry.getSchedulerEntryId; a quest-day id is built
	 * as prefix + day + suffix, so day 3 gives "clan-war-quest-day-3-v1".
	 */
	private static final String SCHEDULER_CLAN_WAR_CYCLE = "clan-war-cycle-v1";
	private static final String SCHEDULER_QUEST_DAY_PREFIX = "clan-war-quest-day-";
	private static final String SCHEDULER_QUEST_DAY_SUFFIX = "-v1";
	private static final String SCHEDULER_BRAWL_DAY = "clan-war-brawl-day-v1";
	private static final String SCHEDULER_REST_DAY = "clan-war-rest-day-v1";
	private static final String SCHEDULER_TEAM_BRAWL_WINDOW = "clan-war-team-brawl-window-v1";
	/**
	 * Expected values of the state's result; any other value, including null, falls back to
	 * comparing the two clans' points.
	 */
	private static final String RESULT_WIN = "win";
	private static final String RESULT_LOSS = "loss";
	/**
	 * Reward item kinds that can be turned into payloads; an item of any other kind yields no
	 * payload and is dropped from the reward list.
	 */
	private static final String REWARD_KIND_MISSION_CURRENCY = "missionCurrency";
	private static final String REWARD_KIND_CHEST = "chest";

	/**
	 * Tag colours in the battle log: one for players classified as own clan, one for the opposing
	 * clan, one for players found in neither.
	 */
	private static final String BATTLE_LOG_SELF_COLOR = "#59a8da";
	private static final String BATTLE_LOG_OPPONENT_COLOR = "#fb2f10";
	private static final String BATTLE_LOG_UNKNOWN_COLOR = "#ffffff";

	/**
	 * Scratch list for populateChecklistData, cleared at the start of each call so rows from an
	 * earlier call never carry over.
	 */
	private final Array<ClanWarQuestData> tmpQuestRows = new Array<>();

	/**
	 * Chooses the clan-war page: no state or no war gives EMPTY; a null day gives REST only when a
	 * finished war result exists; days 1 to 5 give QUEST; day 6 gives BRAWL unless today's quest
	 * points are null and the team brawl is closed, which gives REST; any other day, such as 0 or
	 * 7, gives REST. Example: day 6 with null quest points and team brawl open gives BRAWL.
	 */
	public ClanWarManager.PageMode resolvePageMode (ClanWarStateResponseData data) {
		if (data == null || !data.isHasWar()) return ClanWarManager.PageMode.EMPTY;
		Integer day = data.getDay();
		if (day == null) {
			return hasRestResult(data) ? ClanWarManager.PageMode.REST : ClanWarManager.PageMode.EMPTY;
		}
		if (day >= FIRST_QUEST_DAY && day <= LAST_QUEST_DAY) return ClanWarManager.PageMode.QUEST;
		if (day == BRAWL_DAY) {
			if (data.getTodayQuestPoints() == null && !isTeamBrawlOpen(data)) {
				return ClanWarManager.PageMode.REST;
			}
			return ClanWarManager.PageMode.BRAWL;
		}
		return ClanWarManager.PageMode.REST;
	}

	/**
	 * Fills the quest-day checklist with the day number, the current phase's end timestamp and one
	 * task row per quest. The target is reset before the state is checked, so a missing state or
	 * day leaves an empty checklist rather than stale tasks.
	 */
	public void populateChecklistData (ClanWarChecklistWidget.Data data, ClanWarStateResponseData state, ClanWarConfigResponseData config, ClanWarQuestManager questManager) {
		if (data == null) return;
		data.reset();
		if (state == null || state.getDay() == null) return;
		int day = state.getDay();
		data.setDayNumber(day);
		data.setDayFinishTimeStamp(resolveCurrentPhaseFinishTimestamp(state));

		tmpQuestRows.clear();
		// The live quest manager is used only when it is active for the same day as the state;
		// otherwise the quests come from the config's quest package for that day, which may leave
		// the list empty.
		if (questManager != null && questManager.isActive() && questManager.getActiveDay() == day) {
			questManager.copyActiveQuestData(tmpQuestRows);
		} else {
			copyQuestPackageDay(config, day, tmpQuestRows);
		}

		for (int i = 0; i < tmpQuestRows.size; i++) {
			ClanWarQuestData questData = tmpQuestRows.get(i);
			// Null quest entries are skipped; each remaining quest becomes a new row with its
			// title and points.
			if (questData == null) continue;
			ClanWarChecklistWidget.ChecklistRowWidget.Data row = new ClanWarChecklistWidget.ChecklistRowWidget.Data();
			row.setDescription(questData.getTitle());
			row.setPoints(questData.getPoints());
			data.getTasks().add(row);
		}
	}

	/**
	 * Every value here comes from a helper that accepts a null state or config and returns false
	 * or 0, so a missing state yields a blank brawl-day widget instead of an error. Arranging the
	 * clan is always turned off here.
	 */
	public void populateBrawlDayData (ClanWarSixthDayWidget.Data data, ClanWarStateResponseData state, ClanWarConfigResponseData config) {
		if (data == null) return;
		data.reset();
		data.setWonTotalBrawl(resolveTotalBrawlResult(state));
		data.setTeamBrawlOpen(isTeamBrawlOpen(state));
		data.setTotalBrawlComplete(isTotalBrawlComplete(state));
		data.setCanArrangeClan(false);
		data.setVictoryPoints(resolveBrawlVictoryPoints(config));
		data.setDayFinishTimeStamp(resolveCurrentPhaseFinishTimestamp(state));
		data.setFightStartTimeStamp(resolveTotalBrawlStartTimestamp(state));
	}

	/**
	 * Fills the final-day summary: the next war start, and when the state carries a tier point
	 * change, its sign decides the outcome and its magnitude the coin count. Example: a change of
	 * -12 gives 12 coins and a loss, while 0 counts as a win.
	 */
	public void populateLastDayData (ClanWarSeventhDayWidget.Data data, ClanWarStateResponseData state) {
		if (data == null) return;
		data.reset();
		if (state == null) return;

		Integer delta = state.getTierPointChange();
		data.setNextWarStartTimeStamp(resolveNextWarStartTimestamp());
		if (delta != null) {
			data.setTierCoinsCount(Math.abs(delta));
			data.setWon(delta >= 0);
		} else {
			// Without a tier point change the coin count keeps its reset value and the outcome
			// comes from the current clan points, where a tie or missing points count as winning.
			data.setWon(isSelfCurrentlyWinning(state));
		}
	}

	/**
	 * Builds the header with both clans and scores, then one row for every day from 1 through
	 * BRAWL_DAY. Each row starts with the configured point weight for that day and, once a result
	 * exists for the day, shows the awarded points, the winner and the MVP instead. Returns false
	 * only when there is no target, no state or no war.
	 */
	public boolean populateResultsDialogData (ClanWarResultsDialogData data, ClanWarStateResponseData state, ClanWarConfigResponseData config, ClanWarDayResultsResponseData dayResults) {
		if (data == null) return false;
		data.setEmpty();
		if (state == null || !state.isHasWar()) return false;

		data.setClanWarResultWidgetData(makeResultWidgetData(state));

		for (int day = FIRST_QUEST_DAY; day <= BRAWL_DAY; day++) {
			ClanWarResultDayRowWidgetData row = new ClanWarResultDayRowWidgetData();
			row.setDay(day);
			row.setWinningPoints(resolveDayClanPointWeight(config, day));
			ClanWarDayResultData dayResult = findDayResult(dayResults, day);
			if (dayResult != null) {
				row.setPassedDay(true);
				row.setWinningPoints(dayResult.getAwardedClanPoints());
				// The winner is identified by the winning clan's name; a null or empty name marks
				// the day as a draw, and draws get no winner name and no MVP.
				String winnerId = dayResult.getWinnerClan().getName();
				boolean draw = winnerId == null || winnerId.isEmpty();
				row.setDraw(draw);
				if (!draw) {
					row.setWinningClanName(winnerId);
					applyDayMvp(row, dayResult.getMvp());
				}
			} else if (state.getDay() != null && state.getDay() == day) {
				row.setCurrentDay(true);
			}
			if (canShowDayActions(day, state, dayResult)) {
				// The lambda needs an effectively final copy of the loop variable; each row's
				// click opens the actions dialog for its own day.
				final int actionDay = day;
				row.setOnDayClick(() -> ClansManager.showClanWarDayActionsDialog(actionDay));
			}
			data.getClanWarResultDayWidgets().add(row);
		}
		return true;
	}

	/**
	 * Fills the per-day actions dialog from quest action deltas. It returns false when the deltas
	 * belong to a different day than the one requested, so a response for another day is never
	 * shown under this day's header. The header totals are the sums of the self and opponent
	 * points across all actions.
	 */
	public boolean populateDayActionsDialogData (ClanWarDayActionsDialogData data, int day, ClanWarStateResponseData state, ClanWarDayResultsResponseData dayResults, ClanWarQuestActionDeltasResponseData questActionDeltas) {
		if (data == null) return false;
		data.setEmpty();
		if (state == null || questActionDeltas == null || questActionDeltas.getDay() != day) return false;

		int selfQuestPoints = resolveSelfQuestPoints(questActionDeltas);
		int opponentQuestPoints = resolveOpponentQuestPoints(questActionDeltas);
		data.setDay(day);
		data.setSelfFlagData(makeFlagData(state.getSelfClan()));
		data.setOpponentFlagData(makeFlagData(state.getEnemyClan()));
		data.setSelfPoints(formatDayActionsHeaderPoints(selfQuestPoints, "+"));
		data.setOpponentPoints(formatDayActionsHeaderPoints(opponentQuestPoints, "+"));

		// Every action, including a null one, gets a pooled row; a null action leaves its row in
		// the reset state.
		for (int i = 0; i < questActionDeltas.getActions().size; i++) {
			ClanWarQuestActionDeltaData action = questActionDeltas.getActions().get(i);
			ClanWarDayActionsDialog.ClanWarDayActionRowWidgetData row = Pooling.DATA_POOL.obtain(ClanWarDayActionsDialog.ClanWarDayActionRowWidgetData.class);
			populateDayActionRow(row, action, state);
			data.getDayActionRowWidgetsData().add(row);
		}
		return true;
	}

	/**
	 * Fills the rewards dialog: the player's quest points from the contribution ranking (0 when
	 * the player is absent), shown abbreviated; the clan's tier; one row per individual milestone
	 * with its claim status; and the tier's end-of-war rewards. The target is reset before the
	 * inputs are checked, so a false return still leaves it empty.
	 */
	public boolean populateRewardsDialogData (ClanRewardsDialog.Data data, ClanWarStateResponseData state, ClanWarConfigResponseData config, ClanWarContributionRankingResponseData contributionRanking, ClanWarSaveManager saveManager) {
		if (data == null) return false;
		data.reset();
		if (state == null || config == null || config.getRewardConfig() == null || saveManager == null) return false;

		int currentPlayerPoints = resolveCurrentPlayerQuestPoints(contributionRanking);
		CharSequence totalPointsText = MiscUtils.numberToAbbreviation(currentPlayerPoints);
		data.setTotalPoints(totalPointsText.toString());
		String selfTierId = resolveWidgetTierId(state.getSelfClan());
		// The tier id comes from the floor of the clan's tier value; a null tier value leaves the
		// tier data null.
		data.setTierData(selfTierId == null ? null : GameData.get().getClansGameData().getTierDataById(selfTierId));
		data.setOnWarRewardsInfoClick(ClansManager::showClanTierRewardsDialog);

		data.getProgressData().setCurrentPoints(currentPlayerPoints);
		appendMilestoneRewards(data.getProgressData(), data.getCurrentRewards(), config.getRewardConfig(), saveManager, currentPlayerPoints);
		appendWarFinishRewards(data.getWarFinishRewards().getRewards(), config.getRewardConfig(), state);
		return true;
	}

	/**
	 * Fills the tier rewards dialog with both the win and the loss rewards of the clan's reward
	 * tier. Unlike the other populate methods it does not reset the target, and it returns false
	 * when no reward tier matches.
	 */
	public boolean populateTierRewardsDialogData (ClanTierRewardsDialog.Data data, ClanWarStateResponseData state, ClanWarConfigResponseData config) {
		if (data == null) return false;
		if (state == null || config == null || config.getRewardConfig() == null) return false;

		// The reward tier id is the floor of the tier value plus one, while the displayed tier
		// uses the floor itself, so a tier value of 2.7 looks up reward tier "3" but shows tier
		// data resolved from "2".
		ClanWarRewardTierData tierReward = findRewardTier(config.getRewardConfig(), resolveRewardTierId(state.getSelfClan()));
		if (tierReward == null) return false;

		String selfTierId = resolveWidgetTierId(state.getSelfClan());
		data.setTierData(selfTierId == null ? null : GameData.get().getClansGameData().getTierDataById(selfTierId));
		data.setOnInfoClick(ClansManager::showClanTiersInfoDialog);

		RewardPayload winRewards = new RewardPayload();
		appendRewardItems(winRewards.getRewards(), tierReward.getWin().getItems());
		data.setWinRewards(winRewards);

		RewardPayload loseRewards = new RewardPayload();
		appendRewardItems(loseRewards.getRewards(), tierReward.getLoss().getItems());
		data.setLoseRewards(loseRewards);
		return true;
	}

	/**
	 * Fills the opponent picker only while the opponents response state is "open". Every non-null
	 * opponent gets a row, but the members-to-defeat count includes only the available ones.
	 * Attack availability is the same for every row: true when the player holds at least one war
	 * ticket.
	 */
	public boolean populateChooseOpponentDialogData (ChooseOpponentDialog.Data data, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarConfigResponseData config, int warTickets) {
		if (data == null) return false;
		data.reset();
		if (opponentsData == null || !TEAM_BRAWL_OPEN.equals(opponentsData.getState())) return false;

		int pointsPerWin = resolveTeamBrawlPointsPerWin(config);
		data.setWarTicketCount(warTickets);
		int availableOpponentsCount = 0;
		for (int i = 0; i < opponentsData.getOpponents().size; i++) {
			ClanWarTeamBrawlOpponentData opponent = opponentsData.getOpponents().get(i);
			if (opponent == null) continue;
			if (opponent.isAvailable()) availableOpponentsCount++;
			RivalClanMemberRowWidget.Data row = Pooling.DATA_POOL.obtain(RivalClanMemberRowWidget.Data.class);
			populateOpponentRow(row, opponent, pointsPerWin, warTickets > 0);
			data.getRivalClanMembers().add(row);
		}
		data.setMembersToDefeat(availableOpponentsCount);
		return true;
	}

	/**
	 * Builds one battle-log row per fight entry that has a winner and a resolvable loser. The own
	 * clan data is fetched once and shared by every row. Names, tags and colours are looked up in
	 * the own clan, the opponents list and the four contribution rankings.
	 */
	public boolean populateBattleLogDialogData (ClanBattleLogDialog.Data data, ClanWarStateResponseData state, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarTeamBrawlFightLogResponseData fightLogData, ClanWarContributionRankingResponseData selfOverallContributions, ClanWarContributionRankingResponseData opponentOverallContributions, ClanWarContributionRankingResponseData selfWarContributions, ClanWarContributionRankingResponseData opponentWarContributions) {
		if (data == null) return false;
		data.reset();
		if (fightLogData == null) return false;
		ClanData ownClanData = resolveOwnClanData();

		for (int i = 0; i < fightLogData.getEntries().size; i++) {
			ClanWarTeamBrawlFightLogEntryData entry = fightLogData.getEntries().get(i);
			if (!canShowBattleLogEntry(entry)) continue;
			String loserPlayerId = resolveBattleLogLoserPlayerId(entry);
			// Entries whose loser id resolves to null or empty are skipped, because a row needs
			// both players.
			if (!hasText(loserPlayerId)) continue;

			ClanBattleLogRowWidget.Data row = Pooling.DATA_POOL.obtain(ClanBattleLogRowWidget.Data.class);
			populateBattleLogRow(row, entry.getWinnerPlayerId(), loserPlayerId, entry.getDate(), ownClanData, state, opponentsData, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions);
			data.getLogs().add(row);
		}
		return true;
	}

	/**
	 * Fills both ranking tabs for one side of the war. "opponent" selects the enemy clan and any
	 * other value the own clan, but zero-point rows for the current player and clan members are
	 * added only when the side is exactly "self".
	 */
	public boolean populateContributionRankingDialogData (ClanRankingDialogData data, ClanWarStateResponseData state, ClanWarContributionRankingResponseData overallContributions, ClanWarContributionRankingResponseData warContributions, String clanSide) {
		if (data == null) return false;
		data.setEmpty();
		if (state == null || !state.isHasWar()) return false;
		// At least one ranking must be present; a null ranking leaves its tab empty, with no
		// zero-point rows either.
		if (overallContributions == null && warContributions == null) return false;

		ClanWarEnemyClanInfoData clanInfo = resolveRankingClanInfo(state, clanSide);
		data.setClanName(clanInfo == null ? "" : clanInfo.getName());
		data.setTag(clanInfo == null ? "" : clanInfo.getTag());

		ClanWarMvpEntryData mvpEntry = resolveMvpEntryData(state, clanSide);
		String currentPlayerId = getCurrentGameAccountId();
		boolean selfSide = "self".equals(clanSide);
		ClanMemberData currentPlayerMemberData = selfSide ? resolveCurrentPlayerMemberData(currentPlayerId) : null;
		Array<ClanMemberData> ownClanMembers = selfSide ? resolveOwnClanMembers() : null;
		// The daily tab is filled from the overall contributions with the MVP taken from the
		// state, while the weekly tab uses the war contributions and marks its first row as MVP.
		populateContributionRankingRows(data.getDailyData(), overallContributions, mvpEntry, currentPlayerId, currentPlayerMemberData, ownClanMembers, false);
		populateContributionRankingRows(data.getWeeklyData(), warContributions, null, currentPlayerId, currentPlayerMemberData, ownClanMembers, true);
		return true;
	}

	/**
	 * Copies the quests of the first package day whose index equals the requested day and stops
	 * there; when no day matches, the target is left unchanged.
	 */
	private void copyQuestPackageDay (ClanWarConfigResponseData config, int day, Array<ClanWarQuestData> target) {
		if (config == null || config.getQuestPackage() == null) return;
		ClanWarQuestPackageData questPackage = config.getQuestPackage();
		for (int i = 0; i < questPackage.getDays().size; i++) {
			ClanWarQuestDayData dayData = questPackage.getDays().get(i);
			if (dayData.getIndex() != day) continue;
			target.addAll(dayData.getQuests());
			return;
		}
	}

	/**
	 * Adds one pooled row per non-null ranking entry in response order, and keeps a separate copy
	 * of the first row that belongs to the current player as the tab's own-player row. Afterwards,
	 * own clan members missing from the ranking are appended with zero points, and if the current
	 * player still has no row one more zero row is added for them.
	 */
	private void populateContributionRankingRows (ClanRankingContentData target, ClanWarContributionRankingResponseData rankingResponse, ClanWarMvpEntryData mvpEntry, String currentPlayerId, ClanMemberData currentPlayerMemberData, Array<ClanMemberData> ownClanMembers, boolean weeklyRanking) {
		if (target == null || rankingResponse == null) return;

		for (int i = 0; i < rankingResponse.getEntries().size; i++) {
			ClanWarContributionRankingEntryData entry = rankingResponse.getEntries().get(i);
			if (entry == null) continue;

			ClanRankingPlayerWidgetData widgetData = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
			// For the weekly ranking the MVP check runs before the row is added, so only the first
			// row added gets the flag; for the daily ranking the player must match the MVP entry
			// from the state.
			boolean mvp = weeklyRanking ? target.getRankingPlayerWidgetsData().size == 0 : isMvpEntry(entry.getPlayer(), mvpEntry);
			populateContributionRankingRow(widgetData, entry, mvp);
			target.getRankingPlayerWidgetsData().add(widgetData);

			if (target.getOwnPlayerWidgetData() == null && isCurrentPlayerEntry(entry.getPlayer(), currentPlayerId)) {
				ClanRankingPlayerWidgetData ownWidgetData = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
				// The own-player widget is a separate pooled object copied from the list row, so
				// the list and the own-player slot never share one instance.
				ownWidgetData.setFrom(widgetData);
				target.setOwnPlayerWidgetData(ownWidgetData);
			}
		}

		// Zero rows are appended after the ranked rows so their fallback ranks continue after the
		// highest rank already present.
		appendMissingClanMemberZeroRows(target, ownClanMembers, currentPlayerId);
		if (target.getOwnPlayerWidgetData() == null) addCurrentPlayerZeroContributionRow(target, currentPlayerMemberData);
	}

	/**
	 * Appends a zero-point row for each own clan member with a non-empty user id and no row yet.
	 * Ranks are recomputed before each append, so with ranked rows 1 to 4 two missing members get
	 * ranks 5 and 6.
	 */
	private void appendMissingClanMemberZeroRows (ClanRankingContentData target, Array<ClanMemberData> ownClanMembers, String currentPlayerId) {
		if (ownClanMembers == null || ownClanMembers.size == 0) return;

		Array<ClanRankingPlayerWidgetData> rows = target.getRankingPlayerWidgetsData();
		for (int i = 0; i < ownClanMembers.size; i++) {
			ClanMemberData memberData = ownClanMembers.get(i);
			if (memberData == null || memberData.getUserId() == null || memberData.getUserId().isEmpty()) continue;
			if (containsRowForUser(rows, memberData.getUserId())) continue;

			int fallbackRank = resolveZeroContributionFallbackRank(target);
			ClanRankingPlayerWidgetData widgetData = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
			populateCurrentPlayerZeroContributionRow(widgetData, memberData, fallbackRank);
			rows.add(widgetData);

			// When the current player has no ranking entry, their appended zero row also becomes
			// the own-player row, which then stops the extra zero row in the caller from being
			// added as a duplicate.
			if (target.getOwnPlayerWidgetData() == null && currentPlayerId != null && currentPlayerId.equals(memberData.getUserId())) {
				ClanRankingPlayerWidgetData ownWidgetData = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
				ownWidgetData.setFrom(widgetData);
				target.setOwnPlayerWidgetData(ownWidgetData);
			}
		}
	}

	/**
	 * Row user ids come from resolveRankingPlayerId, which prefers the game account id, so a
	 * member is found only when their user id equals that value.
	 */
	private boolean containsRowForUser (Array<ClanRankingPlayerWidgetData> rows, String userId) {
		for (int i = 0; i < rows.size; i++) {
			ClanRankingPlayerWidgetData row = rows.get(i);
			if (row != null && userId.equals(row.getUserId())) return true;
		}
		return false;
	}

	/**
	 * Returns null when no ClansManager is registered or the player has no clan, which turns off
	 * the zero-row step.
	 */
	private Array<ClanMemberData> resolveOwnClanMembers () {
		ClansManager clansManager = API.get(ClansManager.class);
		if (clansManager == null) return null;
		ClanData clanData = clansManager.getOwnClanData();
		return clanData == null ? null : clanData.getMembers();
	}

	/**
	 * Requires the entry's player to have short info and guild info, since both are read without
	 * checks. The user id follows resolveRankingPlayerId, and the points are the entry's quest
	 * points formatted for display.
	 */
	private void populateContributionRankingRow (ClanRankingPlayerWidgetData data, ClanWarContributionRankingEntryData entry, boolean mvp) {
		data.reset();
		ClanWarPlayerData player = entry.getPlayer();
		ClanWarShortInfoData shortInfo = player.getShortInfo();
		data.setUserId(resolveRankingPlayerId(player));
		data.setAvatarName(shortInfo.getAvatarString());
		data.setFrameName(shortInfo.getFrameString());
		data.setUserName(shortInfo.getUsername());
		data.setRank(entry.getRank());
		data.setMVP(mvp);
		data.setPoints(MiscUtils.formatNumber(entry.getQuestPoints()));
		data.setRole(ClanRole.fromOptionalRoleId(player.getGuildInfo().getRole()));
	}

	/**
	 * Adds the current player's zero-point row at the next free rank, and a copy of it as the
	 * own-player row.
	 */
	private void addCurrentPlayerZeroContributionRow (ClanRankingContentData target, ClanMemberData currentPlayerMemberData) {
		if (currentPlayerMemberData == null) return;

		int fallbackRank = resolveZeroContributionFallbackRank(target);
		ClanRankingPlayerWidgetData widgetData = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
		populateCurrentPlayerZeroContributionRow(widgetData, currentPlayerMemberData, fallbackRank);
		target.getRankingPlayerWidgetsData().add(widgetData);

		ClanRankingPlayerWidgetData ownWidgetData = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
		ownWidgetData.setFrom(widgetData);
		target.setOwnPlayerWidgetData(ownWidgetData);
	}

	/**
	 * Builds a row from the local clan member record instead of ranking data, with MVP off and
	 * points formatted from 0.
	 */
	private void populateCurrentPlayerZeroContributionRow (ClanRankingPlayerWidgetData data, ClanMemberData memberData, int fallbackRank) {
		data.reset();
		data.setUserId(memberData.getUserId());
		data.setAvatarName(memberData.getAvatarName());
		data.setFrameName(memberData.getFrameName());
		data.setUserName(memberData.getName());
		data.setRank(fallbackRank);
		data.setMVP(false);
		data.setPoints(MiscUtils.formatNumber(0));
		data.setRole(memberData.getRole());
	}

	/**
	 * Returns one more than the highest rank among the rows, so an empty list gives 1; ranks of
	 * zero or below never raise the result.
	 */
	private int resolveZeroContributionFallbackRank (ClanRankingContentData target) {
		Array<ClanRankingPlayerWidgetData> rows = target.getRankingPlayerWidgetsData();
		int maxRank = 0;
		for (int i = 0; i < rows.size; i++) {
			ClanRankingPlayerWidgetData row = rows.get(i);
			if (row != null && row.getRank() > maxRank) maxRank = row.getRank();
		}
		return maxRank + 1;
	}

	/**
	 * Only the exact value "opponent" selects the enemy clan; anything else, including null, falls
	 * back to the own clan.
	 */
	private ClanWarEnemyClanInfoData resolveRankingClanInfo (ClanWarStateResponseData state, String clanSide) {
		ClanWarEnemyClanData clanData = "opponent".equals(clanSide) ? state.getEnemyClan() : state.getSelfClan();
		return clanData == null ? null : clanData.getClanInfo();
	}

	/**
	 * Uses the same side choice as resolveRankingClanInfo; returns null when the state carries no
	 * MVP data.
	 */
	private ClanWarMvpEntryData resolveMvpEntryData (ClanWarStateResponseData state, String clanSide) {
		ClanWarMvpData mvp = state.getMvp();
		if (mvp == null) return null;
		return "opponent".equals(clanSide) ? mvp.getOpponent() : mvp.getSelf();
	}

	/**
	 * Null when no save data or no current game account is available, which turns off own-player
	 * matching.
	 */
	private String getCurrentGameAccountId () {
		SaveData saveData = API.get(SaveData.class);
		return saveData == null || saveData.getCurrentGameAccount() == null ? null : saveData.getCurrentGameAccount().getGameAccountId();
	}

	/**
	 * Looks the id up in the loaded clan members; null for a null or empty id or when no
	 * ClansManager is registered.
	 */
	private ClanMemberData resolveCurrentPlayerMemberData (String currentPlayerId) {
		if (currentPlayerId == null || currentPlayerId.isEmpty()) return null;

		ClansManager clansManager = API.get(ClansManager.class);
		return clansManager == null ? null : clansManager.getClanMemberDataByUserId(currentPlayerId);
	}

	private boolean isCurrentPlayerEntry (ClanWarPlayerData player, String currentPlayerId) {
		if (currentPlayerId == null || currentPlayerId.isEmpty()) return false;
		return matchesPlayerId(player, currentPlayerId);
	}

	/**
	 * Matches either the MVP entry's player id or the game account id from its short info, each
	 * compared against both id forms of the player.
	 */
	private boolean isMvpEntry (ClanWarPlayerData player, ClanWarMvpEntryData mvpEntry) {
		if (mvpEntry == null || player == null) return false;
		return matchesPlayerId(player, mvpEntry.getPlayerId()) || matchesPlayerId(player, mvpEntry.getPlayerShortInfo().getGameAccountId());
	}

	/**
	 * A player matches when the id equals either the player's id or the game account id in its
	 * short info; null or empty ids never match.
	 */
	private boolean matchesPlayerId (ClanWarPlayerData player, String playerId) {
		if (player == null || playerId == null || playerId.isEmpty()) return false;
		if (playerId.equals(player.getId())) return true;
		ClanWarShortInfoData shortInfo = player.getShortInfo();
		return shortInfo != null && playerId.equals(shortInfo.getGameAccountId());
	}

	/**
	 * Prefers a non-empty game account id and otherwise uses the player id, returning "" when
	 * neither exists.
	 */
	private String resolveRankingPlayerId (ClanWarPlayerData player) {
		if (player == null) return "";
		ClanWarShortInfoData shortInfo = player.getShortInfo();
		if (shortInfo != null && shortInfo.getGameAccountId() != null && !shortInfo.getGameAccountId().isEmpty()) {
			return shortInfo.getGameAccountId();
		}
		return player.getId() == null ? "" : player.getId();
	}

	/**
	 * Scores default to 0 for both sides when the state carries no clan points.
	 */
	private ClanWarResultWidgetData makeResultWidgetData (ClanWarStateResponseData state) {
		ClanWarPointsPairData clanPoints = state.getClanPoints();
		ClanWarResultWidgetData data = new ClanWarResultWidgetData();
		data.setSelfData(makeResultSideData(state.getSelfClan()));
		data.setOpponentData(makeResultSideData(state.getEnemyClan()));
		data.setSelfScore(clanPoints == null ? 0 : clanPoints.getSelf());
		data.setOpponentScore(clanPoints == null ? 0 : clanPoints.getOpponent());
		return data;
	}

	/**
	 * Returns an empty side when the clan data is null; otherwise fills id, name, formatted server
	 * name, flag and tier, with the name falling back to "" when clan info is missing.
	 */
	private SingleClanWarResultWidget.Data makeResultSideData (ClanWarEnemyClanData clanData) {
		SingleClanWarResultWidget.Data data = new SingleClanWarResultWidget.Data();
		if (clanData == null) return data;
		ClanWarEnemyClanInfoData clanInfo = clanData.getClanInfo();
		data.setClanId(clanData.getId());
		data.setClanName(clanInfo == null ? "" : clanInfo.getName());
		data.setServerName(ClanVsClanInfoDataProvider.formatNamespaceName(clanData.getNamespace()));
		data.setClanFlagData(makeFlagData(clanData));
		String tierId = resolveWidgetTierId(clanData);
		data.setTierData(GameData.get().getClansGameData().getTierDataById(tierId));
		return data;
	}

	/**
	 * Returns the first result whose day matches, or null when there are no results or no match.
	 */
	private ClanWarDayResultData findDayResult (ClanWarDayResultsResponseData dayResults, int day) {
		if (dayResults == null) return null;
		for (int i = 0; i < dayResults.getDays().size; i++) {
			ClanWarDayResultData row = dayResults.getDays().get(i);
			if (row.getDay() == day) return row;
		}
		return null;
	}

	/**
	 * The MVP is shown only when short info is present; the row takes the game account id, avatar
	 * and frame from it.
	 */
	private void applyDayMvp (ClanWarResultDayRowWidgetData row, ClanWarDayResultMvpData mvpData) {
		if (mvpData == null || mvpData.getShortInfo() == null) return;
		ClanWarShortInfoData shortInfo = mvpData.getShortInfo();
		row.setUserId(shortInfo.getGameAccountId());
		row.setAvatarName(shortInfo.getAvatarString());
		row.setFrameName(shortInfo.getFrameString());
	}

	/**
	 * A day row is clickable only within days 1 to 6 and only when it has a result or is the
	 * current day, so future days do nothing on click.
	 */
	private boolean canShowDayActions (int day, ClanWarStateResponseData state, ClanWarDayResultData dayResult) {
		if (day < FIRST_QUEST_DAY || day > BRAWL_DAY) return false;
		return dayResult != null || (state.getDay() != null && state.getDay() == day);
	}

	/**
	 * Sums the self points of all non-null actions to give the dialog header's self total.
	 */
	private int resolveSelfQuestPoints (ClanWarQuestActionDeltasResponseData questActionDeltas) {
		int total = 0;
		for (int i = 0; i < questActionDeltas.getActions().size; i++) {
			ClanWarQuestActionDeltaData action = questActionDeltas.getActions().get(i);
			if (action != null) total += action.getSelfQuestPoints();
		}
		return total;
	}

	/**
	 * Same sum for the opponent side; null actions add nothing.
	 */
	private int resolveOpponentQuestPoints (ClanWarQuestActionDeltasResponseData questActionDeltas) {
		int total = 0;
		for (int i = 0; i < questActionDeltas.getActions().size; i++) {
			ClanWarQuestActionDeltaData action = questActionDeltas.getActions().get(i);
			if (action != null) total += action.getOpponentQuestPoints();
		}
		return total;
	}

	/**
	 * The row shows the absolute difference between the two sides' points and the flag of the side
	 * that scored more. Example: self 40 and opponent 25 give WON, "15" and the own flag; self 10
	 * and opponent 30 give LOST, "20" and the enemy flag; equal points give DRAW with no flag.
	 */
	private void populateDayActionRow (ClanWarDayActionsDialog.ClanWarDayActionRowWidgetData target, ClanWarQuestActionDeltaData action, ClanWarStateResponseData state) {
		target.reset();
		if (action == null) return;
		int diff = action.getSelfQuestPoints() - action.getOpponentQuestPoints();
		int pointsDiff = Math.abs(diff);
		target.setActionText(action.getTitle());
		target.setPoints(MiscUtils.formatNumber(pointsDiff));
		if (diff > 0) {
			target.setWarActionType(ClanWarDayActionsDialog.ClanWarDayActionRowWidget.WarDayActionType.WON);
			target.setFlagData(makeFlagData(state.getSelfClan()));
		} else if (diff < 0) {
			target.setWarActionType(ClanWarDayActionsDialog.ClanWarDayActionRowWidget.WarDayActionType.LOST);
			target.setFlagData(makeFlagData(state.getEnemyClan()));
		} else {
			target.setWarActionType(ClanWarDayActionsDialog.ClanWarDayActionRowWidget.WarDayActionType.DRAW);
		}
	}

	/**
	 * Zero is shown as "0" without a sign; any other value is the sign followed by the formatted
	 * number, so 1200 with "+" becomes "+" plus formatNumber(1200).
	 */
	private String formatDayActionsHeaderPoints (int points, String sign) {
		if (points == 0) return "0";
		return MiscUtils.append(sign, MiscUtils.formatNumber(points)).toString();
	}

	/**
	 * Counts milestones that are neither claimed nor pending and whose requirement the player's
	 * points meet; returns 0 when the save manager is not loaded or any input is missing. A
	 * negative requirement is clamped to 0, so that milestone counts even at zero points.
	 */
	public int countClaimableMilestones (ClanWarStateResponseData state, ClanWarConfigResponseData config, ClanWarContributionRankingResponseData contributionRanking, ClanWarSaveManager saveManager) {
		if (state == null || config == null || saveManager == null || !saveManager.isLoaded()) return 0;

		ClanWarRewardConfigData rewardConfig = config.getRewardConfig();
		if (rewardConfig == null) return 0;
		int currentPoints = resolveCurrentPlayerQuestPoints(contributionRanking);

		int claimableCount = 0;
		for (int i = 0; i < rewardConfig.getIndividualMilestones().size; i++) {
			ClanWarMilestoneRewardData milestone = rewardConfig.getIndividualMilestones().get(i);
			if (milestone == null) continue;

			String rewardId = milestone.getId();
			int pointsRequired = Math.max(0, milestone.getRequirement());
			if (!saveManager.isMilestoneClaimedOrPending(rewardId) && pointsRequired <= currentPoints) claimableCount++;
		}
		return claimableCount;
	}

	/**
	 * For each non-null milestone, records its clamped requirement on the progress bar and adds a
	 * pooled reward row. Claimable needs the save manager loaded, a registered
	 * ClanWarPointRewardsSystem, the milestone neither claimed nor pending, and the requirement
	 * met. Example: requirement 500 with 620 points and nothing claimed is claimable, while 700
	 * points required is not.
	 */
	private void appendMilestoneRewards (ClanRewardsProgressWidget.Data progressData, com.badlogic.gdx.utils.Array<ClanPointsRewardsWidget.Data> target, ClanWarRewardConfigData rewardConfig, ClanWarSaveManager saveManager, int currentPoints) {
		for (int i = 0; i < rewardConfig.getIndividualMilestones().size; i++) {
			ClanWarMilestoneRewardData milestone = rewardConfig.getIndividualMilestones().get(i);
			if (milestone == null) continue;

			int pointsRequired = Math.max(0, milestone.getRequirement());
			if (progressData != null) progressData.getMilestonePoints().add(pointsRequired);
			ClanPointsRewardsWidget.Data rowData = Pooling.DATA_POOL.obtain(ClanPointsRewardsWidget.Data.class);
			appendRewardItems(rowData.getRewards().getRewards(), milestone.getItems());

			String rewardId = milestone.getId();
			rowData.setRewardId(rewardId);
			boolean claimed = saveManager.isMilestoneClaimedOrPending(rewardId);
			ClanWarPointRewardsSystem rewardsSystem = API.get(ClanWarPointRewardsSystem.class);
			rowData.setClaimed(claimed);
			rowData.setClaimable(saveManager.isLoaded() && rewardsSystem != null && !claimed && pointsRequired <= currentPoints);
			target.add(rowData);
		}
	}

	/**
	 * Shows either the win or the loss rewards of the clan's reward tier, chosen by the war result
	 * or the current standing; nothing is added when no tier matches.
	 */
	private void appendWarFinishRewards (Array<ARewardPayload> target, ClanWarRewardConfigData rewardConfig, ClanWarStateResponseData state) {
		ClanWarRewardTierData tierReward = findRewardTier(rewardConfig, resolveRewardTierId(state.getSelfClan()));
		if (tierReward == null) return;

		appendRewardItems(target, (shouldUseWinRewards(state) ? tierReward.getWin() : tierReward.getLoss()).getItems());
	}

	/**
	 * Items that produce no payload, such as null or unsupported kinds, are skipped, so the list
	 * can end up shorter than the config.
	 */
	private void appendRewardItems (Array<ARewardPayload> target, Array<ClanWarRewardItemData> items) {
		for (int i = 0; i < items.size; i++) {
			ARewardPayload payload = makeRewardPayload(items.get(i));
			if (payload != null) target.add(payload);
		}
	}

	/**
	 * Mission-currency items become currency payloads; chest items become a chest payload named by
	 * the chest type with the item's count; any other kind returns null.
	 */
	private ARewardPayload makeRewardPayload (ClanWarRewardItemData rewardData) {
		if (rewardData == null || rewardData.getKind() == null) return null;
		if (REWARD_KIND_MISSION_CURRENCY.equals(rewardData.getKind())) return makeCurrencyPayload(rewardData);
		if (REWARD_KIND_CHEST.equals(rewardData.getKind())) {
			ChestPayload chestPayload = new ChestPayload();
			chestPayload.setName(rewardData.getChestType());
			chestPayload.setCount(rewardData.getCount());
			return chestPayload;
		}
		return null;
	}

	/**
	 * Both "hc" and "HC" map to a hard-currency payload; any other non-empty type is looked up
	 * with CustomCurrency.getCurrency and wrapped in a currency payload with the item's amount.
	 */
	private ARewardPayload makeCurrencyPayload (ClanWarRewardItemData rewardData) {
		String type = rewardData.getType();
		if (type == null || type.isEmpty()) return null;
		if ("hc".equals(type) || "HC".equals(type)) {
			HCPayload hcPayload = new HCPayload();
			hcPayload.setHcCount(rewardData.getAmount());
			return hcPayload;
		}

		ICurrency currency = CustomCurrency.getCurrency(type);
		CurrencyPayload payload = new CurrencyPayload();
		payload.setType(currency);
		payload.setCurrencyAmount(rewardData.getAmount());
		return payload;
	}

	/**
	 * Returns the first tier whose id equals the requested id, or null for a null id or no match.
	 */
	private ClanWarRewardTierData findRewardTier (ClanWarRewardConfigData rewardConfig, String tierId) {
		if (tierId == null) return null;
		for (int i = 0; i < rewardConfig.getTiers().size; i++) {
			ClanWarRewardTierData tierData = rewardConfig.getTiers().get(i);
			if (tierId.equals(tierData.getTierId())) return tierData;
		}
		return null;
	}

	/**
	 * Resolves the current account id from the save data; with no account the id is null and the
	 * points come out as 0.
	 */
	private int resolveCurrentPlayerQuestPoints (ClanWarContributionRankingResponseData contributionRanking) {
		SaveData saveData = API.get(SaveData.class);
		String currentPlayerId = saveData == null || saveData.getCurrentGameAccount() == null ? null : saveData.getCurrentGameAccount().getGameAccountId();
		return resolvePlayerQuestPoints(contributionRanking, currentPlayerId);
	}

	/**
	 * Returns the quest points of the first entry whose player id or short-info game account id
	 * equals the given id; 0 when there is no ranking, no id or no match.
	 */
	public int resolvePlayerQuestPoints (ClanWarContributionRankingResponseData contributionRanking, String playerId) {
		if (contributionRanking == null) return 0;
		if (playerId == null || playerId.isEmpty()) return 0;

		for (int i = 0; i < contributionRanking.getEntries().size; i++) {
			ClanWarContributionRankingEntryData entry = contributionRanking.getEntries().get(i);
			if (entry == null || entry.getPlayer() == null) continue;
			if (playerId.equals(entry.getPlayer().getId())) return entry.getQuestPoints();
			ClanWarShortInfoData shortInfo = entry.getPlayer().getShortInfo();
			if (shortInfo != null && playerId.equals(shortInfo.getGameAccountId())) return entry.getQuestPoints();
		}
		return 0;
	}

	/**
	 * A negative opponent point value is replaced by the points-per-win value, while 0 is kept.
	 * Example: points -1 with a configured 50 shows 50. The short info is read without checks, and
	 * the defeated-by name is set only when its short info exists.
	 */
	private void populateOpponentRow (RivalClanMemberRowWidget.Data data, ClanWarTeamBrawlOpponentData opponent, int defaultPointsPerWin, boolean canAttack) {
		data.reset();
		ClanWarShortInfoData shortInfo = opponent.getShortInfo();
		data.setUserId(opponent.getPlayerId());
		data.setUserName(shortInfo.getUsername());
		data.setAvatar(shortInfo.getAvatarString());
		data.setFrame(shortInfo.getFrameString());
		data.setPower(opponent.getPower());
		data.setEarnedPoints(opponent.getPoints() >= 0 ? opponent.getPoints() : defaultPointsPerWin);
		data.setAttackAvailable(canAttack);
		ClanWarTeamBrawlDefeatedByData defeatedBy = opponent.getDefeatedBy();
		if (defeatedBy != null && defeatedBy.getShortInfo() != null) data.setDefeatedBy(defeatedBy.getShortInfo().getUsername());
	}

	/**
	 * Only fight entries with a non-empty winner id qualify; other entry types are never shown.
	 */
	private boolean canShowBattleLogEntry (ClanWarTeamBrawlFightLogEntryData entry) {
		return entry != null && TEAM_BRAWL_LOG_FIGHT.equals(entry.getType()) && hasText(entry.getWinnerPlayerId());
	}

	/**
	 * Returns whichever of attacker and defender is not the winner. When the winner matches
	 * neither, the defender is used if it has text, else the attacker; example: winner "a",
	 * attacker "b", defender "c" gives "c".
	 */
	private String resolveBattleLogLoserPlayerId (ClanWarTeamBrawlFightLogEntryData entry) {
		String winnerPlayerId = entry.getWinnerPlayerId();
		if (winnerPlayerId.equals(entry.getAttackerPlayerId())) return entry.getDefenderPlayerId();
		if (winnerPlayerId.equals(entry.getDefenderPlayerId())) return entry.getAttackerPlayerId();
		if (hasText(entry.getDefenderPlayerId())) return entry.getDefenderPlayerId();
		return entry.getAttackerPlayerId();
	}

	/**
	 * Winner and loser are resolved independently from the same sources; the timestamp is the
	 * entry's date as given.
	 */
	private void populateBattleLogRow (ClanBattleLogRowWidget.Data data, String winnerPlayerId, String loserPlayerId, long date, ClanData ownClan, ClanWarStateResponseData state, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarContributionRankingResponseData selfOverallContributions, ClanWarContributionRankingResponseData opponentOverallContributions, ClanWarContributionRankingResponseData selfWarContributions, ClanWarContributionRankingResponseData opponentWarContributions) {
		data.reset();
		data.setWinnerUsername(resolveBattleLogPlayerName(winnerPlayerId, ownClan, opponentsData, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions));
		data.setWinnerTag(resolveBattleLogPlayerTag(winnerPlayerId, ownClan, state, opponentsData, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions));
		data.setWinnerTagColor(resolveBattleLogPlayerTagColor(winnerPlayerId, ownClan, state, opponentsData, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions));
		data.setLooserUsername(resolveBattleLogPlayerName(loserPlayerId, ownClan, opponentsData, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions));
		data.setLooserTag(resolveBattleLogPlayerTag(loserPlayerId, ownClan, state, opponentsData, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions));
		data.setLooserTagColor(resolveBattleLogPlayerTagColor(loserPlayerId, ownClan, state, opponentsData, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions));
		data.setLogTimeStamp(date);
	}

	/**
	 * Name lookup order: own clan member name, opponent short info, the short info of a player who
	 * defeated an opponent, then any contribution ranking. If none has a name the raw id is shown,
	 * or "" for a null id.
	 */
	private String resolveBattleLogPlayerName (String playerId, ClanData ownClan, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarContributionRankingResponseData selfOverallContributions, ClanWarContributionRankingResponseData opponentOverallContributions, ClanWarContributionRankingResponseData selfWarContributions, ClanWarContributionRankingResponseData opponentWarContributions) {
		ClanMemberData ownMember = findOwnClanMemberData(ownClan, playerId);
		if (ownMember != null && hasText(ownMember.getName())) return ownMember.getName();

		ClanWarShortInfoData opponentMember = findOpponentShortInfoData(opponentsData, playerId);
		if (opponentMember != null && hasText(opponentMember.getUsername())) return opponentMember.getUsername();

		ClanWarShortInfoData defeatedBy = findDefeatedByShortInfoData(opponentsData, playerId);
		if (defeatedBy != null && hasText(defeatedBy.getUsername())) return defeatedBy.getUsername();

		ClanWarShortInfoData contributionPlayer = findRankingShortInfoData(playerId, selfOverallContributions, opponentOverallContributions, selfWarContributions, opponentWarContributions);
		if (contributionPlayer != null && hasText(contributionPlayer.getUsername())) return contributionPlayer.getUsername();

		return playerId == null ? "" : playerId;
	}

	/**
	 * The self check runs first, so a player found in both self and opponent sources gets the own
	 * clan tag; a player found in neither gets "".
	 */
	private String resolveBattleLogPlayerTag (String playerId, ClanData ownClan, ClanWarStateResponseData state, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarContributionRankingResponseData selfOverallContributions, ClanWarContributionRankingResponseData opponentOverallContributions, ClanWarContributionRankingResponseData selfWarContributions, ClanWarContributionRankingResponseData opponentWarContributions) {
		if (isSelfBattleLogPlayer(playerId, ownClan, opponentsData, selfOverallContributions, selfWarContributions)) {
			return resolveSelfClanTag(ownClan, state);
		}
		if (isOpponentBattleLogPlayer(playerId, opponentsData, opponentOverallContributions, opponentWarContributions)) {
			ClanWarEnemyClanData enemyClan = state == null ? null : state.getEnemyClan();
			return resolveClanTag(enemyClan);
		}
		return "";
	}

	/**
	 * Uses the same self-then-opponent order as the tag, so a player's tag and colour always come
	 * from the same side.
	 */
	private String resolveBattleLogPlayerTagColor (String playerId, ClanData ownClan, ClanWarStateResponseData state, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarContributionRankingResponseData selfOverallContributions, ClanWarContributionRankingResponseData opponentOverallContributions, ClanWarContributionRankingResponseData selfWarContributions, ClanWarContributionRankingResponseData opponentWarContributions) {
		if (isSelfBattleLogPlayer(playerId, ownClan, opponentsData, selfOverallContributions, selfWarContributions)) {
			return BATTLE_LOG_SELF_COLOR;
		}
		if (isOpponentBattleLogPlayer(playerId, opponentsData, opponentOverallContributions, opponentWarContributions)) {
			return BATTLE_LOG_OPPONENT_COLOR;
		}
		return BATTLE_LOG_UNKNOWN_COLOR;
	}

	/**
	 * A player counts as own clan when they are a local clan member, appear as the defeater of an
	 * opponent, or appear in either own-side ranking.
	 */
	private boolean isSelfBattleLogPlayer (String playerId, ClanData ownClan, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarContributionRankingResponseData selfOverallContributions, ClanWarContributionRankingResponseData selfWarContributions) {
		return findOwnClanMemberData(ownClan, playerId) != null
				|| findDefeatedByShortInfoData(opponentsData, playerId) != null
				|| findRankingShortInfoData(playerId, selfOverallContributions, selfWarContributions) != null;
	}

	/**
	 * A player counts as opponent when they are in the opponents list or in either opponent
	 * ranking.
	 */
	private boolean isOpponentBattleLogPlayer (String playerId, ClanWarTeamBrawlOpponentsResponseData opponentsData, ClanWarContributionRankingResponseData opponentOverallContributions, ClanWarContributionRankingResponseData opponentWarContributions) {
		return findOpponentShortInfoData(opponentsData, playerId) != null
				|| findRankingShortInfoData(playerId, opponentOverallContributions, opponentWarContributions) != null;
	}

	private ClanData resolveOwnClanData () {
		ClansManager clansManager = ClansManager.get();
		return clansManager == null ? null : clansManager.getOwnClanData();
	}

	/**
	 * Matches by member user id only; a null clan or an empty id returns null.
	 */
	private ClanMemberData findOwnClanMemberData (ClanData ownClan, String playerId) {
		if (!hasText(playerId) || ownClan == null) return null;
		for (int i = 0; i < ownClan.getMembers().size; i++) {
			ClanMemberData member = ownClan.getMembers().get(i);
			if (member != null && playerId.equals(member.getUserId())) return member;
		}
		return null;
	}

	/**
	 * Matches by player id or short-info game account id. The short info is returned as the
	 * result, so a match whose short info is null still returns null and callers treat it as not
	 * found.
	 */
	private ClanWarShortInfoData findOpponentShortInfoData (ClanWarTeamBrawlOpponentsResponseData opponentsData, String playerId) {
		if (!hasText(playerId) || opponentsData == null) return null;
		for (int i = 0; i < opponentsData.getOpponents().size; i++) {
			ClanWarTeamBrawlOpponentData opponent = opponentsData.getOpponents().get(i);
			if (opponent == null) continue;
			ClanWarShortInfoData shortInfo = opponent.getShortInfo();
			if (playerId.equals(opponent.getPlayerId()) || (shortInfo != null && playerId.equals(shortInfo.getGameAccountId()))) {
				return shortInfo;
			}
		}
		return null;
	}

	/**
	 * Searches the defeated-by record of every opponent, matching by its player id or game account
	 * id; as with opponents, a match without short info returns null.
	 */
	private ClanWarShortInfoData findDefeatedByShortInfoData (ClanWarTeamBrawlOpponentsResponseData opponentsData, String playerId) {
		if (!hasText(playerId) || opponentsData == null) return null;
		for (int i = 0; i < opponentsData.getOpponents().size; i++) {
			ClanWarTeamBrawlOpponentData opponent = opponentsData.getOpponents().get(i);
			if (opponent == null || opponent.getDefeatedBy() == null) continue;
			ClanWarTeamBrawlDefeatedByData defeatedBy = opponent.getDefeatedBy();
			ClanWarShortInfoData shortInfo = defeatedBy.getShortInfo();
			if (playerId.equals(defeatedBy.getPlayerId()) || (shortInfo != null && playerId.equals(shortInfo.getGameAccountId()))) {
				return shortInfo;
			}
		}
		return null;
	}

	/**
	 * Searches the given rankings in argument order and returns the short info of the first
	 * matching entry; null rankings and entries without a player are skipped.
	 */
	private ClanWarShortInfoData findRankingShortInfoData (String playerId, ClanWarContributionRankingResponseData... rankings) {
		if (!hasText(playerId) || rankings == null) return null;
		for (int rankingIndex = 0; rankingIndex < rankings.length; rankingIndex++) {
			ClanWarContributionRankingResponseData ranking = rankings[rankingIndex];
			if (ranking == null) continue;
			for (int i = 0; i < ranking.getEntries().size; i++) {
				ClanWarContributionRankingEntryData entry = ranking.getEntries().get(i);
				if (entry == null || entry.getPlayer() == null) continue;
				ClanWarPlayerData player = entry.getPlayer();
				ClanWarShortInfoData shortInfo = player.getShortInfo();
				if (playerId.equals(player.getId()) || (shortInfo != null && playerId.equals(shortInfo.getGameAccountId()))) {
					return shortInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Prefers the locally loaded clan's tag and falls back to the tag in the war state's self
	 * clan, then to "".
	 */
	private String resolveSelfClanTag (ClanData ownClan, ClanWarStateResponseData state) {
		if (ownClan != null && hasText(ownClan.getTag())) return ownClan.getTag();
		ClanWarEnemyClanData selfClan = state == null ? null : state.getSelfClan();
		return resolveClanTag(selfClan);
	}

	/**
	 * Returns "" when the clan, its info or its tag is missing or empty.
	 */
	private String resolveClanTag (ClanWarEnemyClanData clanData) {
		if (clanData == null || clanData.getClanInfo() == null || !hasText(clanData.getClanInfo().getTag())) return "";
		return clanData.getClanInfo().getTag();
	}

	/**
	 * Example: a configured value of 0 or -5 gives 35, and 40 gives 40.
	 */
	private int resolveTeamBrawlPointsPerWin (ClanWarConfigResponseData config) {
		if (config == null || config.getClanWarConfig() == null || config.getClanWarConfig().getTeamBrawl() == null) {
			return DEFAULT_TEAM_BRAWL_POINTS_PER_WIN;
		}
		int pointsPerWin = config.getClanWarConfig().getTeamBrawl().getPointsPerWin();
		return pointsPerWin > 0 ? pointsPerWin : DEFAULT_TEAM_BRAWL_POINTS_PER_WIN;
	}

	/**
	 * Returns the configured total-brawl points as they are, or 0 when any config level is
	 * missing.
	 */
	private int resolveBrawlVictoryPoints (ClanWarConfigResponseData config) {
		if (config == null || config.getClanWarConfig() == null || config.getClanWarConfig().getTotalBrawl() == null) return 0;
		return config.getClanWarConfig().getTotalBrawl().getPointsPerWin();
	}

	/**
	 * Days 1 to 4 look up the next start of the quest-day scheduler built from the current day
	 * number, day 5 the next brawl-day start, day 6 the next rest-day start; any other or missing
	 * day gives 0. Example: day 3 looks up "clan-war-quest-day-3-v1".
	 */
	private long resolveCurrentPhaseFinishTimestamp (ClanWarStateResponseData state) {
		if (state == null || state.getDay() == null) return 0L;
		int day = state.getDay();
		if (day >= FIRST_QUEST_DAY && day < LAST_QUEST_DAY) {
			return findNextClanWarBoundaryTimestamp(getQuestDaySchedulerId(day));
		}
		if (day == LAST_QUEST_DAY) return findNextClanWarBoundaryTimestamp(SCHEDULER_BRAWL_DAY);
		if (day == BRAWL_DAY) return findNextClanWarBoundaryTimestamp(SCHEDULER_REST_DAY);
		return 0L;
	}

	/**
	 * Non-zero only on the brawl day before the total brawl is complete; the value is the nearest
	 * future end of the team-brawl window.
	 */
	private long resolveTotalBrawlStartTimestamp (ClanWarStateResponseData state) {
		if (state == null || state.getDay() == null || state.getDay() != BRAWL_DAY || isTotalBrawlComplete(state)) return 0L;
		return findNextSchedulerEndTimestamp(SCHEDULER_TEAM_BRAWL_WINDOW);
	}

	/**
	 * Returns the earliest clan-war cycle entry starting strictly after now, or 0 when none
	 * exists; 0 also serves as the loop's "not yet found" marker.
	 */
	private long resolveNextWarStartTimestamp () {
		CalendarManager calendarManager = API.get(CalendarManager.class);
		if (calendarManager == null) return 0L;

		long currentTimestamp = getCurrentTimeMillis();
		long nextStartTimestamp = 0L;
		Array<CalendarEntry> currentEvents = calendarManager.getCurrentScheduledEvents();
		for (int i = 0; i < currentEvents.size; i++) {
			CalendarEntry entry = currentEvents.get(i);
			if (!SCHEDULER_CLAN_WAR_CYCLE.equals(entry.getSchedulerEntryId())) continue;
			long startTimestamp = entry.getStartTimestamp();
			if (startTimestamp <= currentTimestamp) continue;
			if (nextStartTimestamp == 0L || startTimestamp < nextStartTimestamp) nextStartTimestamp = startTimestamp;
		}
		return nextStartTimestamp;
	}

	/**
	 * Requires an active clan-war cycle, then returns the earliest entry with the given id that
	 * starts after now and inside that cycle, so boundaries from a later cycle are ignored.
	 * Returns 0 with no calendar manager, no active cycle or no match.
	 */
	private long findNextClanWarBoundaryTimestamp (String schedulerId) {
		CalendarManager calendarManager = API.get(CalendarManager.class);
		if (calendarManager == null) return 0L;

		long currentTimestamp = getCurrentTimeMillis();
		CalendarEntry cycle = findActiveClanWarCycle(calendarManager, currentTimestamp);
		if (cycle == null) return 0L;

		long nextTimestamp = 0L;
		Array<CalendarEntry> currentEvents = calendarManager.getCurrentScheduledEvents();
		for (int i = 0; i < currentEvents.size; i++) {
			CalendarEntry entry = currentEvents.get(i);
			if (!schedulerId.equals(entry.getSchedulerEntryId())) continue;
			long startTimestamp = entry.getStartTimestamp();
			if (startTimestamp <= currentTimestamp || !isInsideCycle(startTimestamp, cycle)) continue;
			if (nextTimestamp == 0L || startTimestamp < nextTimestamp) nextTimestamp = startTimestamp;
		}
		return nextTimestamp;
	}

	/**
	 * Unlike the boundary lookup there is no cycle restriction: it returns the earliest end after
	 * now among entries with the given id, or 0.
	 */
	private long findNextSchedulerEndTimestamp (String schedulerId) {
		CalendarManager calendarManager = API.get(CalendarManager.class);
		if (calendarManager == null) return 0L;

		long currentTimestamp = getCurrentTimeMillis();
		long nextTimestamp = 0L;
		Array<CalendarEntry> currentEvents = calendarManager.getCurrentScheduledEvents();
		for (int i = 0; i < currentEvents.size; i++) {
			CalendarEntry entry = currentEvents.get(i);
			if (!schedulerId.equals(entry.getSchedulerEntryId())) continue;
			long endTimestamp = entry.getEndTimestamp();
			if (endTimestamp <= currentTimestamp) continue;
			if (nextTimestamp == 0L || endTimestamp < nextTimestamp) nextTimestamp = endTimestamp;
		}
		return nextTimestamp;
	}

	/**
	 * Returns the first cycle entry whose half-open range, start inclusive and end exclusive,
	 * contains the current time.
	 */
	private CalendarEntry findActiveClanWarCycle (CalendarManager calendarManager, long currentTimestamp) {
		Array<CalendarEntry> currentEvents = calendarManager.getCurrentScheduledEvents();
		for (int i = 0; i < currentEvents.size; i++) {
			CalendarEntry entry = currentEvents.get(i);
			if (!SCHEDULER_CLAN_WAR_CYCLE.equals(entry.getSchedulerEntryId())) continue;
			if (entry.getStartTimestamp() <= currentTimestamp && entry.getEndTimestamp() > currentTimestamp) return entry;
		}
		return null;
	}

	/**
	 * Both ends are inclusive, so an entry starting exactly at the cycle end still counts as
	 * inside.
	 */
	private boolean isInsideCycle (long timestamp, CalendarEntry cycle) {
		return timestamp >= cycle.getStartTimestamp() && timestamp <= cycle.getEndTimestamp();
	}

	private String getQuestDaySchedulerId (int day) {
		return SCHEDULER_QUEST_DAY_PREFIX + day + SCHEDULER_QUEST_DAY_SUFFIX;
	}

	/**
	 * Reads the clock through PlatformUtils so every timestamp comparison uses the same time
	 * source.
	 */
	private long getCurrentTimeMillis () {
		return API.get(PlatformUtils.class).Misc().currentTimeMillis();
	}

	private boolean hasText (String value) {
		return value != null && !value.isEmpty();
	}

	/**
	 * Maps the 1-based day to a 0-based index into the configured weights; a day outside the list
	 * or a null weight gives 0. Example: day 6 with only five weights gives 0.
	 */
	private int resolveDayClanPointWeight (ClanWarConfigResponseData config, int day) {
		if (config == null || config.getClanWarConfig() == null) return 0;
		Array<Integer> weights = config.getClanWarConfig().getDayClanPointWeights();
		if (day < 1 || day > weights.size) return 0;
		Integer weight = weights.get(day - 1);
		return weight == null ? 0 : weight;
	}

	private boolean isTeamBrawlOpen (ClanWarStateResponseData data) {
		return data != null && data.isTeamBrawlOpen();
	}

	private boolean resolveTotalBrawlResult (ClanWarStateResponseData data) {
		if (data == null) return false;
		return data.isTotalBrawlWin();
	}

	private boolean isTotalBrawlComplete (ClanWarStateResponseData data) {
		return data != null && data.isTotalBrawlComplete();
	}

	private boolean hasRestResult (ClanWarStateResponseData data) {
		return data != null && data.hasFinishedWarResult();
	}

	/**
	 * An explicit "win" or "loss" result decides; otherwise the current clan points decide.
	 */
	private boolean shouldUseWinRewards (ClanWarStateResponseData state) {
		if (RESULT_WIN.equals(state.getResult())) return true;
		if (RESULT_LOSS.equals(state.getResult())) return false;
		return isSelfCurrentlyWinning(state);
	}

	/**
	 * Missing state or points count as winning, as does a tie: 300 against 300 returns true.
	 */
	private boolean isSelfCurrentlyWinning (ClanWarStateResponseData data) {
		return data == null || data.getClanPoints() == null || data.getClanPoints().getSelf() >= data.getClanPoints().getOpponent();
	}

	/**
	 * Example: 2.7 floors to 2 and gives "3"; a null tier value gives null, so no reward tier is
	 * found.
	 */
	private String resolveRewardTierId (ClanWarEnemyClanData clanData) {
		Float tierValue = clanData == null ? null : clanData.getTierValue();
		if (tierValue == null) return null;
		return String.valueOf((int) Math.floor(tierValue) + 1);
	}

	/**
	 * Example: 2.7 floors to 2 and "2" is passed to resolveTierIdOrLowest; a null tier value gives
	 * null.
	 */
	private String resolveWidgetTierId (ClanWarEnemyClanData clanData) {
		Float tierValue = clanData == null ? null : clanData.getTierValue();
		if (tierValue == null) return null;
		return GameData.get().getClansGameData().resolveTierIdOrLowest(String.valueOf((int) Math.floor(tierValue)));
	}

	/**
	 * Always returns a new flag object, left in its default state when the clan or its info is
	 * missing; background, icon and icon colour each go through the clans game data's OrDefault
	 * resolvers.
	 */
	private ClanFlagData makeFlagData (ClanWarEnemyClanData clanData) {
		ClanFlagData data = new ClanFlagData();
		if (clanData == null || clanData.getClanInfo() == null) return data;
		ClanWarEnemyClanInfoData clanInfo = clanData.getClanInfo();
		data.setFlag(GameData.get().getClansGameData().resolveFlagBackgroundIdOrDefault(clanInfo.getBannerColor()));
		data.setIcon(GameData.get().getClansGameData().resolveFlagIconIdOrDefault(clanInfo.getIcon()));
		data.setIconColor(GameData.get().getClansGameData().resolveFlagIconColorIdOrDefault(clanInfo.getIconColor()));
		return data;
	}
}
