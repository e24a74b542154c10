/*
 * Tactical loadout row: slots are stored as strings and resolved to TacticalItem data for
 * TacticalLoadoutComponent; its constructor is registered with the widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.edit;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.TacticalLoadoutComponent;

public final class TacticalLoadoutRowWidget extends UniversalLoadoutRowWidget<String, TacticalItem, TacticalLoadoutComponent> {

	static {
		Pooling.WIDGET_POOL.addPool(TacticalLoadoutRowWidget::new, TacticalLoadoutRowWidget.class);
	}
}
