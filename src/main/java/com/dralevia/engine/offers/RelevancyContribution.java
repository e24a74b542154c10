/*
 * A pooled score entry with an optional countdown; once the countdown reaches 0, the owning offer
 * drops it on update.
 */
package com.dralevia.engine.offers;

import com.badlogic.gdx.utils.Pool;

class RelevancyContribution implements Pool.Poolable {
	boolean autoExpire;
	float timeTillExpires;
	int score;

	public float getTimeTillExpires() {
		return timeTillExpires;
	}

	public boolean isAutoExpire() {
		return autoExpire;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Score is not cleared; callers set it after obtaining from the pool.
	 */
	@Override
	public void reset() {
		autoExpire = false;
		timeTillExpires = 0;
	}

	/**
	 * Non-positive values are ignored, so an entry never given a positive time stays inactive.
	 */
	public void setExpires(float timeTillExpires){
		if(timeTillExpires > 0) {
			this.timeTillExpires = timeTillExpires;
			this.autoExpire = true;
		}
	}

	public boolean isActive(){
		return timeTillExpires > 0;
	}

	public void extendBy(float duration){
		timeTillExpires += duration;
	}

	/**
	 * Example: 0.5 left with dt 1 clamps to 0, making isActive false.
	 */
	public void update(float dt) {
		if(autoExpire){
			if(timeTillExpires > 0){
				timeTillExpires = Math.max(0, timeTillExpires - dt);
			}
		}
	}
}
