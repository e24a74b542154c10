/*
 * Pooled snapshot of how one simulated wave ended: the outcome, the player HP totals passed in,
 * enemy HP totals summed from the enemy array, kills and duration, with HP percentages derived on
 * request. Instances come only from obtain, because the constructor is private. They are filled
 * with set and returned with free, and the libGDX Pool calls reset on free, which zeroes every
 * field.
 */
package com.dralevia.zombieoutpost.logic.livefight.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;

import java.util.Locale;

public class WaveSimulationResult implements Pool.Poolable {
	private boolean victory;
	private float remainingPlayerHp;
	private float maxPlayerHp;
	private int enemiesKilled;
	private int totalEnemies;
	private float elapsedSeconds;
	private float remainingEnemyHp;
	private float maxEnemyHp;

	public boolean isVictory() {
		return victory;
	}

	public float getRemainingPlayerHp() {
		return remainingPlayerHp;
	}

	public float getMaxPlayerHp() {
		return maxPlayerHp;
	}

	public int getEnemiesKilled() {
		return enemiesKilled;
	}

	public int getTotalEnemies() {
		return totalEnemies;
	}

	public float getElapsedSeconds() {
		return elapsedSeconds;
	}

	public float getRemainingEnemyHp() {
		return remainingEnemyHp;
	}

	public float getMaxEnemyHp() {
		return maxEnemyHp;
	}

	@Override
	public void reset() {
		victory = false;
		remainingPlayerHp = 0f;
		maxPlayerHp = 0f;
		enemiesKilled = 0;
		totalEnemies = 0;
		elapsedSeconds = 0f;
		remainingEnemyHp = 0f;
		maxEnemyHp = 0f;
	}

	private static final Pool<WaveSimulationResult> POOL = new Pool<WaveSimulationResult>() {
		@Override
		protected WaveSimulationResult newObject() {
			return new WaveSimulationResult();
		}
	};

	private WaveSimulationResult() {
	}

	public static WaveSimulationResult obtain() {
		return POOL.obtain();
	}

	/**
	 * A null argument is ignored, so callers may free a result that was never obtained.
	 */
	public static void free(WaveSimulationResult obj) {
		if (obj != null) {
			POOL.free(obj);
		}
	}

	public void set(boolean victory,
					float remainingPlayerHp,
					float maxPlayerHp,
					int enemiesKilled,
					int totalEnemies,
					float elapsedSeconds,
					Array<LiveFighter> enemies) {

		this.victory = victory;
		this.remainingPlayerHp = remainingPlayerHp;
		this.maxPlayerHp = maxPlayerHp;
		this.enemiesKilled = enemiesKilled;
		this.totalEnemies = totalEnemies;
		this.elapsedSeconds = elapsedSeconds;

		float remainingHp = 0f;
		float maxHp = 0f;

		// Every enemy in the array is summed, including non-targetable ones, and negative HP
		// counts as 0.
		for(LiveFighter enemy : enemies) {
			remainingHp += Math.max(0f, enemy.getCurrHp());
			maxHp += enemy.getMaxHp();
		}

		this.remainingEnemyHp = remainingHp;
		this.maxEnemyHp = maxHp;
	}

	/**
	 * Example: 150 remaining of 600 max gives 25.0. A zero maximum returns 0 instead of dividing
	 * by zero.
	 */
	public float getPlayerHpPercent() {
		return maxPlayerHp > 0f
			? (remainingPlayerHp / maxPlayerHp) * 100f
			: 0f;
	}

	public float getEnemyHpPercent() {
		return maxEnemyHp > 0f
			? (remainingEnemyHp / maxEnemyHp) * 100f
			: 0f;
	}

	@Override
	public String toString() {
		return String.format(
			Locale.US,
			"Outcome:    [%s], Duration: %.2fs, Player HP: %6.1f / %6.1f (%5.1f%%), Enemy HP: %6.1f / %6.1f (%5.1f%%), Kill Count: %d / %d ",
			victory ? "WIN" : "LOSS",
			elapsedSeconds,
			remainingPlayerHp,
			maxPlayerHp,
			getPlayerHpPercent(),
			remainingEnemyHp,
			maxEnemyHp,
			getEnemyHpPercent(),
			enemiesKilled,
			totalEnemies
		);
	}
}
