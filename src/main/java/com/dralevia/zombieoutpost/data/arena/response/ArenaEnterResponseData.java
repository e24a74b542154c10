/*
 * Parses the arena-enter reply by loading the inherited leaderboard part and then reading the
 * player's own rank, points, league and bucket number from "myData". super.load calls reset(),
 * which dispatches to this class's override, so those four fields are zeroed before they are
 * refilled.
 */
package com.dralevia.zombieoutpost.data.arena.response;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

public class ArenaEnterResponseData extends ArenaLeaderboardResponseData {

	private int rank;
	private int points;
	private int league;
	private int bucketNumber;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getLeague() {
		return league;
	}

	public void setLeague(int league) {
		this.league = league;
	}

	public int getBucketNumber() {
		return bucketNumber;
	}

	public void setBucketNumber(int bucketNumber) {
		this.bucketNumber = bucketNumber;
	}

	@Override
	public void load (JsonValue resultValue) {
		super.load(resultValue);

		// The "myData" child is required, because a missing one makes get return null and the
		// reads below fail.
		JsonValue myDataValue = resultValue.get("myData");

		initUserOwnData(myDataValue);
	}

	private void initUserOwnData(JsonValue myDataValue) {
		// Each key falls back to 0, so {"rank":5} gives rank 5 and leaves points, league and
		// bucket at 0.
		rank = myDataValue.getInt("rank", 0);
		points = myDataValue.getInt("points", 0);
		league = myDataValue.getInt("league", 0);
		bucketNumber = myDataValue.getInt("bucketNumber", 0);
	}


	@Override
	public ArenaEnterResponseData copy () {
		ArenaEnterResponseData enterResponseData = Pools.obtain(ArenaEnterResponseData.class);

		// A pooled instance may still hold an earlier reply, so it is cleared before the copy.
		enterResponseData.reset();

		enterResponseData.rank  = rank;
		enterResponseData.points = points;
		enterResponseData.league = league;
		enterResponseData.bucketNumber = bucketNumber;

		enterResponseData.leaderboardResponseModel.setFrom(leaderboardResponseModel);

		return enterResponseData;
	}

	@Override
	public void reset () {
		super.reset();

		rank = 0;
		points = 0;
		league = 0;
		bucketNumber = 0;
	}

	public void setFrom(ArenaEnterResponseData responseData) {
		super.setFrom(responseData);

		rank = responseData.getRank();
		points = responseData.getPoints();
		league = responseData.getLeague();
		bucketNumber = responseData.getBucketNumber();
	}
}
