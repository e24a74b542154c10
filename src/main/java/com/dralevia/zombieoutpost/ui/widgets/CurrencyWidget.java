/*
 * Shows a currency amount in a rounded pill, with an icon overlapping the pill's left edge. The
 * icon is a free child added with addActor rather than a table cell, so layout never places it:
 * its y is set by hand in sizeChanged and setIconOffset, and left padding on the pill and label
 * leaves room for half of it. initPlus can add a plus button and make the whole widget clickable,
 * running a callback while that button is visible. Subclasses can change the icon size and the
 * plus button path through the protected getters, which the constructor calls.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;

public class CurrencyWidget extends Table {

    protected final Image icon;
    protected final Label countLabel;
    protected final Table content;
    protected IconButton plusIcon;
    protected int iconXOffset;
    protected int iconYOffset;
    protected Cell<Table> contentCell;
    protected Cell<Label> countLabelCell;
    protected Runnable onPlusTriggered;

    public CurrencyWidget(GameFont font) {
        // These getters are overridable and run inside the constructor, so a subclass override
        // runs before that subclass's own fields are initialised and must not depend on them.
        float iconWidth = getIconWidth();
        float iconHeight = getIconHeight();

        icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setSize(iconWidth, iconHeight);

        countLabel = Labels.make(font);
        countLabel.setAlignment(Align.center);
        countLabel.setColor(Color.valueOf("#4d4441"));

        content = new Table();
        content.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f4e7de")));
        content.pad(8);

        constructContent(content);
    }

    /**
     * The pill's cell is padded by half the icon width so the icon covers the pill's left side.
     * The label is padded by a further 15 px beyond that half-width. With the default 128 px icon,
     * the pill gets padLeft 64 and the label gets padLeft 79.
     */
    protected void constructContent(Table content){
        float xOffSet = getIconWidth() / 2;
        countLabelCell = content.add(countLabel).padLeft(15 + xOffSet).padRight(15).growX();
        contentCell = this.add(content).padLeft(xOffSet).growX();
        addActor(icon);
    }

    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        // This centres the icon vertically on the widget, then shifts it by the y offset. For
        // example, a height of 100 with a 128 px icon gives y = -14 + iconYOffset.
        icon.setY((getHeight() - getIconHeight()) / 2 + iconYOffset);
    }

    /**
     * x only widens the left padding of the pill and the label, so the pill moves while the icon
     * keeps its x. y is applied at once using the current height, and it is kept so sizeChanged
     * reapplies it.
     */
    public void setIconOffset(int x, int y){
        iconXOffset = x;
        iconYOffset = y;

        float xOffset = getIconWidth() / 2;
        countLabelCell.padLeft(15 + xOffset + x);
        contentCell.padLeft(xOffset + x);

        icon.setY((getHeight() - getIconHeight()) / 2 + iconYOffset);
    }

    public void setIconDrawable(Drawable resource){
        icon.setDrawable(resource);
    }

    public void setContentBackground(Drawable resource){
        content.setBackground(resource);
    }

    public void setCount(BigNumber count) {
        this.countLabel.setText(count.getFriendlyString());
    }

    public void setCount(int count) {
        this.countLabel.setText(MiscUtils.numberToAbbreviation(count));
    }

    /**
     * The callback is replaced on every call, but the button and click listener are built only
     * once, so a later width is ignored. The listener sits on the whole widget, so a click
     * anywhere on it goes through triggerPlus. The button is placed after the label in the pill's
     * row.
     */
    public void initPlus(Runnable onPlus, int width){
        this.onPlusTriggered = onPlus;
        if(plusIcon != null) return;

        plusIcon = WidgetLibrary.ICON_BUTTON(getPlusButtonPath());

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                CurrencyWidget.this.triggerPlus();
            }
        });

        this.content.add(plusIcon).size(width).growY().padRight(4);
    }

    public void initPlus(Runnable onPlus){
        initPlus(onPlus, 62);
    }

    /**
     * This is only reached through the listener that initPlus installs, so both plusIcon and
     * onPlusTriggered are set. Hiding the plus button makes clicks do nothing.
     */
    protected void triggerPlus(){
        if(plusIcon.isVisible()) {
            onPlusTriggered.run();
        }
    }

    public void setTextColor(Color color){
        this.countLabel.setColor(color);
    }

    public void hide() {
        this.setVisible(false);
    }

    public void show() {
        this.setVisible(true);
    }

    protected float getIconHeight(){
        return 128;
    }

    protected float getIconWidth(){
        return 128;
    }

    protected String getPlusButtonPath(){
        return "ui/icons/ui-top-bar-plus-button";
    }

    public Label getCountLabel() {
        return countLabel;
    }

    public Image getIcon() {
        return icon;
    }

    public Table getContent() {
        return content;
    }

    public IconButton getPlusIcon() {
        return plusIcon;
    }

    public Cell<Table> getContentCell() {
        return contentCell;
    }

    public Cell<Label> getCountLabelCell() {
        return countLabelCell;
    }
}
