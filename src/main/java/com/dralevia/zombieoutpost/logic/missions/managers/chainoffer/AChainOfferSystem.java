/*
 * Runs an ordered chain of purchasable offers for one item category. The constructor registers
 * each offer's SKU with the TransactionManager, with both its reward payload and registerPurchase
 * as the purchase processor, and then subscribes to the EventModule. Subclasses supply the save
 * data, and getCurrentOffer maps its current index back into the offer list.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.chainoffer;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.offer.ChainOfferData;
import com.dralevia.zombieoutpost.data.offer.ChainOfferSaveData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;

public abstract class AChainOfferSystem implements EventListener {

	private final Array<ChainOfferData> offers;

	public AChainOfferSystem(Array<ChainOfferData> offers) {
		this.offers = offers;

		registerOffers(offers);

		API.get(EventModule.class).registerEventListener(this);
	}
	protected void registerOffers(Array<ChainOfferData> offers) {
		TransactionManager transactionManager = API.get(TransactionManager.class);
		for (int i = 0; i < offers.size; i++) {
			ChainOfferData offer = offers.get(i);
			String sku = offer.getSku();
			transactionManager.register(sku, offer.getRewardPayload());
			transactionManager.registerDynamicIAPProcessor(sku, this::registerPurchase);
		}
	}

	/**
	 * Calls increment on the save data once per purchased unit and fetches it again each time. A
	 * count of zero or less changes nothing.
	 */
	public void registerPurchase (int count) {
		for (int i = 0; i < count; i++) {
			ChainOfferSaveData saveData = getSaveData();
			saveData.increment();
		}
	}

	public abstract ChainOfferSaveData getSaveData();

	public ChainOfferData getCurrentOffer () {
		ChainOfferSaveData saveData = getSaveData();
		int index = saveData.getCurrentIndex();
		// With three offers, an index of 3 or -1 returns null instead of throwing.
		if (index < 0 || index >= offers.size) return null;
		return offers.get(index);
	}




}
