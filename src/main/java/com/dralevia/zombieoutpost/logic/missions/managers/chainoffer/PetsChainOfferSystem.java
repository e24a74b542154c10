/*
 * Ties the chain-offer system to pets by reading progress from the chain-offer save data inside
 * PetsManager's save data. The base class handles registration and purchase counting.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.chainoffer;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.offer.ChainOfferData;
import com.dralevia.zombieoutpost.data.offer.ChainOfferSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetsChainOfferSystem extends AChainOfferSystem {
	public PetsChainOfferSystem(Array<ChainOfferData> offers) {
		super(offers);
	}

	@Override
	public ChainOfferSaveData getSaveData() {
		return PetsManager.getSaveData().getChainOfferSaveData();
	}




}
