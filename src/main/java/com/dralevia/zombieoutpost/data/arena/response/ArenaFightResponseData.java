/*
 * Holds the outcome of an arena fight for both sides: rank, current points and points change for
 * the player and for the opponent, plus the opponent's game account id. load clears every field,
 * then reads "myData" into the own fields and "opponentData" into the opponent fields. setFrom
 * also resets first and then copies all seven fields from another instance.
 */
package com.dralevia.zombieoutpost.data.arena.response;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ArenaFightResponseData extends ADataModel {

	private int ownRank;
	private int ownPoints;
	private int ownPointsChange;

	private int opponentRank;
	private int opponentPoints;
	private int opponentPointsChange;

	private String opponentId;

	public void setOpponentId(String opponentId) {
		this.opponentId = opponentId;
	}

	public void setOpponentPoints(int opponentPoints) {
		this.opponentPoints = opponentPoints;
	}

	public void setOpponentPointsChange(int opponentPointsChange) {
		this.opponentPointsChange = opponentPointsChange;
	}

	public void setOpponentRank(int opponentRank) {
		this.opponentRank = opponentRank;
	}

	public void setOwnPoints(int ownPoints) {
		this.ownPoints = ownPoints;
	}

	public void setOwnPointsChange(int ownPointsChange) {
		this.ownPointsChange = ownPointsChange;
	}

	public void setOwnRank(int ownRank) {
		this.ownRank = ownRank;
	}

	public int getOwnRank() {
		return ownRank;
	}

	public int getOwnPoints() {
		return ownPoints;
	}

	public int getOwnPointsChange() {
		return ownPointsChange;
	}

	public int getOpponentRank() {
		return opponentRank;
	}

	public int getOpponentPoints() {
		return opponentPoints;
	}

	public int getOpponentPointsChange() {
		return opponentPointsChange;
	}

	public String getOpponentId() {
		return opponentId;
	}

	@Override
	public void load (JsonValue resultValue) {
		// Clearing first means no field keeps a value from an earlier fight once this reply is
		// read.
		reset();

		// Both "myData" and "opponentData" must be present, because a missing child gives null
		// here and the helper's reads then fail.
		JsonValue myDataValue = resultValue.get("myData");

		loadOwnData(myDataValue);

		JsonValue opponentDataValue = resultValue.get("opponentData");

		loadOpponentData(opponentDataValue);
	}

	private void loadOwnData(JsonValue ownDataValue) {
		// These getInt calls have no default, so libGDX throws when a key is absent;
		// {"rank":3,"currentPoints":120,"pointsChange":-15} sets rank 3, points 120 and change
		// -15.
		ownRank = ownDataValue.getInt("rank");
		ownPoints = ownDataValue.getInt("currentPoints");
		ownPointsChange = ownDataValue.getInt("pointsChange");
	}

	private void loadOpponentData(JsonValue opponentDataValue) {
		opponentRank = opponentDataValue.getInt("rank");
		opponentPoints = opponentDataValue.getInt("currentPoints");
		opponentPointsChange = opponentDataValue.getInt("pointsChange");
		// The opponent id is the only String field, and reset sets it back to null.
		opponentId = opponentDataValue.getString("gameAccountId");
	}

	public void setFrom(ArenaFightResponseData responseData) {
		reset();

		// Reads the other instance's private fields directly, which Java allows within the same
		// class.
		ownRank = responseData.ownRank;
		ownPoints = responseData.ownPoints;
		ownPointsChange = responseData.ownPointsChange;

		opponentRank = responseData.opponentRank;
		opponentPoints = responseData.opponentPoints;
		opponentPointsChange = responseData.opponentPointsChange;
		opponentId = responseData.opponentId;
	}

	@Override
	public void reset () {
		super.reset();

		ownRank = 0;
		ownPoints = 0;
		ownPointsChange = 0;

		opponentRank = 0;
		opponentPoints = 0;
		opponentPointsChange = 0;
		opponentId = null;
	}
}
