/*
 * Shows one pet in a loadout slot, with a level badge styled by the pet's rarity. setData clears
 * the slot, then stores the pet, fills the pet container, swaps it into the inherited holder and
 * sets the badge. A click goes to an optional consumer if one is set, and otherwise opens the pet
 * info dialog. setEmpty drops the pet and the consumer.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.Consumer;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.ui.dialogs.info.PetInfoDialog;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public final class PetLoadoutComponent extends UniversalLoadoutComponent<Pet> {

	static {
		Pooling.WIDGET_POOL.addPool(PetLoadoutComponent::new, PetLoadoutComponent.class);
	}

	private Pet pet;

	private Consumer<Pet> onItemClick;

	private final PetContainer itemContainer;

	private final LevelBadgeComponent currentLevelBadgeComponent;

	public PetLoadoutComponent() {
		this.itemContainer = new PetContainer();
		this.itemContainer.setOnClick(() -> {
			if(pet == null) return;

			// A consumer set through setOnItemClick takes over the click, and the info dialog is
			// then skipped.
			if(onItemClick != null)  {
				onItemClick.accept(pet);
				return;
			}

			DialogManager.get(PetInfoDialog.class).setData(pet);
			DialogManager.show(PetInfoDialog.class);
		});

		currentLevelBadgeComponent = new LevelBadgeComponent();
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(),0, RarityStyle.COMMON);

		itemContainer.addActor(currentLevelBadgeComponent);
	}

	@Override
	public void setData(Pet data) {
		// setEmpty also drops the click consumer, so setOnItemClick must come after setData. If it
		// is called before, clicks fall back to the info dialog.
		setEmpty();
		if(data == null) return;
		this.pet = data;
		itemContainer.setData(data);

		container.setActor(itemContainer);

		int level = pet.getLevel();
		RarityStyle style = pet.getRarity().getStyle();
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), level, style);
	}

	public void setOnItemClick(Consumer<Pet> consumer) {
		this.onItemClick = consumer;
	}

	@Override
	public void setEmpty() {
		super.setEmpty();
		this.pet = null;
		// Clears the consumer so a reused component does not carry over a click handler.
		this.onItemClick = null;
		itemContainer.setEmpty();
	}
}
