/*
 * Pet loadout row: slots are stored as strings and resolved to Pet data for PetLoadoutComponent;
 * its constructor is registered with the widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.edit;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.PetLoadoutComponent;

public final class PetLoadoutRowWidget extends UniversalLoadoutRowWidget<String, Pet, PetLoadoutComponent> {

	static {
		Pooling.WIDGET_POOL.addPool(PetLoadoutRowWidget::new, PetLoadoutRowWidget.class);
	}
}
