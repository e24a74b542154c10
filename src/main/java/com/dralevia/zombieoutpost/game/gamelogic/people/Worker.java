/*
 * Represents one worker: a Person that takes orders and makes items. It keeps the worker's order
 * slot, current and auto working orders, held item and handover state, and fires start and finish
 * events around the base work calls. It dresses the Spine skeleton in one of two ways. The
 * player's worker wears the saved peaceful gear, and each gear slot can switch on front and back
 * particle children. Any other worker wears the military skins found in its character's reward
 * payload. Walk speed is the base speed scaled by booster multipliers, and an optional item filter
 * limits what the worker can make. setAsUserWorker must run before setGameObject, or the effect
 * children are never looked up.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.events.WorkerFinishedOrderEvent;
import com.dralevia.zombieoutpost.events.WorkerStartedMakingOrderEvent;
import com.dralevia.zombieoutpost.game.data.ChefSpawnData;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.WorkingOrder;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.ui.entities.HeldItemEntity;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

import java.util.Locale;

/**
 * Lifecycle state comes from Person through reset, init and setGameObject. Worker adds order
 * bookkeeping, skin dressing and speed rules on top.
 */
public class Worker extends Person {
	private String name;

	private OrderSlot orderSlot;
	private WorkingOrder workingOrder;
	private HeldItemEntity holdingEntity;
	private OrderSystem.OrderWaitingForHandover handOverItem;
	private ChefSpawnData chefSpawnData;

	/**
	 * Both flags start false, and reset sets them back to false. playerWorker changes how
	 * setGameObject and the skin methods behave.
	 */
	private boolean extraWorker = false;
	private boolean playerWorker = false;
	private WorkingOrder autoWorkingOrder;

	/**
	 * A null value means no restriction, so canMake accepts any item.
	 */
	private Array<String> itemFilters;

	public OrderSlot getOrderSlot () {
		return orderSlot;
	}

	public void setOrderSlot (OrderSlot orderSlot) {
		this.orderSlot = orderSlot;
	}

	public WorkingOrder getWorkingOrder () {
		return workingOrder;
	}

	public void setWorkingOrder (WorkingOrder workingOrder) {
		this.workingOrder = workingOrder;
	}

	public String getName () {
		return name;
	}

	public HeldItemEntity getHoldingEntity () {
		return holdingEntity;
	}

	public void setHoldingEntity (HeldItemEntity holdingEntity) {
		this.holdingEntity = holdingEntity;
	}

	public OrderSystem.OrderWaitingForHandover getHandOverItem () {
		return handOverItem;
	}

	public void setHandOverItem (OrderSystem.OrderWaitingForHandover handOverItem) {
		this.handOverItem = handOverItem;
	}

	public ChefSpawnData getChefSpawnData () {
		return chefSpawnData;
	}

	public void setChefSpawnData (ChefSpawnData chefSpawnData) {
		this.chefSpawnData = chefSpawnData;
	}

	/**
	 * The same string becomes both this worker's name and the Person character name. getSpeed
	 * later looks up character data from that name.
	 */
	public Worker(PeopleSystem peopleSystem, String name) {
		super(peopleSystem);
		this.name = name;
		this.setCharacterName(name);
	}

	public boolean isExtraWorker () {
		return extraWorker;
	}

	public void setExtraWorker (boolean extraWorker) {
		this.extraWorker = extraWorker;
	}

	public boolean isPlayerWorker () {
		return playerWorker;
	}

	public WorkingOrder getAutoWorkingOrder () {
		return autoWorkingOrder;
	}

	public void setAutoWorkingOrder (WorkingOrder autoWorkingOrder) {
		this.autoWorkingOrder = autoWorkingOrder;
	}

	@Override
	public void setGameObject (GameObject gameObject) {
		super.setGameObject(gameObject);
		// The eight effect children are only resolved for the player's worker, and only when a
		// real object is attached. For every other worker the effect fields stay null.
		if(gameObject != null) {
			if(isPlayerWorker()) {
				pFrontHeadEffectGO = gameObject.getChildByName("p-head-effect-front", true);
				pBackHeadEffectGO = gameObject.getChildByName("p-head-effect-back", true);

				pFrontHandEffectGO = gameObject.getChildByName("p-hand-effect-front", true);
				pBackHandEffectGO = gameObject.getChildByName("p-hand-effect-back", true);

				pFrontAccessoryEffectGO = gameObject.getChildByName("p-accessory-effect-front", true);
				pBackAccessoryEffectGO = gameObject.getChildByName("p-accessory-effect-back", true);

				pFrontBodyEffectGO = gameObject.getChildByName("p-body-effect-front", true);
				pBackBodyEffectGO = gameObject.getChildByName("p-body-effect-back", true);

				// Each lookup assumes the named child exists and has a ParticleComponent. The
				// player worker's game object must therefore provide all eight effect children.
				pFrontHeadEffectComponent = pFrontHeadEffectGO.getComponent(ParticleComponent.class);
				pBackHeadEffectComponent = pBackHeadEffectGO.getComponent(ParticleComponent.class);

				pFrontHandEffectComponent = pFrontHandEffectGO.getComponent(ParticleComponent.class);
				pBackHandEffectComponent = pBackHandEffectGO.getComponent(ParticleComponent.class);

				pFrontAccessoryEffectComponent = pFrontAccessoryEffectGO.getComponent(ParticleComponent.class);
				pBackAccessoryEffectComponent = pBackAccessoryEffectGO.getComponent(ParticleComponent.class);

				pFrontBodyEffectComponent = pFrontBodyEffectGO.getComponent(ParticleComponent.class);
				pBackBodyEffectComponent = pBackBodyEffectGO.getComponent(ParticleComponent.class);

				// All effect children start inactive here. Only equipped gear with effects turns
				// them back on.
				resetEffects();

				gameObject.hierarchyDirty = true;
				gameObject.gameObjectDirty();
			}
		}
	}

	/**
	 * These stay null until setGameObject runs for a player worker. resetEffects relies on that by
	 * testing pFrontHeadEffectComponent.
	 */
	private GameObject pFrontHeadEffectGO;
	private GameObject pBackHeadEffectGO;
	private GameObject pFrontHandEffectGO;
	private GameObject pBackHandEffectGO;
	private GameObject pFrontAccessoryEffectGO;
	private GameObject pBackAccessoryEffectGO;
	private GameObject pFrontBodyEffectGO;
	private GameObject pBackBodyEffectGO;

	private ParticleComponent pFrontHeadEffectComponent;
	private ParticleComponent pBackHeadEffectComponent;
	private ParticleComponent pFrontHandEffectComponent;
	private ParticleComponent pBackHandEffectComponent;
	private ParticleComponent pFrontAccessoryEffectComponent;
	private ParticleComponent pBackAccessoryEffectComponent;
	private ParticleComponent pFrontBodyEffectComponent;
	private ParticleComponent pBackBodyEffectComponent;

	/**
	 * Call this only on a player worker whose game object has been set, because gear effects write
	 * to the effect fields without null checks. Effects are switched off first and then rebuilt
	 * from the saved equipped peaceful gear.
	 */
	public void equipSkinsForPlayerWorker(String characterName) {
		resetEffects();

		SpineRendererComponent spineRendererComponent = getGameObject().getComponent(SpineRendererComponent.class);

		SaveData saveData = API.get(SaveData.class);
		PlayerData playerData = saveData.get();

		Skeleton skeleton = spineRendererComponent.skeleton;
		AnimationState animationState = spineRendererComponent.animationState;


		// An unknown character name falls back to the mason skin, so the combined skin always has
		// a base.
		Skin characterSkin = skeleton.getData().findSkin("characters/" + characterName);
		if(characterSkin == null) {
			characterSkin = skeleton.getData().findSkin("characters/mason");
		}

		// A fresh combined skin is built on every call. Gear that was equipped earlier but has
		// since been removed therefore disappears.
		Skin combinedSkin = new Skin("combined");
		combinedSkin.addSkin(characterSkin);

		boolean hasEquippedSkin = false;
		// Each equipped gear entry may add a skin and may switch on effects for its slot.
		for(IntMap.Entry<ItemSaveData> entry: playerData.getEquippedPeacefulGear()) {
			PeacefulGearItemData peacefulGearItemData = entry.value.getPeacefulGearItemData();

			String gearName = peacefulGearItemData.getName();
			String baseGearName = gearName;

			PeacefulGearSlot gearSlot = peacefulGearItemData.getGearSlot();

			// A gear named "x" looks up the skin "peaceful-gear/peaceful-x". If that skin is
			// missing, no skin is added, but the gear's particle effects are still applied below.
			String skinName = "peaceful-gear/peaceful-" + baseGearName;
			Skin equippedGear = skeleton.getData().findSkin(skinName);

			if(equippedGear != null) {
				combinedSkin.addSkin(equippedGear);
				hasEquippedSkin = true;
			}

			// The gear slot picks which pair of effect children to use. Front and back effects are
			// set independently, and each one both receives a restarted effect instance and has
			// its object activated.
			if(gearSlot == PeacefulGearSlot.HEAD) {
				if(peacefulGearItemData.hasFrontEffect()) {
					pFrontHeadEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getFrontEffect()));
					pFrontHeadEffectGO.active = true;
					pFrontHeadEffectGO.gameObjectDirty();
				}
				if(peacefulGearItemData.hasBackEffect()) {
					pBackHeadEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getBackEffect()));
					pBackHeadEffectGO.active = true;
					pBackHeadEffectGO.gameObjectDirty();
				}
			} else if(gearSlot == PeacefulGearSlot.HAND) {
				if(peacefulGearItemData.hasFrontEffect()) {
					pFrontHandEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getFrontEffect()));
					pFrontHandEffectGO.active = true;
					pFrontHandEffectGO.gameObjectDirty();
				}
				if(peacefulGearItemData.hasBackEffect()) {
					pBackHandEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getBackEffect()));
					pBackHandEffectGO.active = true;
					pBackHandEffectGO.gameObjectDirty();
				}
			} else if(gearSlot == PeacefulGearSlot.ACCESSORY) {
				if(peacefulGearItemData.hasFrontEffect()) {
					pFrontAccessoryEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getFrontEffect()));
					pFrontAccessoryEffectGO.active = true;
					pFrontAccessoryEffectGO.gameObjectDirty();
				}
				if(peacefulGearItemData.hasBackEffect()) {
					pBackAccessoryEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getBackEffect()));
					pBackAccessoryEffectGO.active = true;
					pBackAccessoryEffectGO.gameObjectDirty();
				}
			} else if(gearSlot == PeacefulGearSlot.BODY) {
				if (peacefulGearItemData.hasFrontEffect()) {
					pFrontBodyEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getFrontEffect()));
					pFrontBodyEffectGO.active = true;
					pFrontBodyEffectGO.gameObjectDirty();
				}
				if (peacefulGearItemData.hasBackEffect()) {
					pBackBodyEffectComponent.setEffectRef(getParticleInstanceWithName(peacefulGearItemData.getBackEffect()));
					pBackBodyEffectGO.active = true;
					pBackBodyEffectGO.gameObjectDirty();
				}
			}

			// The dirty flags are set once per gear entry, whether or not any effect was switched
			// on.
			getGameObject().hierarchyDirty = true;
			getGameObject().gameObjectDirty();
		}

		// The beanie is added only for mason, and only when no gear skin was found, so equipped
		// headgear is not combined with it.
		if(!hasEquippedSkin) {
			if (characterName.equals("mason")) {
				combinedSkin.addSkin(skeleton.getData().findSkin("head/masons-beanie"));
			}
		}

		// After the skin changes, the slots are reset to the setup pose so the new skin's
		// attachments show. The animation state is then applied, and the looping idle animation on
		// track 0 is restarted.
		skeleton.setSkin(combinedSkin);
		skeleton.setSlotsToSetupPose();
		animationState.apply(skeleton);
		animationState.setAnimation(0, "idle", true);
	}

	/**
	 * Dresses a worker that is not the player's. It uses its character's reward payload instead of
	 * save data, and it does not turn any particle effects on.
	 */
	public void equipSkinsForOtherWorker(String characterName) {
		resetEffects();

		SpineRendererComponent spineRendererComponent = getGameObject().getComponent(SpineRendererComponent.class);

		Skeleton skeleton = spineRendererComponent.skeleton;
		AnimationState animationState = spineRendererComponent.animationState;

		Skin characterSkin = skeleton.getData().findSkin("characters/" + characterName);
		if(characterSkin == null) {
			characterSkin = skeleton.getData().findSkin("characters/mason");
		}

		Skin combinedSkin = new Skin("combined");
		combinedSkin.addSkin(characterSkin);

		boolean hasEquippedSkin = false;

		// The character data is looked up with the raw characterName argument, and that payload
		// supplies the gear.
		CharacterData characterData = GameData.get().getCharacterMap().get(characterName);
		RewardPayload payload = characterData.getPayload();

		// A null payload leaves only the character skin, plus the mason beanie rule below.
		if(payload != null) {
			for(ARewardPayload aRewardPayload : payload.getRewards()) {
				// Only military gear skin rewards give a skin. Every other reward type is skipped.
				if(!(aRewardPayload instanceof MilitaryGearItemSkinPayload)) {
					continue;
				}

				MilitaryGearItemSkinPayload militaryGearItemSkinPayload = (MilitaryGearItemSkinPayload) aRewardPayload;
				String skinName = militaryGearItemSkinPayload.getSkinName();

				MilitarySlot militarySlot = militaryGearItemSkinPayload.getSkinData().getMilitarySlot();

				// melee skins live under the weapon folder
				String prefix = militarySlot.name().toLowerCase(Locale.ENGLISH) + "/";
				// For example, a MELEE skin named "x" resolves to "weapon/x", while any other slot
				// uses its own lower-case enum name as the folder.
				if(militarySlot == MilitarySlot.MELEE) {
					prefix = MilitarySlot.WEAPON.name().toLowerCase(Locale.ENGLISH) + "/";
				}

				String finalSkinName = prefix + skinName;

				Skin equippedGear = skeleton.getData().findSkin(finalSkinName);

				if(equippedGear != null) {
					combinedSkin.addSkin(equippedGear);
					hasEquippedSkin = true;
				}
			}
		}

		if(!hasEquippedSkin) {
			if (characterName.equals("mason")) {
				combinedSkin.addSkin(skeleton.getData().findSkin("head/masons-beanie"));
			}
		}

		skeleton.setSkin(combinedSkin);
		skeleton.setSlotsToSetupPose();
		animationState.apply(skeleton);
		animationState.setAnimation(0, "idle", true);
	}

	/**
	 * Returns at once while the effect fields are unset, which is the case for non-player workers
	 * or before setGameObject. Otherwise every effect component is made visible but its object is
	 * deactivated. An effect then shows only after a skin method reactivates its object.
	 */
	public void resetEffects() {
		if(pFrontHeadEffectComponent == null) {
			return;
		}

		pFrontHeadEffectComponent.visible = true;
		pBackHeadEffectComponent.visible = true;
		pFrontHandEffectComponent.visible = true;
		pBackHandEffectComponent.visible = true;
		pFrontAccessoryEffectComponent.visible = true;
		pBackAccessoryEffectComponent.visible = true;
		pFrontBodyEffectComponent.visible = true;
		pBackBodyEffectComponent.visible = true;

		pFrontHeadEffectGO.active = false;
		pBackHeadEffectGO.active = false;
		pFrontHandEffectGO.active = false;
		pBackHandEffectGO.active = false;
		pFrontAccessoryEffectGO.active = false;
		pBackAccessoryEffectGO.active = false;
		pFrontBodyEffectGO.active = false;
		pBackBodyEffectGO.active = false;

		// Only hierarchyDirty is set here. The skin methods call gameObjectDirty themselves when
		// they activate children.
		getGameObject().hierarchyDirty = true;
	}

	/**
	 * Keyed by VFX asset name. Each name maps to one effect instance that is reused on every later
	 * request.
	 */
	private final ObjectMap<String, ParticleEffectInstance> effectsCache = new ObjectMap<>();

	private ParticleEffectInstance getParticleInstanceWithName(String name) {
		if(!effectsCache.containsKey(name)) {
			// On the first request the VFX asset is loaded synchronously, and a single instance is
			// created from its descriptor.
			ExportData effect = (ExportData) API.get(Resources.class).getAssetOrLoadSync(name, GameAssetType.VFX)
					.getResource();
			ParticleEffectInstance particleEffectInstance = effect.getDescriptorSupplier().get().createEffectInstance();
			effectsCache.put(name, particleEffectInstance);
		}

		ParticleEffectInstance particleEffectInstance = effectsCache.get(name);
		// The cached instance is restarted every time it is handed out, so a re-equipped effect
		// plays from its beginning.
		particleEffectInstance.restart();
		return particleEffectInstance;
	}

	@Override
	public void reset () {
		super.reset();
		orderSlot = null;
		workingOrder = null;
		holdingEntity = null;
		handOverItem = null;
		chefSpawnData = null;
		extraWorker = false;
		playerWorker = false;
		autoWorkingOrder = null;
	}

	@Override
	public void init () {
		super.init();
		// Registers an audio game object under "Worker" after the base init.
		akGameObject = AudioManager.controller().obtainAndRegisterAKGameObject("Worker");
	}

	@Override
	public float getSpeed () {
		// The global staff walk-speed booster scales the base Person speed first.
		float speedMul = API.get(BoosterManager.class).getMulValue(GameParams.STAFF_WALK_SPEED_MUL.get());
		float baseSpeed = super.getSpeed() * speedMul;

		String name = getName();
		// Character data is found from the name's base part. The name "player" maps to mason's
		// data.
		String baseName = MiscUtils.getStringBeforeNumber(name);
		if(baseName.equals("player")) {
			baseName = "mason";
		}
		CharacterData characterData = GameData.get().getCharacterMap().get(baseName);

		ObjectSet<String> tags = characterData.getTags();

		BoosterManager boosterManager = API.get(BoosterManager.class);

		float multiplier = 1;
		// The name-specific speed key uses the full name from getName, not baseName.
		if(boosterManager.hasMulValue(GameParams.CHARACTER_TAG_SPEED_MUL.get(getName()))) {
			multiplier += boosterManager.getMulValue(GameParams.CHARACTER_TAG_SPEED_MUL.get(getName())) - 1;
		}

		// Multipliers are added as bonuses rather than multiplied together. For example, a name
		// multiplier of 1.2 and one tag multiplier of 1.1 give 1 + 0.2 + 0.1 = 1.3, so a base
		// speed of 2 becomes 2.6.
		for(String tag : tags) {
			if(boosterManager.hasMulValue(GameParams.CHARACTER_TAG_SPEED_MUL.get(tag))) {
				multiplier += boosterManager.getMulValue(GameParams.CHARACTER_TAG_SPEED_MUL.get(tag)) - 1;
			}
		}

		return baseSpeed * multiplier;
	}

	/**
	 * An empty array is ignored, so any existing filter is kept. The array is stored as given, not
	 * copied.
	 */
	public void setItemFilters (Array<String> items) {
		if(items.size > 0) {
			itemFilters = items;
		}
	}

	public boolean hasItemFilter () {
		return itemFilters != null;
	}

	/**
	 * Matching ignores case. Without a filter, every item name is accepted. With a filter, the
	 * name must equal one of its entries.
	 */
	public boolean canMake (String itemName) {
		if(hasItemFilter()) {
			for(String item : itemFilters) {
				if(item.equalsIgnoreCase(itemName)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	@Override
	public CharSequence debugString() {
		// The base debug text comes first, then the filter list on its own line if there is one,
		// then the person type.
		String str = "";
		str += super.debugString();
		if(itemFilters != null) {
			str += itemFilters.toString() + "\n";
		}
		str += getPersonType();
		return str;
	}

	/**
	 * Writes the same field as setChefSpawnData.
	 */
	public void setWorkerSpawnData(ChefSpawnData chefSpawnData) {
		this.chefSpawnData = chefSpawnData;
	}

	/**
	 * This must come before setGameObject so the particle effect children are resolved. reset
	 * clears the flag again.
	 */
	public void setAsUserWorker() {
		playerWorker = true;
	}

	@Override
	public void startWork (String itemName) {
		// The base work runs first, and then a pooled start event carrying this worker is fired.
		super.startWork(itemName);
		WorkerStartedMakingOrderEvent startEvent = API.get(EventModule.class).obtainFreeEvent(
				WorkerStartedMakingOrderEvent.class);
		startEvent.setWorker(this);
		API.get(EventModule.class).fireEvent(startEvent);
	}

	@Override
	public void stopWork() {
		// The base stop runs first, and then a pooled finish event carrying this worker is fired.
		super.stopWork();

		WorkerFinishedOrderEvent finishEvent = API.get(EventModule.class).obtainFreeEvent(WorkerFinishedOrderEvent.class);
		finishEvent.setWorker(this);
		API.get(EventModule.class).fireEvent(finishEvent);
	}
}
