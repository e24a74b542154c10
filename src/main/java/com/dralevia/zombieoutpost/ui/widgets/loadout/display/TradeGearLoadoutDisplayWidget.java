/*
 * Displays trade gear, stored as plain ItemSaveData, through the shared loadout display using
 * pooled TradeGearLoadoutComponent tiles. The slot count is the fixed number of
 * PeacefulGearSlot.CACHED entries, not a manager value.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.TradeGearLoadoutComponent;

public final class TradeGearLoadoutDisplayWidget extends UniversalLoadoutDisplayWidget<ItemSaveData, TradeGearLoadoutComponent> {
    static { Pooling.WIDGET_POOL.addPool(TradeGearLoadoutDisplayWidget::new, TradeGearLoadoutDisplayWidget.class); }

    public TradeGearLoadoutDisplayWidget() {
        titleLabel.setText(I18NKeys.TRADE_GEAR.getKey());
        // Cell defaults set here cover only tiles added later, giving each trade tile a size of
        // 247 by 253 with 34 units between tiles.
        container.defaults().size(247, 253).space(34);
    }

    @Override
    protected TradeGearLoadoutComponent obtainComponent(ItemSaveData data, int maxSlotsCount) {
        TradeGearLoadoutComponent component = Pooling.WIDGET_POOL.obtain(TradeGearLoadoutComponent.class);
        component.setData(data);
        return component;
    }

    @Override
    protected int getMaxSlotsCount(ItemLoadoutSaveData<ItemSaveData> itemLoadoutSaveData) {
        return PeacefulGearSlot.CACHED.length;
    }
}
