/*
 * Ties the chain-offer system to books by reading progress from the chain-offer save data inside
 * BooksManager's save data. The base class handles registration and purchase counting.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.chainoffer;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.offer.ChainOfferData;
import com.dralevia.zombieoutpost.data.offer.ChainOfferSaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;

public class BooksChainOfferSystem extends AChainOfferSystem {
	public BooksChainOfferSystem(Array<ChainOfferData> offers) {
		super(offers);
	}

	@Override
	public ChainOfferSaveData getSaveData() {
		return BooksManager.getSaveData().getChainOfferSaveData();
	}
}
