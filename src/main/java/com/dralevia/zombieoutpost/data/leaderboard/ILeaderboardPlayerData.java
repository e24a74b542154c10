/*
 * Contract for one leaderboard row: general player data, points as text, rank, and copying from
 * another row of the same type.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.dralevia.engine.network.IDataModel;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;

public interface ILeaderboardPlayerData<T extends ILeaderboardPlayerData<T>> extends IDataModel {

    // +++ Getter +++
    PlayerGeneralData getPlayerGeneralData();

    String getPointsString();

    int getRank();

    void setFrom(T data);
}
