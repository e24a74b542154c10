/*
 * Holds one offer's scored relevancy contributions and its show and cooldown timers. update
 * expires contributions and counts the timers down. The offer is relevant only when not shown, not
 * cooling down and scoring zero or more. activate starts both timers, and subclasses override the
 * hooks for duration, permission, ending and reward.
 */
package com.dralevia.engine.offers;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;

import java.util.Iterator;

public abstract class AbstractOffer {

	/**
	 * Entries come from Pools and are freed back to it when removed or expired.
	 */
	private final IntMap<RelevancyContribution> contributions;

	private float showDuration;
	private float coolDownDuration;

	private boolean isShown;
	private float durationTimer;
	private float coolDownTimer;

	private String iconRegionName;
	protected int track;

	public boolean isShown() {
		return isShown;
	}

	public void setShown(boolean shown) {
		isShown = shown;
	}

	public String getIconRegionName() {
		return iconRegionName;
	}

	public AbstractOffer(float duration, float cooldownDuration, String iconRegionName){
		this.track = AOffersSystem.TRACK_MAIN;
		this.showDuration = duration;
		this.coolDownDuration = cooldownDuration;
		this.iconRegionName = iconRegionName;

		this.contributions = new IntMap<>();
	}

	public int getTrack() {
		return track;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	/**
	 * For a duplicate id, the stored entry keeps its score and only its expiry is refreshed, and
	 * only if the new one is positive. The passed object is then freed to the pool, so callers
	 * must not reuse it.
	 */
	public void reportContribution(int contributionId, RelevancyContribution contribution){
		if(contributions.containsKey(contributionId)) {
			RelevancyContribution relevancyContribution = contributions.get(contributionId);
			relevancyContribution.setExpires(contribution.getTimeTillExpires());
			Pools.free(contribution);
		} else {
			contributions.put(contributionId, contribution);
		}
	}

	/**
	 * Contributions expire first, then the cooldown counts down with a floor of 0, then the show
	 * timer runs.
	 */
	public void update(float dt) {
		Iterator<IntMap.Entry<RelevancyContribution>> iterator = contributions.iterator();

		while (iterator.hasNext()) {
			IntMap.Entry<RelevancyContribution> entry = iterator.next();

			RelevancyContribution contribution = entry.value;
			contribution.update(dt);
			if(!contribution.isActive()) {
				iterator.remove();
				Pools.free(contribution);
			}
		}

		if(coolDownTimer > 0) {
			coolDownTimer = Math.max(0, coolDownTimer - dt);
		}

		if(isShown) {
			durationTimer -= dt;

			// A strict comparison, so a timer landing exactly on 0 stays shown until the next
			// tick.
			if (durationTimer < 0) {
				durationTimer = 0;
				isShown = false;
				endOffer();
			}
		}

	}

	public void endOffer() {
		hide();
	}

	public void removeContribution(int contributionId){
		RelevancyContribution relevancyContribution = contributions.get(contributionId);
		Pools.free(relevancyContribution);
		contributions.remove(contributionId);
	}

	public int getScore(){
		int score = 0;
		for (IntMap.Entry<RelevancyContribution> entry : contributions.entries()) {
			score += entry.value.getScore();
		}
		return score;
	}

	/**
	 * An offer with no contributions scores 0 and so is relevant; only a negative total excludes
	 * it.
	 */
	public boolean isRelevant(){
		if(isShown) {
			return false;
		}

		if(coolDownTimer > 0) {
			return false;
		}

		int score = getScore();

		return score >= 0;
	}

	public abstract void executeRewardRunnable();

	/**
	 * Example: cooldown 30 and getActualDuration 60 give a cooldown of 90. The default -1 adds
	 * nothing, leaving 30.
	 */
	public void activate(){
		coolDownTimer = coolDownDuration;
		if (getActualDuration() > 0) {
			coolDownTimer += getActualDuration();
		}
		durationTimer = showDuration;
		isShown = true;
	}

	public void hide() {
		isShown = false;
	}

	/**
	 * -1 means no extra duration; see activate.
	 */
	public float getActualDuration(){
		return -1;
	}

	/**
	 * Returns the configured show duration, not the time left.
	 */
	public float getRemaining() {
		return showDuration;
	}

	/**
	 * Goes from 1 right after activate toward 0 as durationTimer runs down.
	 */
	public float getTimerProgress() {
		return durationTimer / showDuration;
	}

	/**
	 * Hook checked by AOffersSystem when choosing among the top scorers.
	 */
	public boolean isAllowed() {
		return true;
	}

}
