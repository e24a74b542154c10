/*
 * Registers offer presenter handlers with the OffersManager's presenter manager; here that is a
 * single NoOpOfferPresenterHandler.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.noop.NoOpOfferPresenterHandler;

public final class OfferPresenterRegistrar {

	private OfferPresenterRegistrar() {
	}

	public static void registerAll(OffersManager offersManager) {
		offersManager.getPresenterManager().registerHandler(new NoOpOfferPresenterHandler());
	}
}
