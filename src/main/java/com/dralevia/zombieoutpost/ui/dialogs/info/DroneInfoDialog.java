/*
 * Builds the info dialog for a drone part. It stacks a title bar with a rarity badge, a pane with
 * the part's container and a level or "not obtained" label, an owned-bonus block, an
 * equipped-effects block and a reserved cell for an attachment. setData clears the dialog with
 * setEmpty and switches to the obtained view before filling it, then calls setGameData for rarity,
 * title, effect rows and the attachment. Because of that order, setNonObtainedView only sticks
 * when called after setData. All setters use widgets made in the construct overrides, so they must
 * run after the layout is built.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.BoosterDescriptionRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.containers.DronePartContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvLockedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Lockable;

public class DroneInfoDialog extends AUniversalDialog implements IDataContainer<DronePart>, EventListener, IItemOriginAttachmentDialogHandler {
	/**
	 * Part container that can show a lock overlay. The overlay is taken from the widget pool on
	 * the first lock and handed back on unlock or empty.
	 */
	public static class DroneInfoDialogContainer extends DronePartContainer implements Lockable {

		private InvLockedComponent currentLockedComponent;

		@Override
		public boolean isLocked () {
			// Counts as locked only while the overlay exists, is attached and is visible, so a
			// detached or hidden overlay reads as unlocked.
			return currentLockedComponent != null && currentLockedComponent.hasParent() && currentLockedComponent.isVisible();
		}

		@Override
		public void setLocked () {

			if (currentLockedComponent == null) {
				currentLockedComponent = Pooling.WIDGET_POOL.obtain(InvLockedComponent.class);
			}

			// Calling this twice re-adds the same pooled overlay. scene2d's addActor first
			// detaches an actor from its current parent, so this makes no duplicate.
			addActor(currentLockedComponent);

		}

		@Override
		public void setEmpty () {
			super.setEmpty();
			removeLockedComponent();
		}

		@Override
		public void setUnlocked () {
			removeLockedComponent();
		}

		private void removeLockedComponent () {
			if (currentLockedComponent == null) return;
			// Detaches the overlay before freeing it, so the pooled widget is not left on screen.
			// Nulling the field makes the next setLocked obtain a fresh one and makes isLocked
			// false.
			currentLockedComponent.remove();
			Pooling.WIDGET_POOL.free(currentLockedComponent);
			currentLockedComponent = null;
		}
	}
	private final int defaultLevel = 0;
	
	private Container<Actor> levelInfoContainer;
	
	protected Table displaySegment;

	protected DroneInfoDialogContainer dronePartContainer;
	protected OwnedEffectRow ownedEffectRow;
	protected InfoListBlock<BoosterDescriptionRowWidget> equippedEffectsBlock;

	protected ILabel partLevelLabel;
	private ILabel lockedPartLabel;

	protected DronePart data;
	protected DronePartData gameData;
	private RarityBadge rarityBadge;
	protected Cell<?> itemOriginAttachmentReservedCell;

	/**
	 * Registers with the event module as soon as it is created, then switches the title to its
	 * fancy style.
	 */
	public DroneInfoDialog() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
		makeTitleFancy();
	}

	@Override
	public Cell<?> getItemOriginAttachmentReservedCell() {
		return itemOriginAttachmentReservedCell;
	}
	
	@Override
	protected void constructTitleSegment (Table titleTable) {
		super.constructTitleSegment(titleTable);

		rarityBadge = new RarityBadge();

		Table rarityTable = new Table();
		float rarityWidth = 270f;
		float rarityHeight = 91f;
		float rarityPad = 11f;
		rarityTable.add(rarityBadge).minWidth(rarityWidth).height(rarityHeight).pad(rarityPad);
		rarityTable.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#bdada2")));

		// Drops the children the superclass just added, so the title bar holds only the rarity
		// table.
		titleTable.clearChildren();

		titleTable.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("#bdada2")));

		// The negative bottom pad lets the rarity table hang 56 units below the title table's
		// bottom edge. Its bottom-rounded squircle in the same colour sits under the top-rounded
		// title background.
		titleTable.add(rarityTable).padBottom(-56f).bottom();
	}

	@Override
	protected void constructOverlay(Table overlay) {
		float closeTopPad = 20f;
		float closeRightPad = 52f;
		float closeLeftPad = 25f;
		float closeBottomPad = 25f;
		// expand() makes the cell fill the overlay, so top().right() pins the close button to the
		// top-right corner inside the given pads.
		overlay.add(closeButton).expand().top().right().pad(closeTopPad,closeLeftPad,closeBottomPad,closeRightPad);
	}

	@Override
	protected void constructContent(Table contentTable) {
		// Both labels are made once and swapped into levelInfoContainer by setObtainedView and
		// setNonObtainedView. The level label's key takes two arguments, filled in by
		// setDroneLevel.
		partLevelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.LV_X_Y.getKey());
		lockedPartLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.NOT_YET_OBTAINED.getKey());

		displaySegment = constructDisplaySegment();

		ownedEffectRow = new OwnedEffectRow();
		final InfoListBlock<Table> ownedEffectBlock = new InfoListBlock<>(I18NKeys.OVERALL_OWNED_BOOSTS.getKey(), Table::new);

		// The owned block has a single row, which holds the one OwnedEffectRow. The equipped block
		// instead adds one BoosterDescriptionRowWidget per booster in updateEquippedEffects.
		ownedEffectBlock.addRow().add(ownedEffectRow).padLeft(36f).padRight(36f).growX();

		equippedEffectsBlock = new InfoListBlock<>(I18NKeys.EQUIPPED_EFFECT.getKey(), BoosterDescriptionRowWidget::new);

		float contentTopPad = 85f;
		contentTable.padTop(contentTopPad);

		float pad = 52f;
		float weekBonusWidth = 1176f;

		float internalBlockPadTop = 30f;


		float displaySegmentTopPad = 45;

		// Three rows: the display pane grows to fill, and the two blocks below share a fixed width
		// of 1176 with 52 units of side padding.
		contentTable.add(displaySegment).grow();
		contentTable.row();
		contentTable.add(ownedEffectBlock).padLeft(pad).padRight(pad).width(weekBonusWidth).spaceTop(internalBlockPadTop);
		contentTable.row();
		contentTable.add(equippedEffectsBlock).padLeft(pad).padRight(pad).padBottom(displaySegmentTopPad).width(weekBonusWidth).spaceTop(internalBlockPadTop);
	}

	private Table constructDisplaySegment () {
		Table displaySegment = new Table();

		// bottom info segment
		levelInfoContainer = new Container<>();
		// fill() makes whichever label is swapped in stretch to the container's size.
		levelInfoContainer.fill();
		dronePartContainer = new DroneInfoDialogContainer();


		Table infoTable = new Table();
		infoTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
		infoTable.add(levelInfoContainer).pad(0, 20, 10, 20);

		// drone part container segment
		Table scalableContainerTable = new Table();
		Drawable middleBg = Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1"));
		scalableContainerTable.setBackground(middleBg);
		float infoTopPad = 15f;
		scalableContainerTable.defaults().space(infoTopPad);

		float scalableContainerSize = 300f;
		float infoHeight = 75f;
		float infoWidth = 300f;

		// The part container is 300 wide and 307 tall, with the 75-high info strip 15 units below
		// it, inside a fixed 609 by 430 pane.
		scalableContainerTable.add(dronePartContainer).size(scalableContainerSize, scalableContainerSize + 7);
		scalableContainerTable.row();
		scalableContainerTable.add(infoTable).minWidth(infoWidth).height(infoHeight);

		float leftPaneWidth = 609f;
		float leftPaneHeight = 430f;

		displaySegment.add(scalableContainerTable).size(leftPaneWidth, leftPaneHeight);

		return displaySegment;
	}

	protected void updateOwnedStatBonus() {
		// Does nothing until a part is set.
		if(data == null) return;

		final float currentBonus = DronesManager.getOwnedBonus(data);
		final float enhancedBonus = DronesManager.getEnhancedOwnedBonus(data);

		// Shows the part's current owned bonus with an arrow to its enhanced bonus.
		ownedEffectRow.setData(currentBonus, enhancedBonus);
	}

	@Override
	public void setData(DronePart data) {
		// Clears the previous part first, so a null part leaves an empty dialog in the obtained
		// view, showing level "1 / max+1" and no effect rows.
		setEmpty();
		setObtainedView();

		this.data = data;

		if(this.data == null) return;

		dronePartContainer.setData(data);
		setDroneLevel(data.getLevel());
		updateOwnedStatBonus();

		// Static data is looked up by the part's id.
		final DronePartData gameData = DronesManager.getPartData(data.getId());

		setGameData(gameData);
	}

	/**
	 * gameData is dereferenced for its title and id, so it must not be null. It refreshes the
	 * container, badge, title and effect rows, then passes this dialog and the part id to the
	 * attachment manager.
	 */
	public void setGameData(DronePartData gameData) {
		this.gameData = gameData;

		dronePartContainer.setGameData(gameData);

		final RarityStyle dataRarity = DronesManager.getRarity(gameData).getStyle();

		rarityBadge.setRarityStyle(dataRarity);
		titleLabel.setText(gameData.getTitle());

		updateEquippedEffects();

		API.get(ItemOriginInfoDialogAttachmentManager.class).injectDialogData(this, gameData.getId());
	}

	public void setNotOwnedPartData() {
		// Shows the bonus at level 0 with an arrow to the bonus at the configured max level.
		final float currentBonus = DronesManager.getOwnedBonus(0);
		final float maxBonus = DronesManager.getOwnedBonus(DronesManager.getConfig().getMaxPartLevel());

		ownedEffectRow.setData(currentBonus, maxBonus);
	}

	private void updateEquippedEffects() {
		if(gameData == null) return;

		final Array<IMissionBooster> globalBoosts = gameData.getGlobalBoosts();
		final Array<FightBoostData> fightBoosts = gameData.getFightBoosts();

		// Frees the old rows first so repeated calls don't pile them up. Global boosts come first,
		// then fight boosts; for example, 2 global and 1 fight boost give 3 rows.
		equippedEffectsBlock.freeRows();

		for(IMissionBooster booster: globalBoosts) {
			BoosterDescriptionRowWidget row = equippedEffectsBlock.addRow();
			row.setData(booster);
		}

		for(FightBoostData data: fightBoosts) {
			BoosterDescriptionRowWidget row = equippedEffectsBlock.addRow();
			row.setData(data);
		}
	}

	/**
	 * Unlike setNotOwnedPartData, this starts from the level-1 bonus and uses the MAX badge
	 * instead of the arrow pair. It also swaps in the "not obtained" label and locks the
	 * container.
	 */
	public void setNonObtainedView () {
		final int maxPartLevel = DronesManager.getConfig().getMaxPartLevel();
		final float currentBonus = DronesManager.getOwnedBonus(1);
		final float maxBonus = DronesManager.getOwnedBonus(maxPartLevel);

		ownedEffectRow.setDataCurrentAndMax(currentBonus, maxBonus);

		levelInfoContainer.setActor(lockedPartLabel);

		dronePartContainer.setLocked();
	}
	
	public void setObtainedView () {
		levelInfoContainer.setActor(partLevelLabel);

		dronePartContainer.setUnlocked();
	}
	
	@Override
	public void setEmpty() {
		// Needs the badge, effects block and title label built by the construct methods.
		rarityBadge.setEmpty();
		equippedEffectsBlock.freeRows();
		titleLabel.setText(null);

		setDroneLevel(0);
	}

	public void setDroneLevel(int droneLevel) {
		// Shows levels 1-based. For example, stored level 4 with a max part level of 9 formats as
		// 5 and 10.
		partLevelLabel.format(droneLevel + 1, DronesManager.getConfig().getMaxPartLevel() + 1);
	}

	@Override
	protected void constructLayout () {
		super.constructLayout();

		row();
		// The empty cell's width is a Value read on every layout, so it follows the content
		// table's current width rather than a size fixed at build time.
		itemOriginAttachmentReservedCell = add().spaceTop(25F).width(new Value() {
			@Override public float get (Actor context) {
				return content.getWidth();
			}
		});
	}
}
