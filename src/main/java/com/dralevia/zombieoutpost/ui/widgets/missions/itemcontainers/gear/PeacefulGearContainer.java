/*
 * Wraps a PeacefulGearWidget that fills the container and forwards each setter to it. setRarity
 * paints the container's own border and background in the rarity colours as well as passing the
 * rarity down. setAmount also nudges the inner widget sideways when a stack count is shown.
 * resetToDefaults moves the widget back before resetting it.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PeacefulGearContainer extends AGearWidgetContainer {
    protected final PeacefulGearWidget gearWidget = new PeacefulGearWidget();

    @Override
    protected AGearWidget getUnderlyingWidget() {
        return gearWidget;
    }

    public PeacefulGearContainer() {
        gearWidget.setFillParent(true);
        gearWidget.setPressedScale(1);

        addActor(gearWidget);
    }

    public void setRarity(Rarity rarity) {
        borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));
        gearWidget.setRarity(rarity);
    }

    @Override
    public void setAmount(int amount) {
        gearWidget.setAmount(amount);
        // A stack of more than one shifts the inner widget 15 to the right; amounts of 0 or 1 keep
        // it at x 0.
        gearWidget.setX(amount > 1 ? 15 : 0);
    }

    public void setLevel(int level) {
        gearWidget.setLevel(level);
    }

    private void setIcon(Drawable drawable) {
        gearWidget.setIcon(drawable);
    }

    public void setData(ItemSaveData itemData) {
        // Rarity and icon are applied first, then the level (float truncated to int) and the
        // count.
        setData(itemData.getPeacefulGearItemData());
        setLevel((int) itemData.getLevel());
        setAmount(itemData.getCount());
    }

    public void setData(PeacefulGearItemData itemData) {
        setRarity(itemData.getRarity());
        setIcon(itemData.getDrawable());
    }

    public void setLockedView(boolean visible) {
        gearWidget.setLockedView(visible);
    }

    public void setBlueprintComponentView(boolean visible) {
        gearWidget.setBlueprintComponentView(visible);
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        // Clears the offset that setAmount may have set, so a later single item is not left
        // shifted.
        gearWidget.setX(0);
        gearWidget.resetToDefaults();
    }

    public void showNotification(boolean show) {
        gearWidget.showNotification(show);
    }

    public void setShowAmount(boolean show) {
        gearWidget.setShowAmount(show);
    }

    public void setInUseView(boolean inUse) {
        gearWidget.setInUseView(inUse);
    }
}
