/*
 * Loads the game's funds from one XML root, with one child element per fund. Each load replaces
 * all six fund objects with new ones, records which children exist, and loads only those. A fund
 * whose child is missing stays an empty new object with its flag false, so callers can check the
 * flag before using its data. Lombok generates getters for every field.
 */
package com.dralevia.zombieoutpost.data.game.funds;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.game.IGameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import lombok.Getter;

@Getter
public class FundsGameData implements IGameData {

	private HarborPassGameData harborPassGameData;
	private TravelFundGameData travelFundGameData;
	private ZombieHuntFundGameData zombieHuntFundGameData;
	private VeteranFundGameData veteranFundGameData;
	private ShovelHandleFundGameData shovelHandleFundGameData;
	private ShovelFundGameData shovelFundGameData;

	private boolean harborPassLoaded;
	private boolean travelFundLoaded;
	private boolean zombieHuntFundLoaded;
	private boolean veteranFundLoaded;
	private boolean shovelHandleFundLoaded;
	private boolean shovelFundLoaded;

	@Override
	public void load (XmlReader.Element root) {
		harborPassGameData = new HarborPassGameData();
		travelFundGameData = new TravelFundGameData();
		zombieHuntFundGameData = new ZombieHuntFundGameData();
		veteranFundGameData = new VeteranFundGameData();
		shovelHandleFundGameData = new ShovelHandleFundGameData();
		shovelFundGameData = new ShovelFundGameData();

		// A null root sets every flag to false, so no fund loads and no child lookup runs.
		harborPassLoaded = root != null && root.hasChild("harborPass");
		travelFundLoaded = root != null && root.hasChild("travel");
		zombieHuntFundLoaded = root != null && root.hasChild("zombieHunt");
		veteranFundLoaded = root != null && root.hasChild("veteran");
		shovelHandleFundLoaded = root != null && root.hasChild("shovelHandle");
		shovelFundLoaded = root != null && root.hasChild("shovel");

		if (harborPassLoaded) {
			harborPassGameData.load(root.getChildByName("harborPass"));
		}
		if (travelFundLoaded) {
			travelFundGameData.load(root.getChildByName("travel"));
		}
		if (zombieHuntFundLoaded) {
			zombieHuntFundGameData.load(root.getChildByName("zombieHunt"));
		}
		if (veteranFundLoaded) {
			veteranFundGameData.load(root.getChildByName("veteran"));
		}
		if (shovelHandleFundLoaded) {
			shovelHandleFundGameData.load(root.getChildByName("shovelHandle"));
		}
		if (shovelFundLoaded) {
			shovelFundGameData.load(root.getChildByName("shovel"));
		}
	}


	/**
	 * Reward tracks of a fund, each carrying the localization key for its title.
	 */
	public enum RewardColumn {

		ELITE(I18NKeys.ELITE_CAPS.getKey()),
		PREMIUM(I18NKeys.PREMIUM_CAPS.getKey()),
		FREE(I18NKeys.FREE_STUFF_CAPS.getKey());

		/**
		 * Cached once because values() builds a new array on every call. AFundGameData iterates
		 * this array, so ELITE, PREMIUM, FREE is also the order in which columns are processed.
		 */
		public static RewardColumn[] values = RewardColumn.values();

		@Getter
		private final String titleKey;

		RewardColumn(String titleKey) {
			this.titleKey = titleKey;
		}
	}
}
