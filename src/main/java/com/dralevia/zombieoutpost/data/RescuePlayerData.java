/*
 * Tracks a player's rescue record: wins, losses, the current rescue index and a stored maximum
 * index for the previous location. It saves this through libGDX Json under one-letter keys.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class RescuePlayerData implements Json.Serializable {

    private int wins;
    private int losses;
    private int currentRescueIndex;
    private int previousLocationMaxRescueIndex;

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public int getCurrentRescueIndex() {
        return currentRescueIndex;
    }

    public void setPreviousLocationMaxRescueIndex(int previousLocationMaxRescueIndex) {
        this.previousLocationMaxRescueIndex = previousLocationMaxRescueIndex;
    }

	public int getPreviousLocationMaxRescueIndex() {
		return previousLocationMaxRescueIndex;
	}

	@Override
    public void write(Json json) {
        json.writeValue("w", wins);
        json.writeValue("l", losses);
        json.writeValue("c", currentRescueIndex);
        json.writeValue("g", previousLocationMaxRescueIndex);
    }

    @Override
    public void read(Json json, JsonValue data) {
        // w and l have no default, so read throws if either key is missing; c and g default to 0.
        this.wins = data.getInt("w");
        this.losses = data.getInt("l");
        this.currentRescueIndex = data.getInt("c", 0);
        this.previousLocationMaxRescueIndex = data.getInt("g", 0);
    }

    /**
     * A win also moves the current index forward by one, while registerLoss leaves the index where
     * it is.
     */
    public void registerWin() {
        wins++;
        currentRescueIndex++;
    }

    public void registerLoss() {
        losses++;
    }

    public void resetCurrentLevelIndex() {
        currentRescueIndex = 0;
    }
}
