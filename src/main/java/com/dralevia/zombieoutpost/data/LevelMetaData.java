/*
 * Describes one level within a location, read from an XML element: display names and icons, a
 * required profit percentage, rewards and an optional fight progress requirement. Rewards are
 * split into feature unlocks and ordinary level rewards.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import lombok.Getter;

@Getter
public class LevelMetaData {

	private final int localLevel;
	private final LocationData locationData;
	private final String name;
	private final String icon;
	private final String miniIcon;
	private final String title;

	private final float requiredProfitPercent;

	private final Array<ARewardPayload> levelRewards = new Array<>();
	private final Array<ARewardPayload> unlockedFeatures = new Array<>();

	private int requiredFightLocation;

	private int requiredFightLevel;

	private int requiredFightEncounter;

	private final boolean notReady;


	public LevelMetaData(XmlReader.Element xmlReader, int localLevel, LocationData locationData) {
		this.localLevel = localLevel;
		this.locationData = locationData;

		// Without a name attribute the element's text is used.
		name = xmlReader.getAttribute("name", xmlReader.getText());
		icon = xmlReader.getAttribute("icon", "");
		miniIcon = xmlReader.getAttribute("miniIcon", "");
		title = xmlReader.getAttribute("title", "");
		requiredProfitPercent = xmlReader.getFloatAttribute("requiredProfitPercent", 0f);

		if (xmlReader.hasChild("rewards")) {
			XmlReader.Element rewards = xmlReader.getChildByName("rewards");
			RewardPayload rewardPayload = new RewardPayload(rewards);
			for (ARewardPayload reward : rewardPayload.getRewards()) {
				// UnlockFeaturePayload rewards go only to unlockedFeatures and all others to
				// levelRewards, each keeping XML order.
				if (reward instanceof UnlockFeaturePayload) {
					unlockedFeatures.add(reward);
				} else {
					levelRewards.add(reward);
				}
			}
		}

		if (xmlReader.hasAttribute("requiredAdventureLevel")) {
			String requiredLevel = xmlReader.getAttribute("requiredAdventureLevel");
			// Format is location-level-encounter, so "3-2-5" sets location 3, level 2, encounter
			// 5; any other part count leaves all three at 0, and a non-numeric part throws
			// NumberFormatException.
			String[] split = requiredLevel.split("-");
			if (split.length == 3) {
				requiredFightLocation = Integer.parseInt(split[0]);
				requiredFightLevel = Integer.parseInt(split[1]);
				requiredFightEncounter = Integer.parseInt(split[2]);
			}
		}

		notReady = xmlReader.getBoolean("notready", false);
	}
}
