/*
 * Shows the upgrade popup for one slot: its level, name, star bar, star-reward progress, profit
 * per transaction, duration and upgrade cost. It also shows a paid upgrade button and an ad
 * button, which is shown only within a remote-config band of level progress. setData must run
 * after build, because it fills every widget for the chosen slot. show gathers the non-neutral
 * profit boosters into a side list. Both buttons end in performUpgradeBody, which raises the saved
 * slot level. The SlotUpgraded handler then calls setData again and posts bonus notices when the
 * star count changed or a machine was unlocked.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.LevelUpgradeBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLocationLte;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.StarBarWidget;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.UpgradeButton;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.dralevia.zombieoutpost.ui.widgets.BasicRedCounterWidget;
import com.dralevia.zombieoutpost.ui.widgets.UpgradeAdButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.RewardProgressBar;

public class UpgradePopup extends APopup {

	private Label durationlabel;
	/**
	 * Cell holding the ad button; the popup hides the button by setting this cell's height to 0
	 * and its actor to null, and restores it with height 165 and the button.
	 */
	private Cell<UpgradeAdButton> adButtonCell;

	/**
	 * Key used for every save, balance and booster lookup; set by setData, and null until the
	 * first setData call.
	 */
	private String slotName;

	private ILabel levelLabel;
	private Label nameLabel;
	private Label priceLabel;
	private StarBarWidget starBarWidget;
	private RewardProgressBar rewardsProgressBar;
	private UpgradeButton upgradeButton;
	private UpgradeAdButton adButton;
	private Table bubbleOverlay;
	/**
	 * Currency.SC cost created at zero in build; the same object is given to the upgrade button
	 * and passed to performTransaction in performUpgrade.
	 */
	private Cost<Currency> cost;

	private BasicRedCounterWidget adCounterWidget;
	private UpgradeBonusPopup upgradeBonusPopup;
	private Cell<NextSuperBoostPopup> nextSuperBoostPopupCell;
	/**
	 * Built once in preAssemble and placed into nextSuperBoostPopupCell only when shouldBeShown is
	 * true for the current slot.
	 */
	private NextSuperBoostPopup nextSuperBoostPopup;

	private UpgradeDialogBoostAddonList addonList;

	/**
	 * Exposes the star-reward bar so other code can read or drive its progress.
	 */
	public RewardProgressBar getRewardsProgressBar() {
		return rewardsProgressBar;
	}

	@Override
	protected void build() {
		// upper part
		levelLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.LEVEL_N.getKey());
		nameLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
		starBarWidget = WidgetLibrary.STAR_BAR();
		rewardsProgressBar = new RewardProgressBar();

		// mid part //---------------------------------------

		Image coinImage = new Image(Currency.SC.getDrawable(), Scaling.fit);
		priceLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

		Table priceTable = new Table();
		priceTable.add(coinImage).size(60);
		priceTable.add(priceLabel).padLeft(7);

		Image timeImage = new Image(Resources.getDrawable("ui/ui-time-icon-big"));
		durationlabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

		Table durationTable = new Table();
		durationTable.add(timeImage).size(60);
		durationTable.add(durationlabel).padLeft(7);

		Table infoTable = new Table();
		infoTable.defaults().space(15);

		infoTable.add(priceTable).growX().left();
		infoTable.add(durationTable).growX().right();

		// bottom part //------------------------------------
		upgradeButton = new UpgradeButton(FontSize.SIZE_36, this::performUpgrade);
		// The button shows this zero cost until setData puts the real upgrade cost on it through
		// changeValue.
		cost = Cost.make(Currency.SC, 0);
		upgradeButton.setCost(cost);

		// The ad path calls performUpgradeBody directly, so it raises the level without going
		// through performTransaction.
		adButton = new UpgradeAdButton(this::performUpgradeBody);
		adCounterWidget = new BasicRedCounterWidget();
		// Added as a child of the ad button, so reEvaluateAdButtonState positions it in the
		// button's own coordinates.
		adButton.addActor(adCounterWidget);

		// populate tables //--------------------------------
		bubbleOverlay = new Table();
		bubbleOverlay.setBackground(bubbleBackground);
		bubbleOverlay.top().pad(50, 29, 27, 29);

		bubbleOverlay.add(levelLabel).height(50).row();
		bubbleOverlay.add(nameLabel).padBottom(10).row();
		bubbleOverlay.add(starBarWidget).growX().padBottom(19).row();
		bubbleOverlay.add(rewardsProgressBar).growX().row();

		bubbleOverlay.add(infoTable).pad(15, 15, 4, 15).growX().row();
		// Empty 30-pixel spacer row between the info row and the buttons.
		bubbleOverlay.add().height(30).row();

		bubbleOverlay.add(upgradeButton).width(550).height(165).pad(10).padLeft(15).padRight(15);
		bubbleOverlay.row();
		adButtonCell = bubbleOverlay.add(adButton).growX().height(165).pad(10).padTop(20).padLeft(15).padRight(15);

		bubbleOverlay.row();

		isWorldBound = true;

		initUpgradeDialogBoostAddonList();

		bubble.add(bubbleOverlay);
	}

	@Override
	public void setBackground(Drawable drawable) {
		super.setBackground(drawable);
	}

	/**
	 * Adds the booster list with addActor, outside the bubble's table layout; show then places it
	 * on the left or right of the popup.
	 */
	private void initUpgradeDialogBoostAddonList() {
		addonList = new UpgradeDialogBoostAddonList();
		bubble.addActor(addonList);
	}

	@Override
	protected void preAssemble() {
		super.preAssemble();
		// Bottom alignment keeps the bonus popup and the super-boost cell stacked above the
		// bubble.
		align(Align.bottom);
		upgradeBonusPopup = new UpgradeBonusPopup();
		nextSuperBoostPopup = new NextSuperBoostPopup();
		add(upgradeBonusPopup).growX().bottom().padBottom(20);
		row();
		// Starts as an empty cell; setData fills it with the super-boost popup or clears it for
		// each slot.
		nextSuperBoostPopupCell = add().growX().bottom();
		row();
	}

	@Override
	public void show(float finalX, float duration) {
		super.show(finalX, duration);
		BoosterManager boosterManager = API.get(BoosterManager.class);
		ObjectMap<String, Array<BoosterManager.ContributionData>> detailedMap = boosterManager.getDetailedMap();
		Array<BoosterManager.ContributionData> addons = new Array<>();
		Array<BoosterManager.ContributionData> item_profit_mul = detailedMap.get(GameParams.ITEM_PROFIT_MUL.get(slotName));
		if (item_profit_mul != null) {
			for (BoosterManager.ContributionData d : item_profit_mul) {
				// Neutral contributions are skipped: an additive 0 or a multiplicative 1 does not
				// change profit.
				if (d.strategy == BoosterManager.Strategy.ADDITIVE && d.isZero()) {
					continue;
				}
				if (d.strategy == BoosterManager.Strategy.MULTIPLICATIVE && d.isOne()) {
					continue;
				}
				// From the slot-specific profit entry, only Manager boosters are kept; the global
				// PROFIT_MUL entry below keeps every non-neutral contribution.
				if (!(d.booster instanceof Manager)) continue;

				addons.add(d);
			}
		}
		Array<BoosterManager.ContributionData> profit_mul = detailedMap.get(GameParams.PROFIT_MUL.get());
		if (profit_mul != null) {
			for (BoosterManager.ContributionData d : profit_mul) {
				if (d.strategy == BoosterManager.Strategy.ADDITIVE && d.isZero()) {
					continue;
				}
				if (d.strategy == BoosterManager.Strategy.MULTIPLICATIVE && d.isOne()) {
					continue;
				}
				addons.add(d);
			}
		}

		addonList.clearContent();
		addonList.setDisplayCount(3);
		// A second filter: only item boosters and perk boosters other than level-upgrade boosters
		// reach the list, so a global booster of another kind is dropped here.
		for (BoosterManager.ContributionData addon : addons) {
			if (addon.booster instanceof AItemBooster) {
				addonList.addAddon(addon);
			} else if (addon.booster instanceof PerkBooster && !(addon.booster instanceof LevelUpgradeBooster)) {
				addonList.addAddon(addon);
			}
		}

		addonList.pack();

		// Runs on the next frame, after the stage has placed the popup; the list goes to the right
		// if the stage width leaves room past the popup's right edge, otherwise to the left.
		Gdx.app.postRunnable(() -> {
			if (getStage() != null) {
				if (getStage().getWidth() > getX() + getWidth() + addonList.getWidth()) {
					addonList.setAlign(Align.right);
				} else {
					addonList.setAlign(Align.left);
				}
			}
			addonList.show();
		});

		upgradeBonusPopup.hideAll();
	}

	/**
	 * Rebuilds every widget for slotName; showAdButton false never re-adds the ad button, it only
	 * lets the visibility checks hide it.
	 */
	public void setData(String slotName, boolean showAdButton) {
		this.slotName = slotName;

		// try ad
		setAdButtonCount();


		SaveData saveData = API.get(SaveData.class);
		GameData gameData = API.get(GameData.class);

		SerializableObjectIntMap<String> slotLevels = saveData.getSlotLevels();

		// Shows the level that the next upgrade will reach. A saved level of 9 with a maximum of
		// 10 gives 10, which equals maxLevel and puts the popup in its max state; the clamp stops
		// the number from going above maxLevel.
		int slotLevel = slotLevels.get(slotName, 0) + 1;
		int maxLevel = GameData.get().getCurrentLevelData().getMaxLevel();
		slotLevel = MathUtils.clamp(slotLevel, 0, maxLevel);

		// compute numbers //----

		BigNumber profitPerSecondForSlot = BigNumber.pool();
		BalanceFormulas.getSlotProfitPerTransaction(slotName, profitPerSecondForSlot);
		int slotIndex = gameData.getSlotIndexByName(slotName);
		float slotDuration = BalanceFormulas.getSlotDuration(slotIndex);
		SlotDataXML slotData = gameData.getCurrentLevelData().getSlotByName(slotName);

		// set //---------------

		levelLabel.format(slotLevel);
		nameLabel.setText(slotData.getTitle());
		priceLabel.setText(profitPerSecondForSlot.getFriendlyString());
		// Pooled numbers are freed right after their text is set, so they are not read again here.
		profitPerSecondForSlot.free();
		durationlabel.setText(MiscUtils.simplifyFloat(slotDuration) + "s");

		// receive upgrade cost
		BigNumber cost = BigNumber.pool();
		BalanceFormulas.getSlotUpgradeCost(slotName, cost);
		upgradeButton.changeValue(cost);
		cost.free();

		BalanceFormulas.StarLevelStruct starLevelStruct = BalanceFormulas.getStarLevelStruct();
		// The star group, the maximum and the current stars all come from the clamped next level.
		starLevelStruct.process(slotLevel, maxLevel);

		starBarWidget.setStarColor(starLevelStruct.getDisplayStarGroup());
		starBarWidget.setMaxStars(starLevelStruct.getDisplayStarsMax());
		starBarWidget.setCurrentStars(starLevelStruct.getDisplayStarsCount());

		// enable
		upgradeButton.enable();

		PlayerData playerData = API.get(SaveData.class).get();

		// hide ad button for first ever upgrade
		if (playerData.level < 1) {
			// No ad button before the player's first level, and none once the slot is at its
			// maximum.
			adButtonCell.height(0);
			adButtonCell.setActor(null);
		} else if (maxLevel == slotLevel) {
			// if max state hide it
			adButtonCell.height(0);
			adButtonCell.setActor(null);
		} else {
			// if close to max hide
			// if no uses left hide

			int upgradeAdsLeft = playerData.upAdsPerLevel;
			// Integer percent of the maximum level; slotLevel 30 of maxLevel 120 gives 25. The
			// button shows only when min ≤ percent < max and ads remain.
			int currentPercentToSuperUpgrade = (int) (((float) slotLevel/ (float)maxLevel) * 100f);
			int minBoundary, maxBoundary;
			if (API.get(GameLogic.class).isInMainGame()) {
				minBoundary = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_min_boundary");
				maxBoundary = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_max_boundary");
			} else {
				// Outside the main game these bounds make the band empty, since no percent is both
				// at least 101 and below 100, so the ad button is always hidden there.
				minBoundary = 101;
				maxBoundary = 100;
			}

			if (currentPercentToSuperUpgrade >= minBoundary && currentPercentToSuperUpgrade < maxBoundary && upgradeAdsLeft > 0) {
				if (showAdButton) {
					adButtonCell.height(165);
					adButtonCell.setActor(adButton);
				}
				reEvaluateAdButtonState();
			} else {
				adButtonCell.height(0);
				adButtonCell.setActor(null);
			}
		}



		if (maxLevel == slotLevel) {
			upgradeButton.setMaxState();

			// set first star bar progress to max and disable things
			Gdx.app.postRunnable(() -> {
				// When this deferred call runs, setMaxProgress(1) below has already happened, so
				// the bar fills to 1.
				rewardsProgressBar.getProgressBar().setCurrentProgress(rewardsProgressBar.getProgressBar().getMaxProgress());
			});

			rewardsProgressBar.disableRewards();
		} else {
			// set first progress bar progress
			float currentProgress = BalanceFormulas.getSlotProgressInStarLevel(slotName);
			boolean fullProgress = false;
			// Progress above 1 means the star reward can be claimed; the bar is clamped to full
			// and its reward display is disabled.
			if (currentProgress > 1) {
				currentProgress = 1f;
				fullProgress = true;
			}

			float finalCurrentProgress = currentProgress;
			Gdx.app.postRunnable(() -> {
				rewardsProgressBar.getProgressBar().setCurrentProgress(finalCurrentProgress);
			});
			rewardsProgressBar.showRewards(BalanceFormulas.getStarUpgradeReward(slotLevel, API.get(GameData.class).getLevelData().getSlotIndexByName(slotName)));
			// in case can claim reward, hide any
			if (fullProgress) {
				rewardsProgressBar.disableRewards();
			}
		}

		// Progress is always set as a 0 to 1 fraction; the posted runnables run after this line.
		rewardsProgressBar.getProgressBar().setMaxProgress(1);

		if (nextSuperBoostPopup.shouldBeShown(slotName)) {
			nextSuperBoostPopup.setData(slotName);
			nextSuperBoostPopupCell.setActor(nextSuperBoostPopup).padBottom(20);
		} else {
			nextSuperBoostPopupCell.setActor(null).padBottom(0);
		}

		// Re-packs because cells may have gained or lost actors and heights above.
		pack();
	}

	private void reEvaluateAdButtonState() {
		int upgradeAdsLeft = API.get(SaveData.class).get().upAdsPerLevel;
		adCounterWidget.setCount(upgradeAdsLeft);

		// At 100 or more ads left the counter badge is hidden; only enableAdButton shows it again.
		if (upgradeAdsLeft >= 100) {
			adCounterWidget.setVisible(false);
		}

		// Places the badge 60 pixels in from the top-right corner of the ad button.
		adCounterWidget.setPosition(adButton.getWidth() - 60, adButton.getHeight() - 60);
	}

	private void disableAdButton() {
		adButton.disable();
		adCounterWidget.setVisible(false);
	}

	private void enableAdButton() {
		adButton.enable();
		adCounterWidget.setVisible(true);
	}

	private void performUpgradeBody() {

		SaveData saveData = API.get(SaveData.class);

		// Same next-level formula as in setData; if it already reaches the maximum, no upgrade is
		// done and the popup only switches to its max state.
		int slotLevel = saveData.getSlotLevels().get(slotName, 0) + 1;
		int maxLevel = GameData.get().getCurrentLevelData().getMaxLevel();

		if (slotLevel >= maxLevel) {
			adButtonCell.setActor(null);
			upgradeButton.setMaxState();
			return;
		}

		// The saved level before the upgrade; starCount + 1 is the level just reached, and a star
		// level there claims the bar's reward.
		int starCount = saveData.getSlotLevels().get(slotName, 0);

		saveData.upgradeSlot(slotName);

		// claim star reward
		if (BalanceFormulas.isStarLevel(starCount + 1)) {
			rewardsProgressBar.claimReward();
		}
	}

	private void performUpgrade() {
		SaveData saveData = API.get(SaveData.class);

		int slotIndex = API.get(GameData.class).getSlotIndexByName(slotName);
		// An unknown slot name (index -1) skips the transaction.
		if (slotIndex == -1) return;

		// The callback checks the slot index again, so the body runs only if the slot still
		// resolves when the transaction calls it.
		saveData.performTransaction(cost, "slot_upgrade", new Runnable() {
			@Override
			public void run() {
				// double check
				int slotIndex = API.get(GameData.class).getSlotIndexByName(slotName);
				if (slotIndex == -1) return;

				performUpgradeBody();

				// tap effect
				if (API.get(World.class).getSceneParser().getSlotNameMap().get(slotName) == null) return;
				LocationWithFloat location = API.get(World.class).getSceneParser().getSlotNameMap().get(slotName).getMainLocation();

				// Throws 30 mini coins from just above the slot's main location, offset by 0.5 in
				// x and 1 in y.
				BounceEntity.throwManyUI(Resources.getDrawable("ui/ui-mini-coin"), location.getX() + 0.5f, location.getY() + 1, 30);

				// sound
				AudioController audioController = API.get(AudioController.class);

				audioController.postGlobalEvent(999260558L);
			}
		});

	}

	/**
	 * Each currency change reloads the ad button's level-skip count from remote config and
	 * refreshes its badge.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onCurrencyUpdated(CurrencyUpdated updated) {
		setAdButtonCount();
	}

	private void setAdButtonCount() {
		int count = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_skip_level_count");
		adButton.setCount(count);
		reEvaluateAdButtonState();
	}

	@EventHandler
	public void onTimerFinishedEvent(TimerFinishedEvent event) {
		// ad timer is over, give player new ads
		if (event.key.contains(UpgradeAdButton.FREE_UPGRADE_TIMER_KEY)) {

			PlayerData playerData = API.get(SaveData.class).get();

			playerData.upAdsPerLevel = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_limit_per_level");
			reEvaluateAdButtonState();
		}
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		if (event.getSlotId().equals(slotName)) {
			// check star level
			int stars = (int) starBarWidget.getCurrentStars();

			setData(slotName, false);

			if (stars != starBarWidget.getCurrentStars()) {
				// star update occurred
				int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotName, 0);
				// A PROFIT bonus notice is posted with the slot's star multiplier; a machine
				// unlock adds a separate MACHINE notice.
				int multiplier = getSlotUpgradeMultiplier(slotName, slotLevel);

				upgradeBonusPopup.addBonus(UpgradeBonusPopup.BonusType.PROFIT, multiplier);
			}

			if (event.isMachineUnlocked()) {
				upgradeBonusPopup.addBonus(UpgradeBonusPopup.BonusType.MACHINE, 1);
			}
		}
	}

	/**
	 * Outside a limited-time event this always returns 2. Inside one, it looks up the event
	 * balance table by slot index and by the star count that the star struct computes for the
	 * event's maximum level.
	 */
	private int getSlotUpgradeMultiplier(String slotName, int slotLevel) {
		boolean inLTE = API.get(SaveData.class).inLTE();

		if (!inLTE) return 2; // simple for main game

		ASMLocationLte asmLocationLte = ASMLocationLte.get();
		ASMLteBalance balance = asmLocationLte.getBalance();
		LevelData levelData = asmLocationLte.getLevelData();

		BalanceFormulas.StarLevelStruct starLevelStruct = BalanceFormulas.getStarLevelStruct();

		starLevelStruct.process(slotLevel, levelData.getMaxLevel());

		int slotIndexByName = levelData.getSlotIndexByName(slotName);

		return balance.getStarMul().get(slotIndexByName).get(starLevelStruct.getStarCount()).toNativeInt();
	}
}
