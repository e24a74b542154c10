/*
 * Builds a two-row table with an icon above a bold label. The constructor is private, so widgets
 * come only from the static factories. Each factory calls initIcon, initLabel and then assemble in
 * that order, because assemble adds the icon and label fields to the table and keeps their cells.
 * Those cells are what setSpace and the icon sizing change afterwards.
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

public class VerticalIconTextWidget extends Table {

    private Image icon;
    private Label label;

    private Cell<Image> iconCell;
    private Cell<Label> labelCell;

    /**
     * Private, so every instance goes through a factory that fills the icon, label and cells.
     */
    private VerticalIconTextWidget() {}

    public Image getIcon() {
        return icon;
    }

    /**
     * Only the field changes; the actor that assemble already placed stays in its cell.
     */
    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Label getLabel() {
        return label;
    }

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

    /**
     * Both cells get the same space value, one below the icon and one above the label, and the
     * returned cells are stored for setSpace.
     */
    protected void assemble(int space) {
        iconCell = add(icon).spaceBottom(space);
        row();
        labelCell = add(label).spaceTop(space);
    }

    /**
     * Scaling.fit keeps the drawable's aspect ratio inside whatever size the icon cell gets.
     */
    protected void initIcon() {
        icon = new Image();
        icon.setScaling(Scaling.fit);
    }

    protected void initLabel(FontSize size, Color color) {
        label = Labels.make(size, FontType.BOLD, color);
    }

    public void setIconDrawable(Drawable drawable) {
        icon.setDrawable(drawable);
    }

    public void setText(String text) {
        label.setText(text);
    }

    /**
     * Needs assemble to have run first, since it reads both stored cells.
     */
    public void setSpace(int space) {
        iconCell.spaceBottom(space);
        labelCell.spaceTop(space);
    }

    /**
     * Uses no spacing and a fixed 130 icon cell, with a size 50 granite-gray label.
     */
    public static VerticalIconTextWidget MAKE_BIG() {
        VerticalIconTextWidget widget = new VerticalIconTextWidget();
        widget.initIcon();
        widget.initLabel(FontSize.SIZE_50, ColorLibrary.GRANITE_GRAY.getColor());
        widget.assemble(0);
        widget.getIconCell().size(130);
        return widget;
    }

    /**
     * Uses 8 spacing and leaves the icon cell without an explicit size.
     */
    public static VerticalIconTextWidget MAKE(FontSize size, Color color) {
        VerticalIconTextWidget widget = new VerticalIconTextWidget();
        widget.initIcon();
        widget.initLabel(size, color);
        widget.assemble(8);
        return widget;
    }

    /**
     * Sizes the icon cell after assemble, since the cell exists only once the icon is added.
     */
    public static VerticalIconTextWidget MAKE(FontSize size, Color color, float iconSize, int spacing) {
        VerticalIconTextWidget widget = new VerticalIconTextWidget();
        widget.initIcon();
        widget.initLabel(size, color);
        widget.assemble(spacing);
        widget.getIconCell().size(iconSize);
        return widget;
    }
}
