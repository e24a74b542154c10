/*
 * Holds one leaderboard row's values (a payload of any type, rank, progress text and display name)
 * as a pooled object that applyData fills in one call and reset clears before it goes back to the
 * data pool.
 */
package com.dralevia.zombieoutpost.leaderboard.viewmodels;

import com.dralevia.engine.pooling.Pooling;

public class RealmLeaderboardRowViewModel<T> {

    static{
        // Class initialization registers a no-argument factory under this class, so pooled obtain
        // calls for it can create instances.
        Pooling.DATA_POOL.addPool(RealmLeaderboardRowViewModel::new, RealmLeaderboardRowViewModel.class);
    }
    protected T data;
    protected int rank;
    protected String progress;
    protected String displayName;

    public void setData(T data) {
        this.data = data;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public T getData() {
        return data;
    }
    public int getRank() {
        return rank;
    }
    public String getProgress() {
        return progress;
    }
    public String getDisplayName() {
        return displayName;
    }

    public void applyData(T data, int rank, String progress, String displayName) {
        this.data = data;
        this.rank = rank;
        this.progress = progress;
        this.displayName = displayName;
    }

    /**
     * Clears every reference so a freed instance keeps no old row data while it waits in the pool.
     */
    public void reset() {
        this.data = null;
        this.rank = 0;
        this.progress = null;
        this.displayName = null;
    }
}
