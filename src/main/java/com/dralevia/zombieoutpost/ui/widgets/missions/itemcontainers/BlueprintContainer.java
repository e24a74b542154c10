/*
 * Blueprint tile for gear that is not yet built: a rarity-specific background and a roll image
 * frame the gear icon, with no border. setData resolves the gear definition from a save record and
 * wires a click that opens the gear creation dialog with that record, while setEmpty clears the
 * visuals. A notification badge is created lazily on the first showNotification.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.gears.CreatePeacefulGearDialog;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

import java.util.Locale;

public class BlueprintContainer extends AGearContainer {
    private final Image rollIcon;
    protected NotificationWidget notificationWidget;
    private PeacefulGearItemData peacefulGearItemData;

    public BlueprintContainer() {
        setBackground(Resources.getDrawable("ui/icons/ui-gear-blueprint-background"));
        borderImage.setDrawable(null);
        // The roll image is a free actor, not a table cell, so its x, width and height are set by
        // hand; sizeChanged keeps its height 11 above the tile's.
        rollIcon = new Image(Resources.getDrawable("ui/icons/ui-gear-blueprint-roll"));
        rollIcon.setX(-10);
        rollIcon.setWidth(76);
        icon.setScaling(Scaling.fit);
        iconCell = add(icon).padLeft(15).grow().size(120);
        addActor(rollIcon);
    }

    /**
     * Hidden on creation and wrapped in a fill-parent table, so the badge pins to the top-right
     * with 63 top and 55 right padding.
     */
    private void initNotificationWidget() {
        notificationWidget = new NotificationWidget();
        hideNotification();
        Table table = new Table();
        table.setFillParent(true);
        table.add(notificationWidget).expand().top().right().pad(63, 0, 0, 55);
        addActor(table);
    }

    @Override
    public <T extends LayerWidget> T addLayer(Class<T> layer) {
        final LayerWidget widget = obtainLayerWidget(layer);
        // Blueprint layers fill the tile and are shifted 8 to the left, unlike the base placement.
        widget.setFillParent(true);
        addActor(widget);
        widget.setX(-8);
        widget.setZIndex(layerOrderMap.get(layer, 15));
        return (T) widget;
    }

    public PeacefulGearItemData getPeacefulGearItemData() {
        return peacefulGearItemData;
    }

    public void hideNotification() {
        if(notificationWidget == null) return;
        notificationWidget.setVisible(false);
    }

    @Override
    public void setData(ItemSaveData data) {
        super.setData(data);
        this.peacefulGearItemData = (PeacefulGearItemData) GameData.get().getItemMap().get(data.getIdentifier());
        // The gear data's slot then replaces the slot taken from the record.
        setData(peacefulGearItemData);
        // The click captures this record, so each setData replaces the handler with one for the
        // newest record.
        setOnClick(() -> {
            GameUI.getDialog(CreatePeacefulGearDialog.class).setData(data);
            GameUI.showDialog(CreatePeacefulGearDialog.class);
        });
    }

    public void setData(PeacefulGearItemData peacefulGearItemData) {
        this.peacefulGearItemData = peacefulGearItemData;
        rollIcon.setVisible(true);
        this.slot = peacefulGearItemData.getGearSlot();
        setIcon(peacefulGearItemData.getDrawable());
        setRarity(peacefulGearItemData.getRarity());
        empty = false;
    }

    public void setEmpty() {
        super.setEmpty();
        empty = true;
        borderImage.setDrawable(null);
        rollIcon.setVisible(false);
        setIcon(null);
    }

    @Override
    protected void setRarity(Rarity rarity) {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale; a rarity named
        // Rare yields ui/icons/ui-gear-rare-blueprint-background and the matching roll drawable.
        String rarityName = rarity.getName().toLowerCase(Locale.ENGLISH);
        setBackground(Resources.getDrawable("ui/icons/ui-gear-" + rarityName + "-blueprint-background"));
        rollIcon.setDrawable(Resources.getDrawable("ui/icons/ui-gear-" + rarityName + "-blueprint-roll"));
    }

    public void showNotification() {
        if (notificationWidget == null) {
            initNotificationWidget();
        }
        notificationWidget.setVisible(true);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // On each resize the icon cell takes the preferred height plus 10.
        iconCell.height(getPrefHeight() + 10);
        rollIcon.setHeight(getHeight() + 11);
    }
}
