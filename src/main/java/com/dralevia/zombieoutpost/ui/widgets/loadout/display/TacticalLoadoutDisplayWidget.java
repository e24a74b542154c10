/*
 * Displays the tactical gear loadout through the shared loadout display, titled with the tactical
 * gear key. It uses pooled TacticalLoadoutComponent tiles and takes the slot count from
 * TacticalsManager, ignoring the save data argument.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.Consumer;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.TacticalLoadoutComponent;

public final class TacticalLoadoutDisplayWidget extends UniversalLoadoutDisplayWidget<TacticalItem, TacticalLoadoutComponent> {
    static { Pooling.WIDGET_POOL.addPool(TacticalLoadoutDisplayWidget::new, TacticalLoadoutDisplayWidget.class); }

    private Consumer<TacticalItem> onItemClick;

    public TacticalLoadoutDisplayWidget() {
        titleLabel.setText(I18NKeys.TACTICAL_GEAR.getKey());
    }

    @Override
    protected TacticalLoadoutComponent obtainComponent(TacticalItem data, int maxSlotsCount) {
        TacticalLoadoutComponent component = Pooling.WIDGET_POOL.obtain(TacticalLoadoutComponent.class);
        component.setData(data);
        // The handler is passed at obtain time, so setOnItemClick must be called before components
        // are built. Components built earlier keep whatever handler they received, including null.
        component.setOnItemClick(onItemClick);
        return component;
    }

    @Override
    protected int getMaxSlotsCount(ItemLoadoutSaveData<TacticalItem> itemLoadoutSaveData) {
        return TacticalsManager.getMaxSlotsCount();
    }

    public void setOnItemClick(Consumer<TacticalItem> onItemClick) {
        this.onItemClick = onItemClick;
    }
}
