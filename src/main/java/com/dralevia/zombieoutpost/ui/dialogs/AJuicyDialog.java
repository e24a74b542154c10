/*
 * Uses a BorderedTable with no padding as the dialog panel and assigns it to the base class field
 * as well. constructDialog fills it with the background, the content wrapper and a full-size
 * overlay drawn above the content.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public abstract class AJuicyDialog extends ADialog {

	/**
	 * Holds the same instance as the inherited dialog field but keeps its BorderedTable type for
	 * subclasses.
	 */
	protected BorderedTable dialog;

	@Override
	protected void initialize () {
		super.initialize();

		overlayTable.setFillParent(true);
	}

	@Override
	protected void initDialogTable () {
		dialog = new BorderedTable();
		dialog.setPressedScale(1f);

		dialog.pad(0);

		// Assigns the base field so base-class code works on this BorderedTable.
		super.dialog = dialog;
	}

	@Deprecated
	@Override
	protected Table initDialogBorder () { return super.initDialogBorder(); }

	@Deprecated
	@Override
	protected Table initDialogBorder (Drawable drawable) {
		return super.initDialogBorder(drawable);
	}

	@Override
	protected void constructDialog (Table dialog) {
		dialog.setBackground(getDialogBackground());

		dialog.setTouchable(Touchable.enabled);
		dialog.add(contentWrapper).grow();


		// Added as a free actor rather than a cell; with the fill-parent flag set in initialize,
		// the overlay covers the whole panel above the content.
		dialog.addActor(overlayTable);
	}

}
