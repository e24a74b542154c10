/*
 * Builds and drives the side-scrolling mission view. It loads a dummy scene whose container holds
 * an inner node and a camera, then tiles copies of the mission prefab across the screen behind
 * them. It fills the party with the player character, an optional tag-along and an optional pet.
 * Event handlers keep the player character and the pet in step with save data when items or the
 * avatar change. Loot and enemy encounters send the party to a target point and hand the callback,
 * the leader's position and that point to targetListener.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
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
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.MissionItemUneqippedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.CameraComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class MissionWorld extends MissionWorldAPI implements EventListener {


	/**
	 * An empty name means no mission is loaded. While it stays empty, resetLevel stops right after
	 * clear(), and loadMissionScene compares against it to skip reloading the same name.
	 */
	private String missionSceneName = "";

	private MissionCharacter missionCharacter;
	private MissionPet pet;

	private MissionLootObject currentLootObject;
	private GameAsset<Prefab> prefabAsset;
	/**
	 * After an update with a loot object present, this refers to that object's own transform
	 * worldPosition vector, not a copy, so callers see it keep moving.
	 */
	private Vector2 lastLootObjectPosition = new Vector2();

	private final GameObject container;
	private final GameObject inner;
	private final GameObject cameraGO;

	public MissionWorld () {
		this.scene = (Scene) API.get(Resources.class).getAssetOrLoadSync("mission-dummy-scene", GameAssetType.SCENE).getResource();

		container = this.scene.root.getChildByName("container", false);
		inner = container.getChildByName("inner", false);
		cameraGO = container.getChildByName("camera", false);

		// These are the camera game object's own vectors, so writing to viewportPosition, as
		// resetLevel does with setZero, moves the camera itself.
		viewportPosition = cameraGO.getComponent(TransformComponent.class).position;
		viewportSize = cameraGO.getComponent(CameraComponent.class).size;

		cameraOffsetTarget.set(-400, 0);
		cameraOffset.set(cameraOffsetTarget);

		// At this point missionCharacter is still null, so the setup call below does nothing until
		// initCharacters has run.
		API.get(EventModule.class).registerEventListener(this);

		setupFromMissionsData();
	}

	public Vector2 getLastLootObjectPosition() {
		return lastLootObjectPosition;
	}

	private void setupFromMissionsData() {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		// Null until resetLevel has created the characters, so events that arrive before any
		// mission loads are ignored.
		if(missionCharacter != null) {
			missionCharacter.setupFromMissionData(missionsData.getMissionGlobalPlayerData());
		}
	}

	@EventHandler
	public void onCoreDataReady(CoreDataReadyEvent event) {
		setupFromMissionsData();
	}

	@EventHandler
	public void onMissionItemEquipped(MissionItemEquippedEvent event) {
		setupFromMissionsData();
		MEquipItem eqItem = event.getItem();
		// The old pet is removed before the new one is loaded, so at most one pet sits in party
		// and fighters.
		if(eqItem instanceof MPetItem) {
			removePet(pet);
			loadNewPet((MPetItem) eqItem);
			// A pet created here misses the startIdleWalking pass in initCharacters, so it has to
			// be started by hand.
			pet.startIdleWalking();
		}
	}

	private void removePet(MissionPet pet) {
		if(pet != null) {
			party.removeValue(pet, false);
			fighters.remove(pet.getId());
			// Detaches the game object from whatever parent it was added to, in addition to
			// dropping it from the party, fighters and entities collections.
			pet.go.getParent().removeObject(pet.go);
			entities.removeValue(pet, false);
		}
	}

	@EventHandler
	public void onMissionItemUnequipped(MissionItemUneqippedEvent event) {
		setupFromMissionsData();
		MEquipItem eqItem = event.getItem();
		if(eqItem instanceof MPetItem) {
			removePet(pet);
			// The field is cleared so a later removePet call cannot act on an already removed pet.
			pet = null;
		}
	}

	public void loadMissionScene(String missionSceneName) {
		// Asking for the current name again does nothing; call resetLevel directly to force a
		// rebuild.
		if(!this.missionSceneName.equals(missionSceneName)) {
			this.missionSceneName = missionSceneName;
			resetLevel();
		}
	}

	@Override
	public void update (float delta) {
		super.update(delta);
		if(currentLootObject != null) {
			lastLootObjectPosition = currentLootObject.getGo().getComponent(TransformComponent.class).worldPosition;
		}
	}

	public void resetLevel () {
		clear();

		if (missionSceneName.isEmpty()) return;

		Resources resources = API.get(Resources.class);
		if (prefabAsset != null) {
			// Keeps the prefab loaded when the same name is rebuilt and unloads the previous one
			// when the mission changes.
			if(!missionSceneName.equals(prefabAsset.nameIdentifier)) {
				resources.unloadGameAsset(prefabAsset);
			}
		}

		// The current location name is passed along with the scene name for the lookup.
		prefabAsset = (GameAsset<Prefab>) resources.getAssetOrLoadSync(missionSceneName, GameAssetType.PREFAB, GameData.get().getCurrentLocation().getName());
		Prefab prefab = prefabAsset.getResource();

		float worldWidth = GameUI.get().getViewPort().getWorldWidth();
		float viewportWidth = viewportSize.x;

		// enough background copies to cover the whole screen width
		int copies = MathUtils.ceil(worldWidth / viewportWidth) + 1;
		// Centres the row of copies. For example, worldWidth 1920 and viewportWidth 800 give
		// copies = ceil(2.4) + 1 = 4 and offsetX = 800 - 1600 = -800, so copies sit at x = -800,
		// 0, 800 and 1600.
		float offsetX = viewportWidth - ((copies * viewportWidth) / 2f);

		// Old background copies are removed first, so rebuilding does not stack them.
		inner.clearChildren(new Array<>());

		for (int i = 0; i < copies; i++) {
			GameObject entity = MiscUtils.copyPrefab(prefab);
			TransformComponent component = entity.getComponent(TransformComponent.class);
			component.position.set(offsetX + i * viewportWidth, 0);
			inner.addGameObject(entity);
		}


		// A new actor wraps the container on every reset, so anything holding the old actor no
		// longer renders this world.
		gameObjectActor = new GameObjectActor();
		gameObjectActor.setGameObjectRenderer(GameUI.get().getGameObjectRenderer());
		gameObjectActor.setScaling(Scaling.none);
		gameObjectActor.setFrom(container);

		// Drops any pending delayed call and stops camera following. initCharacters ends with
		// startIdleWalking, which sets the target back to (-400, 0) and turns following on again.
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
		// add player
		MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
		// Added before the tag-along and the pet, which matters because createLootObject and
		// createEnemy treat party.first() as the leader.
		missionCharacter = addPartyMember("character", "characters/" + missionGlobalPlayerData.getCharacter(), missionGlobalPlayerData);
		missionCharacter.canBeTerminated = false;

		// Repeated here because missionCharacter has only just been assigned.
		setupFromMissionsData();

		// add tagalong
		String tagAlong = GameData.get().getCurrentLevelData().getFightData().getTagAlong();
		if (tagAlong != null) {
			// The tag-along gets a fresh MissionGlobalPlayerData rather than the player's saved
			// data.
			MissionCharacter tagAlongCharacter = addPartyMember("tagalong", "characters/" + tagAlong, new MissionGlobalPlayerData());
			tagAlongCharacter.applySkin();
			tagAlongCharacter.setPreferredOffset(-150, 100);
		}

		// add pet
		MEquipItem pet = missionGlobalPlayerData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
		if(pet != null) {
			loadNewPet((MPetItem) pet);
		}

		startIdleWalking();
	}

	private void loadNewPet(MPetItem pet) {
		MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
		String itemName = pet.getName();
		PetItemData petItemData = GameData.get().getMissionGameData().getPetItemData(itemName);

		String skinName = petItemData.getSkin();

		// The skin comes from the pet's game data, and the prefab comes from the item itself.
		this.pet = new MissionPet("character-pet", skinName, this, true, pet.getPrefab());
		this.pet.canBeTerminated = false;
		this.pet.spineRendererComponent.scale = 0.73f;
		// Unlike the nickname overload of addPartyMember, which uses only cameraOffset.x, this
		// adds viewportPosition.x, so the pet spawns relative to the current camera.
		this.pet.getPosition().set(cameraOffset.x + viewportPosition.x, -100);
		this.pet.go.getComponent(TransformComponent.class).scale.set(128, 128);
		this.pet.setPreferredOffset(-185, -10);
		this.addPartyMember(this.pet, missionGlobalPlayerData);
	}

	@EventHandler
	public void onPlayerAvatarChangedEvent(PlayerAvatarChangedEvent playerAvatarChangedEvent) {
		setupFromMissionsData();
	}

	public void startIdleWalking () {
		cameraOffsetTarget.set(-400, 0);
		cameraFollowing = true;
		// Only party members start walking; fighters outside the party, such as enemies, are not
		// touched.
		for (MissionCharacter character : party) {
			character.startIdleWalking();
		}
	}

	public MissionCharacter addPartyMember (String nickName, String skinPath, MissionGlobalPlayerData missionGlobalPlayerData) {
		MissionCharacter character = new MissionCharacter(nickName, skinPath, this);
		character.getPosition().set(cameraOffset.x, -100);
		addPartyMember(character, missionGlobalPlayerData);
		return character;
	}

	public MissionCharacter addPartyMember (MissionCharacter missionCharacter, MissionGlobalPlayerData missionGlobalPlayerData) {
		missionCharacter.setMissionGlobalPlayerData(missionGlobalPlayerData);
		party.add(missionCharacter);
		fighters.put(missionCharacter.getId(), missionCharacter);
		return missionCharacter;
	}

	public void createLootObject (Runnable onComplete) {
		MissionLootObject lootObject = new MissionLootObject(this);
		// Spawns 200 units past the viewport's half width from viewportPosition.x. For example,
		// viewportPosition.x 0 and width 800 give x = 600.
		lootObject.getPosition().set((viewportPosition.x + viewportSize.x / 2) + 200, -100);
		this.currentLootObject = lootObject;

		cameraOffsetTarget.set(-100, 0);

		// The party stops 100 units short of the loot object, at its height.
		tmp.set(lootObject.getPosition().x - 100, lootObject.getPosition().y);
		MissionCharacter mainCharacter = party.first();
		// The leader is given 800 and the other members 400 as the third runTo argument.
		mainCharacter.runTo(tmp.x, tmp.y, 800);
		mainCharacter.jump();
		for (MissionCharacter character : party) {
			if (character != mainCharacter) {
				character.runTo(tmp.x, tmp.y, 400);
			}
		}

		targetListener.set(onComplete, mainCharacter.position, tmp, 0);
	}

	public void createEnemy (Runnable onComplete) {
		MissionEnemy enemy = new MissionEnemy("enemy", this);
		// The enemy joins fighters but not party, so startIdleWalking and the runTo loops below
		// leave it alone.
		fighters.put(enemy.getId(), enemy);
		enemy.getPosition().set((viewportPosition.x + viewportSize.x / 2) + 200, -100);
		enemy.setRandomSkin();

		// The party stops 850 units to the left of the enemy's spawn point.
		tmp.set(enemy.getPosition().x - 850, enemy.getPosition().y);

		for (MissionCharacter character : party) {
			character.runTo(tmp.x, tmp.y, 400);
		}
		MissionCharacter mainCharacter = party.first();
		mainCharacter.jump();
		targetListener.set(onComplete, mainCharacter.position, tmp, 0);
	}

	public void fightFinished () {
		// Covers every fighter, the enemy included, removing the HP bar, username widget and PVP
		// bubble from each.
		for (ObjectMap.Entry<String, MissionFighter> entry : fighters) {
			entry.value.removeHPBar();
			entry.value.removeUsernameWidget();
			entry.value.removePVPBubble();
		}
	}

	public void enemyEscape (Runnable onComplete) {
		// Looks the enemy up under the fixed key "enemy".
		MissionFighter enemy = fighters.get("enemy");
		enemy.jump();
		enemy.runTo(viewportPosition.x + viewportSize.x / 2 + 400, -100, 1000, new Runnable() {
			@Override
			public void run () {
				// The enemy is marked for removal before onComplete runs, so the callback already
				// sees it flagged.
				enemy.markForRemoval();
				onComplete.run();
			}
		});
	}

	@Override
	public void initFighterHPBar(String id, float height, float width) {
		// Delegates to MissionsPage, creating the page if it does not exist yet.
		GameUI.createOrGetPage(MissionsPage.class).initFighterHPBar(id, height, width);
	}

	@Override
	public Group getEffectLayer() {
		return GameUI.createOrGetPage(MissionsPage.class).getEffectLayer();
	}

	@Override
	public void boinkEquip(MStat stat) {
		GameUI.createOrGetPage(MissionsPage.class).boinkEquip(MStat.ATK);
	}
}
