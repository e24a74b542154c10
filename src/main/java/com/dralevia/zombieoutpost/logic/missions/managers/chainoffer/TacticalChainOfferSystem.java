/*
 * Ties the chain-offer system to tactical items by reading progress from the chain-offer save data
 * inside TacticalsManager's save data. The base class handles offer registration and purchase
 * counting.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.chainoffer;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.offer.ChainOfferData;
import com.dralevia.zombieoutpost.data.offer.ChainOfferSaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;

public class TacticalChainOfferSystem extends AChainOfferSystem {

	public TacticalChainOfferSystem(Array<ChainOfferData> offers) {
		super(offers);
	}

	@Override
	public ChainOfferSaveData getSaveData() {
		return TacticalsManager.getSaveData().getChainOfferSaveData();
	}
}
