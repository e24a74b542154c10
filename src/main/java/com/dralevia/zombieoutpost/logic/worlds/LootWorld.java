/*
 * Runs the looting scene for missions: it builds a side-scrolling world from a mission prefab
 * tiled across the view, spawns the player's character and any equipped pet, and keeps the camera
 * leading the party. It listens for save and equipment events and reapplies mission data to the
 * character, swapping the pet in or out when a pet item is equipped or unequipped.
 * loadMissionScene drives resetLevel, which rebuilds tiles, camera state and party.
 * createLootObject then spawns a loot target ahead of the view and runs the party to it, calling
 * back when the character arrives. Loot walk speed and animation time are derived from the mission
 * loot speed multiplier.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.MissionItemSkinVisibilityChangeEvent;
import com.dralevia.zombieoutpost.events.MissionItemUneqippedEvent;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerCharacterChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionCharacter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootObject;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionPet;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionWorldEntity;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.CameraComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class LootWorld extends AMissionWorld implements EventListener {

	private static final float BASE_LOOT_ANIMATION_DURATION_SECONDS = 1f;
	/**
	 * Base run speed toward a loot object; getLootWalkSpeed only ever raises it, never lowers it.
	 */
	private static final float BASE_LOOT_WALK_SPEED = 800f;

	private MissionCharacter missionCharacter;
	private MissionPet pet;

	private MissionLootObject currentLootObject;

	private GameAsset<Prefab> prefabAsset;

	private final GameObject container;
	private final GameObject inner;

	public LootWorld () {
		// The dummy scene is loaded synchronously, so construction blocks until the asset is
		// available.
		scene = (Scene) API.get(Resources.class).getAssetOrLoadSync("mission-dummy-scene", GameAssetType.SCENE).getResource();
		container = scene.root.getChildByName("container", false);
		inner = container.getChildByName("inner", false);

		GameObject cameraObject = container.getChildByName("camera", false);

		// viewportPosition and viewportSize are the camera components' own vectors, not copies, so
		// later writes to viewportPosition move the scene camera directly.
		viewportPosition = cameraObject.getComponent(TransformComponent.class).position;
		viewportSize = cameraObject.getComponent(CameraComponent.class).size;

		cameraOffsetTarget.set(-400, 0);
		// cameraOffset starts equal to its target so the camera does not glide into place on the
		// first frames.
		cameraOffset.set(cameraOffsetTarget);

		API.get(EventModule.class).registerEventListener(this);

		// missionCharacter is still null at this point, so this call does nothing until resetLevel
		// creates the character.
		setupFromMissionsData();
	}

	public Vector2 getLastLootObjectPosition () {
		return lastLootObjectPosition;
	}

	private String missionSceneName = "";

	protected boolean cameraFollowing = false;

	/**
	 * After update runs with a loot object present, this refers to that object's live transform
	 * vector rather than a snapshot.
	 */
	private Vector2 lastLootObjectPosition = new Vector2();
	private boolean soundEnabled = false;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	@Override
	public Group getEffectLayer() {
		return PageManager.get(LootingPage.class);
	}

	private void setupFromMissionsData () {
		MissionGlobalPlayerData missionsData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
		if (missionCharacter != null) {
			missionCharacter.setupFromMissionData(missionsData);
		}
	}

	@EventHandler
	public void onCoreDataReady (CoreDataReadyEvent event) {
		setupFromMissionsData();
	}

	@EventHandler
	public void onMissionItemSkinVisibilityChangeEvent (MissionItemSkinVisibilityChangeEvent event) {
		setupFromMissionsData();
	}

	@EventHandler
	public void onMissionItemEquipped (MissionItemEquippedEvent event) {
		// A newly equipped pet replaces the old one entirely; it is started walking here because,
		// unlike in initCharacters, startIdleWalking is not run for the party again.
		if (event.getItem() instanceof MPetItem) {
			removePet(pet);
			loadNewPet((MPetItem) event.getItem());
			if (pet != null) {
				pet.startIdleWalking();
			}
		} else {
			setupFromMissionsData();
		}
	}

	@EventHandler
	public void onMilitaryGearSkinEquippedEvent (MilitaryGearSkinEquippedEvent event) {
		setupFromMissionsData();
	}

	/**
	 * Undoes every registration of the pet: party list, fighters map by id, its game object's
	 * parent and the entity list, then clears the field so later checks see no pet.
	 */
	private void removePet (MissionPet pet) {
		if (pet != null) {
			party.removeValue(pet, false);
			fighters.remove(pet.getId());
			pet.getGo().getParent().removeObject(pet.getGo());
			entities.removeValue(pet, false);
			this.pet = null;
		}
	}

	@EventHandler
	public void onMissionItemUnequipped (MissionItemUneqippedEvent event) {
		setupFromMissionsData();
		// Mission data is reapplied before the pet is dropped, so the character reflects the
		// unequip even when the item was a pet.
		if (event.getItem() instanceof MPetItem) {
			removePet(pet);
		}
	}

	public void loadMissionScene (String scene) {
		// Only a changed name triggers a rebuild; because the name starts empty, loading an empty
		// name never builds a level.
		if (!missionSceneName.equals(scene)) {
			missionSceneName = scene;
			resetLevel();
		}
	}

	@Override
	public void update (float dt) {
		super.update(dt);

		if (currentLootObject != null) {
			// Holds the transform's own worldPosition vector, so the stored value keeps following
			// the loot object until the next one replaces it.
			lastLootObjectPosition = currentLootObject.getGo().getComponent(TransformComponent.class).worldPosition;
		}

		// Subtracting the negative offset puts the camera target ahead of the party: with the
		// offset at -400 and the party at x 1000, the camera eases toward x 1400 at 700 units per
		// second.
		if (cameraFollowing) {
			getPartyPosition(tmp);
			tmp.x -= cameraOffset.x;
			MiscUtils.followVector(viewportPosition, tmp, 700f, dt);
		}

		// remove distant
		for (int i = 0; i < entities.size; i++) {
			getPartyPosition(tmp);
			MissionWorldEntity entity = entities.get(i);
			if (tmp.x - entity.getPosition().x > 1000f && entity.isCanBeTerminated()) {
				entity.markForRemoval();
			}
		}
	}
	

	public void resetLevel () {
		clear();

		if (missionSceneName.isEmpty()) {
			return;
		}

		Resources resources = API.get(Resources.class);

		if (prefabAsset != null && missionSceneName.equals(prefabAsset.nameIdentifier)) {
			// the prefab is reloaded either way
		}

		// The prefab is fetched under the current location's name, so the same mission scene name
		// can resolve to a different prefab per location.
		prefabAsset = (GameAsset<Prefab>) resources.getAssetOrLoadSync(missionSceneName, GameAssetType.PREFAB, GameData.get().getCurrentLocation().getName());
		Prefab prefab = prefabAsset.getResource();

		float viewWidth = GameUI.get().getViewPort().getWorldWidth();
		float width = viewportSize.x;

		// Enough copies to span the view plus one spare, centred on zero: for a view 1920 wide and
		// tiles 1000 wide, ceil(1.92) + 1 = 3 copies, startX = 1000 - 1500 = -500, giving x =
		// -500, 500 and 1500.
		int totalWidthItemsCount = MathUtils.ceil(viewWidth / width) + 1;
		float startX = width - (totalWidthItemsCount * width / 2f);

		inner.clearChildren(new Array<>());
		for (int i = 0; i < totalWidthItemsCount; i++) {
			GameObject copy = MiscUtils.copyPrefab(prefab);
			copy.getComponent(TransformComponent.class).position.set( i * width + startX,0);
			inner.addGameObject(copy);
		}

		gameObjectActor = new GameObjectActor();
		gameObjectActor.setScaling(Scaling.none);
		gameObjectActor.setFrom(container);

		// The target is zeroed here, but initCharacters ends in startIdleWalking, which sets it
		// back to -400 and turns following on.
		cameraOffset.set(-400, 0);
		cameraOffsetTarget.setZero();
		delayedCall = null;
		delayedCallRemaining = 0;
		viewportPosition.setZero();
		cameraFollowing = false;

		initCharacters();

		initialized = true;
	}

	private void initCharacters () {
		MissionGlobalPlayerData missionData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

		// The character's skin path is built from the saved character name under "characters/".
		missionCharacter = addPartyMember("character", "characters/" + missionData.getCharacter(), missionData);
		missionCharacter.setCanBeTerminated(false);

		setupFromMissionsData();

		// Whatever sits in the PET slot is cast to MPetItem, so that slot is expected to hold only
		// pet items.
		MEquipItem petItem = missionData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
		if (petItem != null) {
			loadNewPet((MPetItem) petItem);
		}

		startIdleWalking();
	}

	public void disableCharacterSound () {
		missionCharacter.setSoundEnabled(false);
	}

	public void enableCharacterSound () {
		missionCharacter.setSoundEnabled(true);
	}

	private void loadNewPet (MPetItem petItem) {
		// The pet spawns at the camera's offset from the current view position and then trails the
		// character via its preferred offset.
		MissionPet pet = new MissionPet("character-pet", petItem.getSkinName(), this, true, petItem.getPrefab());
		pet.setCanBeTerminated(false);
		pet.getGo().getComponent(TransformComponent.class).scale.set(100, 100);
		pet.getPosition().set(cameraOffset.x + viewportPosition.x, -100);

		pet.setPreferredOffset(-185, -10);
		party.add(pet);
		fighters.put(pet.getId(), pet);

		this.pet = pet;
	}

	@EventHandler
	public void onPlayerAvatarChangedEvent (PlayerCharacterChangedEvent event) {
		setupFromMissionsData();
	}

	public void startIdleWalking () {
		cameraOffsetTarget.set(-400, 0);
		cameraFollowing = true;

		// The pet is also in party, so it starts idle walking here along with the character.
		for (MissionCharacter character : party) {
			character.startIdleWalking();
		}
	}

	public MissionCharacter addPartyMember (String id, String skinName, MissionGlobalPlayerData playerData) {
		MissionCharacter mc = new MissionCharacter(id, skinName, this);
		mc.getPosition().set(cameraOffset.x, -100);

		addPartyMember(mc, playerData);

		return mc;
	}

	public MissionCharacter addPartyMember (MissionCharacter mc, MissionGlobalPlayerData playerData) {
		mc.setFightData(playerData);
		party.add(mc);
		fighters.put(mc.getId(), mc);
		return mc;
	}

	public void createLootObject (Runnable onDone) {
		MissionLootObject lootObject = new MissionLootObject(this);
		lootObject.getGo().setEditorVisible(false);
		// The loot object appears 200 units past half the view width from the view position: with
		// the view at x 0 and 1000 wide, it spawns at x 700.
		lootObject.getPosition().set(viewportPosition.x + viewportSize.x / 2f + 200f, -100);

		currentLootObject = lootObject;

		// Shrinking the lead from 400 to 100 lets the camera catch up so the loot object comes
		// into frame.
		cameraOffsetTarget.set(-100, 0);

		// The run target stops 100 units short of the loot object so the character ends up beside
		// it rather than on it.
		tmp.set(lootObject.getPosition().x - 100f, lootObject.getPosition().y);

		MissionCharacter character = party.first();
		float velocity = getLootWalkSpeed();
		character.runTo(tmp.x, tmp.y, velocity);

		character.jump();

		// The loot object's game object is made visible on the next frame via postRunnable, not
		// immediately.
		Gdx.app.postRunnable(() -> lootObject.getGo().setEditorVisible(true));

		if (pet != null) {
			// The pet is capped at the character's speed; with both taken from getLootWalkSpeed
			// the two values are equal.
			float petVelocity = Math.min(getLootWalkSpeed(), velocity);
			pet.runTo(tmp.x, tmp.y, petVelocity);
		}

		// onDone is tied to the character's position reaching the run target, not to the pet's
		// arrival.
		targetListener.set(onDone, character.getPosition(), tmp, 0);
	}

	/**
	 * Speed grows only when the multiplier is large enough for the 0.65 factor to beat the base:
	 * multiplier 2 gives max(800, 1040) = 1040, multiplier 1.5 gives max(800, 780) = 800.
	 */
	public float getLootWalkSpeed() {
		float multiplier = MissionBalance.getLootSpeedMultiplier();
		float velocity = BASE_LOOT_WALK_SPEED;
		if(multiplier > 1) {
			velocity = Math.max(velocity, velocity * multiplier * 0.65f);
		}
		return velocity;
	}

	/**
	 * Duration is one second divided by the multiplier, kept within 0.1 to 1: multiplier 4 gives
	 * 0.25, multiplier 20 gives 0.05 raised to 0.1, and any multiplier below 1 stays at 1.
	 */
	public float getLootDuration() {
		return MathUtils.clamp(BASE_LOOT_ANIMATION_DURATION_SECONDS / MissionBalance.getLootSpeedMultiplier(), 0.1f, BASE_LOOT_ANIMATION_DURATION_SECONDS);
	}
}
