/*
 * Binds a timer widget to one mini offer: time left, progress and icon are read from the offer
 * whenever the base class asks, and a click hands the offer to the mini offer dialog before
 * opening it.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.dralevia.zombieoutpost.logic.offers.AbstractMiniOffer;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.offers.MiniOfferDialog;

public class BasicMiniOfferWidget extends BasicTimerWidget {

	private final AbstractMiniOffer offer;

	public BasicMiniOfferWidget(AbstractMiniOffer offer) {
		this.offer = offer;
	}


	@Override
	protected void activate() {
		// The offer is set first so the dialog already holds it when shown.
		DialogManager.get(MiniOfferDialog.class).setOffer(offer);
		DialogManager.show(MiniOfferDialog.class);
	}

	@Override
	protected boolean shouldGoApeshit() {
		return getProgress() < 0.3f;
	}

	@Override
	protected float getRemaining() {
		return offer.getRemaining();
	}

	@Override
	protected float getProgress() {
		return offer.getTimerProgress();
	}

	@Override
	protected String getIconRegionName() {
		return offer.getIconRegionName();
	}
}
