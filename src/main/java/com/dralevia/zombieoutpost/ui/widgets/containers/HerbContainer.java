/*
 * Shows one herb as a pressable tile: a rarity background behind a fitted icon. setData resolves a
 * Herb to its item data through FarmManager by name, and setGameData applies that data's rarity
 * style and icon, so callers that already hold item data can skip the Herb step. The scale
 * provider built on the background lets overlays size themselves to it.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class HerbContainer extends PressableTable implements IDataContainer<Herb> {
    protected Herb data;
    protected HerbItemData gameData;
    private final RarityBackgroundComponent rarityBackgroundComponent;
    private final BackgroundScaleProvider scaleProvider;

    static {
        // Registers the constructor as this class's factory in the shared widget pool when the
        // class loads.
        Pooling.WIDGET_POOL.addPool(HerbContainer::new, HerbContainer.class);
    }

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }
    private final Image icon;

    public HerbItemData getGameData() {
        return gameData;
    }

    public Herb getData() {
        return data;
    }

    public HerbContainer() {
        this.rarityBackgroundComponent = new RarityBackgroundComponent();
        // Added as a free actor, not a cell, so the table layout never sizes or places it.
        this.addActor(rarityBackgroundComponent);
        this.scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);

        // The icon cell takes 80% of the tile's width and height, and Scaling.fit keeps the
        // image's aspect ratio inside it.
        this.add(icon).size(Value.percentWidth(0.8f, this), Value.percentHeight(0.8f, this));
    }

    @Override
    public void setData(Herb data) {
        // Stored before clearing, so a null argument leaves data null and the icon blank.
        this.data = data;
        this.setEmpty();
        if (data == null) return;

        setGameData(FarmManager.getItemData(data.getName()));
    }

    /**
     * Can be called without a Herb; data then keeps whatever it held before.
     */
    public void setGameData(HerbItemData gameData) {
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
