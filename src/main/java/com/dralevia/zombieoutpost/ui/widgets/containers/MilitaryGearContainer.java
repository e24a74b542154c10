/*
 * Shows a piece of military gear as a pressable tile: a rarity background, a fitted icon, a level
 * badge and, for slots that have skins, a skin rarity addon. Both overlays come from the shared
 * widget pool and are tracked in fields so setEmpty can detach them and return them to the pool.
 * Because setData always calls setEmpty first, reusing the tile never stacks badges.
 * setMilitaryGearSkinOverride swaps the icon and addon for a given skin until the next setData or
 * setEmpty.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.MilitaryLevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.SkinRarityAddonComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class MilitaryGearContainer extends PressableTable implements IDataContainer<MilitaryGear> {

    static {
        Pooling.WIDGET_POOL.addPool(MilitaryGearContainer::new, MilitaryGearContainer.class);
    }

    private final RarityBackgroundComponent rarityBackgroundComponent;
    private final BackgroundScaleProvider scaleProvider;
    private final Image icon;
    /**
     * Null whenever no addon is attached; this tile owns it until setEmpty frees it.
     */
    private SkinRarityAddonComponent currentSkinRarityAddonComponent;
    private MilitaryLevelBadgeComponent currentLevelBadgeComponent;

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    public MilitaryGearContainer() {
        this.rarityBackgroundComponent = new RarityBackgroundComponent();
        this.addActor(rarityBackgroundComponent);
        this.scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);

        this.add(icon).size(Value.percentWidth(0.8f, this), Value.percentHeight(0.8f, this));
    }

    @Override
    public void setData(MilitaryGear gear) {
        this.setEmpty();
        // A null gear leaves the tile blank, though the background keeps its last rarity style.
        if (gear == null) return;

        if (gear.getSlot().hasSkin()) {
            currentSkinRarityAddonComponent = Pooling.WIDGET_POOL.obtain(SkinRarityAddonComponent.class);
            currentSkinRarityAddonComponent.setData(scaleProvider, gear);
            // Added before the level badge, so the badge draws above the addon.
            addActor(currentSkinRarityAddonComponent);
        }

        int level = gear.getLevel();
        RarityStyle style = gear.getRarity().getStyle();
        // Every non-null gear gets a level badge, sized through the background's scale provider.
        currentLevelBadgeComponent = Pooling.WIDGET_POOL.obtain(MilitaryLevelBadgeComponent.class);
        currentLevelBadgeComponent.setData(scaleProvider, level, style);
        addActor(currentLevelBadgeComponent);

        rarityBackgroundComponent.setBackground(style);

        this.icon.setDrawable(gear.getIcon());
    }

    @Override
    public void setEmpty() {
        // Each overlay is detached before it goes back to the pool, and its field is nulled so a
        // second setEmpty does nothing.
        if (currentLevelBadgeComponent != null) {
            currentLevelBadgeComponent.remove();
            Pooling.WIDGET_POOL.free(currentLevelBadgeComponent);
            currentLevelBadgeComponent = null;
        }

        if (currentSkinRarityAddonComponent != null) {
            currentSkinRarityAddonComponent.remove();
            Pooling.WIDGET_POOL.free(currentSkinRarityAddonComponent);
            currentSkinRarityAddonComponent = null;
        }
        this.icon.setDrawable(null);
    }

    public void setMilitaryGearSkinOverride(MilitaryGearSkinData skin) {
        if (skin == null) return;
        this.icon.setDrawable(skin.getIcon());

        // If the gear's slot had no addon, a new one is obtained here; because it is added last,
        // it draws above the level badge.
        if (currentSkinRarityAddonComponent == null) {
            currentSkinRarityAddonComponent = Pooling.WIDGET_POOL.obtain(SkinRarityAddonComponent.class);
            addActor(currentSkinRarityAddonComponent);
        }
        currentSkinRarityAddonComponent.setMilitaryGearSkinOverride(skin);
    }


}
