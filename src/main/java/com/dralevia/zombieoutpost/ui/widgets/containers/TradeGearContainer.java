/*
 * A pressable trade tile that shows a gear item's icon, a rarity-styled background and a pooled
 * level badge. A static block registers a factory with the shared widget pool; it builds instances
 * already emptied and with no click handler. setData empties the tile, stores the gear data and
 * then sets the level. setLevel reads the stored gameData for the badge's rarity style, so
 * setGameData must run before it. setEmpty returns the badge to the pool and clears the icon and
 * the stored data, but leaves the background unchanged.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class TradeGearContainer extends PressableTable implements IDataContainer<ItemSaveData> {

    static {
        // The factory the pool uses to build new instances hands each one out in the empty,
        // no-click state.
        Pooling.WIDGET_POOL.addPool(() -> {
            TradeGearContainer container = new TradeGearContainer();
            container.setEmpty();
            container.setOnClick(null);
            return container;
        }, TradeGearContainer.class);
    }

    private final RarityBackgroundComponent rarityBackgroundComponent;
    /**
     * Built from the background component and passed to the badge, so the badge can size itself
     * against the background.
     */
    private final BackgroundScaleProvider scaleProvider;
    private final Image icon;
    /**
     * Null while no level is shown. It is taken from the widget pool on the first setLevel call
     * and returned in setEmpty.
     */
    private LevelBadgeComponent currentLevelBadgeComponent;
    /**
     * Holds the data used for the badge's rarity style. It is null after setEmpty, so calling
     * setLevel before setGameData fails on this field.
     */
    private PeacefulGearItemData gameData;

    public LevelBadgeComponent getCurrentLevelBadgeComponent() {
        return currentLevelBadgeComponent;
    }

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    public TradeGearContainer() {
        this.setPressedScale(0.98f);

        this.rarityBackgroundComponent = new RarityBackgroundComponent();
        this.addActor(this.rarityBackgroundComponent);
        this.scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);

        this.add(this.icon).size(Value.percentWidth(0.6f, this), Value.percentHeight(0.6f, this));
    }

    @Override
    public void setData(ItemSaveData itemSaveData) {
        setEmpty();

        if (itemSaveData == null) return;

        this.setGameData(itemSaveData.getPeacefulGearItemData());
        // This must run after setGameData, because setLevel reads gameData.
        this.setLevel(itemSaveData.getLevel());
    }

    public void setLevel(float level) {
        if (currentLevelBadgeComponent == null) {
            // A badge is obtained only when none is attached, so repeated setLevel calls reuse the
            // same badge.
            addActor(currentLevelBadgeComponent = Pooling.WIDGET_POOL.obtain(LevelBadgeComponent.class));
        }

        RarityStyle rarityStyle = gameData.getRarity().getStyle();
        // The level is truncated to an int for the badge. For example, 4.7 becomes 4.
        currentLevelBadgeComponent.setData(scaleProvider, (int) level, rarityStyle);
    }

    @Override
    public void setEmpty() {
        if (currentLevelBadgeComponent != null) {
            // The badge is detached from this tile before it goes back to the pool, so it is never
            // still parented here when another widget takes it.
            currentLevelBadgeComponent.remove();
            Pooling.WIDGET_POOL.free(currentLevelBadgeComponent);
            currentLevelBadgeComponent = null;
        }

        this.icon.setDrawable(null);
        gameData = null;
    }

    public void setGameData(PeacefulGearItemData gearItemData) {
        this.gameData = gearItemData;
        this.icon.setDrawable(gearItemData.getDrawable());

        RarityStyle style = gearItemData.getRarity().getStyle();
        this.rarityBackgroundComponent.setBackground(style);
    }
}
