/*
 * Builds a shovel-handle upgrade panel with an info block, a current/next level header, a
 * scrollable row per military gear skin tier, a "find more" block, and an upgrade button in its
 * own cell underneath. reEvaluate reads the saved handle level, formats the labels, updates every
 * tier row, prices the button, and either places the button or collapses its cell when no next
 * level exists. A button press that is affordable writes the new level, fires
 * ShovelUpgradeEndEvent, charges tier coins and re-runs reEvaluate. Otherwise it opens the
 * tier-coin source dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.HandleUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class HandleUpgradeSegment extends Table implements Updatable {

	/**
	 * One row per entry of MilitaryGearSkinTier.CACHED, in that order; kept so reEvaluate can
	 * refresh each row and, at max level, empty each row's next-chance cell.
	 */
	private final Array<RowWidget> rowWidgets = new Array<>();

	private ILabel currentLevelLabel;
	private ILabel nextLevelLabel;
	private ILabel levelLabel;
	final ShovelHandleUpgradeButton upgradeButton;
	/**
	 * Left empty by the constructor, so the button is not visible until the first reEvaluate
	 * places it here.
	 */
	private final Cell<?> upgradeButtonCell;

	public HandleUpgradeSegment () {
		final Table table = constructContent();
		this.upgradeButton = constructUpgradeButton();
		this.add(table).grow();
		this.row();
		upgradeButtonCell = this.add();
	}

	private Table constructContent () {
		final Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")));
		table.pad(34f);

		final Table headerRow = constructHeaderRow();
		final Table infoSegment = constructInfoSegment();

		final Table tiersTable = new Table();
		table.add(infoSegment).growX().height(300f).row();
		table.add(headerRow).growX().spaceTop(30f).spaceBottom(11f).row();
		for (MilitaryGearSkinTier skinTier : MilitaryGearSkinTier.CACHED) {
			// Rows come from the libGDX pool, so an instance may be reused; setTier must run
			// before the row's reEvaluate, which reads skinTier.
			final RowWidget rowWidget = Pools.obtain(RowWidget.class);
			rowWidget.setTier(skinTier);
			// The tier is pushed into the glossary dialog before showing it, so the dialog opens
			// on the clicked tier.
			rowWidget.setOnClick(() -> {
				DialogManager.get(SkinTierGlossary.class).setData(skinTier);
				DialogManager.show(SkinTierGlossary.class);
			});
			tiersTable.add(rowWidget).spaceTop(11f).height(100f).growX().row();
			rowWidgets.add(rowWidget);
		}
		// The pane is capped at 725 high, so tier lists taller than that scroll instead of
		// stretching the panel.
		table.add(WidgetLibrary.SCROLL_PANE(tiersTable)).maxHeight(725f).growX();
		table.row();
		table.add(constructMoreInfoSegment()).growX().height(200f).spaceTop(20f);

		return table;
	}

	/**
	 * The blue "find more" block; its info button opens SkinSetsGlossaryDialog with no data
	 * passed.
	 */
	public Table constructMoreInfoSegment () {
		final Table table = new Table();
		table.pad(60f, 50f, 65f, 25f);
		table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#78a2c3")));
		final ILabel findMoreLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"), I18NKeys.FIND_MORE_TEXT.getKey());
		findMoreLabel.setAlignment(Align.left);
		findMoreLabel.setWrap(true);
		Image icon = new Image(Resources.getDrawable("ui/icons/ui-set-info-icon"), Scaling.fit);
		final PressableTable infoButton = new PressableTable();
		infoButton.setBackground(Resources.getDrawable("ui/icons/ui-stats-info-button"));
		infoButton.add(icon);
		infoButton.setOnClick(() -> {
			DialogManager.show(SkinSetsGlossaryDialog.class);
		});

		table.add(findMoreLabel).width(430f).expandX().left();
		table.add(infoButton).size(290f, 120f).spaceTop(20f);
		return table;
	}

	private Table constructHeaderRow () {
		// Both header labels are created with placeholder keys and are only filled in by
		// reEvaluate; this method must run before reEvaluate so these fields are set.
		currentLevelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.CURRENT_LEVEL_N.getKey());
		currentLevelLabel.setAlignment(Align.left);
		nextLevelLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.NEXT_LEVEL_N.getKey());
		nextLevelLabel.setAlignment(Align.right);

		final Table levelRow = new Table();
		levelRow.setBackground(Resources.getDrawable("ui/ui-rarity-background", Color.valueOf("#918377")));
		// The current-level label sits inside a rarity-coloured strip, pulled 30 to the left,
		// while the next-level label is right-aligned in the outer header.
		levelRow.add(currentLevelLabel).growX().padLeft(-30f);

		final Table headerRow = new Table();
		headerRow.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a09891")));
		headerRow.add(levelRow).growX();
		headerRow.add(nextLevelLabel).growX().padRight(20f);
		return headerRow;
	}

	private Table constructInfoSegment () {
		Drawable icon = Resources.getDrawable("ui/icons/ui-shovel-upgrade-handle-icon");
		Image iconImage = new Image(icon, Scaling.fit);

		final Table iconTable = new Table();
		iconTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#a09891")));
		iconTable.add(iconImage).pad(30f).grow();

		// Stored in a field so reEvaluate can format it with the displayed level.
		levelLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"), I18NKeys.HANDLE_LV_X.getKey());

		final ILabel descriptionLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453e3b"), I18NKeys.HANDLE_UPGRADE_DESCRIPTION.getKey());
		descriptionLabel.setWrap(true);
		descriptionLabel.setAlignment(Align.left);
		final Image militarySetIcon = new Image(Resources.getDrawable("ui/icons/ui-military-set-icon"), Scaling.fit);
		final Table textTable = new Table();
		textTable.defaults().grow();
		textTable.add(levelLabel);
		textTable.row();
		textTable.add(descriptionLabel);
		textTable.row();
		textTable.add(militarySetIcon).size(40f).expand().left();

		final Table infoTable = new Table();
		infoTable.defaults().space(39f);
		infoTable.add(iconTable).size(282f);
		infoTable.add(textTable).grow();
		return infoTable;
	}

	@Override
	public void reEvaluate () {
		final MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();
		int level = missionsSaveData.getShovelLevelForSkin();

		levelLabel.format(level + 1);
		// A next level exists only when MissionBalance has skin-tier drop probabilities for index
		// level + 1; this decides between the upgrade and the maxed layout.
		final boolean nextLevelExist = MissionBalance.existSkinTierDropProbability(level + 1);
		currentLevelLabel.format(level + 1);
		// Rows get the zero-based level and compute their own current and next chances from it.
		for (RowWidget rowWidget : rowWidgets) {
			rowWidget.reEvaluate(level);
		}
		// The cost for the current level is set in both branches, which also refreshes the
		// button's enabled look.
		upgradeButton.changeValue(MissionBalance.getShovelForSkinUpgradeCost(level));
		if (nextLevelExist) {
			nextLevelLabel.format(level + 2);

			// Re-applying the size constraints here restores the cell after a maxed layout had
			// shrunk it to zero.
			upgradeButtonCell.setActor(upgradeButton).minWidth(731f).height(198f).expand().spaceTop(34f);
		} else {
			// This branch runs after the row loop above, because each row's reEvaluate puts a
			// label into its next-chance cell; clearing the cells afterwards leaves the maxed rows
			// without a next column.
			nextLevelLabel.setText(I18NKeys.MAXED.getKey());
			for (RowWidget rowWidget : rowWidgets) {
				rowWidget.nextRarityDropChanceCell.setActor(null);
			}
			// Spacing and size are zeroed as well as the actor, so no empty gap is left under the
			// tier list.
			upgradeButtonCell.setActor(null).space(0f).size(0f);
		}
	}

	private ShovelHandleUpgradeButton constructUpgradeButton () {
		final ShovelHandleUpgradeButton button = new ShovelHandleUpgradeButton(OffsetButton.Style.GREEN_BIG);
		// The level is written before the purchase, and reEvaluate runs last so the button shows
		// the next level's price. For example, at saved level 0 the new saved level is 1 and the
		// next price is the cost for level 1.
		button.setOnClick(() -> {
			final MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);
			if (missionsCurrencyManager.canAfford(button.getCost())) {
				final MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();
				int levelToUpgrade = missionsSaveData.getShovelLevelForSkin();

				upgradeHandle(levelToUpgrade + 1);
				missionsCurrencyManager.purchase(button.getCost(), "shovel-blade-upgrade", "handle-upgrade");
				reEvaluate();
			} else {
				// The button stays touchable while disabled, so an unaffordable press reaches this
				// branch and opens the tier-coin source dialog.
				DialogManager.showSourceTarget(SourceType.TIER_COIN);
			}
		});
		return button;
	}

	/**
	 * Takes the new zero-based level, stores it, and fires the event with the shovel level plus
	 * one and the new level plus one.
	 */
	private void upgradeHandle (int level) {
		final MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();
		missionsSaveData.setShovelLevelForSkin(level);
		ShovelUpgradeEndEvent.fire(MissionsManager.ShovelType.HANDLE, missionsSaveData.getShovelLevel() + 1, level+1);
	}

	/**
	 * Upgrade button priced in tier coins. It registers itself with the event module and the
	 * notification manager, and it restyles itself as enabled or disabled whenever its cost or the
	 * tier-coin balance changes.
	 */
	public static class ShovelHandleUpgradeButton extends OffsetButton implements EventListener {
		private ILabel countLabel;
		private ILabel upgradeLabel;
		private Cell<ILabel> countLabelCell;
		/**
		 * Starts at 1 tier coin. changeValue updates it in place, so getCost always returns the
		 * same object with the latest price.
		 */
		private Cost<ICurrency> cost;

		public ILabel getCountLabel () {
			return countLabel;
		}

		public ILabel getUpgradeLabel () {
			return upgradeLabel;
		}

		public Cell<ILabel> getCountLabelCell () {
			return countLabelCell;
		}

		public void setCost (Cost<ICurrency> cost) {
			this.cost = cost;
		}

		public Cost<ICurrency> getCost () {
			return cost;
		}

		public ShovelHandleUpgradeButton (Style style) {
			// Registration happens before build, but countLabel is only assigned in buildInner, so
			// the color line below depends on build having run first.
			API.get(EventModule.class).registerEventListener(this);
			cost = Cost.make(CustomCurrency.TIER_COIN, 1);
			build(style);
			countLabel.setColor(style.getEnabledBorderColor());
			reEvaluate();
			NotificationsManager.registerButton(HandleUpgradeNotificationProvider.class, this);
		}

		/**
		 * Shows the abbreviated amount, stores the exact amount in the cost, then re-checks
		 * affordability. The order matters because reEvaluate reads the updated cost.
		 */
		public void changeValue (int value) {
			countLabel.setText(MiscUtils.numberToAbbreviation(value));
			cost.set(CustomCurrency.TIER_COIN, value);
			reEvaluate();
		}

		@Override
		protected void buildInner (Table table) {
			Image dollarImage = new Image(CustomCurrency.TIER_COIN.getDrawable());
			dollarImage.setScaling(Scaling.fit);

			// Created without text; the amount is filled in by changeValue.
			countLabel = Labels.make(GameFont.BOLD_28);
			upgradeLabel = Labels.make(GameFont.BOLD_28, MiscUtils.keyToUpperCase(I18NKeys.UPGRADE.getKey()));

			table.defaults().spaceLeft(10f);
			table.add(upgradeLabel);
			table.add(dollarImage).size(97f, 97f);
			countLabelCell = table.add(countLabel);
		}

		@Override
		public void enable () {
			super.enable();
			// The enabled look uses a stroked font with a bottom pad of 10, and disable resets the
			// pad to 0 to go with the bold red font.
			countLabelCell.padBottom(10f);
			countLabel.setColor(Color.valueOf("#f4e7de"));
			countLabel.setStyle(API.get(Resources.class).getLabelStyle(28, FontType.STROKED));
			upgradeLabel.setColor(Color.valueOf("#5e8b4a"));
		}

		@Override
		public void disable () {
			super.disable();
			// Touch is turned back on after super.disable so that unaffordable presses still run
			// the click handler.
			setTouchable(Touchable.enabled);
			countLabelCell.padBottom(0f);
			countLabel.setColor(ColorLibrary.RED_DARK.getColor());
			countLabel.setStyle(API.get(Resources.class).getLabelStyle(28, FontType.BOLD));
			upgradeLabel.setStyle(API.get(Resources.class).getLabelStyle(28, FontType.BOLD));
			upgradeLabel.setColor(ColorLibrary.RED_DARK.getColor());
		}

		@EventHandler
		public void onMissionCurrencyChangedEvent (MissionCurrencyChangedEvent event) {
			// Only tier-coin changes matter, since the cost is always in TIER_COIN.
			if (event.getCurrencyType() == CustomCurrency.TIER_COIN) {
				reEvaluate();
			}
		}

		/**
		 * Chooses the enabled or disabled look by whether the current cost is affordable now.
		 */
		private void reEvaluate () {
			final MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);
			if (missionsCurrencyManager.canAfford(cost)) {
				enable();
			} else {
				disable();
			}
		}
	}

	/**
	 * One tier row: a bordered left part with the rarity name, the tier icon and a current-chance
	 * cell, and a right next-chance cell. Both cells swap actors between chance labels, the lock
	 * image, the unlocks-at label and the non-unlockable label.
	 */
	public static class RowWidget extends PressableTable {

		private final ILabel currentRarityChanceLabel;
		private final ILabel nextRarityChanceLabel;

		private final Image tierIconImage;
		private final Image lockImage;

		private final ILabel unlocksAtLabel;
		private final ILabel nonUnlockableLabel;
		private final ILabel rarityLabel;

		private final Cell<?> currentRarityDropChanceCell;
		private final Cell<?> nextRarityDropChanceCell;

		private MilitaryGearSkinTier skinTier;

		public MilitaryGearSkinTier getSkinTier () {
			return skinTier;
		}

		public Image getLockImage () {
			return lockImage;
		}

		public RowWidget () {
			setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a5b8c8")));
			this.setPressedScale(0.95f);

			// The "0.0%" text is only an initial value; setData replaces it.
			currentRarityChanceLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), "0.0%");
			nextRarityChanceLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#96f094"), "0.0%");

			tierIconImage = new Image();
			tierIconImage.setScaling(Scaling.fillY);

			lockImage = new Image();
			lockImage.setDrawable(Resources.getDrawable("ui/icons/ui-locked-stat-icon"));
			lockImage.setScaling(Scaling.fit);

			unlocksAtLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"), I18NKeys.UNLOCK_AT_LEVEL_X.getKey());
			unlocksAtLabel.setWrap(true);
			nonUnlockableLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"), I18NKeys.NON_UNLOCKABLE.getKey());
			rarityLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#49403d"));

			final BorderedTable leftTable = new BorderedTable();
			leftTable.setBackground((Drawable)null);
			leftTable.setBorderDrawable(Resources.getDrawable("ui/ui-rarity-stroke", Color.valueOf("#6e8395")));
			leftTable.setPressedScale(1f);
			leftTable.padLeft(20f).padRight(50f);
			leftTable.add(rarityLabel).width(230f).left();
			leftTable.add(tierIconImage).height(35f).spaceLeft(45f);
			// This is an empty cell; setTier or setData decides whether it holds the chance label
			// or the lock image.
			currentRarityDropChanceCell = leftTable.add().expandX().right();
			add(leftTable).growY().width(600f).expandX().left();

			nextRarityDropChanceCell = add().padRight(23f).expandX().right().height(100f);
		}

		/**
		 * For a non-unlockable tier, the lock and non-unlockable actors are set only here.
		 * reEvaluate returns early for such tiers, so these actors remain.
		 */
		public void setTier (MilitaryGearSkinTier tier) {
			skinTier = tier;
			tierIconImage.setDrawable(tier.getIcon());
			rarityLabel.setText(tier.getText());

			if (!skinTier.isUnlockable()) {
				currentRarityDropChanceCell.setActor(lockImage).expandX().right();
				nextRarityDropChanceCell.setActor(nonUnlockableLabel).expandX().right();
			}
		}

		/**
		 * The next-chance text gets true as its second flag only when the chance rises. A zero
		 * current chance means the tier is not yet droppable: the lock shows, and the unlocks-at
		 * label shows the unlock index plus one, so index 4 reads as level 5.
		 */
		public void setData (float value, float nextValue) {
			String currentPercent = MissionsManager.getSpecialPercentBuilder(value, false).toString();
			String nextPercent = MissionsManager.getSpecialPercentBuilder(nextValue, nextValue > value).toString();

			currentRarityChanceLabel.setText(currentPercent);
			nextRarityChanceLabel.setText(nextPercent);

			if (value == 0f) {
				// The width of 320 gives the wrapped unlocks-at label a fixed width to break lines
				// against.
				nextRarityDropChanceCell.setActor(unlocksAtLabel).width(320f);
				currentRarityDropChanceCell.setActor(lockImage);
				unlocksAtLabel.format(MissionBalance.getSkinTierDropUnlockLevelIndex(skinTier.ordinal()) + 1);
			} else {
				nextRarityDropChanceCell.setActor(nextRarityChanceLabel);
				currentRarityDropChanceCell.setActor(currentRarityChanceLabel);
			}
		}

		/**
		 * Looks up chances by the tier number at the zero-based level and the level after it;
		 * level 0 reads probabilities at 0 and 1. setData's unlock lookup uses the enum ordinal
		 * instead.
		 */
		public void reEvaluate (int level) {
			if (!skinTier.isUnlockable()) {
				return;
			}
			final int targetTier = skinTier.getSkinTierNumber();
			final float skinTierValue = MissionBalance.getSkinTierDropProbability(targetTier, level);
			final float nextSkinTierValue = MissionBalance.getSkinTierDropProbability(targetTier, level + 1);
			setData(skinTierValue, nextSkinTierValue);
		}

	}
}
