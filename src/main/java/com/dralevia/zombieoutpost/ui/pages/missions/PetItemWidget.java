/*
 * Pet-slot mission item widget that layers two hidden overlays on its stack: an emerald squircle
 * border showing selection and a check mark in the top-left corner. Selection and check mark are
 * toggled independently, and resetView hides both.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PetItemWidget extends MissionItemWidget {

	private Table selectedView;
	private Table checkMarkView;

	public PetItemWidget() {
		super();

		setSlot(MissionItemData.ItemSlot.PET);
		selectedView = constructSelectedView();
		selectedView.setVisible(false);

		checkMarkView = constructCheckMarkView();
		checkMarkView.setVisible(false);

		// The border is added before the check mark, so the check mark draws on top.
		stack.add(selectedView);
		stack.add(checkMarkView);
	}

	private Table constructCheckMarkView () {
		Table checkMarkTable = new Table();
		checkMarkTable.setFillParent(true);

		Drawable checkMarkDrawable = Resources.getDrawable("ui/ui-checkmark");
		Image checkMark = new Image(checkMarkDrawable, Scaling.fit);

		// The check mark is anchored top-left, padded 70 down and 25 in, and capped at 73 by 51
		// while scaling to fit.
		checkMarkTable.add(checkMark).expand().align(Align.topLeft).padTop(70).padLeft(25).maxSize(73f, 51f);

		return checkMarkTable;
	}

	private Table constructSelectedView() {
		Table selectedTable = new Table();
		selectedTable.setFillParent(true);

		Drawable drawable = Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.EMERALD_LIGHT.getColor());
		selectedTable.add(new Image(drawable)).grow();

		// The negative padding lets the border extend 5 units beyond the widget on every side, so
		// it frames the item.
		selectedTable.pad(-5f);

		return selectedTable;
	}

	public void resetView () {
		selectedView.setVisible(false);
		checkMarkView.setVisible(false);
	}

	public void deselect () {
		selectedView.setVisible(false);
	}

	public void select () {
		selectedView.setVisible(true);
	}

	public void addCheckMark () {
		checkMarkView.setVisible(true);
	}

	public void removeCheckMark () {
		checkMarkView.setVisible(false);
	}
}
