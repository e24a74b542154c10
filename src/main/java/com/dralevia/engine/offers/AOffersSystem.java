/*
 * Keeps every offer keyed by an int id and routes relevancy reports to it as scored contributions.
 * It picks an offer to show from the relevant offers on the active track. The map is filled once
 * in the constructor from the subclass's initOfferMap. update forwards frame time so contributions
 * expire and offer timers advance. Both returned collections are reused fields, so each call
 * overwrites the last result.
 */
package com.dralevia.engine.offers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;

import java.util.Comparator;

public abstract class AOffersSystem {

	/**
	 * An offer is listed only when its track equals activeTrack.
	 */
	public static final int TRACK_MAIN = 0;
	public static final int TRACK_LTE = 1;

	protected IntMap<AbstractOffer> offersMap;
	private Array<AbstractOffer> orderedList;
	/**
	 * Scratch list of the top-scoring candidates, refilled by each getMostRelevantRandomOffer
	 * call.
	 */
	private Array<AbstractOffer> tmp;
	protected int activeTrack;

	public AOffersSystem(){
		offersMap = new IntMap<>();
		tmp = new Array<>();
		orderedList = new Array<>();
		activeTrack = TRACK_MAIN;

		// Runs during super-construction, so a subclass's own field initializers have not yet run
		// when initOfferMap is called.
		offersMap.putAll(initOfferMap());
	}

	public void setActiveTrack(int activeTrack) {
		this.activeTrack = activeTrack;
	}

	public int getActiveTrack() {
		return activeTrack;
	}

	/**
	 * No expiry is set, so the contribution's timeTillExpires stays 0, isActive is false, and the
	 * next AbstractOffer.update removes it.
	 */
	public void reportRelevancy(int id, int score, int contributionId){
		AbstractOffer offer = offersMap.get(id);
		RelevancyContribution contribution = Pools.obtain(RelevancyContribution.class);
		contribution.setScore(score);
		offer.reportContribution(contributionId, contribution);
	}

	public void removeRelevancy(int id, int contributionId){
		AbstractOffer offer = offersMap.get(id);
		offer.removeContribution(contributionId);
	}

	/**
	 * Unknown ids are ignored; an expires value of 0 or less leaves the contribution without a
	 * countdown.
	 */
	public void reportRelevancy(int id, int score, int contributionId, float expires){
		AbstractOffer offer = offersMap.get(id);

		if(offer == null) {
			return;
		}

		RelevancyContribution contribution = Pools.obtain(RelevancyContribution.class);
		contribution.setExpires(expires);
		contribution.setScore(score);
		offer.reportContribution(contributionId, contribution);
	}

	/**
	 * Score defaults to 1 in both short overloads.
	 */
	public void reportRelevancy(int id, int contributionId, float expires){
		reportRelevancy(id, 1, contributionId, expires);
	}

	public void reportRelevancy(int id, int contributionId){
		reportRelevancy(id, 1, contributionId);
	}

	protected abstract IntMap<AbstractOffer> initOfferMap();

	/**
	 * Example: scores [5, 5, 3] keep the two allowed 5s, shuffle them and return one. If both 5s
	 * are disallowed, it returns null even though the 3 is allowed.
	 */
	public AbstractOffer getMostRelevantRandomOffer(){
		tmp.clear();
		Array<AbstractOffer> orderedList = getRelevantOffers();
		if (!orderedList.isEmpty()) {
			int highestScore = orderedList.first().getScore();
			for (AbstractOffer offer : orderedList) {
				if (offer.getScore() == highestScore && offer.isAllowed()) {
					tmp.add(offer);
				}
			}
		}
		tmp.shuffle();
		return tmp.isEmpty() ? null : tmp.first();
	}

	/**
	 * Returns the shared orderedList field, which is cleared and refilled on the next call.
	 */
	public Array<AbstractOffer> getRelevantOffers() {
		orderedList.clear();

		for (IntMap.Entry<AbstractOffer> offerEntry : offersMap.entries()) {
			AbstractOffer offer = offerEntry.value;

			if (offer.isRelevant() && activeTrack == offer.getTrack()) {
				orderedList.add(offer);
			}
		}

		orderedList.sort(offerRelevancyComparator);

		return orderedList;
	}

	/**
	 * Sorts descending by score, so first() holds the highest score.
	 */
	private final Comparator<AbstractOffer> offerRelevancyComparator = new Comparator<AbstractOffer>() {
		@Override
		public int compare(AbstractOffer lhs, AbstractOffer rhs) {
			return Integer.compare(rhs.getScore(), lhs.getScore());
		}
	};

	public void update(float dt) {
		for (IntMap.Entry<AbstractOffer> offerEntry: offersMap.entries()){
			AbstractOffer offer = offerEntry.value;
			offer.update(dt);
		}
	}

}
