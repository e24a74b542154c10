/*
 * Shows one tactical item as a pressable tile: a rarity background behind a fitted icon. setData
 * resolves the item to its TacticalItemData through TacticalsManager by name, and setGameData
 * applies that data's rarity style and icon, so callers that already hold item data can bypass the
 * lookup.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class TacticalContainer extends PressableTable implements IDataContainer<TacticalItem> {
    protected TacticalItem data;
    protected TacticalItemData gameData;
    private final RarityBackgroundComponent rarityBackgroundComponent;
    private final BackgroundScaleProvider scaleProvider;
    private final Image icon;

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    public TacticalItemData getGameData() {
        return gameData;
    }

    public TacticalItem getData() {
        return data;
    }

    public TacticalContainer() {
        this.rarityBackgroundComponent = new RarityBackgroundComponent();
        // A free actor rather than a cell, so the table layout never sizes it; the scale provider
        // is built on it.
        this.addActor(rarityBackgroundComponent);
        this.scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);

        // The icon cell takes 70% of the tile's width and height, and Scaling.fit keeps the
        // image's aspect ratio.
        this.add(icon).size(Value.percentWidth(0.7f, this), Value.percentHeight(0.7f, this));
    }

    @Override
    public void setData(TacticalItem data) {
        // Stored before clearing, so a null item leaves data null and the icon blank.
        this.data = data;
        this.setEmpty();
        if (data == null) return;

        setGameData(TacticalsManager.getItemData(data.getName()));
    }

    public void setGameData(TacticalItemData gameData) {
        this.gameData = gameData;
        setBackgroundFromRarity(gameData.getRarity().getStyle());
        this.icon.setDrawable(gameData.getIcon());
    }

    public void setBackgroundFromRarity(RarityStyle style) {
        this.rarityBackgroundComponent.setBackground(style);
    }

    public void setWideBackgroundFromRarity(RarityStyle style) {
        this.rarityBackgroundComponent.setWideBackground(style);
    }


    @Override
    public void setEmpty() {
        this.icon.setDrawable(null);
    }
}
