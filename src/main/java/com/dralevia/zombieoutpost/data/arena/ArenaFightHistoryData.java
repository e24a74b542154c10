/*
 * Records one arena battle from the player's side: whether they attacked, the result, both rating
 * changes, the time, a replay id and the opponent's profile. load fills it from a server JSON
 * object and reset clears it for reuse. The natural ordering puts the newest fight first, so a
 * sorted list reads as a history.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ArenaFightHistoryData extends ADataModel implements Comparable<ArenaFightHistoryData>{

    private boolean attack;
    private String battleID;
    private String replayId;
    private int fightResult;
    private int ownRatingChange;
    private int opponentRatingChange;
    private long time;

    /**
     * Final and reused: load and reset change this object in place instead of replacing it.
     */
    private final ArenaPlayerData opponentData = new ArenaPlayerData();

    public void setAttack(boolean attack) {
        this.attack = attack;
    }

    public void setBattleID(String battleID) {
        this.battleID = battleID;
    }

    public void setFightResult(int fightResult) {
        this.fightResult = fightResult;
    }

    public void setOpponentRatingChange(int opponentRatingChange) {
        this.opponentRatingChange = opponentRatingChange;
    }

    public void setOwnRatingChange(int ownRatingChange) {
        this.ownRatingChange = ownRatingChange;
    }

    public void setReplayId(String replayId) {
        this.replayId = replayId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBattleID() {
        return battleID;
    }

    public String getReplayId() {
        return replayId;
    }

    public boolean isAttack() {
        return attack;
    }

    public int getFightResult() {
        return fightResult;
    }

    public int getOwnRatingChange() {
        return ownRatingChange;
    }

    public int getOpponentRatingChange() {
        return opponentRatingChange;
    }

    public long getTime() {
        return time;
    }

    public ArenaPlayerData getOpponentData() {
        return opponentData;
    }

    @Override
    public void load(JsonValue data) {
        // Every key except fightSnapshotId is read without a default; only the replay id falls
        // back to null when its key is absent.
        this.battleID = data.getString("battleId");
        this.replayId = data.getString("fightSnapshotId", null);
        this.attack = data.getBoolean("attack");
        this.fightResult = data.getInt("fightResult");
        this.ownRatingChange = data.getInt("ownRatingChange");
        this.opponentRatingChange = data.getInt("opponentRatingChange");
        this.time = data.getLong("time");
        // The nested opponentData object is parsed by ArenaPlayerData.load.
        this.opponentData.load(data.get("opponentData"));
    }

    @Override
    public void reset() {
        super.reset();
        this.battleID = null;
        this.replayId = null;
        this.attack = false;
        this.fightResult = 0;
        this.ownRatingChange = 0;
        this.opponentRatingChange = 0;
        this.time = 0;
        this.opponentData.reset();
    }

    /**
     * Negates the time comparison for descending order: times 100 and 200 give Long.compare of -1,
     * negated to 1, so the fight at 200 sorts first.
     */
    @Override
    public int compareTo(ArenaFightHistoryData other) {
        return Long.compare(time, other.time) * -1;
    }
}
