/*
 * Shows one herb in a loadout slot, with a level badge tinted by the herb's rarity style. setData
 * clears the slot, stores the herb, fills the herb container and swaps that container into the
 * inherited holder. setEmpty puts the empty view back and drops the stored herb. Clicking the
 * container opens the herb info dialog for the held herb.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.ui.dialog.HerbInfoDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.HerbContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public final class HerbLoadoutComponent extends UniversalLoadoutComponent<Herb> {

    static {
        Pooling.WIDGET_POOL.addPool(HerbLoadoutComponent::new, HerbLoadoutComponent.class);
    }

    private Herb herb;

    private final HerbContainer itemContainer;

    private final LevelBadgeComponent currentLevelBadgeComponent;

    public HerbLoadoutComponent() {
        this.itemContainer = new HerbContainer();
        this.itemContainer.setOnClick(() -> {
            // Guards clicks before the first setData and after setEmpty, when no herb is held.
            if(herb == null) return;

            DialogManager.get(HerbInfoDialog.class).setData(herb);
            DialogManager.show(HerbInfoDialog.class);
        });

        currentLevelBadgeComponent = new LevelBadgeComponent();
        // Level 0 and common style are placeholders until setData runs.
        currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(),0, RarityStyle.COMMON);

        itemContainer.addActor(currentLevelBadgeComponent);
    }

    @Override
    public void setData(Herb data) {
        // Always clears first, so a null herb leaves the empty view in place.
        setEmpty();
        if(data == null) return;
        this.herb = data;
        itemContainer.setData(data);

        // Replaces the empty view that setEmpty has just put in the holder.
        container.setActor(itemContainer);

        int level = herb.getLevel();
        RarityStyle style = herb.getRarity().getStyle();
        currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), level, style);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        this.herb = null;
        itemContainer.setEmpty();
    }
}
