/*
 * Holds a player's saved quest rush progress (round, rank, points, quest and barrier claims,
 * purchased offers and progression) and converts it to and from JSON under short keys. write emits
 * every field. load, which read also calls, rebuilds the fields, using defaults for missing keys
 * and empty collections for missing ones.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.rush.IRushSaveState;

public class QuestRushStateModel extends ADataModel implements IRushSaveState {

    private int roundIndex;
    private int lastClaimedRoundIndex = -1;
    private int lastRank = -1;
    private BigNumber previousPoints = new BigNumber();

    private int rankCache = -1;

    private BigNumber totalValue = new BigNumber();
    private boolean freeOfferClaimed;
    private QuestRushProgressionData progression = new QuestRushProgressionData();
    private IntSet questsToClaim = new IntSet();
    private IntSet claimedQuests = new IntSet();

    /**
     * Transient so it is not itself saved; load uses this instance, not the Json passed to read.
     */
    protected transient Json json = new Json();
    private SerializableObjectIntMap<Integer> offersPurchased = new SerializableObjectIntMap<>(Integer.class);

    /**
     * Final, so load refills it in place; getBarrierRewardsToClaim and getBarriersToClaim return
     * this same set.
     */
    private final IntSet barriersToClaim = new IntSet();


    @Override
    public IntSet getBarrierRewardsToClaim() {
        return barriersToClaim;
    }

    public int getLastClaimedRoundIndex() {
        return lastClaimedRoundIndex;
    }

    public void setLastClaimedRoundIndex(int lastClaimedRoundIndex) {
        this.lastClaimedRoundIndex = lastClaimedRoundIndex;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public void setRoundIndex(int roundIndex) {
        this.roundIndex = roundIndex;
    }

    public boolean isFreeOfferClaimed() {
        return freeOfferClaimed;
    }

    public void setFreeOfferClaimed(boolean freeOfferClaimed) {
        this.freeOfferClaimed = freeOfferClaimed;
    }

    public int getLastRank() {
        return lastRank;
    }

    public void setLastRank(int lastRank) {
        this.lastRank = lastRank;
    }

    public BigNumber getPreviousPoints() {
        return previousPoints;
    }

    public int getRankCache() {
        return rankCache;
    }

    public void setRankCache(int rankCache) {
        this.rankCache = rankCache;
    }

    public BigNumber getTotalValue() {
        return totalValue;
    }

    public QuestRushProgressionData getProgression() {
        return progression;
    }

    public IntSet getQuestsToClaim() {
        return questsToClaim;
    }

    public IntSet getClaimedQuests() {
        return claimedQuests;
    }

    public SerializableObjectIntMap<Integer> getOffersPurchased() {
        return offersPurchased;
    }

    public IntSet getBarriersToClaim() {
        return barriersToClaim;
    }


    @Override
    public void load(JsonValue jsonData) {
        // Absent keys fall back to 0, except lr, which falls back to -1.
        rankCache = jsonData.getInt("rc", 0);
        roundIndex = jsonData.getInt("r", 0);
        lastClaimedRoundIndex = jsonData.getInt("lcri", 0);
        lastRank = jsonData.getInt("lr", -1);
        // Written as the full number (older saves: the friendly string) and rebuilt from it here.
        totalValue = new BigNumber(jsonData.getString("t", "0"));
        previousPoints = new BigNumber(jsonData.getString("pp", "0"));

        freeOfferClaimed = jsonData.getBoolean("of", false);

        // readValue yields null when the key is missing, so each collection is replaced with an
        // empty one instead of being left null.
        questsToClaim = json.readValue(IntSet.class, jsonData.get("qc"));
        if (questsToClaim == null) questsToClaim = new IntSet();

        claimedQuests = json.readValue(IntSet.class, jsonData.get("cq"));
        if (claimedQuests == null) claimedQuests = new IntSet();

        // Read as a raw SerializableObjectIntMap; a missing oc key gives an empty map keyed by
        // Integer.
        offersPurchased = json.readValue(SerializableObjectIntMap.class, jsonData.get("oc"));
        if (offersPurchased == null) offersPurchased = new SerializableObjectIntMap<>(Integer.class);

        progression = json.readValue(QuestRushProgressionData.class, jsonData.get("p"));
        if (progression == null) progression = new QuestRushProgressionData();

        // Cleared first so that a repeated load does not merge the earlier barrier set with the
        // saved one.
        barriersToClaim.clear();
        IntSet barriersTemp = json.readValue(IntSet.class, jsonData.get("bc"));
        if (barriersTemp != null) {
            barriersToClaim.addAll(barriersTemp);
        }
    }

    @Override
    public void write(Json json) {
        json.writeValue("rc", rankCache);
        json.writeValue("r", roundIndex);
        json.writeValue("lcri", lastClaimedRoundIndex);
        // Both big numbers go out as strings under t and pp, the keys load reads back with a "0"
        // default.
        json.writeValue("t", totalValue.toBigString(0));
        json.writeValue("pp", previousPoints.toBigString(0));
        json.writeValue("qc", questsToClaim);
        json.writeValue("cq", claimedQuests);
        json.writeValue("oc", offersPurchased);
        json.writeValue("lr", lastRank);
        json.writeValue("bc", barriersToClaim);
        json.writeValue("of", freeOfferClaimed);

        // Written last as a nested object, which load reads back with readValue as
        // QuestRushProgressionData.
        json.writeValue("p", progression);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // The Json passed in is ignored; parsing goes through load and the model's own json.
        load(jsonData);
    }

    @Override
    public ADataModel getADataModel() {
        // The model serves as its own data model for the save-state interface.
        return this;
    }
}
