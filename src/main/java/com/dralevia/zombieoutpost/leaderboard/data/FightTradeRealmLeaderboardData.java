/*
 * Builds the fight and trade realm leaderboard from a server payload and the local save. load
 * resets all state, reads "myData" into the own entry, fills the rank-keyed player list from
 * "users" while also reloading the own entry from the row whose gameAccountId matches the current
 * account, then fills the top users from "topUsers". Last, if the own entry still has neither id
 * nor name, it is built from SaveData. Map values are obtained from Pooling.DATA_POOL and freed
 * back in reset; the own entry is reset in place.
 */
package com.dralevia.zombieoutpost.leaderboard.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.SaveData;

public class FightTradeRealmLeaderboardData extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(FightTradeRealmLeaderboardData::new, FightTradeRealmLeaderboardData.class);
    }

    /**
     * Keyed by each row's rank; values are pooled and freed in resetPlayersData.
     */
    protected final IntMap<RealmLeaderboardPlayerData> playersData;
    protected final RealmLeaderboardPlayerData ownData;
    /**
     * Keyed by each entry's "rank" field, not by its position in the list.
     */
    protected final IntMap<PlayerInfoData> topUsersData;

    public FightTradeRealmLeaderboardData() {
        this.playersData = new IntMap<>();
        this.ownData = new RealmLeaderboardPlayerData();
        this.topUsersData = new IntMap<>();
    }

    public IntMap<RealmLeaderboardPlayerData> getPlayersData() {
        return playersData;
    }

    public RealmLeaderboardPlayerData getOwnData() {
        return ownData;
    }

    public IntMap<PlayerInfoData> getTopUsersData() {
        return topUsersData;
    }

    @Override
    public void load(JsonValue jsonData) {
        // Clears the previous result first; jsonData must be non-null, since the init steps call
        // has on it directly.
        reset();

        // Order matters: a matching "users" row reloads the own entry after "myData", so its
        // values win, and the local-state fallback runs after both so it only fills an entry they
        // left blank.
        initMyData(jsonData);
        initUsersData(jsonData);
        initTopUsersData(jsonData);

        // Fill own entry from local state if the payload gave neither id nor name
        initOwnDataFromLocalState();
    }

    private void initMyData(JsonValue jsonData) {
        if (jsonData.has("myData")) {
            JsonValue myDataValue = jsonData.get("myData");
            this.ownData.load(myDataValue);

            // The id and name from the payload are replaced by the current account's id and the
            // local username.
            String gameAccountId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
            this.ownData.getPlayerGeneralData().setUserId(gameAccountId);

            String username = API.get(SaveData.class).get().getUsername();
            this.ownData.getPlayerGeneralData().setUsername(username);
        }
    }

    protected void initUsersData(JsonValue jsonData) {
        if (jsonData.has("users")) {
            JsonValue usersDataValue = jsonData.get("users");

            // Read once before the loop so every row is compared against the same account.
            String myGameAccountId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
            String myAccountName = API.get(SaveData.class).get().getUsername();

            for(JsonValue userDataValue : usersDataValue) {
                RealmLeaderboardPlayerData userData = Pooling.DATA_POOL.obtain(RealmLeaderboardPlayerData.class);
                userData.load(userDataValue);
                // Rows sharing a rank replace earlier ones in the map; a row without "rank" is
                // keyed 0.
                this.playersData.put(userData.getRank(), userData);

                // the list entry of the current account also becomes own data
                String gameAccountId = userDataValue.getString("gameAccountId", "");
                if (myGameAccountId.equals(gameAccountId)) {
                    // The matching row is loaded into the own entry as well as kept in
                    // playersData, so the player shows both in the list and in the own slot.
                    this.ownData.load(userDataValue);

                    this.ownData.getPlayerGeneralData().setUserId(gameAccountId);
                    this.ownData.getPlayerGeneralData().setUsername(myAccountName);
                }
            }
        }
    }

    protected void initTopUsersData(JsonValue jsonData) {
        if (jsonData.has("topUsers")) {
            JsonValue topUsers = jsonData.get("topUsers");

            for (JsonValue topUserData : topUsers) {
                // Defaults to 1, so several entries without "rank" collapse onto key 1 and only
                // the last one is kept.
                int rank = topUserData.getInt("rank", 1);

                PlayerInfoData playerInfoData = Pooling.DATA_POOL.obtain(PlayerInfoData.class);
                playerInfoData.load(topUserData);
                this.topUsersData.put(rank, playerInfoData);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();

        // Players, own entry, then top users; each pooled value is reset before it is freed.
        resetPlayersData();
        resetOwnData();
        resetTopPlayersData();
    }

    private void resetPlayersData() {
        for (IntMap.Entry<RealmLeaderboardPlayerData> playerEntry : this.playersData) {
            RealmLeaderboardPlayerData value = playerEntry.value;
            value.reset();
            Pooling.DATA_POOL.free(value);
        }
        this.playersData.clear();
    }

    private void resetTopPlayersData() {
        for (IntMap.Entry<PlayerInfoData> topUserEntry : this.topUsersData) {
            PlayerInfoData value = topUserEntry.value;
            value.reset();
            Pooling.DATA_POOL.free(value);
        }
        this.topUsersData.clear();
    }

    private void resetOwnData() {
        this.ownData.reset();
    }

    // Populate own data's general info from local player's save data
    private void initOwnDataFromLocalState() {
        PlayerGeneralData generalData = this.ownData.getPlayerGeneralData();

        String existingId = generalData.getUserId();
        String existingName = generalData.getUsername();

        // Either a non-empty id or a non-empty name counts as filled; for example, a name with a
        // null id still skips the fallback.
        if ((existingId != null && !existingId.isEmpty()) || (existingName != null && !existingName.isEmpty())) {
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        PlayerData player = saveData.get();
        GameAccount currentAccount = saveData.getCurrentGameAccount();

        // Without a loaded player or a current account nothing is filled and the own entry stays
        // blank.
        if (player == null || currentAccount == null) {
            return;
        }

        generalData.setUserId(currentAccount.getGameAccountId());
        generalData.setUsername(player.getUsername());

        MissionsSaveData missionsSaveData = player.getMissionsData();
        // Missions data is optional; when it or its global player part is absent, the character,
        // avatar, frame and title fields keep whatever they held.
        MissionGlobalPlayerData globalPlayerData = missionsSaveData == null ? null : missionsSaveData.getMissionGlobalPlayerData();

        if (globalPlayerData != null) {
            generalData.setCharacterName(globalPlayerData.getCharacter());
            generalData.setAvatarName(globalPlayerData.getAvatar());
            generalData.setFrameName(globalPlayerData.getFrame());
            generalData.setTitleName(globalPlayerData.getTitle());
        }

        // Realm is set whether or not missions data exists; the namespace is set only when a
        // universal account exists.
        generalData.setRealmName(currentAccount.getRealmId());
        UniversalAccount universalAccount = saveData.getUniversalAccount();
        if (universalAccount != null) {
            generalData.setNamespaceId(universalAccount.getNamespaceId());
        }
    }
}
