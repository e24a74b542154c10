/*
 * Shows one station slot's upgrade popup: its level, title, star bar, progress toward the next
 * star reward, profit per transaction and duration. Players can upgrade by paying soft currency or
 * through an ad button. build and preAssemble lay out the widgets once. setData fills them for a
 * slot name taken from SaveData, GameData and BalanceFormulas, and decides whether the ad button
 * is shown. show rebuilds the booster list for that slot. setData must run before show or any
 * upgrade, because each of them reads slotName. When a SlotUpgraded event names the shown slot,
 * onSlotUpgraded refreshes the popup through setData and adds bonus entries.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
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
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.TradeActionRequestedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.LevelUpgradeBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.StarBarWidget;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.UpgradeButton;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.dralevia.zombieoutpost.ui.widgets.BasicRedCounterWidget;
import com.dralevia.zombieoutpost.ui.widgets.UpgradeAdButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.RewardProgressBar;

public class UpgradeTradePopup extends ATradePopup {

	private Label priceLabel;
	private Label durationlabel;
	private ILabel levelLabel;
	private Label nameLabel;
	private StarBarWidget starBarWidget;
	private RewardProgressBar rewardsProgressBar;
	private UpgradeButton upgradeButton;
	private UpgradeAdButton adButton;
	private UpgradeBonusPopup upgradeBonusPopup;

	private BasicRedCounterWidget adCounterWidget;

	/**
	 * Set only by setData; show, both upgrade paths and the event handlers all read it.
	 */
	private String slotName;
	/**
	 * Kept so setData can swap the ad button in or out, collapsing the row with a height of 0 when
	 * it is removed.
	 */
	private Cell<UpgradeAdButton> adButtonCell;
	/**
	 * A zero-amount SC cost made in build and given to upgradeButton; performUpgrade passes this
	 * same object to performTransaction.
	 */
	private Cost<ICurrency> cost;
	private NextSuperBoostPopup nextSuperBoostPopup;
	/**
	 * Starts as the empty cell added in preAssemble; setData fills or clears it.
	 */
	private Cell<NextSuperBoostPopup> nextSuperBoostPopupCell;
	private UpgradeDialogBoostAddonList addonList;

	public RewardProgressBar getRewardsProgressBar () {
		return rewardsProgressBar;
	}

	/**
	 * Builds the bubble as stacked rows: level, name, stars, reward bar, price and duration, a
	 * 30-unit spacer, the upgrade button and the ad button. The addon list is added as a free
	 * actor outside the table layout, so its placement comes only from show.
	 */
	@Override
	protected void build() {
		levelLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.LEVEL_N.getKey());
		nameLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
		starBarWidget = WidgetLibrary.STAR_BAR();

		rewardsProgressBar = new RewardProgressBar();


		Image priceImage = new Image(Currency.SC.getDrawable(), Scaling.fit);
		priceLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
		Table priceTable = new Table();
		priceTable.add(priceImage).size(60);
		priceTable.add(priceLabel).padLeft(7);

		Image durationImage = new Image(Resources.getDrawable("ui-time-icon-big"));
		durationlabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
		Table durationTable = new Table();
		durationTable.add(durationImage).size(60);
		durationTable.add(durationlabel).padLeft(7);

		Table infoTable = new Table();
		infoTable.defaults().space(15);
		infoTable.add(priceTable).growX().left();
		infoTable.add(durationTable).growX().right();

		// The paid button goes through performUpgrade and its transaction, while the ad button
		// calls performUpgradeBody directly with no cost.
		upgradeButton = new UpgradeButton(FontSize.SIZE_36, this::performUpgrade);

		cost = Cost.make(Currency.SC, 0);

		upgradeButton.setCost(cost);

		adButton = new UpgradeAdButton(this::performUpgradeBody);
		adCounterWidget = new BasicRedCounterWidget();
		adButton.addActor(adCounterWidget);

		Table bubbleTable = new Table();
		bubbleTable.setBackground(style.getBubbleBackground());
		bubbleTable.top().pad(50, 29, 27, 29);
		bubbleTable.add(levelLabel).height(50).row();
		bubbleTable.add(nameLabel).padBottom(10).row();
		bubbleTable.add(starBarWidget).growX().padBottom(19).row();
		bubbleTable.add(rewardsProgressBar).growX().row();
		bubbleTable.add(infoTable).pad(15, 15, 4, 15).growX().row();
		bubbleTable.add().height(30).row();
		bubbleTable.add(upgradeButton).width(550).height(165).pad(10).padLeft(15).padRight(15).row();
		adButtonCell = bubbleTable.add(adButton).growX().height(165).pad(10).padTop(20).padLeft(15).padRight(15);
		bubbleTable.row();
		isWorldBound = true;

		initUpgradeDialogBoostAddonList();

		bubble.add(bubbleTable);
	}

	private void initUpgradeDialogBoostAddonList() {
		addonList = new UpgradeDialogBoostAddonList();
		bubble.addActor(addonList);
	}

	/**
	 * Adds two rows above the bubble: the bonus popup, then an empty cell that setData later fills
	 * with the next-super-boost popup.
	 */
	@Override
	protected void preAssemble() {
		super.preAssemble();
		align(Align.bottom);

		upgradeBonusPopup = new UpgradeBonusPopup();
		nextSuperBoostPopup = new NextSuperBoostPopup();
		add(upgradeBonusPopup).growX().padBottom(20).bottom();
		row();
		nextSuperBoostPopupCell = add().growX().bottom();
		row();
	}

	@Override
	public void show(float x, float y) {
		super.show(x, y);

		// The addons list is updated here because setData may be
		// called several times without the dialog being dismissed
		ObjectMap<String, Array<BoosterManager.ContributionData>> detailedMap = API.get(BoosterManager.class).getDetailedMap();


		Array<BoosterManager.ContributionData> datas = new Array<>();
		// Item-specific profit entries: neutral ones (additive zero, multiplicative one) are
		// skipped, and only Manager boosters are kept.
		Array<BoosterManager.ContributionData> contributionData = detailedMap.get(GameParams.ITEM_PROFIT_MUL.get(slotName));
		if(contributionData != null) {
			for (BoosterManager.ContributionData datum : contributionData) {
				if(datum.strategy == BoosterManager.Strategy.ADDITIVE) {
					if(datum.isZero()) {
						continue;
					}
				} else if(datum.strategy == BoosterManager.Strategy.MULTIPLICATIVE) {
					if(datum.isOne()) {
						continue;
					}
				}

				if(!(datum.booster instanceof Manager)) {
					continue;
				}

				datas.add(datum);
			}
		}

		// Global profit entries use the same neutral filter but have no Manager filter.
		contributionData = detailedMap.get(GameParams.PROFIT_MUL.get());
		if(contributionData != null) {
			for (BoosterManager.ContributionData datum : contributionData) {
				if(datum.strategy == BoosterManager.Strategy.ADDITIVE) {
					if(datum.isZero()) {
						continue;
					}
				} else if(datum.strategy == BoosterManager.Strategy.MULTIPLICATIVE) {
					if(datum.isOne()) {
						continue;
					}
				}

				datas.addAll(datum);
			}
		}

		addonList.clearContent();
		addonList.setDisplayCount(3);
		// Entries from both lists are shown only if their booster is an AItemBooster, or a
		// PerkBooster that is not a LevelUpgradeBooster.
		for (BoosterManager.ContributionData data : datas) {
			if(data.booster instanceof AItemBooster) {
				addonList.addAddon(data);
			} else if (data.booster instanceof PerkBooster && !(data.booster instanceof LevelUpgradeBooster)) {
				addonList.addAddon(data);
			}
		}
		addonList.pack();

		// Runs on the next frame. The list goes on the right if it fits between the popup's right
		// edge and the stage width, and on the left otherwise. Example: stage 1080, popup at x 300
		// with width 600. A list 150 wide gives 1050 < 1080, so it goes right. A list 200 wide
		// gives 1100, so it goes left.
		Gdx.app.postRunnable(() -> {
			if(getStage() != null) {
				if (getStage().getWidth() > (getX() + getWidth() + addonList.getWidth())) {
					addonList.setAlign(Align.right);
				} else {
					addonList.setAlign(Align.left);
				}
			}
			addonList.show();
		});
		upgradeBonusPopup.hideAll();
	}

	public void setData(String slotName, boolean withAds) {
		this.slotName = slotName;

		setAdButtonCount();

		SaveData saveData = API.get(SaveData.class);
		GameData gameData = API.get(GameData.class);


		SerializableObjectIntMap<String> slotLevels = saveData.getSlotLevels();
		// Saved levels are zero-based, and an unsaved slot defaults to 0. The displayed level is
		// saved + 1, clamped to maxLevel. Example: saved 4 with max 100 shows 5. Saved 99 shows
		// 100, which equals maxLevel and so takes the max-level branches.
		int stationLevelByName = slotLevels.get(slotName, 0);
		stationLevelByName = stationLevelByName + 1;

		LevelData levelData = GameData.get().getCurrentLevelData(); // this is just a link
		int maxLevel = levelData.getMaxLevel();

		int level = MathUtils.clamp(stationLevelByName, 0, maxLevel);

		// Pooled number, freed right after its friendly text is read; tempBigNumber below follows
		// the same pattern.
		BigNumber bigNumber = BigNumber.pool();
		API.get(BalanceFormulas.class).getSlotProfitPerTransaction(slotName, bigNumber);
		int slotIndex = gameData.getSlotIndexByName(slotName);
		float slotDuration = API.get(BalanceFormulas.class).getSlotDuration(slotIndex);
		SlotDataXML slot = gameData.getCurrentLevelData().getSlotByName(slotName);

		levelLabel.format(level);
		nameLabel.setText(slot.getTitle());
		priceLabel.setText(bigNumber.getFriendlyString());
		bigNumber.free();

		durationlabel.setText(MiscUtils.simplifyFloat(slotDuration) + "s");

		BigNumber tempBigNumber = BigNumber.pool();
		API.get(BalanceFormulas.class).getSlotUpgradeCost(slotName, tempBigNumber);

		upgradeButton.changeValue(tempBigNumber);

		tempBigNumber.free();

		BalanceFormulas.StarLevelStruct starLevelStruct = API.get(BalanceFormulas.class).getStarLevelStruct();
		starLevelStruct.process(level, maxLevel, slotIndex);

		starBarWidget.setStarColor(starLevelStruct.getDisplayStarGroup());
		starBarWidget.setMaxStars(starLevelStruct.getDisplayStarsMax());
		starBarWidget.setCurrentStars(starLevelStruct.getDisplayStarsCount());

		upgradeButton.enable();


		// The ad button is hidden before player level 1, at max level, when the slot's percent is
		// outside the remote-config range, or when no ad upgrades remain.
		if(API.get(SaveData.class).get().level < 1) {
			// no free skip before the first player level
			adButtonCell.height(0); // reset in case of session re-use
			adButtonCell.setActor(null);
		} else if(maxLevel == level) {
			adButtonCell.height(0); // reset in case of session re-use
			adButtonCell.setActor(null);
		} else  {
			int upgradeAvailableNow = API.get(SaveData.class).get().upAdsPerLevel;

			// Truncated integer percent. Example: level 37 of 120 gives 30.83, then 30, which is
			// then tested as min <= 30 < max.
			int levelPercent = (int)(((float)level/maxLevel) * 100);

			int min;
			int max;

			// outside of trade mode the boundaries leave no valid range, so the ad button is hidden
			if(API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE) {
				min = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_min_boundary");
				max = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_max_boundary");
			} else {
				min = 101;
				max = 100;
			}

			if(levelPercent >= min && levelPercent < max) {

				if(upgradeAvailableNow > 0) {

					// Calls from onSlotUpgraded pass false, which leaves the cell as it was and
					// only refreshes the counter.
					if(withAds) {
						adButtonCell.height(165); // reset in case of session re-use
						adButtonCell.setActor(adButton);
					}

					reEvaluateAdButtonState();
				} else {
					adButtonCell.height(0); // reset in case of session re-use
					adButtonCell.setActor(null);
				}

			} else {
				adButtonCell.height(0); // reset in case of session re-use
				adButtonCell.setActor(null);
			}

		}

		// The lambda runs on the next frame, so it reads the max progress after the
		// setMaxProgress(1.0f) call below has run, which fills the bar completely.
		if(maxLevel == level) {
			upgradeButton.setMaxState();
			Gdx.app.postRunnable(() -> {
				rewardsProgressBar.getProgressBar().setCurrentProgress(rewardsProgressBar.getProgressBar().getMaxProgress());
			});
			rewardsProgressBar.disableRewards();

		} else {
			float slotProgressInStarLevel = API.get(BalanceFormulas.class).getSlotProgressInStarLevel(slotName);
			boolean isFinalStar = false;
			// A value above 1 marks the final star. The bar is capped at full, and the rewards are
			// shown and then disabled.
			if(slotProgressInStarLevel > 1.0f) {
				slotProgressInStarLevel = 1.0f;
				isFinalStar = true;
			}
			// Copied into an effectively final local so the lambda can capture it.
			float finalSlotProgressInStarLevel = slotProgressInStarLevel;
			Gdx.app.postRunnable(() -> {
				rewardsProgressBar.getProgressBar().setCurrentProgress(finalSlotProgressInStarLevel);
			});

			int slotId = API.get(GameData.class).getLevelData().getSlotIndexByName(slotName);

			rewardsProgressBar.showRewards(API.get(BalanceFormulas.class).getStarUpgradeReward(level, slotId));
			if(isFinalStar) {
				rewardsProgressBar.disableRewards();
			}
		}

		rewardsProgressBar.getProgressBar().setMaxProgress(1.0f);

		// next super boost popup

		if(nextSuperBoostPopup.shouldBeShown(slotName))  {
			nextSuperBoostPopup.setData(slotName);
			nextSuperBoostPopupCell.setActor(nextSuperBoostPopup).padBottom(20);
		} else {
			// Clearing the actor and zeroing the padding removes the row's space; pack below then
			// shrinks the popup to fit.
			nextSuperBoostPopupCell.setActor(null).padBottom(0);
		}


		pack();
	}

	/**
	 * Shows the remaining ad upgrades on the red counter and hides it once the count reaches 100.
	 * Position is placed 60 units in from the button's top-right corner, using the button's
	 * current size.
	 */
	private void reEvaluateAdButtonState() {
		int upgradeAvailableNow = API.get(SaveData.class).get().upAdsPerLevel;

		adCounterWidget.setCount(upgradeAvailableNow);

		if(upgradeAvailableNow >= 100) {
			adCounterWidget.setVisible(false);
		}

		adCounterWidget.setPosition(adButton.getWidth() - 60, adButton.getHeight() - 60);
	}

	/**
	 * Shared by both the ad and paid paths. Example: max 100 and saved level 99 gives 99 + 1 >=
	 * 100, so no upgrade happens. The ad button is removed and the paid button switches to its max
	 * state.
	 */
	private void performUpgradeBody() {
		SaveData saveData = API.get(SaveData.class);
		LevelData levelData = GameData.get().getCurrentLevelData(); // this is just a link
		int maxLevel = levelData.getMaxLevel();
		int slotLevel = saveData.getSlotLevels().get(slotName, 0);
		if(slotLevel + 1 >= maxLevel) {
			adButtonCell.setActor(null);
			upgradeButton.setMaxState();
			return;
		}
		int oldLevel = saveData.getSlotLevels().get(slotName, 0);
		saveData.upgradeSlot(slotName);

		int slotId = GameData.get().getSlotIndexByName(slotName);

		// Star check uses the new saved level (oldLevel + 1); crossing a star claims the reward
		// shown on the bar.
		if(API.get(BalanceFormulas.class).isStarLevel(slotId, oldLevel + 1)) {
			rewardsProgressBar.claimReward();
		}
	}

	/**
	 * An index of -1 means the slot is not in the current level. The check is repeated inside the
	 * callback before anything is done.
	 */
	private void performUpgrade() {
		SaveData saveData = API.get(SaveData.class);
		if(API.get(GameData.class).getSlotIndexByName(slotName) == -1) {
			return;
		}

		saveData.performTransaction(cost, "slot_upgrade", new Runnable() {
			@Override
			public void run() {
				if(API.get(GameData.class).getSlotIndexByName(slotName) == -1) {
					return;
				}

				// Fired before performUpgradeBody changes the saved level.
				TradeActionRequestedEvent.fireUpgradeStation(slotName);

				performUpgradeBody();
				GameUI gameUI = GameUI.get();
				if(gameUI != null) {
					if(gameUI.isStationUpgradeFeedbackVisible()) {
						// Without a scene slot there is no location for the feedback, so the coin
						// burst and sound are skipped.
						if(API.get(World.class).getSceneParser().getSlotNameMap().get(slotName) == null) {
							return;
						}

						SlotData slotData = API.get(World.class).getSceneParser().getSlotNameMap().get(slotName);
						LocationWithFloat location = slotData.getMainLocation();

						// Throws 30 coin sprites from the slot's main location, offset by 0.5 on x
						// and 1.0 on y.
						BounceEntity.throwManyUI(Resources.getDrawable("ui-mini-coin"), location.getX() + 0.5f, location.getY() + 1.0f, 30);

						API.get(AudioController.class).postGlobalEvent(999260558L);
					}

				}
			}
		});
	}

	/**
	 * Low priority; any currency change refreshes the ad count and the counter widget.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onCurrencyUpdated(CurrencyUpdated event) {
		setAdButtonCount();
	}

	/**
	 * Sets the button's count from the remote-config value, then refreshes the counter.
	 */
	private void setAdButtonCount() {
		int count = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_skip_level_count");
		adButton.setCount(count);

		reEvaluateAdButtonState();
	}

	/**
	 * When a timer key contains the free-upgrade key, resets the saved ad upgrades to the
	 * remote-config per-level limit.
	 */
	@EventHandler
	public void onTimerFinishedEvent(TimerFinishedEvent event) {
		if(event.key.contains(UpgradeAdButton.FREE_UPGRADE_TIMER_KEY)) {
			API.get(SaveData.class).get().upAdsPerLevel = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_limit_per_level");
			reEvaluateAdButtonState();
		}
	}

	/**
	 * Compares the star count before and after setData. A difference means a star threshold was
	 * crossed, which adds a profit bonus. An unlocked machine adds a machine bonus.
	 */
	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {

		// check if slotName corresponds to this

		if(event.getSlotId().equals(slotName)) {
			// this is the same slot that was upgraded
			int combinedStarCountBefore = starBarWidget.getCurrentStars();

			setData(slotName, false);

			if(combinedStarCountBefore != starBarWidget.getCurrentStars()) {
				// Add to upgrade bonus popup
				// need to get level
				int stationLevelByName = API.get(SaveData.class).getSlotLevels().get(slotName, 0);
				int multiplier = getSlotUpgradeMultiplier(slotName, stationLevelByName);
				upgradeBonusPopup.addBonus(UpgradeBonusPopup.BonusType.PROFIT, multiplier);
			}

			if(event.isMachineUnlocked()) {
				upgradeBonusPopup.addBonus(UpgradeBonusPopup.BonusType.MACHINE, 1);
			}

		}
	}

	/**
	 * Outside ASM this always returns 2. In ASM it reads the rush balance's star multiplier row
	 * for the slot, indexes it by the processed star count and returns it as an int. Example: star
	 * count 2 gives starMul[slotIndex][2].
	 */
	private int getSlotUpgradeMultiplier(String slotName, int stationLevel) {
		if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) {
			// outside ASM the star multiplier is fixed
			return 2;
		}

		ASMLteBalance balance = ASMRushController.get().getBalance();
		LevelData levelData = ASMRushController.get().getLevelData();


		BalanceFormulas.StarLevelStruct starLevelStruct = API.get(BalanceFormulas.class).getStarLevelStruct();
		starLevelStruct.process(stationLevel, levelData.getMaxLevel(), levelData.getSlotIndexByName(slotName));

		int slotIndex = levelData.getSlotIndexByName(slotName);

		Array<BigNumber> starMul = balance.getStarMul().get(slotIndex);

		return starMul.get(starLevelStruct.getStarCount()).toNativeInt();
	}
}
