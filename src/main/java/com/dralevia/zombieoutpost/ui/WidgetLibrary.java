/*
 * Static factories that each build and return new, configured widgets. They cover offset buttons
 * in green and blue variants with matching gray disabled looks, an icon button, info buttons,
 * vertical and horizontal scroll panes, a star bar, a table with a translucent shine strip and a
 * bottom shadow layer. Overloads that leave out the font size pass FontSize.SIZE_40.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;

/**
 * Factory methods for commonly used, pre-styled widgets.
 */
public class WidgetLibrary {

    public static IconOffsetButton CLOSE_BUTTON_SMALL() {
        IconOffsetButton closeButton = new IconOffsetButton(OffsetButton.Style.RED_VERY_BRIGHT, "ui-close-icon");
        closeButton.setOffset(23f);
        // Cell.pad takes top, left, bottom, right, so the 68-sized icon gets 18 above and below
        // and 20 at each side.
        closeButton.getIconCell().size(68).pad(18, 20, 18, 20);

        return closeButton;
    }

    public static TextButtonWithOffset GREEN_BUTTON_WITH_OFFSET(String txtKey) {
        // Delegates with the default font size.
        return GREEN_BUTTON_WITH_OFFSET(txtKey, FontSize.SIZE_40);
    }

    /**
     * Green like the cost buttons, grey while disabled.
     */
    public static TextButtonWithOffset GREEN_BUTTON_WITH_OFFSET(String txtKey, FontSize fontSize) {
        TextButtonWithOffset textButtonWithOffset = new TextButtonWithOffset(fontSize);
        // Enabled and disabled offset layers both use SQUIRCLE_40, so only their tint changes with
        // the enabled state.
        textButtonWithOffset.setContentBackground(Resources.getDrawable("ui-green-button"));
        textButtonWithOffset.setOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.MAY_GREEN.getColor()));
        textButtonWithOffset.setDisabledContentBackground(Resources.getDrawable("ui-gray-button"));
        textButtonWithOffset.setDisabledOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.OLD_SILVER.getColor()));

        textButtonWithOffset.setText(txtKey);

        return textButtonWithOffset;
    }

    public static IconButton ICON_BUTTON(String iconPath) {
        // Resolves the resource name into a drawable, then uses the drawable overload.
        Drawable drawable = Resources.getDrawable(iconPath);
        return ICON_BUTTON(drawable);
    }

    public static IconButton ICON_BUTTON(Drawable drawable) {
        return new IconButton(drawable);
    }

    @Deprecated
    public static TextButtonWithOffset BLUE_TEXT_BUTTON_WITH_OFFSET(String txtKey) {
        // Delegates with the default font size.
        return BLUE_TEXT_BUTTON_WITH_OFFSET(txtKey, FontSize.SIZE_40);
    }

    @Deprecated
    public static TextButtonWithOffset BLUE_TEXT_BUTTON_WITH_OFFSET(String txtKey, FontSize fontSize) {

        TextButtonWithOffset textButtonWithOffset = new TextButtonWithOffset(fontSize);
        // Same setup as the green variant, but with the blue button image and a blue offset tint.
        textButtonWithOffset.setContentBackground(Resources.getDrawable("ui-blue-button"));
        textButtonWithOffset.setOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.TUFTS_BLUE.getColor()));
        textButtonWithOffset.setDisabledContentBackground(Resources.getDrawable("ui-gray-button"));
        textButtonWithOffset.setDisabledOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.OLD_SILVER.getColor()));

        textButtonWithOffset.setText(txtKey);

        return textButtonWithOffset;
    }

    @Deprecated
    public static TextButtonWithOffset BASIC_BLUE_TEXT_BUTTON_WITH_OFFSET(String txtKey, FontSize fontSize) {

        TextButtonWithOffset textButtonWithOffset = new TextButtonWithOffset(fontSize);
        // Unlike the other text buttons, all four backgrounds here are tinted SQUIRCLE_35 shapes
        // rather than button images.
        textButtonWithOffset.setContentBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.PICTON_BLUE.getColor()));
        textButtonWithOffset.setOffsetBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.TUFTS_BLUE.getColor()));
        textButtonWithOffset.setDisabledContentBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#aaa19b")));
        textButtonWithOffset.setDisabledOffsetBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.OLD_SILVER.getColor()));

        textButtonWithOffset.setText(txtKey);

        return textButtonWithOffset;
    }

    public static PressableTable BLUE_INFO_BUTTON() {
        PressableTable pressableTable = new PressableTable();

        Image iInfoButton = new Image(Resources.getDrawable("ui-top-bar-i-button"));
        pressableTable.add(iInfoButton);
        // The same click box pad of 40 is used by the bordered variant below.
        pressableTable.setClickBoxPad(40);

        return pressableTable;
    }

    public static PressableTable BLUE_INFO_BORDERED_BUTTON() {
        PressableTable pressableTable = new PressableTable();

        Image iInfoButton = new Image(Resources.getDrawable("ui-looting-rate-up-item-info"));
        // grow makes the image fill the table, while the plain info button keeps the image's own
        // size.
        pressableTable.add(iInfoButton).grow();
        pressableTable.setClickBoxPad(40);

        return pressableTable;
    }

    public static CustomScrollPane SCROLL_PANE(Table scrollPaneTable) {
        CustomScrollPane scrollPane = new CustomScrollPane(scrollPaneTable);
        // The first flag disables the X axis, leaving vertical scrolling only.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setElasticOverscroll(true);

        return scrollPane;
    }

    public static CustomScrollPane SCROLL_PANE_HORIZONTAL(Table scrollPaneTable) {
        CustomScrollPane scrollPane = new CustomScrollPane(scrollPaneTable);
        // Flags reversed from SCROLL_PANE: horizontal scrolling only.
        scrollPane.setScrollingDisabled(false, true);
        scrollPane.setElasticOverscroll(true);

        return scrollPane;
    }

    public static StarBarWidget STAR_BAR() {
        return new StarBarWidget();
    }

    /**
     * The shine strip is inset by borderWidth at the top and bottom and placed initialOffset from
     * the left edge. Example: a height of 100 and a border of 4 give a strip 92 tall, starting 4
     * above the bottom.
     */
    public static Table SHINE_BACKGROUND_TABLE(float borderWidth, float shineWidth, float initialOffset) {
        Image whiteShine = new Image(Resources.getDrawable("ui-white-shine"));
        return new Table() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);

                float yAdd = borderWidth;
                whiteShine.setPosition(x + initialOffset, y + yAdd);
                whiteShine.setSize(shineWidth, getHeight() - yAdd * 2);
                // Image.draw multiplies its alpha by the value passed, so the strip is drawn at
                // 15% of the image's own alpha, whatever the table's parent alpha is.
                whiteShine.draw(batch, 0.15f);
            }
        };
    }

    public static CustomScrollPane HORIZONTAL_FLING_SCROLLPANE(Table flingContent) {
        CustomScrollPane scrollPane = new CustomScrollPane(flingContent);
        scrollPane.setScrollingDisabled(false, true);
        // A fling time of zero means the content does not keep scrolling after the finger lifts.
        scrollPane.setFlingTime(0f);
        scrollPane.setPanResistanceX(3);
        scrollPane.setLockAxis(true);
        scrollPane.setScrollThreshold(20);
        return scrollPane;
    }

    public static Table BOTTOM_SHADOW_LAYER(Squircle bound) {
        // Delegates with a default translucent black shadow color.
        return BOTTOM_SHADOW_LAYER(bound, Color.valueOf("#00000066"));
    }

    public static Table BOTTOM_SHADOW_LAYER(Squircle bound, Color shadowColor) {
        Image shadow = new Image(bound.getDrawable(shadowColor));
        Table shadowTable = new Table();
        shadowTable.setFillParent(true);
        shadowTable.pad(1);
        // The image spans the width and is pinned to the bottom; expandY without growY keeps it at
        // its own height, and pad(1) insets it on every side.
        shadowTable.add(shadow).growX().expandY().bottom();
        return shadowTable;
    }
}
