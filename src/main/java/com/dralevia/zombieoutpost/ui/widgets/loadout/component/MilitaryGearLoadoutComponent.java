/*
 * Shows one piece of military gear in a loadout slot, without the level badge that most of the
 * other slot types add. setData clears the slot, stores the gear, fills the gear container and
 * puts it into the inherited holder. A click on the container opens the gear info dialog for the
 * stored gear.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearContainer;

public final class MilitaryGearLoadoutComponent extends UniversalLoadoutComponent<MilitaryGear> {

	static {
		Pooling.WIDGET_POOL.addPool(MilitaryGearLoadoutComponent::new, MilitaryGearLoadoutComponent.class);
	}

	private MilitaryGear militaryGear;

	private final MilitaryGearContainer itemContainer;

	public MilitaryGearLoadoutComponent() {
		this.itemContainer = new MilitaryGearContainer();
		this.itemContainer.setOnClick(() -> {
			// Guards the click until some gear has been set.
			if(militaryGear == null) return;

			DialogManager.get(MilitaryGearItemInfoDialog.class).setData(militaryGear);
			DialogManager.show(MilitaryGearItemInfoDialog.class);
		});
	}

	@Override
	public void setData(MilitaryGear data) {
		// With a null argument the slot stays on the empty view.
		setEmpty();

		if(data == null) return;
		this.militaryGear = data;
		itemContainer.setData(data);

		container.setActor(itemContainer);
	}

	@Override
	public void setEmpty() {
		super.setEmpty();
		itemContainer.setEmpty();
	}
}
