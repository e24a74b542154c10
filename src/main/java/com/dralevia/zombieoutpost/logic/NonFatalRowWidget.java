/*
 * A clickable row showing one recorded non-fatal error, with its throwable message above its
 * occurrence count. The row is built empty and filled by setData. A click opens NonFatalDialog for
 * the same NonFatalData.
 */
package com.dralevia.zombieoutpost.logic;

import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class NonFatalRowWidget extends BorderedTable {

	/**
	 * Kept so the click handler can pass this row's entry to the dialog; it is null until setData
	 * is called.
	 */
	private NonFatalData data;

	private ILabel stackTraceLabel;
	private ILabel countLabel;

	{
		stackTraceLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.SEALSKIN.getColor());
		stackTraceLabel.setWrap(true);
		stackTraceLabel.setEllipsis(true);
		countLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.SEALSKIN.getColor());
	}


	public NonFatalRowWidget() {
		pad(25);
		add(stackTraceLabel).growX();
		row();
		add(countLabel);
		setPressedScale(0.9f);
		setOnClick(new Runnable() {
			@Override
			public void run() {
				NonFatalDialog nonFatalDialog = DialogManager.get(NonFatalDialog.class);
				nonFatalDialog.setData(data);
				DialogManager.show(nonFatalDialog);
			}
		});
	}

	/**
	 * Call before the row is shown. A null data or a null throwable raises a NullPointerException
	 * here.
	 */
	public void setData(NonFatalData data) {
		this.data = data;
		stackTraceLabel.setText(data.getThrowable().getMessage());
		countLabel.setText(data.getCount());
	}
}
