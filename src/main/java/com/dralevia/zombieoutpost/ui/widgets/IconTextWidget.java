/*
 * Lays out an icon and a bold label in one table row and is built only through MAKE. MAKE creates
 * a size-40 grey label and asks for a space of 8 on each side between the two actors. The cells
 * are kept so callers can adjust the layout after assembly.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class IconTextWidget extends Table {

	private Image icon;
	private Label label;
	private Cell<Image> iconCell;
	private Cell<Label> labelCell;

	public Image getIcon() {
		return icon;
	}

	/**
	 * Only replaces the field; the actor already placed in iconCell stays in the table.
	 */
	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public Label getLabel() {
		return label;
	}

	/**
	 * Like setIcon, this does not swap the actor held by labelCell.
	 */
	public void setLabel(Label label) {
		this.label = label;
	}

	public Cell<Image> getIconCell() {
		return iconCell;
	}

	public void setIconCell(Cell<Image> iconCell) {
		this.iconCell = iconCell;
	}

	public Cell<Label> getLabelCell() {
		return labelCell;
	}

	public void setLabelCell(Cell<Label> labelCell) {
		this.labelCell = labelCell;
	}

	private IconTextWidget() {
		super();
	}

	/**
	 * Must run after initIcon and initLabel, since it adds whatever icon and label hold at that
	 * moment. The label cell expands to take the spare width.
	 */
	protected void assemble (int spaceBetween) {
		iconCell = add(icon).spaceRight(spaceBetween);
		labelCell = add(label).spaceLeft(spaceBetween).expandX();
	}

	protected void initIcon() {
		icon = new Image();
		icon.setScaling(Scaling.fit);
	}

	protected void initLabel(FontSize fontSize, Color fontColor) {
		label  = Labels.make(fontSize, FontType.BOLD, fontColor);
	}

	public void setIconDrawable(Drawable drawable) {
		icon.setDrawable(drawable);
	}

	public void setText (String text) {
		label.setText(text);
	}

	public static IconTextWidget MAKE() {
		IconTextWidget widget = new IconTextWidget();
		widget.initIcon();
		widget.initLabel(FontSize.SIZE_40, ColorLibrary.GRAY_MID.getColor());
		widget.assemble(8);
		return widget;
	}
}
