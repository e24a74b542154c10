/*
 * Herb loadout row: slots are stored as strings and resolved to Herb data for
 * HerbLoadoutComponent; its constructor is registered with the widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.edit;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.HerbLoadoutComponent;

public final class HerbLoadoutRowWidget extends UniversalLoadoutRowWidget<String, Herb, HerbLoadoutComponent> {

	static {
		Pooling.WIDGET_POOL.addPool(HerbLoadoutRowWidget::new, HerbLoadoutRowWidget.class);
	}
}
