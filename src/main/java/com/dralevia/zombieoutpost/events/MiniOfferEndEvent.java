package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.logic.offers.AbstractMiniOffer;

/**
 * Event carrying the AbstractMiniOffer that ended; callers set it through setOffer before firing,
 * as no static helper exists.
 */
public class MiniOfferEndEvent extends Event {

	private AbstractMiniOffer offer;

	public AbstractMiniOffer getOffer () {
		return offer;
	}

	public void setOffer (AbstractMiniOffer offer) {
		this.offer = offer;
	}
}
