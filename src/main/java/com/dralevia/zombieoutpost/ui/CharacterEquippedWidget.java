/*
 * Wraps a private copy of a Spine character prefab in a scene2d table and dresses it with skins
 * and particle effects. Each update method clears the shared combined skin, removes the skeleton's
 * skin and adds the base character skin. It then layers gear skins taken from save data, character
 * reward payloads, rescue enemy equipment or peaceful gear, reapplies the combined skin and
 * restarts the idle loop. Effect children of the prefab are found once at construction; updates
 * hide them all, then show only those the new gear defines, and effect instances are cached by
 * asset name. Spine events start and end the weapon fight effect.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.RescueEnemyInfo;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.utils.CharacterSpineUtils;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

import java.util.Iterator;

public class CharacterEquippedWidget extends Table {
	private static final String DEFAULT_CHARACTERS_PREFAB_NAME = "character";

	public SpineRendererComponent getSpineComponent() {
		return spineComponent;
	}

	public GameObject getPrefabGO() {
		return prefabGO;
	}

	public GameObjectActor getGameObjectActor() {
		return gameObjectActor;
	}

	static {
		// Registers the no-argument constructor with the widget pool, so pooled widgets always use
		// the default character prefab.
		Pooling.WIDGET_POOL.addPool(CharacterEquippedWidget::new, CharacterEquippedWidget.class);
	}

	private GameObject prefabGO;
	private SpineRendererComponent spineComponent;
	private GameObjectActor gameObjectActor;
	/**
	 * Rebuilt from scratch by every update method; it is cleared first so that skins from the
	 * previous look do not carry over.
	 */
	private final Skin combined = new Skin("combined");

	/**
	 * Each prefix is looked up twice, with "-front" and "-back" appended (for example
	 * "head-effect-front" and "head-effect-back"), giving up to 14 effect children.
	 */
	private static final String PREFIXES[] = {
			"head-effect",
			"weapon-effect",
			"melee-effect",
			"p-head-effect",
			"p-hand-effect",
			"p-accessory-effect",
			"p-body-effect",
	};

	/**
	 * These are looked up by their exact name, with no front or back suffix.
	 */
	private static final String FIGHT_EFFECT_NAMES[] = {
			"fight-weapon-effect",
			"fight-melee-effect",
	};


	/**
	 * Keyed by child name, and holds only children that exist in the prefab and carry a
	 * ParticleComponent, so a lookup can return null and callers skip that case.
	 */
	private final ObjectMap<String, ParticleComponent<?>> effectComponents = new ObjectMap<>();
	/**
	 * Keyed by VFX asset name; one instance per name is reused by every component and every update
	 * that asks for it.
	 */
	private final ObjectMap<String, ParticleEffectInstance> effectsCache = new ObjectMap<>();

	public CharacterEquippedWidget (String prefab) {
		Prefab sourceprefab = (Prefab) API.get(Resources.class).getAssetOrLoadSync(prefab, GameAssetType.PREFAB).getResource();

		// The copy gives each widget its own object tree, so spine state and effect visibility are
		// not shared between widgets.
		prefabGO = MiscUtils.copyPrefab(sourceprefab);
		spineComponent = prefabGO.getComponent(SpineRendererComponent.class);
		gameObjectActor = new GameObjectActor(prefabGO, true);
		add(gameObjectActor).grow();

		// This needs prefabGO to be set, because it searches the copy's children.
		initEffectComponents();

		// Only the two weapon fight events are handled here; all other events fall through to the
		// adapter's default behaviour.
		spineComponent.animationState.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);
				String eventName = event.getData().getName();
				if (eventName.equals("weapon-fight-start")) {
					startFightEffect("fight-weapon-effect");
				} else if (eventName.equals("weapon-fight-end")) {
					endFightEffect("fight-weapon-effect");
				}
			}
		});
	}

	public Skin getCombined() {
		return combined;
	}

	public CharacterEquippedWidget () {
		this(DEFAULT_CHARACTERS_PREFAB_NAME);
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// Copies the table's colour, alpha included, to the renderer on every frame, so tints and
		// fades set on the widget reach the skeleton.
		spineComponent.color.set(this.getColor());
		super.draw(batch, parentAlpha);
	}

	private void initEffectComponents () {
		for (String prefix : PREFIXES) {
			initEffectPair(prefix);
		}

		for (String fight_effect_name : FIGHT_EFFECT_NAMES) {
			GameObject child = prefabGO.getChildByName(fight_effect_name, true);
			if (child != null) {
				ParticleComponent particleComponent = child.getComponent(ParticleComponent.class);
				if (particleComponent != null) {
					effectComponents.put(fight_effect_name, particleComponent);
				}
			}
		}
	}

	private void initEffectPair (String prefix) {
		String effectName = prefix + "-" + "front";
		GameObject child = prefabGO.getChildByName(effectName, true);
		if (child != null) {
			ParticleComponent particleComponent = child.getComponent(ParticleComponent.class);
			if (particleComponent != null) {
				effectComponents.put(effectName, particleComponent);
			}
		}
		effectName = prefix + "-" + "back";
		child = prefabGO.getChildByName(effectName, true);
		if (child != null) {
			ParticleComponent particleComponent = child.getComponent(ParticleComponent.class);
			if (particleComponent != null) {
				effectComponents.put(effectName, particleComponent);
			}
		}
	}

	public void setAnimationListener (AnimationState.AnimationStateListener listener) {
		spineComponent.animationState.addListener(listener);
	}

	public void setAnimation (String animation) {
		// Track 0 loops, and this replaces the idle animation that reapplySkin sets there.
		spineComponent.animationState.setAnimation(0, animation, true);
	}

	public void setCharacterSkin (String characterName) {
		// A null loadout leaves only the base skin plus any payload or rescue enemy skins.
		updateWithOwnedCharacterData(characterName, null);
	}

	public void updateWithCustomSkins(String characterName, Array<MilitaryGearSkinData> skinData) {
		Skeleton skeleton = spineComponent.skeleton;

		// Clearing the combined skin and setting a null skin first makes sure attachments from the
		// previous look are removed before layering.
		combined.clear();
		skeleton.setSkin((Skin) null);

		CharacterSpineUtils.addCharacterSkin(skeleton, combined, characterName);

		for(MilitaryGearSkinData data: skinData) {
			CharacterSpineUtils.addMilitarySkin(skeleton, combined, null, data.getMilitarySlot(), data.getName());
		}

		reapplySkin();




		resetEffects();

		// Effects come only from the passed list, in the same way skins were added from it.
		updateWithMilitaryGearSkinGroupData(skinData);
	}

	public void updateWithMilitaryData () {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		String ownedCharacter = missionsData.getCharacter();
		ItemLoadoutSaveData<MilitaryGear> currentLoadout = missionsData.getMilitaryGearSaveData().getCurrentLoadout();

		updateWithOwnedCharacterData(ownedCharacter, currentLoadout);
	}

	/**
	 * Uses payload skins when the name is in the character map, and falls back to rescue enemy
	 * equipment otherwise. After that it adds each loadout gear that is present, not hidden and
	 * has skin data. Only the loadout skins are collected into skinData, so payload and boss skins
	 * change looks but not effects.
	 */
	public void updateWithOwnedCharacterData(String characterName, ItemLoadoutSaveData<MilitaryGear> equipment) {

		Array<MilitaryGearSkinData> skinData = new Array<>();

		Skeleton skeleton = spineComponent.skeleton;

		combined.clear();
		skeleton.setSkin((Skin) null);

		CharacterSpineUtils.addCharacterSkin(skeleton, combined, characterName);

		CharacterData characterData = GameData.get().getCharacterMap().get(characterName);
		RescueEnemyInfo enemyInfo = GameData.get().getRescueGameData().getEnemyVisualData(characterName);

		if(characterData != null) {
			addPayloadSkins(skeleton, characterName);
		} else if(enemyInfo != null) {
			addRescueBossSkins(skeleton, enemyInfo);
		}

		if (equipment != null) {
			Array<MilitaryGear> slotsAll = equipment.getSlots();

			for (MilitaryGear gear : slotsAll) {
				if (gear != null && !gear.isHideSkin()) {
					MilitaryGearSkinData currentSkin = gear.getSkinData();

					if (currentSkin != null) {
						MilitarySlot militarySlot = gear.getSlot();
						String skin = gear.getSkin();

						// Skin data is resolved again from the skin name and slot, with a default
						// fallback, and that result drives the effects.
						MilitaryGearSkinData skinData1 = GameData.get().getSkinDataOrDefault(skin, militarySlot);

						skinData.add(skinData1);

						CharacterSpineUtils.addMilitarySkin(skeleton, combined, null, militarySlot, skin);
					}
				}
			}
		}
		reapplySkin();

		resetEffects();

		updateWithMilitaryGearSkinGroupData(skinData);
	}

	private void addRescueBossSkins(Skeleton skeleton, RescueEnemyInfo enemyInfo) {
		ObjectMap<MilitarySlot, MilitaryGear> equipment = enemyInfo.getEquipment();


		for(ObjectMap.Entry<MilitarySlot, MilitaryGear> gear : equipment) {
			MilitaryGear value = gear.value;

			String skin = value.getSkin();
			MilitaryGearSkinData skinDataObj = GameData.get().getSkin(skin);

			// Entries whose skin name is null or unknown to GameData are skipped.
			if(skin == null || skinDataObj == null) continue;

			// The slot comes from the skin data, not from the map key.
			MilitarySlot militarySlot = skinDataObj.getMilitarySlot();
			CharacterSpineUtils.addMilitarySkin(skeleton, combined, null, militarySlot, skin);
		}

	}

	private void addPayloadSkins(Skeleton skeleton, String characterName) {
		CharacterData data = GameData.get().getCharacterMap().get(characterName);
		if(data == null) return;
		RewardPayload payload = data.getPayload();

		if(payload != null) {
			Iterator<ARewardPayload> iterator = payload.getRewards().iterator();
			while(iterator.hasNext()) {
				ARewardPayload next = iterator.next();
				// Other reward types in the payload are ignored.
				if(!(next instanceof MilitaryGearItemSkinPayload)) continue;
				MilitaryGearItemSkinPayload skinPayload = (MilitaryGearItemSkinPayload) next;
				String skinName = skinPayload.getSkinName();
				MilitaryGearSkinData skinData = skinPayload.getSkinData();
				MilitarySlot militarySlot = skinData.getMilitarySlot();
				CharacterSpineUtils.addMilitarySkin(skeleton, combined, null, militarySlot, skinName);
			}
		}
	}

	/**
	 * Works like the payload path of updateWithOwnedCharacterData but also collects each payload
	 * skin's data, so those skins show their effects. The character must be in the character map,
	 * because characterData is used without a null check.
	 */
	public void updateWithNewCharacterData(String characterName) {

        Array<MilitaryGearSkinData> skinData = new Array<>();

		Skeleton skeleton = spineComponent.skeleton;

		combined.clear();
		skeleton.setSkin((Skin) null);

        CharacterSpineUtils.addCharacterSkin(skeleton, combined, characterName);

        CharacterData characterData = GameData.get().getCharacterMap().get(characterName);

        RewardPayload payload = characterData.getPayload();

        if(payload != null) {
            Iterator<ARewardPayload> iterator = payload.getRewards().iterator();
            while(iterator.hasNext()) {
                ARewardPayload next = iterator.next();
                if(!(next instanceof MilitaryGearItemSkinPayload)) continue;
                MilitaryGearItemSkinPayload skinPayload = (MilitaryGearItemSkinPayload) next;
                String skinName = skinPayload.getSkinName();
                MilitaryGearSkinData skinData1 = skinPayload.getSkinData();
                MilitarySlot militarySlot = skinData1.getMilitarySlot();
                CharacterSpineUtils.addMilitarySkin(skeleton, combined, null, militarySlot, skinName);

                skinData.add(skinData1);
            }
        }




		reapplySkin();

		resetEffects();

		updateWithMilitaryGearSkinGroupData(skinData);
	}

	public void updateWithMilitaryGearSkinGroupData (MilitaryGearSkinGroupData skinGroupData) {
		updateWithMilitaryGearSkinGroupData(skinGroupData.getSkins());
	}

	/**
	 * Each skin's slot maps to a prefix; a null prefix skips all of that skin's effects, fight
	 * included. For example, a prefix "weapon-effect" with a front effect targets
	 * "weapon-effect-front".
	 */
	public void updateWithMilitaryGearSkinGroupData(Array<MilitaryGearSkinData>  skins) {
		resetEffects();

		for(MilitaryGearSkinData data: skins) {
			String prefix = CharacterSpineUtils.getMilitaryEffectPrefix(data.getMilitarySlot());

			if(prefix != null) {
				if (data.hasFrontEffect()) {
					setEffectRef(prefix + "-" + "front", data.getFrontEffect());
				}

				if (data.hasBackEffect()) {
					setEffectRef(prefix + "-" + "back", data.getBackEffect());
				}

				if (data.hasFightEffect()) {
					setFightEffectRef(data.getMilitarySlot(), data.getFightEffect());
				}
			}
		}


		// Flags the object returned by getTopParent, not just prefabGO, so the change in the tree
		// is picked up.
		prefabGO.getTopParent(null).hierarchyDirty = true;
	}

	private void setFightEffectRef (MilitarySlot slot, String fightEffect) {

		// Any slot other than WEAPON maps to the melee fight child.
		String effectName = slot == MilitarySlot.WEAPON ? "fight-weapon-effect" : "fight-melee-effect";
		ParticleComponent<?> component = effectComponents.get(effectName);

		if (component != null) {
			ParticleEffectInstance particleInstanceWithName = getParticleInstanceWithName(fightEffect);
			component.setEffectRef(particleInstanceWithName);
			// getParticleInstanceWithName has just restarted the instance, and this tells it to
			// finish; a weapon-fight-start event restarts it later.
			particleInstanceWithName.allowCompletion();
			component.visible = true;
		}

	}

	private void startFightEffect (String effectName) {
		ParticleComponent<?> component = effectComponents.get(effectName);
		if (component == null) return;
		// An invisible component means the current gear defines no fight effect for it.
		if (component.visible == false) return; // don't start if component is not visible

		ParticleEffectInstance effectRef = component.getEffectRef();
		if (effectRef != null) {
			// Resetting before restarting makes the fight effect replay from its start on every
			// fight.
			effectRef.reset();
			effectRef.restart();
		}
	}

	private void endFightEffect (String effectName) {
		ParticleComponent<?> component = effectComponents.get(effectName);
		if (component == null) return;
		if (component.visible == false) return; // don't end effect if component is not visible

		ParticleEffectInstance effectRef = component.getEffectRef();
		if (effectRef != null) {
			effectRef.allowCompletion();
		}
	}

	/**
	 * Only visibility is cleared; each component keeps its last effect reference until
	 * setEffectRef replaces it.
	 */
	public void resetEffects() {
		for (ParticleComponent component: effectComponents.values()) {
			component.visible = false;
		}
		prefabGO.hierarchyDirty = true;
	}

	/**
	 * Update the character widget to match a trading character
	 */
	public void updateForTradeGear() {
		String character = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
		IntMap<ItemSaveData> equippedPeacefulGear = API.get(SaveData.class).get().getEquippedPeacefulGear();
		updateForTradeGear(equippedPeacefulGear, character);
	}

	/**
	 * Update the character widget to match a trading character
	 * but this time we pass the specific equipment and character to be used
	 */
	public void updateForTradeGear(IntMap<ItemSaveData> equippedGear, String currentCharacter) {
		// Becomes true if any peaceful gear adds a skin, and decides the fallback below.
		boolean skinApplied = false;

		Skeleton skeleton = spineComponent.skeleton;

		combined.clear();
		skeleton.setSkin((Skin) null);

		CharacterSpineUtils.addCharacterSkin(skeleton, combined, currentCharacter);

		// Effects are hidden before the loop so that only this gear's effects end up visible.
		resetEffects();

		if (equippedGear != null) {
			IntMap.Entries<ItemSaveData> slotsAll = equippedGear.entries();
			while(slotsAll.hasNext()) {
				IntMap.Entry<ItemSaveData> next = slotsAll.next();
				ItemSaveData value = next.value;

				PeacefulGearItemData peacefulGearItemData = value.getPeacefulGearItemData();

				String skinName = peacefulGearItemData.getName();
				PeacefulGearSlot slot = peacefulGearItemData.getGearSlot();

				boolean currentSkinApplied = CharacterSpineUtils.addPeacefulSkin(skeleton, combined, skinName);

				if (currentSkinApplied) skinApplied = true;

				// A null slot still applies the skin but sets no effects.
				if (slot != null) {
					String prefix = CharacterSpineUtils.getPeacefulEffectPrefix(slot);

					if(prefix != null) {

						if (peacefulGearItemData.hasFrontEffect()) {
							setEffectRef(prefix + "-" + "front", peacefulGearItemData.getFrontEffect());
						}

						if (peacefulGearItemData.hasBackEffect()) {
							setEffectRef(prefix + "-" + "back", peacefulGearItemData.getBackEffect());
						}
					}
				}
			}
		}


		// Gives "mason" a default beanie only when no gear skin was applied; findSkin can return
		// null, in which case nothing is added.
		if (!skinApplied && currentCharacter.equals("mason")) {
			Skin s = skeleton.getData().findSkin("head/masons-beanie");
			if (s != null) {
				combined.addSkin(s);
			}
		}

		reapplySkin();
	}

	private void reapplySkin() {
		// Every update ends here, so the skeleton always returns to a looping idle on track 0
		// after its look changes.
		CharacterSpineUtils.reapplySkin(spineComponent.skeleton, spineComponent.animationState, combined);
		spineComponent.animationState.setAnimation(0, "idle", true);
	}

	private void setEffectRef (String effectName, String effectRef) {
		ParticleComponent particleComponent = effectComponents.get(effectName);
		if (particleComponent != null) {
			ParticleEffectInstance particleInstanceWithName = getParticleInstanceWithName(effectRef);
			particleComponent.setEffectRef(particleInstanceWithName);
			particleComponent.visible = true; // visibility is stored per component, while effect instances are shared through the cache
		}
	}

	private ParticleEffectInstance getParticleInstanceWithName (String refname) {
		// The asset is loaded synchronously on the first request for each name.
		if (!effectsCache.containsKey(refname)) {
			ExportData vfxData = (ExportData) API.get(Resources.class).getAssetOrLoadSync(refname, GameAssetType.VFX).getResource();

			ParticleEffectDescriptor vfxPrefab = vfxData.getDescriptorSupplier().get();
			ParticleEffectInstance particleEffectInstance = vfxPrefab.createEffectInstance();

			effectsCache.put(refname, particleEffectInstance);
		}

		ParticleEffectInstance particleEffectInstance = effectsCache.get(refname);
		// Restarts on every fetch, so components that share a name share and restart the same
		// instance.
		particleEffectInstance.restart();
		return particleEffectInstance;
	}

	public void setUiSize (float width, float height) {
		gameObjectActor.setOverridePrefSize(width, height);
	}

	public void setSpineScale (float scale) {
		// The next scale change on the actor overwrites this value.
		spineComponent.scale = scale;
	}

	public AnimationState getAnimationState () {
		return spineComponent.animationState;
	}

    @Override
    protected void scaleChanged () {
        super.scaleChanged();
        // Only the horizontal scale is applied to the skeleton.
        spineComponent.scale = getScaleX();
    }
}
