/*
 * Tracks one poolable damage-over-time effect. setup stores its duration, rate and tick interval.
 * Each update advances the timers and adds damage while the duration lasts. consumeDamage releases
 * the banked damage at most once per elapsed interval. reset zeroes every field so a pool can
 * reuse the instance.
 */
package com.dralevia.zombieoutpost.game.gamelogic.damage;

import com.badlogic.gdx.utils.Pool;

public class Dot implements Pool.Poolable {
	private float totalTimeTrack = 0;
	private float totalTimeTarget = 0;

	private float damagePerSecond = 0;

	private float damageTrack = 0;

	private float timeBetweenDamageTicks = 0;
	private float timeBetweenTicksTrack = 0;

	public void setup(float totalTime, float damagePerSecond, float timeBetweenDamageTicks) {
		this.totalTimeTarget = totalTime;
		this.damagePerSecond = damagePerSecond;
		this.timeBetweenDamageTicks = timeBetweenDamageTicks;
	}

	public void update(float deltaTime) {
		this.totalTimeTrack += deltaTime;

		// The tick timer keeps running after completion, so damage banked before the end can still
		// be consumed.
		timeBetweenTicksTrack += deltaTime;

		// Damage accrues only until the total time target is reached.
		if (!isComplete()) {
			damageTrack += deltaTime * damagePerSecond;
		}
	}

	public float consumeDamage() {
		// The test is strictly greater. With a 0.5 interval and 0.25 per frame, the check at 0.5
		// returns 0 and the check at 0.75 returns 0.75 times the rate. The timer then restarts at
		// zero rather than keeping the excess time.
		if (timeBetweenTicksTrack > timeBetweenDamageTicks) {
			timeBetweenTicksTrack = 0;

			float value = damageTrack;
			damageTrack = 0;
			return value;
		}

		return 0;
	}

	public boolean isComplete() {
		return totalTimeTrack >= totalTimeTarget;
	}

	@Override
	public void reset() {
		this.totalTimeTrack = 0;
		this.totalTimeTarget = 0;

		this.damagePerSecond = 0;

		this.damageTrack = 0;

		this.timeBetweenDamageTicks = 0;
		this.timeBetweenTicksTrack = 0;
	}
}
