/*
 * Military gear loadout row, where the stored slot values and the display data are both
 * MilitaryGear, so each slot goes to the controller without resolveSlotData.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.edit;

import static com.dralevia.zombieoutpost.data.missions.MilitarySlot.*;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.MilitaryGearLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;

public final class MilitaryGearLoadoutRowWidget extends UniversalLoadoutRowWidget<MilitaryGear, MilitaryGear, MilitaryGearLoadoutComponent> {

	/**
	 * Stored slots are indexed by MilitarySlot ordinal, and this array sets only the on-screen
	 * order. The first component shown is the gear at MELEE's ordinal, and exactly these ten slots
	 * appear whatever the controller's slot count is.
	 */
	private static final MilitarySlot[] DISPLAY_ORDER = {MELEE, WEAPON, HEAD, NECK, WRIST, BODY, GLOVES, SHOES, PANTS, BELT};

	static {
		Pooling.WIDGET_POOL.addPool(MilitaryGearLoadoutRowWidget::new, MilitaryGearLoadoutRowWidget.class);
	}

	@Override
	protected void updateSetComponents() {
		container.freeChildren();
		for (MilitarySlot slot : DISPLAY_ORDER) {
			MilitaryGear gear = data.getSlot(slot.ordinal());
			UniversalLoadoutComponent<MilitaryGear> component = controller.obtainLoadoutComponent(gear);
			container.add(component);
		}
	}
}
