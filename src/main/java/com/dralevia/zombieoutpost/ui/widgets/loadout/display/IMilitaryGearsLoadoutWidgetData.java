/*
 * Supplies the current military gear loadout, which is the only thing
 * MilitaryGearsLoadoutWidget.setData reads from its argument.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;

public interface IMilitaryGearsLoadoutWidgetData {
    ItemLoadoutSaveData<MilitaryGear> getCurrentMilitaryGearLoadout();
}
