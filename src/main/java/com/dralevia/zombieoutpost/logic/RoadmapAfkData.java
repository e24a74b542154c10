/*
 * Holds one snapshot of roadmap run data: the blocked-run state, the trade level to display, run
 * timing in seconds and an end timestamp, plus counts and currency payloads for brave coins,
 * shovels and seeds. Fields are package-private, so code in this package fills them directly and
 * other code reads them through the getters. setData copies another snapshot in field by field,
 * writing payload contents into this object's own payload instances.
 */
package com.dralevia.zombieoutpost.logic;

import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class RoadmapAfkData {
    /**
     * These payloads are final and never replaced; setData rewrites their type and amount in
     * place, so a reference obtained from a getter stays current after a copy.
     */
    final CurrencyPayload braveCoinsPayload = new CurrencyPayload();
    final CurrencyPayload shovelsPayload = new CurrencyPayload();
    final CurrencyPayload seedsPayload = new CurrencyPayload();
    /**
     * Starts at READY_TO_START, the same state that setData(null) restores.
     */
    RoadmapBlockedRunState roadmapBlockedRunState = RoadmapBlockedRunState.READY_TO_START;
    int displayTradeLevel;
    int runDurationSeconds;
    int elapsedSeconds;
    int remainingSeconds;
    /**
     * Absolute end time in milliseconds; setData(null) resets it to 0.
     */
    long runEndTimestampMillis;
    int braveCoinsCount;
    int shovelsCount;
    int seedsCount;

    public CurrencyPayload getBraveCoinsPayload () {
        return braveCoinsPayload;
    }

    public CurrencyPayload getShovelsPayload () {
        return shovelsPayload;
    }

    public CurrencyPayload getSeedsPayload () {
        return seedsPayload;
    }

    public RoadmapBlockedRunState getRoadmapBlockedRunState () {
        return roadmapBlockedRunState;
    }

    public int getDisplayTradeLevel () {
        return displayTradeLevel;
    }

    public int getRunDurationSeconds () {
        return runDurationSeconds;
    }

    public int getElapsedSeconds () {
        return elapsedSeconds;
    }

    public int getRemainingSeconds () {
        return remainingSeconds;
    }

    public long getRunEndTimestampMillis () {
        return runEndTimestampMillis;
    }

    public int getBraveCoinsCount () {
        return braveCoinsCount;
    }

    public int getShovelsCount () {
        return shovelsCount;
    }

    public int getSeedsCount () {
        return seedsCount;
    }

    /**
     * A null argument resets everything: the state to READY_TO_START, all numbers to 0, and each
     * payload to a null type with amount 0.
     */
    public void setData (RoadmapAfkData data) {
        if(data == null) {
            roadmapBlockedRunState = RoadmapBlockedRunState.READY_TO_START;
            displayTradeLevel = 0;
            runDurationSeconds = 0;
            elapsedSeconds = 0;
            remainingSeconds = 0;
            runEndTimestampMillis = 0L;
            braveCoinsCount = 0;
            shovelsCount = 0;
            seedsCount = 0;
            copyPayload(braveCoinsPayload, null);
            copyPayload(shovelsPayload, null);
            copyPayload(seedsPayload, null);
            return;
        }

        roadmapBlockedRunState = data.roadmapBlockedRunState;
        displayTradeLevel = data.displayTradeLevel;
        runDurationSeconds = data.runDurationSeconds;
        elapsedSeconds = data.elapsedSeconds;
        remainingSeconds = data.remainingSeconds;
        runEndTimestampMillis = data.runEndTimestampMillis;
        braveCoinsCount = data.braveCoinsCount;
        shovelsCount = data.shovelsCount;
        seedsCount = data.seedsCount;

        copyPayload(braveCoinsPayload, data.braveCoinsPayload);
        copyPayload(shovelsPayload, data.shovelsPayload);
        copyPayload(seedsPayload, data.seedsPayload);
    }

    /**
     * Copies type and amount from source into target; a null source clears target to a null type
     * and amount 0.
     */
    private void copyPayload (CurrencyPayload target, CurrencyPayload source) {
        if(source == null) {
            target.setType(null);
            target.setCurrencyAmount(0);
            return;
        }

        target.setType(source.getType());
        target.setCurrencyAmount(source.getCurrencyAmount());
    }
}
