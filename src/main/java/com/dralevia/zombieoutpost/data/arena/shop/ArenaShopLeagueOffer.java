/*
 * Holds the offers of one league, parsed from a "league" element with an integer "id" attribute.
 * Each "reward" under "regularRewards" and under "premiumRewards" becomes an ArenaShopOfferData in
 * its own array, in document order.
 */
package com.dralevia.zombieoutpost.data.arena.shop;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class ArenaShopLeagueOffer {
	private final int leagueIndex;
	private final Array<ArenaShopOfferData> regularOffers;
	private final Array<ArenaShopOfferData> premiumRewards;

	public Array<ArenaShopOfferData> getRegularOffers() {
		return regularOffers;
	}

	public Array<ArenaShopOfferData> getPremiumRewards() {
		return premiumRewards;
	}

	public int getLeagueIndex() {
		return leagueIndex;
	}

	public ArenaShopLeagueOffer (XmlReader.Element element) {
		this.leagueIndex = element.getIntAttribute("id");
		this.regularOffers = new Array<>();
		parseRewards(element.getChildByName("regularRewards"), regularOffers);
		this.premiumRewards = new Array<>();
		// Both child elements must exist, because a missing one gives null and parseRewards fails
		// on it; an empty child yields an empty array.
		parseRewards(element.getChildByName("premiumRewards"), premiumRewards);
	}

	private void parseRewards (XmlReader.Element rootElement, Array<ArenaShopOfferData> rewardArray) {
		Array<XmlReader.Element> rewardElementArray = rootElement.getChildrenByName("reward");
		for (XmlReader.Element rewardElement : rewardElementArray) {
			ArenaShopOfferData data = new ArenaShopOfferData(rewardElement);
			rewardArray.add(data);
		}
	}
}
