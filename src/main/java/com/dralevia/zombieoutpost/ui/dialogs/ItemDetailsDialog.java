/*
 * Abstract base for item detail dialogs: it builds an icon segment where a left arrow, a gray
 * rounded icon panel and a right arrow sit in one row, and fills the icon and title from an item's
 * save data. Subclasses supply the arrow actions through initArrowButtonRunnables, and
 * initIconSegment must run before setData, since setData writes into the icon and the arrow
 * buttons it creates.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.ArrowButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public abstract class ItemDetailsDialog extends ADialog {

    protected Table iconSegment;
    protected Table itemOverlay;
    protected Table progressBarSegment;

    protected Image icon;
    protected ProgressBarWithBorder progressBar;

    protected ArrowButton left;
    protected ArrowButton right;

    protected ItemSaveData saveItemData;
    protected PeacefulGearItemData peacefulGearItemData;

    protected boolean hideArrows;

    protected Runnable leftButtonRunnable;
    protected Runnable rightButtonRunnable;

    public void setData(ItemSaveData saveItemData) {
        setData(saveItemData, false);
    }

    /**
     * The identifier must be in GameData's item map, as the title and drawable are read from the
     * looked-up entry straight away.
     */
    public void setData(ItemSaveData saveItemData, boolean hideArrow) {
        this.saveItemData = saveItemData;
        this.peacefulGearItemData = GameData.get().getItemMap().get(saveItemData.getIdentifier());
        setTitle(peacefulGearItemData.getTitle());

        icon.setDrawable(peacefulGearItemData.getDrawable());

        hideArrows(hideArrow);
    }

    /**
     * Both visibility and touchability are switched together, and the flag is kept so subclasses
     * can read the current arrow state.
     */
    protected void hideArrows(boolean value) {
        hideArrows = value;

        if(value) {
            left.setVisible(false);
            left.setTouchable(Touchable.disabled);
            right.setVisible(false);
            right.setTouchable(Touchable.disabled);
        } else {
            left.setVisible(true);
            left.setTouchable(Touchable.enabled);
            right.setVisible(true);
            right.setTouchable(Touchable.enabled);
        }
    }

    protected abstract void initArrowButtonRunnables();

    protected void initIconSegment() {
        // The runnables are created first because initArrows hands their current values to the
        // buttons, and later changes to the fields do not reach the buttons.
        initArrowButtonRunnables();
        initArrows();

        Table iconContainerTable = constructItemIconContainer();

        this.iconSegment = new Table();
        iconSegment.add(left);
        iconSegment.add(iconContainerTable).center().expand();
        iconSegment.add(right);
    }

    protected Table constructIconContainer() {
        Table container = new Table();
        // Padding is top, left, bottom, right, so the container asks for 50+300+50 = 400 wide and
        // 120+270+26 = 416 high.
        container.add(icon).height(270).width(300).pad(120, 50, 26, 50);
        return container;
    }

    protected Table constructItemOverlay() {
        Table overlay = new Table();
        overlay.setBackground(Resources.getDrawable("ui/ui-item-details-widget-bg"));
        return overlay;
    }

    protected void initIcon() {
        icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setDrawable(Resources.getDrawable("ui/icons/ui-item-damaged-teddy-bear"));
    }

    protected void initArrows() {
        left = new ArrowButton(true);
        right = new ArrowButton();

        left.setOnClick(leftButtonRunnable);
        right.setOnClick(rightButtonRunnable);
    }

    protected Table constructItemIconContainer() {
        itemOverlay = constructItemOverlay();
        // The icon has to exist before constructIconContainer adds it to its cell.
        initIcon();
        Table iconContainer = constructIconContainer();

        Table calculatedTable = new Table();
        calculatedTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        // Stacked in this order, the overlay is drawn on top of the icon, and both fill the gray
        // squircle background.
        calculatedTable.stack(iconContainer, itemOverlay).grow();

        return calculatedTable;
    }
}
