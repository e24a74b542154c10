/*
 * Drone loadout row: slots are stored as strings and resolved to DronePart data for
 * DroneLoadoutComponent; its constructor is registered with the widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.edit;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.DroneLoadoutComponent;

public final class DroneLoadoutRowWidget extends UniversalLoadoutRowWidget<String, DronePart, DroneLoadoutComponent> {

	static {
		Pooling.WIDGET_POOL.addPool(DroneLoadoutRowWidget::new, DroneLoadoutRowWidget.class);
	}
}
