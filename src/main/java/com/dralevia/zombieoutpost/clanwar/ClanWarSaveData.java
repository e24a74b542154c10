/*
 * Holds one player's saved clan-war progress: a war id, a ticket count with a flag for whether
 * tickets were granted, at most one in-flight team brawl ticket spend, per-day quest completion
 * counts with leftover partial progress, and claimed and pending milestone ids. load and read
 * parse JSON into it and toJsonString writes it back out through write. load, read and resetForWar
 * all wipe every field first, so an instance holds one war's data at a time. A ticket spend moves
 * from reserved to started to completed, and back, through mark and revert methods that each check
 * the spend id and current state. Clearing or refunding ends the spend.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Json.Serializable so that saveJson.toJson calls write instead of reflecting over the
 * fields, and a Json reading this class calls read.
 */
public class ClanWarSaveData implements Json.Serializable {
    /**
     * The three spend states used by the transition methods; a different non-null state restored
     * or loaded from JSON is kept, but then only clearing or refundTeamBrawlTicketSpend can end
     * that spend.
     */
    public static final String TEAM_BRAWL_SPEND_STATE_RESERVED = "reserved";
    public static final String TEAM_BRAWL_SPEND_STATE_STARTED = "started";
    public static final String TEAM_BRAWL_SPEND_STATE_COMPLETED = "completed";
    /**
     * markTeamBrawlTicketSpendCompleted accepts only these two exact strings as a fight result.
     */
    public static final String TEAM_BRAWL_FIGHT_RESULT_WIN = "win";
    public static final String TEAM_BRAWL_FIGHT_RESULT_LOSS = "loss";

    private static final Logger log = LoggerFactory.getLogger(ClanWarSaveData.class);
    /**
     * Day indexes 0 to 6 reuse these names when writing; getDayJsonName builds the same decimal
     * text for any other index.
     */
    private static final String[] DAY_JSON_NAMES = {"0", "1", "2", "3", "4", "5", "6"};

    private String warId;
    private int warTickets;
    private boolean teamBrawlTicketsGranted;
    /**
     * The four pending fields form one group that clearPendingTeamBrawlTicketSpend nulls together;
     * a spend exists only while this id is non-empty.
     */
    private String pendingTeamBrawlTicketSpendId;
    private String pendingTeamBrawlDefenderPlayerId;
    private String pendingTeamBrawlSpendState;
    private String pendingTeamBrawlFightResult;

    /**
     * Day index to quest id to completed count; public methods and the loader only create day keys
     * of 1 or more.
     */
    private final ObjectMap<Integer, ObjectMap<String, Integer>> questCountsByDay = new ObjectMap<>();
    /**
     * Leftover progress below one step per quest, carried between addQuestProgress calls; a zero
     * remainder is removed, not stored.
     */
    private final ObjectMap<Integer, ObjectMap<String, Integer>> questRemaindersByDay = new ObjectMap<>();
    private final ObjectSet<String> claimedMilestoneIds = new ObjectSet<>();
    /**
     * An id is added here only when it is not already claimed, and markMilestoneClaimed removes it
     * on confirmation.
     */
    private final ObjectSet<String> pendingMilestoneClaimIds = new ObjectSet<>();

    private final JsonReader jsonReader = new JsonReader();
    /**
     * Output type json writes standard JSON with quoted names rather than libGDX's relaxed format.
     */
    private final Json saveJson = new Json(JsonWriter.OutputType.json);

    public String getWarId() {
        return warId;
    }

    public int getWarTickets() {
        return warTickets;
    }

    public boolean isTeamBrawlTicketsGranted() {
        return teamBrawlTicketsGranted;
    }

    public String getPendingTeamBrawlTicketSpendId() {
        return pendingTeamBrawlTicketSpendId;
    }

    public String getPendingTeamBrawlDefenderPlayerId() {
        return pendingTeamBrawlDefenderPlayerId;
    }

    public String getPendingTeamBrawlSpendState() {
        return pendingTeamBrawlSpendState;
    }

    public String getPendingTeamBrawlFightResult() {
        return pendingTeamBrawlFightResult;
    }

    /**
     * Accepts a null war id; load uses that to fall back to an empty state after a parse failure.
     */
    public void resetForWar(String warId) {
        this.warId = warId;
        this.warTickets = 0;
        this.teamBrawlTicketsGranted = false;
        clearPendingTeamBrawlTicketSpend();
        questCountsByDay.clear();
        questRemaindersByDay.clear();
        claimedMilestoneIds.clear();
        pendingMilestoneClaimIds.clear();
    }

    /**
     * Clears everything before parsing, so a null, empty or non-object payload leaves an empty
     * state with no war id.
     */
    public void load(String rawJson) {
        warId = null;
        warTickets = 0;
        teamBrawlTicketsGranted = false;
        clearPendingTeamBrawlTicketSpend();
        questCountsByDay.clear();
        questRemaindersByDay.clear();
        claimedMilestoneIds.clear();
        pendingMilestoneClaimIds.clear();

        if (rawJson == null || rawJson.isEmpty()) {
            return;
        }

        try {
            JsonValue root = jsonReader.parse(rawJson);
            if (root == null || !root.isObject()) {
                return;
            }

            loadFromJson(root);
        } catch (Exception e) {
            log.error("Failed to parse clan war save payload", e);
            resetForWar(null);
        }
    }

    /**
     * A null id is never claimed or pending, so these checks need no null guard at the caller.
     */
    public boolean isMilestoneClaimed(String milestoneId) {
        return milestoneId != null && claimedMilestoneIds.contains(milestoneId);
    }

    public boolean isMilestoneClaimPending(String milestoneId) {
        return milestoneId != null && pendingMilestoneClaimIds.contains(milestoneId);
    }

    public boolean isMilestoneClaimedOrPending(String milestoneId) {
        return isMilestoneClaimed(milestoneId) || isMilestoneClaimPending(milestoneId);
    }

    /**
     * Returns false for null, empty, already claimed or already pending ids, so true means this
     * call newly started the claim.
     */
    public boolean markMilestoneClaimPending(String milestoneId) {
        if (milestoneId == null || milestoneId.isEmpty() || isMilestoneClaimedOrPending(milestoneId)) {
            return false;
        }

        pendingMilestoneClaimIds.add(milestoneId);
        return true;
    }

    /**
     * Drops the pending entry before the claimed check, so a repeated confirmation still removes a
     * stale pending id while returning false.
     */
    public boolean markMilestoneClaimed(String milestoneId) {
        if (milestoneId == null || milestoneId.isEmpty()) {
            return false;
        }

        pendingMilestoneClaimIds.remove(milestoneId);
        if (claimedMilestoneIds.contains(milestoneId)) {
            return false;
        }

        claimedMilestoneIds.add(milestoneId);
        return true;
    }

    /**
     * Replaces the contents of target; entries follow the set's iteration order, not the order
     * they were marked.
     */
    public void copyPendingMilestoneClaimIds(Array<String> target) {
        if (target == null) {
            return;
        }

        target.clear();
        for (String milestoneId : pendingMilestoneClaimIds) {
            if (milestoneId != null && !milestoneId.isEmpty()) {
                target.add(milestoneId);
            }
        }
    }

    /**
     * Returns 0 when the day, the quest or the id is missing.
     */
    public int getQuestCount(int dayIndex, String questId) {
        ObjectMap<String, Integer> dayCounts = questCountsByDay.get(dayIndex);
        if (dayCounts == null || questId == null) {
            return 0;
        }

        Integer value = dayCounts.get(questId);
        return value == null ? 0 : value;
    }

    /**
     * Increments a saved daily quest count with Integer.MAX_VALUE as the hard cap.
     */
    public int incrementQuestCount(int dayIndex, String questId, int delta) {
        // Invalid input changes nothing and returns the stored count, which is 0 for a null id.
        if (dayIndex <= 0 || questId == null || questId.isEmpty() || delta <= 0) {
            return getQuestCount(dayIndex, questId);
        }

        int currentCount = getQuestCount(dayIndex, questId);
        // Comparing against MAX_VALUE minus delta avoids int overflow: with current 2147483640 and
        // delta 10, 2147483640 is above 2147483637, so the count pins at 2147483647 instead of
        // wrapping negative.
        int nextCount = currentCount > Integer.MAX_VALUE - delta
            ? Integer.MAX_VALUE
            : currentCount + delta;
        getOrCreateDayCounts(dayIndex).put(questId, nextCount);
        return nextCount;
    }

    /**
     * Turns raw progress into whole completions of size step and carries the rest. Example: stored
     * remainder 3, progressDelta 9, step 5 gives total 12, so 2 completions are added to the
     * count, remainder 2 is stored, and 2 is returned.
     */
    public int addQuestProgress(int dayIndex, String questId, int progressDelta, int step) {
        if (dayIndex <= 0 || questId == null || questId.isEmpty() || progressDelta <= 0 || step <= 0) {
            return 0;
        }

        // The stored remainder is below step and both are ints, so adding in long cannot overflow
        // even when progressDelta is near MAX_VALUE.
        long total = (long) getQuestRemainder(dayIndex, questId) + progressDelta;
        long completesLong = total / step;
        // With step 1, a total above MAX_VALUE yields more completions than an int holds, so the
        // result is clamped.
        int completes = completesLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) completesLong;
        // The remainder is always below step, so the cast back to int is exact.
        setQuestRemainder(dayIndex, questId, (int) (total % step));

        if (completes > 0) {
            // incrementQuestCount applies its own cap, so the count stays at most MAX_VALUE even
            // when completes is large.
            incrementQuestCount(dayIndex, questId, completes);
        }
        return completes;
    }

    /**
     * Copies only positive quest counts of a day, limited to ids in activeQuests when it is given.
     */
    public void copyDayCounts(int dayIndex, ObjectMap<String, Integer> target, ObjectMap<String, ClanWarQuestData> activeQuests) {
        // target must be non-null; it is cleared even when the day has no data so no stale entries
        // remain.
        target.clear();

        ObjectMap<String, Integer> dayCounts = questCountsByDay.get(dayIndex);
        if (dayCounts == null) {
            return;
        }

        for (ObjectMap.Entry<String, Integer> entry : dayCounts) {
            // A null activeQuests means no filter, while an empty map filters out every quest.
            if (entry.key != null && entry.value != null && entry.value > 0
                && (activeQuests == null || activeQuests.containsKey(entry.key))) {
                target.put(entry.key, entry.value);
            }
        }
    }

    /**
     * Sets rather than adds to the count; a negative count becomes 0, and the granted flag is set
     * even then.
     */
    public void grantTeamBrawlTickets(int ticketCount) {
        warTickets = Math.max(0, ticketCount);
        teamBrawlTicketsGranted = true;
    }

    /**
     * Only the id is checked; the other pending fields are not consulted.
     */
    public boolean hasPendingTeamBrawlTicketSpend() {
        return pendingTeamBrawlTicketSpendId != null && !pendingTeamBrawlTicketSpendId.isEmpty();
    }

    /**
     * Takes one ticket at once and records the spend as reserved. It fails with no change when no
     * ticket is left, another spend is pending, or either id is null or empty, so only one spend
     * can be in flight.
     */
    public boolean reserveTeamBrawlTicketSpend(String ticketSpendId, String defenderPlayerId) {
        if (warTickets <= 0 || hasPendingTeamBrawlTicketSpend()
            || ticketSpendId == null || ticketSpendId.isEmpty()
            || defenderPlayerId == null || defenderPlayerId.isEmpty()) {
            return false;
        }

        warTickets--;
        pendingTeamBrawlTicketSpendId = ticketSpendId;
        pendingTeamBrawlDefenderPlayerId = defenderPlayerId;
        pendingTeamBrawlSpendState = TEAM_BRAWL_SPEND_STATE_RESERVED;
        pendingTeamBrawlFightResult = null;
        return true;
    }

    /**
     * Allowed only from reserved for the matching id; any stored fight result is dropped.
     */
    public boolean markTeamBrawlTicketSpendStarted(String ticketSpendId) {
        if (!matchesPendingTeamBrawlTicketSpend(ticketSpendId) || !TEAM_BRAWL_SPEND_STATE_RESERVED.equals(pendingTeamBrawlSpendState)) {
            return false;
        }

        pendingTeamBrawlSpendState = TEAM_BRAWL_SPEND_STATE_STARTED;
        pendingTeamBrawlFightResult = null;
        return true;
    }

    /**
     * Returns a started spend to reserved, after which refundReservedTeamBrawlTicketSpend can
     * apply to it again.
     */
    public boolean revertTeamBrawlTicketSpendStarted(String ticketSpendId) {
        if (!matchesPendingTeamBrawlTicketSpend(ticketSpendId) || !TEAM_BRAWL_SPEND_STATE_STARTED.equals(pendingTeamBrawlSpendState)) {
            return false;
        }

        pendingTeamBrawlSpendState = TEAM_BRAWL_SPEND_STATE_RESERVED;
        pendingTeamBrawlFightResult = null;
        return true;
    }

    /**
     * Needs the started state and a result of exactly win or loss; otherwise nothing changes and
     * false is returned.
     */
    public boolean markTeamBrawlTicketSpendCompleted(String ticketSpendId, String fightResult) {
        if (!matchesPendingTeamBrawlTicketSpend(ticketSpendId) || !TEAM_BRAWL_SPEND_STATE_STARTED.equals(pendingTeamBrawlSpendState)) {
            return false;
        }
        if (!TEAM_BRAWL_FIGHT_RESULT_WIN.equals(fightResult) && !TEAM_BRAWL_FIGHT_RESULT_LOSS.equals(fightResult)) {
            return false;
        }

        pendingTeamBrawlSpendState = TEAM_BRAWL_SPEND_STATE_COMPLETED;
        pendingTeamBrawlFightResult = fightResult;
        return true;
    }

    /**
     * Moves back to started and drops the fight result so it can be completed again.
     */
    public boolean revertTeamBrawlTicketSpendCompleted(String ticketSpendId) {
        if (!matchesPendingTeamBrawlTicketSpend(ticketSpendId) || !TEAM_BRAWL_SPEND_STATE_COMPLETED.equals(pendingTeamBrawlSpendState)) {
            return false;
        }

        pendingTeamBrawlSpendState = TEAM_BRAWL_SPEND_STATE_STARTED;
        pendingTeamBrawlFightResult = null;
        return true;
    }

    /**
     * Ends a matching spend in any state without returning the ticket.
     */
    public boolean clearPendingTeamBrawlTicketSpend(String ticketSpendId) {
        if (!matchesPendingTeamBrawlTicketSpend(ticketSpendId)) {
            return false;
        }

        clearPendingTeamBrawlTicketSpend();
        return true;
    }

    /**
     * Works only in the reserved state. The returned ticket is capped by ticketLimit: with 2
     * tickets and limit 3 the count becomes 3, with 3 tickets it stays 3 yet the spend is still
     * cleared and true returned. A negative limit counts as 0 and leaves 0 tickets.
     */
    public boolean refundReservedTeamBrawlTicketSpend(String ticketSpendId, int ticketLimit) {
        if (!matchesPendingTeamBrawlTicketSpend(ticketSpendId)
            || !TEAM_BRAWL_SPEND_STATE_RESERVED.equals(pendingTeamBrawlSpendState)) {
            return false;
        }

        int maxTickets = Math.max(0, ticketLimit);
        warTickets = Math.min(maxTickets, warTickets + 1);
        clearPendingTeamBrawlTicketSpend();
        return true;
    }

    /**
     * Same refund and cap as the reserved variant, but for a matching spend in any state,
     * including completed.
     */
    public boolean refundTeamBrawlTicketSpend(String ticketSpendId, int ticketLimit) {
        if (!matchesPendingTeamBrawlTicketSpend(ticketSpendId)) {
            return false;
        }

        int maxTickets = Math.max(0, ticketLimit);
        warTickets = Math.min(maxTickets, warTickets + 1);
        clearPendingTeamBrawlTicketSpend();
        return true;
    }

    /**
     * A null id never matches, even while no spend is pending and the stored id is also null.
     */
    public boolean matchesPendingTeamBrawlTicketSpend(String ticketSpendId) {
        return ticketSpendId != null && ticketSpendId.equals(pendingTeamBrawlTicketSpendId);
    }

    /**
     * Overwrites the count and spend fields directly with no state or order checks; blank strings
     * become null. teamBrawlTicketsGranted is left as it was.
     */
    public void restoreTeamBrawlTicketSpend(int ticketCount,
                                            String ticketSpendId,
                                            String defenderPlayerId,
                                            String spendState,
                                            String fightResult) {
        warTickets = Math.max(0, ticketCount);
        pendingTeamBrawlTicketSpendId = normalizeString(ticketSpendId);
        pendingTeamBrawlDefenderPlayerId = normalizeString(defenderPlayerId);
        pendingTeamBrawlSpendState = normalizeString(spendState);
        pendingTeamBrawlFightResult = normalizeString(fightResult);
    }

    public String toJsonString() {
        return saveJson.toJson(this, ClanWarSaveData.class);
    }

    @Override
    public void write(Json json) {
        // warId is written even when null.
        json.writeValue("warId", warId, String.class);
        json.writeValue("warTickets", warTickets, Integer.class);
        json.writeValue("teamBrawlTicketsGranted", teamBrawlTicketsGranted, Boolean.class);
        // Spend fields are written only while a spend is pending, and the fight result only when
        // set.
        if (hasPendingTeamBrawlTicketSpend()) {
            json.writeValue("pendingTeamBrawlTicketSpendId", pendingTeamBrawlTicketSpendId, String.class);
            json.writeValue("pendingTeamBrawlDefenderPlayerId", pendingTeamBrawlDefenderPlayerId, String.class);
            json.writeValue("pendingTeamBrawlSpendState", pendingTeamBrawlSpendState, String.class);
            if (pendingTeamBrawlFightResult != null) {
                json.writeValue("pendingTeamBrawlFightResult", pendingTeamBrawlFightResult, String.class);
            }
        }
        // The days object is always written, possibly empty; remainders and milestone arrays
        // appear only when they hold something to write.
        json.writeObjectStart("days");
        writeDayQuestValues(json, questCountsByDay);
        json.writeObjectEnd();
        if (hasDayQuestValues(questRemaindersByDay)) {
            json.writeObjectStart("questRemainders");
            writeDayQuestValues(json, questRemaindersByDay);
            json.writeObjectEnd();
        }
        if (hasClaimedMilestoneIds()) {
            json.writeArrayStart("claimedMilestoneIds");
            writeClaimedMilestoneIds(json);
            json.writeArrayEnd();
        }
        // The pending array leaves out ids that are also claimed.
        if (hasPendingMilestoneClaimIds()) {
            json.writeArrayStart("pendingMilestoneClaimIds");
            writePendingMilestoneClaimIds(json);
            json.writeArrayEnd();
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Same reset as load, so reading into a reused instance does not merge with earlier data.
        warId = null;
        warTickets = 0;
        teamBrawlTicketsGranted = false;
        clearPendingTeamBrawlTicketSpend();
        questCountsByDay.clear();
        questRemaindersByDay.clear();
        claimedMilestoneIds.clear();
        pendingMilestoneClaimIds.clear();

        if (jsonData == null || !jsonData.isObject()) {
            return;
        }
        loadFromJson(jsonData);
    }

    private void loadClaimedMilestoneIds(JsonValue claimedMilestoneIdsValue) {
        // JSON nulls and values that are blank after trimming are skipped.
        for (JsonValue entry = claimedMilestoneIdsValue == null ? null : claimedMilestoneIdsValue.child; entry != null; entry = entry.next) {
            if (entry.isNull()) {
                continue;
            }

            String milestoneId = normalizeString(entry.asString());
            if (milestoneId != null) {
                claimedMilestoneIds.add(milestoneId);
            }
        }
    }

    private void writeClaimedMilestoneIds(Json json) {
        for (String milestoneId : claimedMilestoneIds) {
            if (milestoneId != null && !milestoneId.isEmpty()) {
                json.writeValue((Object) milestoneId, String.class);
            }
        }
    }

    private void loadPendingMilestoneClaimIds(JsonValue pendingMilestoneClaimIdsValue) {
        for (JsonValue entry = pendingMilestoneClaimIdsValue == null ? null : pendingMilestoneClaimIdsValue.child; entry != null; entry = entry.next) {
            // Claimed ids must already be loaded so that an id present in both arrays ends up only
            // as claimed.
            if (entry == null || entry.isNull()) {
                continue;
            }

            String milestoneId = normalizeString(entry.asString());
            if (milestoneId != null && !claimedMilestoneIds.contains(milestoneId)) {
                pendingMilestoneClaimIds.add(milestoneId);
            }
        }
    }

    private void writePendingMilestoneClaimIds(Json json) {
        for (String milestoneId : pendingMilestoneClaimIds) {
            if (milestoneId == null || milestoneId.isEmpty()) {
                continue;
            }

            if (!claimedMilestoneIds.contains(milestoneId)) {
                json.writeValue((Object) milestoneId, String.class);
            }
        }
    }

    /**
     * Relies on the caller having reset every field; otherwise day values and milestone ids would
     * merge into old data. Negative tickets are clamped to 0.
     */
    private void loadFromJson(JsonValue root) {
        warId = ClanWarJsonUtils.getString(root, "warId");
        warTickets = Math.max(0, root.getInt("warTickets", 0));
        teamBrawlTicketsGranted = root.getBoolean("teamBrawlTicketsGranted", false);
        pendingTeamBrawlTicketSpendId = normalizeString(ClanWarJsonUtils.getString(root, "pendingTeamBrawlTicketSpendId"));
        pendingTeamBrawlDefenderPlayerId = normalizeString(ClanWarJsonUtils.getString(root, "pendingTeamBrawlDefenderPlayerId"));
        pendingTeamBrawlSpendState = normalizeString(ClanWarJsonUtils.getString(root, "pendingTeamBrawlSpendState"));
        pendingTeamBrawlFightResult = normalizeString(ClanWarJsonUtils.getString(root, "pendingTeamBrawlFightResult"));
        // Discards defender, state and result when the id is missing or blank, so no spend
        // survives half-formed.
        if (!hasPendingTeamBrawlTicketSpend()) {
            clearPendingTeamBrawlTicketSpend();
        }

        loadDayQuestValues(root.get("days"), questCountsByDay);
        loadDayQuestValues(root.get("questRemainders"), questRemaindersByDay);
        // Claimed ids are loaded before pending ones for the overlap check in
        // loadPendingMilestoneClaimIds.
        loadClaimedMilestoneIds(root.get("claimedMilestoneIds"));
        loadPendingMilestoneClaimIds(root.get("pendingMilestoneClaimIds"));
    }

    /**
     * Shared by counts and remainders. Day names that do not parse to a positive int, non-object
     * days, nameless quests, non-number values and values of 0 or less are all skipped.
     */
    private void loadDayQuestValues(JsonValue daysValue, ObjectMap<Integer, ObjectMap<String, Integer>> target) {
        for (JsonValue day = daysValue == null ? null : daysValue.child; day != null; day = day.next) {
            int dayIndex = parseDay(day.name);
            if (dayIndex <= 0 || !day.isObject()) {
                continue;
            }

            // Two names parsing to the same day, such as "1" and "01", merge into one map, with
            // later values for the same quest winning.
            ObjectMap<String, Integer> dayCounts = target.get(dayIndex);
            if (dayCounts == null) {
                dayCounts = new ObjectMap<>();
                target.put(dayIndex, dayCounts);
            }

            for (JsonValue quest = day.child; quest != null; quest = quest.next) {
                if (quest.name == null || quest.name.isEmpty() || !quest.isNumber()) {
                    continue;
                }

                int count = quest.asInt();
                if (count > 0) {
                    dayCounts.put(quest.name, count);
                }
            }
        }
    }

    /**
     * Days whose map has no positive value are skipped, so no empty day objects are written.
     */
    private void writeDayQuestValues(Json json, ObjectMap<Integer, ObjectMap<String, Integer>> source) {
        for (ObjectMap.Entry<Integer, ObjectMap<String, Integer>> entry : source) {
            if (entry.key == null || !hasQuestValues(entry.value)) {
                continue;
            }

            json.writeObjectStart(getDayJsonName(entry.key));
            for (ObjectMap.Entry<String, Integer> quest : entry.value) {
                if (quest.key == null || quest.key.isEmpty() || quest.value == null || quest.value <= 0) {
                    continue;
                }
                json.writeValue(quest.key, quest.value, Integer.class);
            }
            json.writeObjectEnd();
        }
    }

    private boolean hasDayQuestValues(ObjectMap<Integer, ObjectMap<String, Integer>> source) {
        for (ObjectMap.Entry<Integer, ObjectMap<String, Integer>> entry : source) {
            if (entry.key != null && hasQuestValues(entry.value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one entry would pass the filter in writeDayQuestValues.
     */
    private boolean hasQuestValues(ObjectMap<String, Integer> values) {
        if (values == null || values.size == 0) {
            return false;
        }

        for (ObjectMap.Entry<String, Integer> quest : values) {
            if (quest.key != null && !quest.key.isEmpty() && quest.value != null && quest.value > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean hasClaimedMilestoneIds() {
        for (String milestoneId : claimedMilestoneIds) {
            if (milestoneId != null && !milestoneId.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPendingMilestoneClaimIds() {
        for (String milestoneId : pendingMilestoneClaimIds) {
            if (milestoneId != null && !milestoneId.isEmpty() && !claimedMilestoneIds.contains(milestoneId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches give the decimal text, for example 3 gives "3" and 12 gives "12", which
     * parseDay reads back.
     */
    private String getDayJsonName(int dayIndex) {
        if (dayIndex < 0 || dayIndex >= DAY_JSON_NAMES.length) {
            return Integer.toString(dayIndex);
        }
        return DAY_JSON_NAMES[dayIndex];
    }

    private void clearPendingTeamBrawlTicketSpend() {
        pendingTeamBrawlTicketSpendId = null;
        pendingTeamBrawlDefenderPlayerId = null;
        pendingTeamBrawlSpendState = null;
        pendingTeamBrawlFightResult = null;
    }

    /**
     * Creates the day map on first write to that day.
     */
    private ObjectMap<String, Integer> getOrCreateDayCounts(int dayIndex) {
        ObjectMap<String, Integer> dayCounts = questCountsByDay.get(dayIndex);
        if (dayCounts == null) {
            dayCounts = new ObjectMap<>();
            questCountsByDay.put(dayIndex, dayCounts);
        }
        return dayCounts;
    }

    private int getQuestRemainder(int dayIndex, String questId) {
        ObjectMap<String, Integer> dayRemainders = questRemaindersByDay.get(dayIndex);
        if (dayRemainders == null || questId == null) {
            return 0;
        }

        Integer value = dayRemainders.get(questId);
        return value == null ? 0 : value;
    }

    /**
     * A remainder of 0 or less removes the entry; the day map is still created, and
     * writeDayQuestValues skips it if left empty.
     */
    private void setQuestRemainder(int dayIndex, String questId, int remainder) {
        if (dayIndex <= 0 || questId == null || questId.isEmpty()) {
            return;
        }

        ObjectMap<String, Integer> dayRemainders = getOrCreateDayRemainders(dayIndex);
        if (remainder <= 0) {
            dayRemainders.remove(questId);
            return;
        }
        dayRemainders.put(questId, remainder);
    }

    private ObjectMap<String, Integer> getOrCreateDayRemainders(int dayIndex) {
        ObjectMap<String, Integer> dayRemainders = questRemaindersByDay.get(dayIndex);
        if (dayRemainders == null) {
            dayRemainders = new ObjectMap<>();
            questRemaindersByDay.put(dayIndex, dayRemainders);
        }
        return dayRemainders;
    }

    /**
     * Null, empty and non-numeric text give 0, which the loader treats as an invalid day just like
     * negative numbers.
     */
    private int parseDay(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Trims and turns blank text into null so callers only need a null check.
     */
    private String normalizeString(String value) {
        if (value == null) {
            return null;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
