/*
 * Collects the results of repeated wave simulations and derives summary figures from them on
 * demand. Results are appended one at a time through merge, and every statistic is recomputed from
 * the stored list on each call. reset returns every stored result to the WaveSimulationResult pool
 * before clearing, so this class owns what it holds until then.
 */
package com.dralevia.zombieoutpost.logic.livefight.sim;

import com.badlogic.gdx.utils.Array;

import java.util.Locale;

public class AverageResult {

	private final Array<WaveSimulationResult> results = new Array<>();

	public Array<WaveSimulationResult> getResults() {
		return results;
	}

	public AverageResult() {
	}

	/**
	 * Results must not be used after this, because each one is freed back to the shared pool and
	 * may be reused by a later obtain.
	 */
	public void reset() {
		for (WaveSimulationResult result : results) {
			WaveSimulationResult.free(result);
		}
		results.clear();
	}

	/**
	 * The result is stored by reference rather than copied.
	 */
	public void merge(WaveSimulationResult waveSimulationResult) {
		results.add(waveSimulationResult);
	}

	public int getRuns() {
		return results.size;
	}

	public int getWins() {
		int wins = 0;
		for (WaveSimulationResult result : results) {
			if (result.isVictory()) {
				wins++;
			}
		}
		return wins;
	}

	public float getWinRate() {

		// Returns a percentage, not a fraction: 2 wins out of 3 runs gives 2 / 3 * 100 = 66.7.
		// With no runs it returns 0 instead of dividing by zero.
		return getRuns() > 0 ? (float) getWins() / (float) getRuns() * 100.0f : 0.0f;
	}

	/**
	 * Averages each run's percentage rather than pooling raw HP, so every run weighs the same
	 * whatever its maximum HP.
	 */
	public float getAveragePlayerHpPercent() {
		if (results.isEmpty()) {
			return 0.0f;
		}

		float totalHp = 0.0f;
		for (WaveSimulationResult result : results) {
			totalHp += result.getPlayerHpPercent();
		}

		return totalHp / results.size;
	}

	public float getAverageEnemyHpPercent() {
		if (results.isEmpty()) {
			return 0.0f;
		}

		float totalHp = 0.0f;
		for (WaveSimulationResult result : results) {
			totalHp += result.getEnemyHpPercent();
		}

		return totalHp / results.size;
	}

	public float getAverageElapsedSeconds() {
		if (results.isEmpty()) {
			return 0.0f;
		}

		float totalSeconds = 0.0f;
		for (WaveSimulationResult result : results) {
			totalSeconds += result.getElapsedSeconds();
		}

		return totalSeconds / results.size;
	}

	@Override
	public String toString() {
		int runs = getRuns();
		if (runs == 0) {
			return "AverageResult: [No runs recorded]";
		}

		return String.format(Locale.US,
							 "Average result (%d runs) | Win Rate: %.1f%% | Avg Player HP: %.1f%% | Avg Enemy HP: %.1f%% | Avg Duration: %.2fs",
							 runs,
							 getWinRate(),
							 getAveragePlayerHpPercent(),
							 getAverageEnemyHpPercent(),
							 getAverageElapsedSeconds());
	}


}
