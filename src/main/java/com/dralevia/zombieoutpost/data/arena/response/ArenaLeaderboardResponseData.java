/*
 * Wraps a detailed leaderboard model and, after loading it from a reply, overwrites the player's
 * own entry with profile values from local save data. Those values are account id, username,
 * avatar, title, frame and character. copy and setFrom duplicate only the wrapped model, clearing
 * the target first.
 */
package com.dralevia.zombieoutpost.data.arena.response;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.leaderboard.ArenaLeaderboardDetailedResponseData;

public class ArenaLeaderboardResponseData extends ADataModel {

	/**
	 * The model is final and created with the instance, so reset and setFrom refill this one
	 * object instead of replacing it; subclasses reach it directly.
	 */
	protected final ArenaLeaderboardDetailedResponseData leaderboardResponseModel = new ArenaLeaderboardDetailedResponseData();

	public ArenaLeaderboardDetailedResponseData getLeaderboardResponseModel() {
		return leaderboardResponseModel;
	}

	@Override
	public void load (JsonValue resultValue) {
		reset();

		initLeaderboardData(resultValue);
	}

	private void initLeaderboardData(JsonValue resultValue) {
		leaderboardResponseModel.load(resultValue);

		// The player's entry is loaded from the reply first, and then its identity fields are
		// replaced by the device's saved values, so those fields never show what the server sent.
		PlayerGeneralData generalData = leaderboardResponseModel.getOwnData().getPlayerGeneralData();

		MissionGlobalPlayerData globalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

		generalData.setUserId(API.get(SaveData.class).getCurrentGameAccount().getGameAccountId());
		generalData.setUsername(API.get(SaveData.class).get().getUsername());
		generalData.setAvatarName(globalPlayerData.getAvatar());
		generalData.setTitleName(globalPlayerData.getTitle());
		generalData.setFrameName(globalPlayerData.getFrame());
		generalData.setCharacterName(globalPlayerData.getCharacter());
	}


	public ArenaLeaderboardResponseData copy() {
		ArenaLeaderboardResponseData copy = Pools.obtain(ArenaLeaderboardResponseData.class);
		// A pooled object may hold old data, so reset clears it before the model is copied in.
		copy.reset();


		copy.leaderboardResponseModel.setFrom(leaderboardResponseModel);

		return copy;
	}

	@Override
	public void reset () {
		super.reset();

		leaderboardResponseModel.reset();
	}

	public void setFrom(ArenaLeaderboardResponseData leaderboardData) {
		reset();

		leaderboardResponseModel.setFrom(leaderboardData.getLeaderboardResponseModel());
	}
}
