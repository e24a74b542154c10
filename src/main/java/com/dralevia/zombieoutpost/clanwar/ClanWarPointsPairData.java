/*
 * Pooled pair of integer point totals, one for self and one for opponent, read from a JSON object.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarPointsPairData implements Pool.Poolable {
	private int self;
	private int opponent;

	public void setOpponent (int opponent) {
		this.opponent = opponent;
	}

	public void setSelf (int self) {
		this.self = self;
	}

	public int getSelf () {
		return self;
	}

	public int getOpponent () {
		return opponent;
	}

	/**
	 * Reset runs first, so missing keys or a null value leave both totals at 0.
	 */
	public void load (JsonValue value) {
		reset();
		if (value == null) {
			return;
		}

		self = value.getInt("self", 0);
		opponent = value.getInt("opponent", 0);
	}

	@Override
	public void reset () {
		self = 0;
		opponent = 0;
	}
}
