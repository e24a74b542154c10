/*
 * Parses a detailed leaderboard response into three parts: ranked player rows keyed by rank,
 * remaining barrier claims keyed by rank, and the local player's own row. load runs three steps,
 * and each step clears its part before filling it, so a response that lacks a key leaves that part
 * empty. Player rows come from a pool through obtainData and are returned to the pool when
 * cleared, while ownData is one instance created once and reset in place. copy and setFrom rebuild
 * every row in fresh pooled objects, so two models never share rows.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.SaveData;

public abstract class ALeaderboardDetailedResponseDataModel<T extends ILeaderboardPlayerData<T>, S extends ALeaderboardDetailedResponseDataModel<T, S>> extends ADataModel {

    protected final IntMap<T> playersData;
    protected final IntMap<Integer> barrierClaimsData;
    protected final T ownData;

    public ALeaderboardDetailedResponseDataModel() {
        this.playersData = new IntMap<>();
        this.barrierClaimsData = new IntMap<>();
        // obtainData calls the subclass's getDataClass during construction, so that method must
        // work before subclass fields are set.
        this.ownData = obtainData();
    }

    public IntMap<T> getPlayersData() {
        return playersData;
    }

    public IntMap<Integer> getBarrierClaimsData() {
        return barrierClaimsData;
    }

    public T getOwnData() {
        return ownData;
    }

    @Override
    public void load(JsonValue jsonValue) {
        initMyData(jsonValue);
        initUsersData(jsonValue);
        initBarrierRemainingClaimsData(jsonValue);
    }

    private void initMyData(JsonValue jsonValue) {
        resetOwnData();

        if (jsonValue.has("myData")) {
            JsonValue jsonValueMyData = jsonValue.get("myData");

            ownData.load(jsonValueMyData);
            // The own row's id and username come from the locally saved account and override
            // whatever the myData object carried.
            ownData.getPlayerGeneralData().setUserId(API.get(SaveData.class).getCurrentGameAccount().getGameAccountId());
            ownData.getPlayerGeneralData().setUsername(API.get(SaveData.class).get().getUsername());
        }
    }

    protected void initUsersData(JsonValue jsonValue) {
        resetPlayersData();

        if (jsonValue.has("users")) {
            for (JsonValue jsonValueUserData : jsonValue.get("users")) {
                T data = obtainData();

                data.load(jsonValueUserData);
                // Rows are keyed by the rank each one parsed, so two users with the same rank
                // leave only the later one in the map.
                playersData.put(data.getRank(), data);
            }
        }
    }

    private void initBarrierRemainingClaimsData(JsonValue jsonValue) {
        resetBarrierClaimsData();

        if (jsonValue.has("barrierRemainingClaims")) {
            JsonValue jsonValueRemainingClaims = jsonValue.get("barrierRemainingClaims");

            // Two shapes are accepted: an array of objects with rank and claims, e.g.
            // [{"rank":5,"claims":2}] giving 5→2, or an object whose member names are ranks, e.g.
            // {"5":2} giving the same entry; a non-numeric name in object form makes parseInt
            // throw NumberFormatException.
            if(jsonValueRemainingClaims != null && jsonValueRemainingClaims.size > 0) {
                for (JsonValue entry : jsonValueRemainingClaims) {
                    if(jsonValueRemainingClaims.isArray()) {
                        int rank = entry.getInt("rank");
                        int claims = entry.getInt("claims");
                        barrierClaimsData.put(rank, claims);
                    } else {
                        // object form: the entry name is the rank, its value the claims
                        int rank = Integer.parseInt(entry.name);
                        int claims = entry.asInt();
                        barrierClaimsData.put(rank, claims);
                    }

                }
            }
        }
    }

    protected T obtainData() {
        return Pools.obtain(getDataClass());
    }

    @SuppressWarnings("unchecked")
    public S copy() {
        // The instance comes from the pool by runtime class and is reset first, so rows left from
        // its previous use are freed before it is filled.
        ALeaderboardDetailedResponseDataModel newInstance = Pools.obtain(getClass());
        newInstance.reset();

        for (IntMap.Entry<T> entry : playersData) {
            ILeaderboardPlayerData value = entry.value;

            T data = obtainData();
            // Each row is copied into a new pooled instance, so the copy and the source can be
            // reset independently.
            data.setFrom((T) value);
            newInstance.playersData.put(entry.key, data);
        }
        // Claim counts are immutable Integer values, so sharing them through putAll is enough.
        newInstance.barrierClaimsData.putAll(barrierClaimsData);
        newInstance.ownData.setFrom(ownData);
        return (S) newInstance;
    }

    public void setFrom(S data) {
        // The current rows are freed first, so setFrom replaces this model's content rather than
        // merging into it.
        reset();

        for (IntMap.Entry entry : data.playersData) {
            ILeaderboardPlayerData value = (ILeaderboardPlayerData) entry.value;

            T newData = obtainData();
            newData.setFrom((T) value);
            playersData.put(entry.key, newData);
        }
        barrierClaimsData.putAll(data.barrierClaimsData);
        ownData.setFrom(data.ownData);
    }

    @Override
    public void reset() {
        super.reset();
        resetPlayersData();
        resetBarrierClaimsData();
        resetOwnData();
    }

    private void resetPlayersData() {
        for (IntMap.Entry<T> entry : playersData) {
            T value = entry.value;
            // Each row is reset and returned to the pool before the map is cleared, so references
            // taken from getPlayersData must not be kept across a load or reset because the
            // objects may be reused.
            value.reset();
            Pools.free(value);
        }
        playersData.clear();
    }

    private void resetOwnData() {
        ownData.reset();
    }

    private void resetBarrierClaimsData() {
        barrierClaimsData.clear();
    }

    /**
     * Selects which class obtainData pulls from the pool, and so which row type load creates.
     */
    public abstract Class<T> getDataClass();
}
