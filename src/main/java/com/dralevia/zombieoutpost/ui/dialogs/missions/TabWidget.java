/*
 * Provides a tab button with an optional icon, a wrapping label and a notification badge, whose
 * background switches between two colors on select and deselect. reevaluate rebuilds the layout
 * whenever the label text or the widget size changes, clamping the label width to the space left
 * after padding, spacing and icon. Instances come only from the static factories, whose
 * constructors chain defaults down to the full constructor.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class TabWidget extends PressableTable implements INotificationContainer {

	private final ILabel label;
	private final NotificationWidget.Wrapper notificationWrapper;
	private final Image icon;
	private final Color selectedColor;
	private final Color unselectedColor;

	private boolean selected;

	public ILabel getLabel() {
		return label;
	}

	public Image getIcon() {
		return icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public Color getUnselectedColor() {
		return unselectedColor;
	}

	public NotificationWidget.Wrapper getNotificationWrapper() {
		return notificationWrapper;
	}

	private TabWidget(String label) {
		this(label, GameFont.BOLD_28);
	}

	private TabWidget(String label, GameFont font) {
		this(label, font, null);
	}

	private TabWidget(String label, GameFont font, Drawable icon) {
		this(label, font, icon, Color.valueOf("#cbc8c5"), Color.valueOf("#918377"));
	}

	private TabWidget(String label, GameFont font, Drawable icon, Color selectedColor, Color unselectedColor) {
		// The label's text color is fixed and does not change with selection. Only the background
		// does.
		this.label = Labels.make(font, Color.valueOf("49403d"));
		this.label.setWrap(true);
		this.label.setAlignment(Align.center);

		notificationWrapper = new NotificationWidget.Wrapper();
		notificationWrapper.setNotificationAlignment(Align.topRight);

		this.icon = new Image();
		this.icon.setScaling(Scaling.fit);

		this.selectedColor = selectedColor;
		this.unselectedColor = unselectedColor;

		// Setting the origin at the bottom makes any scaling of this table pivot around its bottom
		// edge.
		setOrigin(Align.bottom);

		padLeft(20f).padRight(20f);

		defaults().space(30);

		// Runs reevaluate before the table has its final size. sizeChanged runs it again once the
		// size is set.
		setLabel(label);
		setIcon(icon);

		deselect();
	}

	/**
	 * This does not rebuild the layout, so adding or removing an icon shows only after the next
	 * setLabel or size change.
	 */
	public void setIcon(Drawable icon) {
		this.icon.setDrawable(icon);
	}

	public void setLabel(String label) {
		this.label.setText(label);

		reevaluate();
	}

	/**
	 * Other tabs are not deselected here, so the caller must deselect them.
	 */
	public void select() {
		setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(selectedColor));
		this.selected = true;
	}

	public void deselect() {
		setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(unselectedColor));
		this.selected = false;
	}

	@Override
	public void addNotificationWidget(NotificationWidget widget) {
		notificationWrapper.addNotificationWidget(widget);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		reevaluate();
	}

	/**
	 * Example: a width of 400, padding of 20 plus 20, spacing of 30 and an icon of 77 leave 253
	 * units. A label that is 180 wide on one line gets 180, and one that is 300 wide gets 253 and
	 * wraps. Wrapping is switched off while measuring because a wrapping Label reports no useful
	 * single-line preferred width.
	 */
	private void reevaluate() {
		clearChildren();

		if(icon.getDrawable() != null) {
			add(icon).size(77f);
		}
		float paddingWidth = getPadLeft() + getPadRight();
		float spaceWidth = Math.max(defaults().getSpaceRight(), defaults().getSpaceLeft());
		float iconWidth = icon.getDrawable() != null ? 77f : 0f;
		float width = getWidth() - paddingWidth - spaceWidth - iconWidth;
		label.setWrap(false);
		width = Math.min(width, label.getPrefWidth());
		label.setWrap(true);
		add(label).width(width);

		// The wrapper is added as a plain child rather than a cell, so the table does not lay it
		// out. It must be re-added because clearChildren removes it.
		addActor(notificationWrapper);
	}

	/**
	 * Shovel tabs get a smaller font and an icon, while the realm and arena reward tabs use the
	 * plain defaults.
	 */
	public static TabWidget makeForShovelTabs(String text, Drawable icon) {
		return new TabWidget(text, GameFont.BOLD_24, icon);
	}

	public static TabWidget makeForRealms(String text) {
		return new TabWidget(text);
	}

	public static TabWidget makeForArenaRewards(String text) {
		return new TabWidget(text);
	}
}
