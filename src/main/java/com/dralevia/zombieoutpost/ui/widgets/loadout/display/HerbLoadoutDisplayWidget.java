/*
 * Displays the herb loadout, titled with the farming key, through the shared
 * UniversalLoadoutDisplayWidget. obtainComponent turns each herb into a pooled
 * HerbLoadoutComponent filled with that herb. getMaxSlotsCount takes the slot count from
 * FarmManager and ignores the save data it is given. The static block registers a factory for this
 * class in WIDGET_POOL.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.HerbLoadoutComponent;

public final class HerbLoadoutDisplayWidget extends UniversalLoadoutDisplayWidget<Herb, HerbLoadoutComponent> {
    static { Pooling.WIDGET_POOL.addPool(HerbLoadoutDisplayWidget::new, HerbLoadoutDisplayWidget.class); }

    public HerbLoadoutDisplayWidget() {
        titleLabel.setText(I18NKeys.FARMING.getKey());
    }

    @Override
    protected HerbLoadoutComponent obtainComponent(Herb data, int maxSlotsCount) {
        HerbLoadoutComponent component = Pooling.WIDGET_POOL.obtain(HerbLoadoutComponent.class);
        component.setData(data);
        return component;
    }

    @Override
    protected int getMaxSlotsCount(ItemLoadoutSaveData<Herb> itemLoadoutSaveData) {
        return FarmManager.getMaxSlotsCount();
    }
}
