/*
 * Zombie bar location event that hands its start, schedule and finish steps to the generic
 * location event and takes no action when a quest is marked completed.
 */
package com.dralevia.zombieoutpost.logic.lte.zombiebar;

import com.dralevia.zombieoutpost.logic.lte.GenericLocationLte;
import com.dralevia.zombieoutpost.logic.lte.LocationLTEData;
import com.dralevia.zombieoutpost.ui.shop.ShopChestWidget;

public class ZombieBarLte extends GenericLocationLte<LocationLTEData> {

    private ShopChestWidget shopWidgetToSwap;

    @Override
    public void setStarted() {
        super.setStarted();

    }

    @Override
    public void setScheduled() {
        super.setScheduled();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void markQuestCompleted(String questName) {
    }
}
