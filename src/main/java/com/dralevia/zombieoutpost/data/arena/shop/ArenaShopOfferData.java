/*
 * Parses one shop "reward" element into an id, a stock limit, a reward payload tagged with the
 * arena shop as its origin, and a cost whose SKU is built from the id.
 */
package com.dralevia.zombieoutpost.data.arena.shop;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;

public class ArenaShopOfferData {
	private final String id;
	private final RewardPayload rewardPayload;
	private final int stockAmount;
	private final Cost<ICurrency> cost;

	public RewardPayload getRewardPayload() {
		return rewardPayload;
	}

	public Cost<ICurrency> getCost() {
		return cost;
	}

	public String getId() {
		return id;
	}

	public int getStockAmount() {
		return stockAmount;
	}

	public ArenaShopOfferData (XmlReader.Element element) {
		this.id = element.getAttribute("id");

		// An absent stock attribute gives -1, which isUnlimitedStock treats as unlimited, while
		// stock="3" sets a limit of 3.
		this.stockAmount = element.getIntAttribute("stock", -1);

		this.rewardPayload = new RewardPayload(element.getChildByName("payload"));
		this.rewardPayload.setOriginType("currency");
		this.rewardPayload.setOrigin("arena_shop");

		this.cost = Cost.make(element.getChildByName("cost"));
		// For id "a1" the SKU becomes "arena_shop_offer_a1".
		this.cost.setSku("arena_shop_offer_" + this.id);
	}

	public boolean isUnlimitedStock() {
		return stockAmount < 0;
	}
}
