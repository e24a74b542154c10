/*
 * Shows a dialog that compares newly dropped military gear with the gear currently equipped in the
 * same slot, and lets the player equip or drop the new item. setData fills both info blocks and
 * rebuilds the content table; the current-item block is added only when an item is equipped. show
 * plays sounds and then either routes through the skin claim screen or opens the dialog directly,
 * in both cases only while LootingPage is open. DroppedItemBlock holds the dropped item,
 * recommendation flags and a chain flag, and its buttons hide the dialog before handing the item
 * to LootingSystem. hide empties both blocks.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.events.MilitaryGearItemEquippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LFBoostTutorial;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.SkinClaimScreen;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AJuicyDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvEquippedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.TextValueWidget;
import lombok.Getter;

public class MissionLootDropDialog extends AJuicyDialog {

	/**
	 * Dropped item from the last setData call. show reads its rarity and skin, so setData must run
	 * before show. onSkinClaimScreenFinished may overwrite its skin.
	 */
	private MilitaryGear item;

	@Getter
	private CurrentItemInfoBlock currentItemBlock;
	@Getter
	private DroppedItemBlock droppedItemBlock;

	public MissionLootDropDialog() {
		super();
		dialog.setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#c9b9ad")));
		dialog.setBorderDrawable(Squircle.SQUIRCLE_90_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
	}

	/**
	 * The close button is hidden and the title segment dropped. Both blocks are created here, so
	 * setData and hide depend on this having run first.
	 */
	@Override
	protected void constructContent(Table layerContent) {
		closeButton.setVisible(false);

		titleSegment = null;
		currentItemBlock = new CurrentItemInfoBlock();
		droppedItemBlock = new DroppedItemBlock();

		layerContent.pad(60, 50, 60, 50).defaults().space(52);
	}

	public void setData(MilitaryGear droppedItem, MilitaryGear currentItem) {
		setData(droppedItem, currentItem, false);
	}

	/**
	 * isChained is stored on the dropped block and later forwarded to LootingSystem on equip or
	 * dismiss. The two-argument overload passes false.
	 */
	public void setData(MilitaryGear droppedItem, MilitaryGear currentItem, boolean isChained) {
		item = droppedItem;
		droppedItemBlock.setChainOpen(isChained);
		updateItemInfoBlocks(droppedItem, currentItem);
	}

	/**
	 * Both blocks receive data before the content is rebuilt. With no equipped item,
	 * currentItemBlock.setData(null, ...) just empties that block, and only the dropped block is
	 * added, so the dialog shrinks to one panel.
	 */
	private void updateItemInfoBlocks(MilitaryGear droppedItem, MilitaryGear currentItem) {
		currentItemBlock.setData(currentItem, droppedItem);
		droppedItemBlock.setData(droppedItem, currentItem);

		content.clearChildren();
		if (currentItem != null) {
			content.add(currentItemBlock).growX();
			content.row();
		}
		content.add(droppedItemBlock).growX();
	}

	/**
	 * Returns false when no LFBoostTutorial is registered with the feature manager.
	 */
	private boolean isLFBoostTutorialActive() {
		TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
		LFBoostTutorial lfBoostTutorial = tutorialFeatureManager.getTutorial(LFBoostTutorial.class);
		return lfBoostTutorial != null && lfBoostTutorial.isActive();
	}

	@Override
	public void show() {
		if (isLFBoostTutorialActive()) {
			return;
		}

		AudioManager.controller().postGlobalEvent(2161247639L);

		AudioManager.controller().postGlobalEvent(3367617584L);

		int rarityNumber = item.getRarity().getRarityNumber();
		int shovelLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();

		// extra sound for rare drops at the current shovel level
		if (GameData.get().getFightBalance().getProbabilityForBladeLevel(shovelLevel, rarityNumber) < 0.05F) {
			AudioManager.controller().postGlobalEvent(1838000588L);
		}

		// On a skin drop with skins unlocked, the skin-merge step runs either after the claim
		// screen or, when auto-looting, immediately without the screen. The second argument to
		// showDrop is true when the skin is not new.
		if (API.get(MissionsManager.class).isSkinDrop() && SkinManager.areSkinsUnlocked()) {
			LootingSystem lootingSystem = API.get(LootingSystem.class);
			if (!lootingSystem.isAutoLooting()) {
				SkinClaimScreen.showDrop(item.getSkin(), !API.get(MissionsManager.class).isNewSkin(), this::onSkinClaimScreenFinished);
			} else {
				onSkinClaimScreenFinished();
			}
		} else {
			if (PageManager.isOpen(LootingPage.class)) {
				super.show();
			}
		}
	}

	/**
	 * Decides which skin the dropped item ends up with, then shows the dialog if LootingPage is
	 * open. The dropped skin wins only when its tier number is higher and no skin group is
	 * equipped. For example, equipped tier 2 against dropped tier 3 with no group keeps the
	 * dropped skin. Equipped tier 3 against dropped tier 2 copies the equipped skin onto the item
	 * and swaps the icon.
	 */
	private void onSkinClaimScreenFinished() {
		MilitarySlot slot = item.getSlot();

		MilitaryGear equippedGear = API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getEquippedGear(slot);
		// Only runs for slots that have skins and already hold equipped gear with a skin.
		// Otherwise the dropped item keeps its own skin.
		if (slot.hasSkin() && equippedGear != null && equippedGear.getSkin() != null) {

			// Both skin keys are looked up in the skins map; the lookup is dereferenced directly,
			// so each key is expected to be present.
			int equippedSkinTier = GameData.get().getMilitaryGearSkinsMap().get(equippedGear.getSkin()).getTier().getNumber();
			int droppedSkinTier = GameData.get().getMilitaryGearSkinsMap().get(item.getSkin()).getTier().getNumber();
			String skinToEquip = equippedGear.getSkin();
			if (equippedSkinTier < droppedSkinTier) {
				if (!SkinManager.isMilitaryGearSkinGroupEquipped()) {
					skinToEquip = item.getSkin();
				}
			}

			MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinToEquip);
			item.setSkin(skinToEquip);
			droppedItemBlock.getItemContainer().getIcon().setDrawable(skinData.getIcon());
		}

		if (PageManager.isOpen(LootingPage.class)) {
			super.show();
		}
	}

	/**
	 * Runs after super.hide. Emptying the dropped block also resets its press timer and chain
	 * flag, so the next show again waits before accepting presses.
	 */
	@Override
	public void hide() {
		super.hide();

		droppedItemBlock.setChainOpen(false);
		currentItemBlock.setEmpty();
		droppedItemBlock.setEmpty();
	}

	/**
	 * Two-column panel: the left column holds the gear icon above a rarity badge, and the right
	 * column, fixed at 784 wide, holds the title above the stat sections.
	 */
	public static class ItemInfoBlock extends Table {

		private static final MStat[] MAIN_STAT_ORDER = {MStat.HP, MStat.ATK, MStat.DEF};

		protected ILabel titleLabel;
		@Getter
		protected MilitaryGearContainer itemContainer;
		private Table statsContainer;
		private WidgetsContainer<MainStatRow> mainStatContainer;
		private WidgetsContainer<NonMainStatRow> nonMainStatContainer;
		private Table nonMainStatContainerWrapper;
		private RarityBadge rarityBadge;

		public ItemInfoBlock() {
			setBackground(Squircle.SQUIRCLE_60.getDrawable(ColorLibrary.WHITE.getColor()));

			Table containerWrapperSegment = constructContainerWrapperSegment();
			Table infoSegment = constructInfoSegment();

			pad(30).defaults().growY().space(17);
			add(containerWrapperSegment);
			add(infoSegment).width(784);
		}

		private Table constructContainerWrapperSegment() {
			itemContainer = new MilitaryGearContainer();
			rarityBadge = new RarityBadge();

			Table containerWrapper = new Table();
			containerWrapper.top().defaults().space(27);
			containerWrapper.add(itemContainer).size(319, 327);
			containerWrapper.row();
			containerWrapper.add(rarityBadge).growX().padLeft(26).padRight(26);
			return containerWrapper;
		}

		private Table constructInfoSegment() {
			Table titleSegment = constructTitleSegment();

			mainStatContainer = new WidgetsContainer<>(1);
			mainStatContainer.pad(21, 42, 21, 38);
			mainStatContainer.defaults().growX();

			// Thin shadow strip overlaid on the top edge of the non-main stat section. The
			// negative top pad lifts it 5 pixels so it overlaps the main section's bottom edge.
			Image mainStatsBottomShadow = new Image(Squircle.SQUIRCLE_4.getDrawable(Color.valueOf("#c9b9ad")));
			Table shadowWrapper = new Table();
			shadowWrapper.setFillParent(true);
			shadowWrapper.add(mainStatsBottomShadow).height(10).growX().expandY().top().padLeft(28).padRight(28).padTop(-5);

			nonMainStatContainer = new WidgetsContainer<>(1);
			nonMainStatContainer.setBackground(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#e7d6cc")));
			nonMainStatContainer.pad(21, 42, 21, 38);
			nonMainStatContainer.defaults().growX();

			nonMainStatContainerWrapper = new Table();
			nonMainStatContainerWrapper.add(nonMainStatContainer).grow();
			// Added with addActor rather than add, so the fill-parent shadow overlays the
			// container without taking a layout cell.
			nonMainStatContainerWrapper.addActor(shadowWrapper);

			statsContainer = new Table();
			statsContainer.defaults().growX();

			Table infoSegment = new Table();
			infoSegment.top().defaults().growX().space(30);
			// A zero min and pref width stop a long title from widening the segment. The label's
			// ellipsis truncates the text instead.
			infoSegment.add(titleSegment).minWidth(0).prefWidth(0);
			infoSegment.row();
			infoSegment.add(statsContainer);

			return infoSegment;
		}

		protected Table constructTitleSegment() {
			titleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
			titleLabel.setAlignment(Align.left);
			titleLabel.setEllipsis(true);
			titleLabel.setDynamic(true);

			Table titleSegment = new Table();
			titleSegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
			titleSegment.padLeft(45).padRight(45);
			titleSegment.add(titleLabel).growX().height(40);
			return titleSegment;
		}

		/**
		 * A null item empties the title, icon and badge and returns before the stats are touched.
		 */
		public void setData(MilitaryGear militaryGear, MilitaryGear currentItem) {
			if (militaryGear == null) {
				setEmpty();
				return;
			}

			titleLabel.setText(militaryGear.getTitle());
			itemContainer.setData(militaryGear);
			rarityBadge.setRarityStyle(militaryGear.getRarity().getStyle());
			updateStats(militaryGear, currentItem);
		}

		public void setEmpty() {
			titleLabel.setText("");
			itemContainer.setEmpty();
			rarityBadge.setEmpty();
		}

		/**
		 * Rebuilds the stat sections on every call. Main stats appear in the fixed HP, ATK, DEF
		 * order and only when the dropped item has them. All other stats follow in a second
		 * section, which is attached only when hasNonMainStats is true.
		 */
		private void updateStats(MilitaryGear droppedItem, MilitaryGear currentItem) {
			mainStatContainer.freeChildren();
			nonMainStatContainer.freeChildren();

			boolean hasNonMainStats = MissionsManager.hasNonMainStats(droppedItem);
			// With a non-main section below, the main section uses a top-only rounded background
			// so the two sections join as one shape.
			if (hasNonMainStats) {
				mainStatContainer.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#dccbc1")));
			} else {
				mainStatContainer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
			}

			statsContainer.clearChildren();
			statsContainer.add(mainStatContainer);
			if (hasNonMainStats) {
				statsContainer.row();
				statsContainer.add(nonMainStatContainerWrapper);
			}

			ObjectFloatMap<MStat> droppedItemStats = droppedItem.getStats();
			for (MStat mainStat : MAIN_STAT_ORDER) {
				if (droppedItemStats.containsKey(mainStat)) {
					float droppedItemValue = droppedItemStats.get(mainStat, 0);
					MainStatRow.State state;
					// With no equipped item, every main stat shows as INCREASED. Otherwise a stat
					// missing from the current item counts as 0. For example, dropped ATK 120
					// against current 100 is INCREASED, 80 is DECREASED, and 100 is UNCHANGED.
					if (currentItem == null) {
						state = MainStatRow.State.INCREASED;
					} else {
						float currentItemValue = currentItem.getStats().get(mainStat, 0);
						if (droppedItemValue > currentItemValue) {
							state = MainStatRow.State.INCREASED;
						} else if (droppedItemValue < currentItemValue) {
							state = MainStatRow.State.DECREASED;
						} else {
							state = MainStatRow.State.UNCHANGED;
						}
					}

					MainStatRow mainStatRow = Pooling.WIDGET_POOL.obtain(MainStatRow.class);
					mainStatRow.setData(mainStat, droppedItemValue, state);
					mainStatContainer.add(mainStatRow);
				}
			}
			// Non-main rows follow the map's iteration order, not a fixed list. Entries typed
			// MAIN_STAT are skipped here because the loop above already handled them.
			for (ObjectFloatMap.Entry<MStat> statEntry : droppedItemStats) {
				if (statEntry.key.getStatType() == MStat.StatType.MAIN_STAT) {
					continue;
				}
				NonMainStatRow nonMainStatRow = Pooling.WIDGET_POOL.obtain(NonMainStatRow.class);
				nonMainStatRow.setData(statEntry.key, statEntry.value);
				nonMainStatContainer.add(nonMainStatRow);
			}
		}
	}

	/**
	 * Overlays an equipped badge on the icon container, sized through the container's scale
	 * provider so it scales with the rarity background.
	 */
	public static class CurrentItemInfoBlock extends ItemInfoBlock {

		public CurrentItemInfoBlock() {
			InvEquippedBadgeComponent invEquippedBadge = new InvEquippedBadgeComponent();
			invEquippedBadge.setData(itemContainer.getScaleProvider());
			itemContainer.addActor(invEquippedBadge);
		}
	}

	/**
	 * Extends the shared layout with a top pad for the overlaid badge, a button row spanning both
	 * columns, a non-touchable outline, and a badge hung outside the top-left corner by negative
	 * pads.
	 */
	public static class DroppedItemBlock extends ItemInfoBlock {

		private static final float MIN_TIME_BEFORE_PRESS = 0.35f;

		@Getter
		private JuicyTextButton dropButton;
		@Getter
		private JuicyTextButton equipButton;
		private PowerDiffWidget powerDiffWidget;

		// Presses are ignored until MIN_TIME_BEFORE_PRESS has passed, so clicks meant for other dialogs don't register here
		private float showTimer = 0f;

		private boolean recommendedToSwap;
		private boolean recommendedToDrop;

		/**
		 * One confirmation flag shared by both buttons. The first press against a recommendation
		 * only shows a warning and sets the flag; the next press goes through. setData clears the
		 * flag for each new item.
		 */
		private boolean isSure;
		private MilitaryGear data;
		private boolean chainOpen;

		public DroppedItemBlock() {
			Table buttonsSegment = constructButtonsSegment();

			ILabel newLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.NEW.getKey());
			newLabel.setAlignment(Align.center);
			Table newBadge = new Table();
			newBadge.setBackground(Resources.getDrawable("ui-dialog-panel-badge-left"));
			newBadge.add(newLabel).grow().padLeft(30).padRight(30).padBottom(47).padRight(45);

			Table badgeWrapper = new Table();
			badgeWrapper.setFillParent(true);
			badgeWrapper.add(newBadge).height(134).minWidth(238).expand().top().left().padLeft(-45).padTop(-15);

			LayerWidget sparklingOutline = new LayerWidget(Resources.getDrawable("ui-looting-skin-drop-outline-stoke-only"), 30);
			// Not touchable, so the overlay does not intercept presses meant for the buttons under
			// it.
			sparklingOutline.setTouchable(Touchable.disabled);

			padTop(86).padBottom(37);
			row();
			add(buttonsSegment).growX().colspan(2).spaceTop(50);
			addActor(sparklingOutline);
			addActor(badgeWrapper);
		}

		public void setChainOpen(boolean chainOpen) {
			this.chainOpen = chainOpen;
		}

		private Table constructButtonsSegment() {
			dropButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_50_20, GameFont.STROKED_32, I18NKeys.DROP_UPPERCASE.getKey());
			dropButton.getLabel().setEllipsis(true);
			dropButton.getLabel().setAlignment(Align.center);
			dropButton.getLabelCell().width(300);
			dropButton.setOnClick(this::dropClicked);

			equipButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.EQUIP_UPPERCASE.getKey());
			equipButton.getLabel().setEllipsis(true);
			equipButton.getLabel().setAlignment(Align.center);
			equipButton.getLabelCell().width(300);
			equipButton.setOnClick(this::equipClicked);

			Table buttonsSegment = new Table();
			buttonsSegment.defaults().width(472).height(198).space(104);
			buttonsSegment.add(dropButton);
			buttonsSegment.add(equipButton);

			return buttonsSegment;

		}

		@Override
		protected Table constructTitleSegment() {
			powerDiffWidget = new PowerDiffWidget(GameFont.STROKED_24, 75);
			powerDiffWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#4a3427")));

			Table titleSegment = super.constructTitleSegment();
			titleSegment.padRight(25);
			titleSegment.add(powerDiffWidget).width(302).height(75).spaceLeft(25);
			return titleSegment;
		}

		/**
		 * When recommendedToDrop is set, the first press warns that the existing item is better
		 * and returns. A confirmed or unwarned press fires the equipped event before performing
		 * the equip.
		 */
		public void equipClicked() {
			if (showTimer < MIN_TIME_BEFORE_PRESS) return;

			if (recommendedToDrop && !isSure) {
				isSure = true;
				InfoDialog.show(I18NKeys.ARE_YOU_SURE.getKey(), I18NKeys.EXISTING_ITEM_BETTER.getKey(), I18NKeys.THINK_LATER.getKey());
			} else {
				API.get(EventModule.class).quickFire(MilitaryGearItemEquippedEvent.class);
				performEquip();
			}
		}

		/**
		 * updateMissionLevel runs after any press past the timer, including one that only opens
		 * the confirmation.
		 */
		public void dropClicked() {
			if (showTimer < MIN_TIME_BEFORE_PRESS) return;
			if (recommendedToSwap && !isSure) {
				isSure = true;
				InfoDialog.show(I18NKeys.ARE_YOU_SURE.getKey(), I18NKeys.NEW_ITEM_BETTER.getKey(), I18NKeys.THINK_LATER.getKey());
			} else {
				performDismiss();
			}
			RemoteSaveDataManager.updateMissionLevel();
		}

		/**
		 * chainOpen is copied to a local first because hiding the dialog calls setChainOpen(false)
		 * and setEmpty on this block. Reading the field after hide would always pass false. data
		 * survives hide because setEmpty does not clear it.
		 */
		private void performEquip() {
			if (data == null) return;
			boolean chainOpen = this.chainOpen;
			DialogManager.get(MissionLootDropDialog.class).hide();
			API.get(LootingSystem.class).equipDroppedItem(data, chainOpen);
		}

		public void performDismiss() {
			if (data == null) return;
			boolean chainOpen = this.chainOpen;
			DialogManager.get(MissionLootDropDialog.class).hide();
			API.get(LootingSystem.class).dismissDroppedItem(data, chainOpen);
		}

		/**
		 * The superclass fills the shared layout first. Then the power difference and both
		 * recommendations are computed from the same pair, with currentItem possibly null, and
		 * confirmation is re-armed.
		 */
		@Override
		public void setData(MilitaryGear droppedItem, MilitaryGear currentItem) {
			super.setData(droppedItem, currentItem);
			data = droppedItem;
			powerDiffWidget.setDiff(MissionsManager.getPowerDifference(currentItem, droppedItem));
			recommendedToSwap = MissionsManager.isRecommendedToSwap(currentItem, droppedItem);
			recommendedToDrop = MissionsManager.isRecommendedToDrop(currentItem, droppedItem);
			isSure = false;
		}

		/**
		 * Resets the press timer and chain flag. data and the recommendation flags keep their
		 * values until the next setData.
		 */
		@Override
		public void setEmpty() {
			super.setEmpty();
			showTimer = 0;
			chainOpen = false;
			this.itemContainer.setEmpty();
		}

		/**
		 * The timer only advances while the block is acting on a stage. At 60 frames per second, a
		 * delta of about 0.0167 reaches 0.35 after roughly 21 frames.
		 */
		@Override
		public void act(float delta) {
			showTimer += delta;
			super.act(delta);
		}
	}

	/**
	 * Non-main stat row whose value is formatted as a percentage. The empty 51 by 42 cell matches
	 * the arrow column of MainStatRow, so values in both sections line up.
	 */
	public static class NonMainStatRow extends TextValueWidget {

		public NonMainStatRow() {
			super(GameFont.BOLD_28, GameFont.STROKED_28, Color.valueOf("#514543"), ColorLibrary.WHITE.getColor());
			add().size(51, 42).spaceLeft(15).padBottom(-10);
		}

		public void setData(MStat mStat, float value) {
			textLabel.setText(mStat.getTitle());
			valueLabel.setText(MiscUtils.formatPercent(value, true, false));
		}

		static {
			// Registers the pool factory when the class initializes; updateStats obtains rows
			// through this pool.
			Pooling.WIDGET_POOL.addPool(NonMainStatRow::new, NonMainStatRow.class);
		}
	}

	public static class MainStatRow extends TextValueWidget {

		private final Image arrowIndicatorIcon;

		public MainStatRow() {
			super(GameFont.STROKED_28, GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
			arrowIndicatorIcon = new Image();
			add(arrowIndicatorIcon).size(51, 42).spaceLeft(15).padBottom(-10);
		}

		/**
		 * The value is shown in the friendly big-number form and tinted by state. For UNCHANGED,
		 * the drawable is set to null, so the arrow cell stays blank.
		 */
		public void setData(MStat mStat, float value, State state) {
			textLabel.setText(mStat.getTitle());
			valueLabel.setText(BigNumber.getFriendlyString(value));
			valueLabel.setColor(state.color);
			arrowIndicatorIcon.setDrawable(state.getIndicatorIcon());
		}

		public enum State {
			INCREASED(Color.valueOf("#8ceb2f"), "ui-stat-up"),
			DECREASED(Color.valueOf("#fd1e11"), "ui-stat-down"),
			UNCHANGED(ColorLibrary.WHITE.getColor(), null);

			private final Color color;
			private final String indicatorIconPath;

			State(Color color, String indicatorIconPath) {
				this.color = color;
				this.indicatorIconPath = indicatorIconPath;
			}

			/**
			 * Returns null when the state has no icon path; otherwise the drawable is resolved on
			 * every call.
			 */
			public Drawable getIndicatorIcon() {
				if (indicatorIconPath == null) return null;
				return Resources.getDrawable(indicatorIconPath);
			}
		}

		static {
			Pooling.WIDGET_POOL.addPool(MainStatRow::new, MainStatRow.class);
		}
	}

	/**
	 * Gear slot widget: the rarity background is added as a free actor behind the icon, and the
	 * icon fills 80 percent of the container's width and height with fit scaling.
	 */
	public static class MilitaryGearContainer extends PressableTable implements IDataContainer<MilitaryGear> {

		private final RarityBackgroundComponent rarityBackgroundComponent = new RarityBackgroundComponent();
		private final BackgroundScaleProvider scaleProvider;
		private LevelBadgeComponent currentLevelBadgeComponent;
		private final Image icon;

		public MilitaryGearContainer() {
			addActor(rarityBackgroundComponent);

			// Built from the rarity background so badges placed on this container scale with that
			// background.
			scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

			icon = new Image();
			icon.setScaling(Scaling.fit);
			add(icon).size(Value.percentWidth(.8f, this), Value.percentHeight(.8f, this));
		}

		/**
		 * Always empties first, so the previous level badge goes back to the pool. A null item
		 * leaves the container empty. Otherwise a pooled level badge, the rarity background and
		 * the icon are set from the item.
		 */
		@Override
		public void setData(MilitaryGear data) {
			setEmpty();

			if (data == null) {
				return;
			}

			RarityStyle rarityStyle = data.getRarity().getStyle();
			currentLevelBadgeComponent = Pooling.WIDGET_POOL.obtain(LevelBadgeComponent.class);
			currentLevelBadgeComponent.setData(scaleProvider, data.getLevel(), rarityStyle);
			addActor(currentLevelBadgeComponent);

			rarityBackgroundComponent.setBackground(rarityStyle);

			icon.setDrawable(data.getIcon());
		}

		/**
		 * The badge is removed from its parent before being freed, and the reference is nulled so
		 * a repeated call cannot free it twice. The rarity background is left unchanged.
		 */
		@Override
		public void setEmpty() {
			if (currentLevelBadgeComponent != null) {
				currentLevelBadgeComponent.remove();
				Pooling.WIDGET_POOL.free(currentLevelBadgeComponent);
				currentLevelBadgeComponent = null;
			}

			icon.setDrawable(null);
		}

		public BackgroundScaleProvider getScaleProvider() {
			return scaleProvider;
		}

		public Image getIcon() {
			return icon;
		}
	}
}
