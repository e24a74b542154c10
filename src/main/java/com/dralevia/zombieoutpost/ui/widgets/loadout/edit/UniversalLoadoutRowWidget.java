/*
 * Shows one editable loadout as a card: a header with the title, a rename button and either an
 * equipped marker or an equip button, over a grid of slot components. The controller supplies the
 * slot count, maps stored slot values to display data, builds the components and handles rename
 * and equip. For this reason setController must come before setData.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.edit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.LoadoutNameChangeDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;

public abstract class UniversalLoadoutRowWidget<S, D, A extends WidgetGroup & IDataContainer<D>>
		extends Table
		implements IDataContainer<ItemLoadoutSaveData<S>>, IAnimatable {

	/**
	 * The constructor never sets this. setData, the slot rebuild, the equipped check and both
	 * button callbacks all dereference it.
	 */
	protected UniversalLoadoutWidgetController<S, D, A> controller;

	private ILabel titleLabel;
	protected WidgetsContainer<UniversalLoadoutComponent<D>> container;

	protected ItemLoadoutSaveData<S> data;

	private final Table equippedLayer;
	private final Table changeSetButtonLayer;
	private final Table headerSegment;

	public void setController (UniversalLoadoutWidgetController<S, D, A> controller) {
		this.controller = controller;
	}

	public ItemLoadoutSaveData<S> getData () {
		return data;
	}

	/**
	 * The overlay layers are built first and attached later by reevaluateEquippedState. The
	 * segment builders also assign titleLabel and container. toFront puts the header last among
	 * this table's children, so the header and its overlay are drawn above the content.
	 */
	public UniversalLoadoutRowWidget () {
		equippedLayer = constructEquippedLayer();
		changeSetButtonLayer = constructSetChangeLayer();
		headerSegment = constructHeaderSegment();
		Table contentSegment = constructContentSegment();
		add(headerSegment).height(71).growX();
		row();
		add(contentSegment).growX();

		headerSegment.toFront();
	}

	private Table constructHeaderSegment () {
		titleLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor());

		IconButton changeButton = new IconButton(Resources.getDrawable("ui-character-edit-name-icon"));
		changeButton.setClickBoxPad(40);
		// The handler reads data at click time, so the dialog opens with the current title and
		// reports the change for the loadout shown now. Data must already be set before a click.
		changeButton.setOnClick(() -> {
			DialogManager
					.get(LoadoutNameChangeDialog.class)
					.setData(data.getTitle(), s -> controller.onLoadoutTitleChanged(data, s));
			DialogManager.show(LoadoutNameChangeDialog.class);
		});

		Table table = new Table();
		Drawable background = Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#6b5c52"));
		table.setBackground(background);
		table.defaults().space(10);
		table.add(titleLabel);
		table.add(changeButton);

		return table;
	}

	private Table constructContentSegment () {
		container = new WidgetsContainer<>(5);
		// Each slot cell is 212 by 218, spaced 20 above and below and 10 to the left and right.
		container.defaults().size(212, 218).space(20, 10, 20, 10);

		Table table = new Table();
		Drawable background = Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#dccbc1"));
		table.setBackground(background);
		table.add(container).pad(36).grow();

		return table;
	}

	private Table constructSetChangeLayer () {
		JuicyIconButton button = new JuicyIconButton(OffsetButton.Style.BLUE_JUICY_30_6, "ui-change-set-icon");
		button.setOnClick(() -> controller.onLoadoutEquip(data));

		Table table = new Table();
		table.setFillParent(true);
		table.right();
		table.add(button).size(100);

		return table;
	}

	private Table constructEquippedLayer () {
		ILabel label = Labels.make(GameFont.STROKED_22, Color.valueOf("#8ceb2f"), I18NKeys.EQUIPPED.getKey());
		Image image = new Image(Resources.getDrawable("ui-gear-set-equipped-checkmark"), Scaling.fit);

		Table table = new Table();
		table.setFillParent(true);
		table.right();
		table.defaults().space(5f);
		table.add(label).padBottom(10);
		table.add(image).padRight(30);

		return table;
	}

	/**
	 * Expects non-null data because the title is read at once. The slots are rebuilt before the
	 * equipped state is checked against the same data.
	 */
	@Override
	public void setData (ItemLoadoutSaveData<S> data) {
		this.data = data;
		titleLabel.setText(data.getTitle());

		updateSetComponents();

		reevaluateEquippedState();
	}

	protected void updateSetComponents () {
		container.freeChildren();
		// Slot i is mapped by the controller to display data, which may depend on i, and its
		// component goes to position i. The controller's count is re-read on each pass.
		for (int i = 0; i < controller.getMaxSlotsCount(); i++) {
			S slot = data.getSlot(i);
			D slotData = controller.resolveSlotData(slot, i);

			container.add(controller.obtainLoadoutComponent(slotData));
		}
	}

	// Shows either the "equipped" marker or the equip button in the header
	private void reevaluateEquippedState () {
		// Both layers are detached first, which does nothing when they are not attached, so
		// repeated setData calls leave one overlay.
		equippedLayer.remove();
		changeSetButtonLayer.remove();

		if (controller.isEquipped(data)) {
			headerSegment.addActor(equippedLayer);
		} else {
			headerSegment.addActor(changeSetButtonLayer);
		}
	}

	@Override
	public void setEmpty () {

	}

	@Override
	public void animate(float delta) {
		// Deferred by postRunnable: the row animates first, and the callback given to boinkActor
		// animates the container's children.
		Gdx.app.postRunnable(() -> {
			MiscUtils.boinkActor(this, -0.02f, 0.0f, 0.15f, false, () -> {
				MiscUtils.boinkChildren(container, 0.2f, 0.0f, 0.05f, 0.15f, false);
			});
		});
	}
}
