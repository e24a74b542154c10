/*
 * Shows a count badge pinned to the top-right corner of its parent, starting from the loot shovel
 * balance in the currency bank. One shared label moves between a circular table for counts up to
 * 99 and a rectangular table for larger counts, and each setAmount call rebuilds the layout. The
 * constructor applies the notification priority backgrounds before the first amount is set.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.LootNotificationProvider;

public class AmountWidget extends Table {

	private final Label amountLabel;
	private final Table circularView, rectangularView;
	/**
	 * Used only by the circular view, whose overhang past the corner is a third of this value,
	 * e.g. 86 gives about 28.7.
	 */
	private int size;

	public Table getCircularView () {
		return circularView;
	}

	public AmountWidget (int size, FontSize fontSize) {
		amountLabel = Labels.make(fontSize, FontType.BOLD, Color.WHITE);
		amountLabel.setAlignment(Align.center);
		this.size = size;

		circularView = new Table();
		rectangularView = new Table();

		setPriority(NotificationsManager.getNotification(LootNotificationProvider.class).getPriority());

		setFillParent(true);
		setAmount(CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL));
	}

	public static AmountWidget MAKE_SMALL () {
		return new AmountWidget(66, FontSize.SIZE_22);
	}

	public static AmountWidget MAKE () {
		return new AmountWidget(86, FontSize.SIZE_28);
	}

	public static AmountWidget MAKE_BIG () {
		return new AmountWidget(120, FontSize.SIZE_36);
	}

	public void setAmount (int amount) {
		// 99 is the largest count drawn in the circle; 100 and above use the rectangle.
		if (amount > 99) {
			setRectangularView();
		} else {
			setCircularView();
		}
		amountLabel.setText(amount);
	}

	private void setRectangularView () {
		// Clearing this table first drops whichever view was shown before, so only one badge is
		// laid out at a time.
		clearChildren();
		rectangularView.clearChildren();
		rectangularView.add(amountLabel).pad(10, 20, 10, 20);
		// Measured after the label is added, so the overhang grows with the text width and height.
		float width = rectangularView.getPrefWidth();
		float height = rectangularView.getPrefHeight();
		add(rectangularView).expand().top().right().padTop(-height / 3f).padRight(-width / 3f);
		pack();
	}

	private static final String circleNotifPath = "ui/ui-notification-empty";
	private static final String rectangleNotifPath = "ui/icons/ui-shovel-count-square";


	private void setCircularView () {
		clearChildren();
		circularView.clearChildren();
		// The circle cell stays 80 wide whatever size is; size only sets how far it overhangs.
		add(circularView).expand().top().right().padTop(-size / 3f).padRight(-size / 3f).size(80);
		circularView.add(amountLabel).pad(10).grow();
	}

	public void setPriority (INotificationProvider.Priority priority) {
		// Any priority other than RED, including null, takes the yellow circle and the plain
		// rectangle.
		if (priority == INotificationProvider.Priority.RED) {
			circularView.setBackground(Resources.getDrawable(circleNotifPath));
			rectangularView.setBackground(Resources.getDrawable(rectangleNotifPath + "-red"));
		} else {
			circularView.setBackground(Resources.getDrawable(circleNotifPath + "-yellow"));
			rectangularView.setBackground(Resources.getDrawable(rectangleNotifPath));
		}
	}
}
