/*
 * Chest reward tile that shows an animated pet. setData loads the pet's prefab, builds a game
 * object from it with the pet's skin in an idle pose, and shows it with a chest effect and the
 * pet's title. The rarity does not come from the pet data; it comes from a number set through
 * setRarityNumber and mapped through MRarity.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class PetChestDropWidget extends ChestDropWidget {

	private int rarityNumber;

	private PetItemData itemData;

	private SpineRendererComponent spineComponent;

	public PetChestDropWidget() {
		super();

		set(null, null);

		// Pads the label 1000 units up from the bottom of its overlay table.
		labelCell.padBottom(1000);
	}

	@Override
	public Rarity getRarity () {
		// rarityNumber stays 0 until setRarityNumber is called.
		return MRarity.from(rarityNumber).getRarity();
	}

	public SpineRendererComponent getSpineComponent () {
		return spineComponent;
	}

	@Override
	public void setData (String data) {
		itemData = GameData.get().getMissionGameData().getPetItemData(data);

		// The prefab is loaded synchronously if needed, and a separate game object is made from it
		// for this widget.
		Prefab prefab = (Prefab) API.get(Resources.class).getAssetOrLoadSync(itemData.getPrefab(), GameAssetType.PREFAB).getResource();

		final GameObject gameObject = MiscUtils.copyPrefab(prefab);
		spineComponent = gameObject.getComponent(SpineRendererComponent.class);
		spineComponent.setAndUpdateSkin(itemData.getSkin());
		// Sets "idle" on track 0 without looping.
		spineComponent.animationState.setAnimation(0, "idle", false);

		final DataComponent component = gameObject.getComponent(DataComponent.class);
		Float uiScaling = null;
		if(component != null) {
			uiScaling = component.getFloatOrNull("uiScaling");
		}

		// An optional "uiScaling" value on the prefab's data component multiplies the base scale
		// of 285, e.g. 1.5 gives 427.5; without it the scale is 285.
		if(uiScaling != null) {
			spineComponent.scale = uiScaling * 285F;
		} else {
			spineComponent.scale = 285F;
		}


		final GameObjectActor drone = new GameObjectActor(gameObject);
		drone.setGameObjectRenderer(GameUI.get().getGameObjectRenderer());

		final SpineActor chestFX = new SpineActor();
		chestFX.setFromAssetRepository("chest-pet-fx");
		chestFX.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		chestFX.setSpineScale(1.2f, 0, 0);
		chestFX.playAnimation("animation");
		chestFX.setZIndex(0);

		label.setText(itemData.getTitle());

		// clear removes every child, including labelWrapper from the constructor, so the pet, the
		// effect and then the label are re-added, leaving the label drawn on top.
		clear();

		add(drone);
		addActor(chestFX);
		addActor(labelWrapper);
	}

	public void setRarityNumber (int rarityNumber) {
		this.rarityNumber = rarityNumber;
	}
}
