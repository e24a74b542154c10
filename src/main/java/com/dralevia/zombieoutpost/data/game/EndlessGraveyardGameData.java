/*
 * Holds the endless graveyard's level table and its three costs. The constructor builds the fight
 * and sweep costs, each one unit of graveyard currency under different SKUs. The rewarded-watch
 * cost comes from the shared cost configuration and is registered with the transaction manager
 * together with a payload granting one graveyard currency. Because of this, GameData's cost
 * configuration must be loaded before this class is constructed. Levels are filled by read, which
 * turns each element of the JSON array into one level, and write does nothing.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

import java.util.Iterator;

public class EndlessGraveyardGameData implements Json.Serializable {

	private final int levelCap;

	private final Array<EndlessGraveyardLevelData> levels;

	private Cost<ICurrency> sweepCost;
	private Cost<ICurrency> fightCost;
	private Cost<ICurrency> rwCost;

	public EndlessGraveyardGameData() {
		levels = new Array<>();
		levelCap = 149;

		initCosts();
	}

	public Cost<ICurrency> getFightCost() {
		return fightCost;
	}

	public Cost<ICurrency> getSweepCost() {
		return sweepCost;
	}

	public Cost<ICurrency> getRwCost() {
		return rwCost;
	}

	private void initCosts() {
		this.fightCost = Cost.make(CustomCurrency.GRAVEYARD_KEY, 1);
		this.fightCost.setSku("challenge");
		this.sweepCost = Cost.make(CustomCurrency.GRAVEYARD_KEY, 1);
		this.sweepCost.setSku("claim_prev");

		CurrencyPayload currencyPayload = new CurrencyPayload();
		currencyPayload.setType(CustomCurrency.GRAVEYARD_KEY);
		currencyPayload.setCurrencyAmount(1);
		RewardPayload rewardPayload = new RewardPayload();
		rewardPayload.getRewards().add(currencyPayload);
		rewardPayload.setOriginType("rv");
		rewardPayload.setOrigin("graveyard-ticket");

		// Requires an ENDLESS_GRAVEYARD entry in the cost configuration; without it rwCost is null
		// and the next call throws a NullPointerException.
		rwCost = GameData.get().getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.ENDLESS_GRAVEYARD);

		// Hands the transaction manager the reward payload (one graveyard currency, origin type
		// "rv") through this cost.
		rwCost.registerPayloadsForTransactionManager(API.get(ATransactionManager.class), rewardPayload);
	}

	/**
	 * Out-of-range indices return null instead of throwing; for example, with 10 levels, index 10
	 * or -1 gives null.
	 */
	public EndlessGraveyardLevelData getLevelData(int index) {
		if (index >= 0 && index < levels.size) {
			return levels.get(index);
		}
		return null;
	}

	public int getLevelsAmount() {
		return levels.size;
	}

	@Override
	public void write(Json json) {
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Levels are appended without clearing first, so calling read twice on the same instance
		// doubles the list.
		Iterator<JsonValue> iterator = jsonData.iterator();
		while (iterator.hasNext()){
			JsonValue levelJsonValue = iterator.next();
			EndlessGraveyardLevelData endlessGraveyardLevelData = new EndlessGraveyardLevelData();
			endlessGraveyardLevelData.read(json, levelJsonValue);
			levels.add(endlessGraveyardLevelData);
		}
	}

	public int getLevelCap () {
		return 149;
	}

	public static class EndlessGraveyardLevelData implements Json.Serializable {

		private int shovelsPerRun;
		private Array<LFightWaveData> waves = new Array<>();

		public int getShovelsPerRun() {
			return shovelsPerRun;
		}

		public Array<LFightWaveData> getWaves() {
			return waves;
		}

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue jsonData) {
			// A level without an "s" field gets zero shovels per run.
			shovelsPerRun = jsonData.getInt("s", 0);

			// Replaces any earlier waves, so re-reading a level does not accumulate them.
			waves = new Array<>();

			// JsonValue.get returns null when "waves" is absent, and the following iterator call
			// would then throw.
			JsonValue waveJSONArray = jsonData.get("waves");

			Iterator<JsonValue> iterator = waveJSONArray.iterator();
			while (iterator.hasNext()){
				JsonValue waveJSON = iterator.next();

				LFightWaveData lFightWaveData = new LFightWaveData();
				lFightWaveData.read(json, waveJSON);
				waves.add(lFightWaveData);
			}

		}

		/**
		 * Sums each stat across all waves into the fight's default stats, starting from 0. For
		 * example, two waves with the same stat at 10 and 15 give 25.
		 */
		public IFightData generateFightData() {

			IFightData iFightData = new IFightData();

			for (LFightWaveData wave : waves) {

				ObjectFloatMap.Entries<MStat> stats = wave.getStats();

				for (ObjectFloatMap.Entry<MStat> item : stats) {
					iFightData.getDefaultStats().getAndIncrement(item.key, 0, item.value);
				}
			}

			return iFightData;
		}
	}
}
