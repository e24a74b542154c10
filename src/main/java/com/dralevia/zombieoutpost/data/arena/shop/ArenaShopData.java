/*
 * Built once from an XML root element: it reads a free-token grant (amount, cost and cooldown) and
 * then turns every "league" under "rewards" into an ArenaShopLeagueOffer. While parsing, each
 * regular and premium offer of each league is also indexed by id, so getOffer finds an offer
 * without knowing its league.
 */
package com.dralevia.zombieoutpost.data.arena.shop;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;

public class ArenaShopData {

	private Array<ArenaShopLeagueOffer> leagueOffers;

	private Cost<ICurrency> freeToothCost;
	private int rwTokenGrantAmount;

	private ObjectMap<String, ArenaShopOfferData> offerMap;

	public Array<ArenaShopLeagueOffer> getLeagueOffers() {
		return leagueOffers;
	}

	public Cost<ICurrency> getFreeToothCost() {
		return freeToothCost;
	}

	public int getRwTokenGrantAmount() {
		return rwTokenGrantAmount;
	}

	public ArenaShopData (XmlReader.Element rootElement) {
		parseRws(rootElement);
		parseRewards(rootElement.getChildByName("rewards"));
	}

	private void parseRws (XmlReader.Element rootElement) {
		// getInt reads an attribute or child text of that name and throws if neither exists, so
		// both free-token values are required.
		rwTokenGrantAmount = rootElement.getInt("freeTokenGrantAmount");
		XmlReader.Element costElement =  rootElement.getChildByName("cost");
		int hours = rootElement.getInt("freeTokenGrantEveryHours");
		freeToothCost = Cost.make(costElement);
		// The hour count is scaled by 3600 to seconds, so 8 becomes 28800.
		freeToothCost.setCostCooldownTime(hours * 3600);
	}

	private void parseRewards (XmlReader.Element rewardsElement) {

		offerMap = new ObjectMap<>();
		leagueOffers = new Array<>();

		Array<XmlReader.Element> leagueElementArray = rewardsElement.getChildrenByName("league");

		for (XmlReader.Element element : leagueElementArray) {
			ArenaShopLeagueOffer leagueOffers = new ArenaShopLeagueOffer(element);

			this.leagueOffers.add(leagueOffers);

			for (ArenaShopOfferData regularOffer : leagueOffers.getRegularOffers()) {
				// One map holds the ids of all leagues and both tiers, so a repeated id keeps only
				// the offer put last.
				offerMap.put(regularOffer.getId(), regularOffer);
			}

			for (ArenaShopOfferData premiumReward : leagueOffers.getPremiumRewards()) {
				offerMap.put(premiumReward.getId(), premiumReward);
			}
		}
	}

	public ArenaShopOfferData getOffer(String offerId) {
		// Returns null for an id that no league defined.
		return offerMap.get(offerId);
	}
}
