/*
 * Runs rescue fights: it loads a per-id rescue prefab into the fight scene, places captive
 * characters inside a rescue box and keeps them pinned to fixed offsets from a slot marker every
 * frame. It also sets fighter starting spots, places pets on their owners and walks the player's
 * side in before handing control to the fight.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionCharacter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionFighter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionPet;
import com.dralevia.zombieoutpost.ui.pages.missions.RescueFightPage;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class RescueFightWorld extends AFightWorld {

	private static final String CHARACTER_SLOT_GO_NAME = "character-point";

	private static final String RESCUE_SCENE_NAME = "rescue";

	private static final float WALK_UP_DURATION = 1.05f;


	/**
	 * World offsets from the character-point marker, one per captive by index; only the first four
	 * captives are positioned.
	 */
	private static final Vector2[] RESCUE_CHARACTER_OFFSETS = {
		new Vector2(0, 50),
		new Vector2(-275, 50),
		new Vector2(-15, -140),
		new Vector2(-235, -90),
	};

	private String lastId;

	private TransformComponent rescueCharacterSlotTransform;
	private final Array<TransformComponent> rescueCharacterTransforms = new Array<>();

	/**
	 * Reused buffer for clearChildren, so reloading a scene does not allocate a new array.
	 */
	private final Array<GameObject> clearTemp = new Array<>();

	public RescueFightWorld () {
		initFromScene("rescue-fights");
	}

	public void loadScene (String id) {
		// Asking for the same id again keeps the current scene and its captives as they are.
		if (lastId != null && lastId.equals(id)) {
			return;
		}
		reloadScene(id);
	}

	@Override
	public void clear () {
		super.clear();

		rescueCharacterTransforms.clear();
	}

	private void reloadScene (String id) {
		clear();

		// The same "rescue" prefab name is loaded under the given id, so each id can supply its
		// own layout.
		GameObject obj = MiscUtils.copyPrefab((Prefab) API.get(Resources.class)
			.getAssetOrLoadSync(RESCUE_SCENE_NAME,GameAssetType.PREFAB, id)
			.getResource());

		clearTemp.clear();
		inner.clearChildren(clearTemp);
		inner.addGameObject(obj);
		gameObjectActor.setFrom(container);

		lastId = id;
	}

	@Override
	public void update (float dt) {
		super.update(dt);

		// Each captive is snapped to the marker plus its offset every frame: with the marker at
		// (500, 200), the second captive sits at (225, 250).
		for (int i = 0; i < Math.min(rescueCharacterTransforms.size, RESCUE_CHARACTER_OFFSETS.length); i++) {
			Vector2 offset = RESCUE_CHARACTER_OFFSETS[i];
			TransformComponent rTrans = rescueCharacterTransforms.get(i);
			rTrans.worldPosition.set(rescueCharacterSlotTransform.worldPosition).add(offset);
		}
	}

	public void addRescueCharacters (Array<String> characterNames) {
		// The loaded scene is expected to contain both "character-point" and "rescue-box"
		// somewhere below inner, so call this after loadScene.
		rescueCharacterSlotTransform = inner.getChildByName(CHARACTER_SLOT_GO_NAME, true).getTransformComponent();
		GameObject rescueBox = inner.getChildByName("rescue-box", true);

		rescueCharacterTransforms.clear();

		for (int i = 0; i < characterNames.size; i++) {
			String characterName = characterNames.get(i);
			// Captives are registered in fighters under their names, so a repeated name replaces
			// the earlier map entry, although both game objects are still added to the box.
			MissionCharacter guyToBeRescued = new MissionCharacter(characterName, "characters/" + characterName, this, false);
			guyToBeRescued.setupFromCharacterSkin(characterName);
			float scale = getFighterScale() * 0.75f;
			GameObject guyToBeRescuedGO = guyToBeRescued.getGo();

			TransformComponent comp = guyToBeRescuedGO.getTransformComponent();
			comp.scale.set(scale, scale);

			fighters.put(characterName, guyToBeRescued);

			rescueBox.addGameObject(guyToBeRescuedGO);

			rescueCharacterTransforms.add(comp);
		}
	}

	protected void setOwnCharacterStartingPosition (MissionFighter fighter) {
		// Own fighters start far to the left and walk in during the pre-fight actions, while
		// enemies start already in place.
		fighter.getPosition().set(-1000, 0);
	}

	protected void setEnemyCharacterStartingPosition (MissionFighter fighter) {
		fighter.getPosition().set(300, 0);
	}

	protected void setOwnPetStartingPosition (MissionPet pet) {
		// Pets copy their owner's position, so the "me" and "opponent" fighters must be registered
		// and positioned before their pets.
		pet.getPosition().set(fighters.get("me").getPosition());
	}

	protected void setEnemyPetStartingPosition (MissionPet pet) {
		pet.getPosition().set(fighters.get("opponent").getPosition());
	}

	@Override
	protected void runPreFightActions (FightSimInput input, Runnable runnable) {
		AudioManager.controller().postGlobalEvent(961103543L);

		ParallelAction parallelAction = Actions.parallel(initCharacterWalkAction(fighters.get("me"), WALK_UP_DURATION, true));

		MissionFighter myPet = fighters.get("me-pet");
		if (myPet != null) {
			parallelAction.addAction(initPetWalkAction(myPet, WALK_UP_DURATION, true));
		}

		// The runnable sits in a sequence after the parallel walk, so the fight starts only once
		// the character and pet have finished their WALK_UP_DURATION walk.
		gameObjectActor.addAction(Actions.sequence(parallelAction, Actions.run(runnable)));
	}

	@Override
	public Group getEffectLayer () {
		return PageManager.get(RescueFightPage.class).getOverlayTable();
	}

}
