/*
 * Renders a read-only loadout as a card, with a header holding a centered title over a panel of
 * slot widgets. The slot widgets are rebuilt from ItemLoadoutSaveData each time data is set.
 * Subclasses decide how many slots to show and build each widget from the slot value and its
 * index. Passing null falls back to setEmpty, which clears both the title and the slots.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public abstract class UniversalLoadoutDisplayWidget<T, A extends WidgetGroup & IDataContainer<T>> extends Table implements IDataContainer<ItemLoadoutSaveData<T>> {

	protected final ILabel titleLabel;
	protected final WidgetsContainer<A> container;

	private ItemLoadoutSaveData<T> data;

	/**
	 * The label and container must exist before the overridable construct methods run, since those
	 * methods add them to their tables. A subclass override runs here before the subclass's own
	 * fields are initialized.
	 */
	protected UniversalLoadoutDisplayWidget() {
		titleLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor());
		titleLabel.setAlignment(Align.center);

		Table headerSegment = constructHeaderSegment();

		container = WidgetsContainer.makeHorizontal();
		container.defaults().size(188, 194).space(34);
		container.center();
		Table contentSegment = constructContentSegment();

		add(headerSegment).minHeight(50).growX();
		row();
		add(contentSegment).growX();
	}

	protected Table constructHeaderSegment() {
		Table table = new Table();
		Drawable background = Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#6b5c52"));
		table.setBackground(background);
		table.add(titleLabel).growX();

		return table;
	}

	protected Table constructContentSegment() {
		Table table = new Table();
		Drawable background = Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#dccbc1"));
		table.setBackground(background);
		table.add(container).padTop(26).padBottom(19).grow();

		return table;
	}

	@Override
	public void setData(ItemLoadoutSaveData<T> data) {
		if(data == null) {
			setEmpty();
			return;
		}

		this.data = data;
		updateComponents();
	}

	/**
	 * The old slot widgets are freed first so a second setData replaces the row instead of
	 * appending to it. For a count of 3, slots 0, 1 and 2 are added in that order.
	 */
	private void updateComponents() {
		container.freeChildren();
		int maxSlotsCount = getMaxSlotsCount(data);
		for (int i = 0; i < maxSlotsCount; i++) {
			A group = obtainComponent(data.getSlot(i), i);
			container.add(group);
		}
	}

	@Override
	public void setEmpty() {
		data = null;
		titleLabel.setText("");
		container.freeChildren();
	}

	protected abstract int getMaxSlotsCount(ItemLoadoutSaveData<T> data);
	protected abstract A obtainComponent(T slotData, int index);
}
