/*
 * Declares the info view for military gear mission items by binding the generic mission item view
 * to that item type.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;

public class MilitaryGearItemInfoView extends MissionItemInfoView<MMilitaryGearItem> {

}
