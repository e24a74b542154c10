/*
 * Pet slot widget that shows the equipped pet as a looping Spine animation instead of a still
 * icon, with a home button along its bottom edge and a notification badge near the top-right.
 * Clicking shows a toast with the unlock text while locked; otherwise it opens the chest dialog
 * when the saved pets inventory is empty, and the pet dialog if not. setData swaps the icon cell's
 * actor to the animation wrapper, and setEmpty swaps the plain icon back. Locking also disables
 * the home button.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetsChestDialog;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.DataComponent;

public class LongPetItemContainer extends SlotMissionItemContainer<MPetItem> implements  INotificationContainer {

	protected NotificationWidget notificationWidget;

	/**
	 * A compile-time constant, so constructOverlay can read it even though that method runs from
	 * the superclass constructor before this class's other fields are set.
	 */
	private final int levelBottomPad = 150;

	private IconOffsetButton homeButton;

	private SpineActor spineActor;

	private ScrollPane spineWrapper;

	private Cell<?> levelLabelCell;

	{
		spineActor = new SpineActor();
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

		Table t = new Table();
		spineWrapper = new ScrollPane(t);

		t.add(spineActor).height(0).grow();
	}

	public LongPetItemContainer() {
		super(MissionItemData.ItemSlot.PET);

		setOnClick(() ->{
			if (locked) {
				MissionsManager missionsManager = API.get(MissionsManager.class);
				ToastSystem.getInstance().showToast(lockedLayer, missionsManager.getPetUnlockText(), 1000, GameFont.BOLD_28, Color.WHITE);
			} else {
				if (API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getPetsInventory().size == 0) {
					DialogManager.show(PetsChestDialog.class);
				} else {
					DialogManager.show(PetDialog.class);
				}
			}
		});
		setPressedScale(0.98f);

		initHomeButton();
	}
	/**
	 * Replaces the base overlay without calling super: a larger level label centered near the
	 * bottom, and stars at the top-left. starWidgetCell is not assigned here, so getStarWidgetCell
	 * returns null for this class.
	 */
	@Override
	protected void constructOverlay (Table overlay) {
		levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());

		starWidget = StarWidget.MAKE_HORIZONTAL();
		overlay.add(starWidget).expand().left().top().padLeft(11).padTop(13);

		overlay.row();

		levelLabelCell = overlay.add(levelLabel).expand().bottom().padBottom(levelBottomPad);
	}

	private void initHomeButton() {
		homeButton = new IconOffsetButton(OffsetButton.Style.MISSION_BUTTON, "ui/icons/ui-pet-home-icon");
		homeButton.getIconCell().size(68, 62);

		// A full-size child table, added after the overlay, holds the button at the bottom and
		// stretches it to the full width.
		Table table = new Table();
		table.setFillParent(true);
		table.add(homeButton).expandY().growX().bottom();
		addActor(table);
	}

	@Override
	public void setEmpty () {
		super.setEmpty();
		// Puts the plain icon back into the cell, undoing the spineWrapper swap made by setSpine.
		iconCell.setActor(icon);
	}

	public void setSpine (MPetItem itemSaveData) {
		// Needs a non-null item whose name has pet data with a prefab. The prefab is loaded
		// synchronously if it is not already available.
		PetItemData itemData = GameData.get().getMissionGameData().getPetItemData(itemSaveData.getName());

		String spineAnim = itemData.getPrefab();

		Resources resources = API.get(Resources.class);
		Prefab prefab = (Prefab) resources.getAssetOrLoadSync(spineAnim, GameAssetType.PREFAB).getResource();
		// A copy of the prefab is read only for its DataComponent, whose optional uiScaling
		// multiplies the base scale. For example, uiScaling 0.8 gives 160 x 0.8 = 128, and a
		// missing component or key keeps 160.
		DataComponent component = MiscUtils.copyPrefab(prefab).getComponent(DataComponent.class);

		float scale = 160f;

		Float uiScaling = component == null ? null : component.getFloatOrNull("uiScaling");
		if (uiScaling != null) {
			scale *= uiScaling;
		}

		spineActor.setFromAssetRepository(spineAnim);
		spineActor.getSkeleton().setSkin(itemData.getSkin());
		spineActor.setScale(scale);

		spineActor.getState().setAnimation(0, "idle", true);

		// The padding is reset to zero before the 80 bottom pad, so padding left from the icon
		// layout does not linger.
		iconCell.setActor(spineWrapper).pad(0).padBottom(80);
	}

	@Override
	public void setData(MPetItem itemSaveData) {
		super.setData(itemSaveData);

		if (itemSaveData == null) return;

		setSpine(itemSaveData);
		setRarity(itemSaveData.getRarity());
	}

	/**
	 * The badge's lower-left corner goes half the badge's size plus 10 in from the right edge and
	 * plus 15 down from the top, so it overhangs the corner.
	 */
	protected void updateNotificationPosition(){
		float x = getWidth() - notificationWidget.getWidth() / 2 - 10;
		float y = getHeight() - notificationWidget.getHeight() / 2 - 15;
		notificationWidget.setPosition(x, y);
	}

	@Override
	protected void sizeChanged () {
		super.sizeChanged();
		// There is no badge until addNotificationWidget runs, so resizes before that are skipped.
		if(notificationWidget != null){
			updateNotificationPosition();
		}
	}

	@Override
	public void addNotificationWidget (NotificationWidget notificationWidget) {
		this.notificationWidget = notificationWidget;
		addActor(notificationWidget);
		updateNotificationPosition();
	}

	@Override
	public void setLocked (boolean locked) {
		super.setLocked(locked);

		if (locked) {
			homeButton.disable();
		} else {
			homeButton.enable();
		}
	}
}
