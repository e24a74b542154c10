/*
 * Builds the zombie hunt configuration from an XML element. The constructor reads one reward
 * payload per chapter and one enemy entry per enemy. It then creates the fixed chest and voucher
 * payloads and the voucher costs. The getters hand out the same instances each time, so callers
 * share them. The rewarded-video cost comes from the shared cost configuration and is linked to
 * the voucher payload through the transaction manager.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.zombieoutpost.data.ZombieHuntEnemyData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;

public class ZombieHuntData {

	/**
	 * Names given to the built chests, so code holding only a name can match a chest to its hunt
	 * source.
	 */
	public static final String FREE_CHEST_NAME = "zombie-hunt-free-chest";
	public static final String RW_CHEST_NAME = "zombie-hunt-rw-chest";
	public static final String SWEEP_CHEST_NAME = "zombie-hunt-sweep-chest";
	public static final String TUTORIAL_CHEST_NAME = "zombie-hunt-tutorial-chest";

	public static final int DAILY_RESET_TICKET_RECEIVE_AMOUNT = 3;

	/**
	 * Holds one entry per enemy element, in XML order; it is filled once by the constructor.
	 */
	private final Array<ZombieHuntEnemyData> missionEnemiesList = new Array<>();
	/**
	 * Index i holds the reward for chapter i, in the order the payload elements appear under
	 * chapterRewards.
	 */
	private final Array<RewardPayload> chapterRewards = new Array<>();

	private ChestPayload freeChestPayload;
	private ChestPayload rwChestPayload;
	private ChestPayload sweepChestPayload;
	private ChestPayload tutorialChestPayload;

	private Cost<ICurrency> sweepCost;
	private Cost<ICurrency> fightCost;
	private Cost<ICurrency> rwCost;
	/**
	 * Grants one zombie hunt voucher; it is built in initPayloads and only used when rwCost is
	 * registered.
	 */
	private RewardPayload rwPayload;


	public ZombieHuntData(XmlReader.Element rootElement) {
		XmlReader.Element chapterRewardsElement = rootElement.getChildByName("chapterRewards");

		Array<XmlReader.Element> chapters = chapterRewardsElement.getChildrenByName("payload");

		chapterRewards.clear();

		for ( XmlReader.Element payloadElement : chapters ) {
			RewardPayload rewardPayload = new RewardPayload(payloadElement);
			// Every chapter reward is tagged with the same origin and origin type, whatever the
			// XML says.
			rewardPayload.setOrigin("zombie_hunt_boss_reward");
			rewardPayload.setOriginType("reward");

			chapterRewards.add(rewardPayload);
		}

		XmlReader.Element enemiesElement = rootElement.getChildByName("enemies");
		Array<XmlReader.Element> enemyEles = enemiesElement.getChildrenByName("enemy");

		missionEnemiesList.clear();
		for ( XmlReader.Element enemyEle : enemyEles ) {
			missionEnemiesList.add(new ZombieHuntEnemyData(enemyEle));
		}

		// initPayloads must run first, because initCosts registers rwPayload, which is still null
		// until initPayloads sets it.
		initPayloads();
		initCosts();
	}

	public Array<ZombieHuntEnemyData> getMissionEnemiesList() {
		return missionEnemiesList;
	}

	public ChestPayload getFreeChestPayload() {
		return freeChestPayload;
	}

	public ChestPayload getRwChestPayload() {
		return rwChestPayload;
	}

	public ChestPayload getSweepChestPayload() {
		return sweepChestPayload;
	}

	public ChestPayload getTutorialChestPayload() {
		return tutorialChestPayload;
	}

	public Cost<ICurrency> getSweepCost() {
		return sweepCost;
	}

	public Cost<ICurrency> getFightCost() {
		return fightCost;
	}

	public Cost<ICurrency> getRwCost() {
		return rwCost;
	}

	/**
	 * Builds the four single auto-opening chests and the voucher reward; the chests differ only in
	 * name, origin and origin type ("rv" for the rewarded-video chest).
	 */
	private void initPayloads() {
		freeChestPayload = new ChestPayload();
		freeChestPayload.setName(FREE_CHEST_NAME);
		freeChestPayload.setCount(1);
		freeChestPayload.setAutoOpen(true);
		freeChestPayload.setOriginType("reward");
		freeChestPayload.setOrigin("zombie_hunt_reward_free");

		rwChestPayload = new ChestPayload();
		rwChestPayload.setName(RW_CHEST_NAME);
		rwChestPayload.setCount(1);
		rwChestPayload.setAutoOpen(true);
		rwChestPayload.setOriginType("rv");
		rwChestPayload.setOrigin("zombie_hunt_reward_rw");

		sweepChestPayload = new ChestPayload();
		sweepChestPayload.setName(SWEEP_CHEST_NAME);
		sweepChestPayload.setCount(1);
		sweepChestPayload.setAutoOpen(true);
		sweepChestPayload.setOriginType("reward");
		sweepChestPayload.setOrigin("zombie_hunt_sweep");

		// A single voucher, wrapped in rwPayload so the rewarded-video cost can pay it out.
		MissionCurrencyPayload missionVoucherPayload = new MissionCurrencyPayload();
		missionVoucherPayload.setType(CustomCurrency.ZOMBIE_HUNT_VOUCHER);
		missionVoucherPayload.setCurrencyAmount(1);

		rwPayload = new RewardPayload();
		rwPayload.getRewards().add(missionVoucherPayload);
		rwPayload.setOriginType("rv");
		rwPayload.setOrigin("zombie_hunt_voucher");

		tutorialChestPayload = new ChestPayload();
		tutorialChestPayload.setName(TUTORIAL_CHEST_NAME);
		tutorialChestPayload.setCount(1);
		tutorialChestPayload.setAutoOpen(true);
		tutorialChestPayload.setOriginType("reward");
		tutorialChestPayload.setOrigin("zombie_hunt_tutorial");
	}

	/**
	 * Sweep and fight each cost one zombie hunt voucher; their SKUs keep the two spends apart.
	 */
	private void initCosts() {
		sweepCost = Cost.make(CustomCurrency.ZOMBIE_HUNT_VOUCHER, 1);
		sweepCost.setSku("zombie_hunt_sweep");

		fightCost = Cost.make(CustomCurrency.ZOMBIE_HUNT_VOUCHER, 1);
		fightCost.setSku("zombie_hunt_fight");

		// Unlike the voucher costs, this one is not built here but read from the game-wide cost
		// configuration.
		rwCost = GameData.get().getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.ZOMBIE_HUNT);
		// Ties rwPayload to this cost in the transaction manager, so completing the cost grants
		// one voucher.
		rwCost.registerPayloadsForTransactionManager(API.get(ATransactionManager.class), rwPayload);
	}

	public RewardPayload getRewardForChapter(int chapter) {
		// Out-of-range chapters are clamped to the nearest entry, so with four rewards chapter 7
		// returns index 3 and chapter -2 returns index 0.
		chapter = MathUtils.clamp(chapter, 0, chapterRewards.size - 1);
		return chapterRewards.get(chapter);
	}
}
