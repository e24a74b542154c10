/*
 * Wraps a character game object, either the one supplied or a copy of the "character" prefab, and
 * drives its Spine look and gear particle effects. A combined skin is rebuilt from a character
 * skin plus military, reward or peaceful gear skins, then set on the skeleton through reapplySkin.
 * Particle children named by slot prefix and a front or back suffix are indexed once at
 * construction, and setEffectRef turns them on for gear that declares effects. The rebuild methods
 * hide every effect through resetEffects and turn back on only those of the gear they then pass
 * through checkSkinEffect. Effect instances are loaded on first use and cached by name for the
 * life of the wrapper.
 */
package com.dralevia.zombieoutpost.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.RescueEnemyInfo;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharacterGOWrapper {
    private static final Logger log = LoggerFactory.getLogger(CharacterGOWrapper.class);

    /**
     * Each prefix is looked up with a "-front" and a "-back" suffix; the prefix helpers in
     * CharacterSpineUtils return names from this list, so setEffectRef keys match these children.
     */
    private static final String[] PREFIXES = {
        "head-effect",
        "weapon-effect",
        "melee-effect",
        "p-head-effect",
        "p-hand-effect",
        "p-accessory-effect",
        "p-body-effect"
    };

    @Getter
    private final GameObject characterGO;
    @Getter
    private SpineRendererComponent spineComponent;
    @Getter
    private AnimationState animationState;

    /**
     * Union of every skin added since the last clear; the skeleton only shows it after reapplySkin
     * or CharacterSpineUtils.reapplySkin.
     */
    @Getter
    private final Skin combined = new Skin("combined");

    /**
     * Keyed by child name, for example "head-effect-front", and holds only children that carry a
     * ParticleComponent; effectGameObjects has the same keys.
     */
    private final ObjectMap<String, ParticleComponent<?>> effectComponents = new ObjectMap<>();

    private final ObjectMap<String, GameObject> effectGameObjects = new ObjectMap<>();

    /**
     * Maps the requested slot to the full skin path; a MELEE entry therefore keeps the MELEE key
     * even though its path uses the WEAPON slot id.
     */
    private final ObjectMap<MilitarySlot, String> currentSlotSkinMap = new ObjectMap<>();

    /**
     * One instance per effect name, so two effect keys given the same name share one instance.
     */
    private final ObjectMap<String, ParticleEffectInstance> effectsCache = new ObjectMap<>();

    /**
     * initFields reads the SpineRendererComponent at once, so the object must carry one.
     */
    public CharacterGOWrapper(GameObject characterGO) {
        this.characterGO = characterGO;
        initFields();
    }

    /**
     * Loads the character prefab synchronously if needed, and gives this wrapper its own copy.
     */
    public CharacterGOWrapper() {
        this(makeCharacterGo());
    }

    private static GameObject makeCharacterGo() {
        final Prefab characterPrefab = (Prefab) API.get(Resources.class).getAssetOrLoadSync("character", GameAssetType.PREFAB).getResource();
        return MiscUtils.copyPrefab(characterPrefab);
    }

    /**
     * A missing child, or a child without a ParticleComponent, is skipped, and setEffectRef later
     * ignores that key.
     */
    private void initFields() {
        spineComponent = characterGO.getComponent(SpineRendererComponent.class);
        animationState = spineComponent.animationState;

        for (String prefix : PREFIXES) {
            String frontKey = prefix + "-front";
            GameObject frontChild = characterGO.getChildByName(frontKey, true);
            if (frontChild != null) {
                ParticleComponent<?> comp = frontChild.getComponent(ParticleComponent.class);
                if (comp != null) {
                    effectComponents.put(frontKey, comp);
                    effectGameObjects.put(frontKey, frontChild);
                }
            }
            String backKey = prefix + "-back";
            GameObject backChild = characterGO.getChildByName(backKey, true);
            if (backChild != null) {
                ParticleComponent<?> comp = backChild.getComponent(ParticleComponent.class);
                if (comp != null) {
                    effectComponents.put(backKey, comp);
                    effectGameObjects.put(backKey, backChild);
                }
            }
        }
    }

    /**
     * Returns null for a slot with no skin recorded through addMilitarySkin since the last
     * initializeMilitary.
     */
    public String getEquippedSkinName(final MilitarySlot slot) {
        return currentSlotSkinMap.get(slot);
    }

    /**
     * Reads the selected character and the current military loadout from save data, then rebuilds
     * the look through initializeMilitary.
     */
    public void initMilitaryFromPlayer() {
        final SaveData saveData = API.get(SaveData.class);
        final MissionsSaveData missionsData = saveData.get().getMissionsData();

        final MilitaryGearSaveData militaryGearSaveData = missionsData.getMilitaryGearSaveData();
        final ItemLoadoutSaveData<MilitaryGear> currentLoadout = militaryGearSaveData.getCurrentLoadout();

        final String characterName = missionsData.getCharacter();

        initializeMilitary(characterName, currentLoadout);
    }

    /**
     * Only the combined skin is emptied; the skeleton keeps showing its current skin until a
     * reapply.
     */
    public void clearCombinedSkin() {
        combined.clear();
    }

    public void addCharacterSkin(final String characterName) {
        CharacterSpineUtils.addCharacterSkin(spineComponent.skeleton, combined, characterName);
    }

    /**
     * Each entry is recorded and has its effects turned on by addMilitarySkin; reapplySkin must
     * follow for the skins to show.
     */
    public void addMilitarySkins(ObjectMap<MilitarySlot, String> slotSkinMap) {
        for (ObjectMap.Entry<MilitarySlot, String> entry : slotSkinMap) {
            addMilitarySkin(entry.key, entry.value);
        }
    }

    /**
     * Passes no slot map, so these skins are not recorded and no effects are turned on. The slot
     * comes from the skin data, not from the equipment map key.
     */
    private void addRescueBossSkins(final Skeleton skeleton, final RescueEnemyInfo rescueEnemyInfo) {
        ObjectMap<MilitarySlot, MilitaryGear> equipment = rescueEnemyInfo.getEquipment();

        for (ObjectMap.Entry<MilitarySlot, MilitaryGear> equip: equipment) {

            final MilitaryGear militaryGear = equip.value;
            final String skinName = militaryGear.getSkin();
            final MilitaryGearSkinData skinData = GameData.get().getSkin(skinName);

            // Skips gear with no skin name and names that have no skin data.
            if(skinName == null || skinData == null) continue;

            final MilitarySlot militarySlot = skinData.getMilitarySlot();
            CharacterSpineUtils.addMilitarySkin(skeleton, combined, null, militarySlot, skinName);
        }
    }

    /**
     * Rebuilds from scratch: the slot record and combined skin are cleared, then the character
     * skin is added, then the mason beanie when that skin exists, then the visible gear skins.
     * Effects are settled and the skeleton is reapplied last.
     */
    public void initializeMilitary(final String characterName, ItemLoadoutSaveData<MilitaryGear> newLoadout) {
        final Array<MilitaryGearSkinData> toEquip = new Array<>();

        final Skeleton skeleton = spineComponent.skeleton;

        combined.clear();
        currentSlotSkinMap.clear();
        // Clears the skeleton's skin while the combined skin it may reference is being rebuilt.
        spineComponent.skeleton.setSkin((Skin) null);
        addCharacterSkin(characterName);
        
        final Skin beanieSkin;
        if("mason".equals(characterName) && (beanieSkin = skeleton.getData().findSkin("head/masons-beanie")) != null) {
            combined.addSkin(beanieSkin);
        }
        for (MilitaryGear militaryGear : newLoadout.getSlots()) {
            if(militaryGear == null) continue;

            final MilitarySlot equippedMilitarySlot = militaryGear.getSlot();
            // Gear marked to hide its skin, and slots without skins, add neither a skin nor an
            // effect.
            if (!militaryGear.isHideSkin() && equippedMilitarySlot.hasSkin()) {
                final String chosenItemName = militaryGear.getSkin();

                // Effects use the skin data, falling back to the slot default, while
                // addMilitarySkin below looks up the chosen name itself.
                final MilitaryGearSkinData skinDataOrDefault = GameData.get().getSkinDataOrDefault(chosenItemName, equippedMilitarySlot);
                toEquip.add(skinDataOrDefault);

                addMilitarySkin(equippedMilitarySlot, chosenItemName);
            }
        }

        // resetEffects hides the effects that the addMilitarySkin calls just turned on. The update
        // then turns on only those declared by toEquip's skin data.
        resetEffects();
        updateWithMilitaryGearSkinGroupData(toEquip);
        reapplySkin();
    }

    /**
     * Shows a character's own look. Payload skins from character data are used first, rescue enemy
     * equipment second, and the bare character skin alone when the name is in neither. toEquip is
     * never filled, so after resetEffects no effect stays visible.
     */
    public void updateWithOwnedCharacterData(final String characterName) {
        final Array<MilitaryGearSkinData> toEquip = new Array<>();

        final Skeleton skeleton = spineComponent.skeleton;

        combined.clear();
        skeleton.setSkin((Skin) null);

        CharacterSpineUtils.addCharacterSkin(skeleton, combined, characterName);

        final CharacterData characterData = GameData.get().getCharacterMap().get(characterName);
        final RescueEnemyInfo enemyVisualData = GameData.get().getRescueGameData().getEnemyVisualData(characterName);

        if (characterData != null) {
            addPayloadSkins(skeleton, characterName);
        } else if(enemyVisualData != null) {
            addRescueBossSkins(skeleton, enemyVisualData);
        }

        reapplySkin();

        resetEffects();
        updateWithMilitaryGearSkinGroupData(toEquip);
    }

    /**
     * Only MilitaryGearItemSkinPayload rewards add skins, each on the slot named by its own skin
     * data; the slot map is not updated.
     */
    private void addPayloadSkins(Skeleton skeleton, String characterName) {
        final CharacterData characterData = GameData.get().getCharacterMap().get(characterName);

        if(characterData == null) return;

        final RewardPayload payload = characterData.getPayload();

        if(payload != null) {
            for(final ARewardPayload subPayload : payload.getRewards()) {

                if (subPayload instanceof MilitaryGearItemSkinPayload) {
                    final MilitaryGearItemSkinPayload gearSkinPayload = (MilitaryGearItemSkinPayload)subPayload;
                    final String skinName        = gearSkinPayload.getSkinName();
                    final MilitarySlot militarySlot = gearSkinPayload.getSkinData().getMilitarySlot();

                    CharacterSpineUtils.addMilitarySkin(skeleton, combined, null, militarySlot, skinName);
                }
            }
        }
    }

    /**
     * Builds the peaceful look from the item save data and restarts the looping idle animation.
     */
    public void initializePeaceful(final String characterName, final IntMap<ItemSaveData> peacefulGearMap) {
        final Skeleton skeleton = spineComponent.skeleton;
        final AnimationState aState = spineComponent.animationState;

        String defSkinName = "characters/" + characterName;
        Skin charSkin = skeleton.getData().findSkin(defSkinName);
        // Falls back to the mason skin, then to "default"; if none exists, the combined skin
        // starts empty.
        if (charSkin == null) {
            charSkin = skeleton.getData().findSkin("characters/mason");
            if (charSkin == null) {
                charSkin = skeleton.getData().findSkin("default");
            }
        }

        combined.clear();
        spineComponent.skeleton.setSkin((Skin) null);
        if (charSkin != null) {
            combined.addSkin(charSkin);
        }


        // Hides all effects before the loop below turns on those of the given items.
        resetEffects();
        boolean foundHat = false;
        for (IntMap.Entry<ItemSaveData> entry : peacefulGearMap) {
            PeacefulGearItemData pData = entry.value.getPeacefulGearItemData();
            String itemName = pData.getName();
            PeacefulGearSlot pSlot = pData.getGearSlot();

            String itemSkinName = "peaceful-gear/peaceful-" + itemName;
            Skin itemSkin = skeleton.getData().findSkin(itemSkinName);
            if (itemSkin != null) {
                combined.addSkin(itemSkin);
                // Set when any item has a matching skin, whatever its gear slot.
                foundHat = true;
            }

            if (pSlot != null) {
                String prefix = getPeacefulEffectPrefix(pSlot);

                if (prefix != null) {
                    if (pData.hasFrontEffect()) {
                        setEffectRef(prefix + "-front", pData.getFrontEffect());
                    }

                    if (pData.hasBackEffect()) {
                        setEffectRef(prefix + "-back", pData.getBackEffect());
                    }
                }
            }
        }

        // The mason beanie is added only when no item skin was found.
        if (!foundHat && characterName.equals("mason")) {
            String beanieSkinName = "head/masons-beanie";
            Skin beanieSkin = skeleton.getData().findSkin(beanieSkinName);
            combined.addSkin(beanieSkin);
        }

        CharacterSpineUtils.reapplySkin(skeleton, aState, combined);

        // Track 0 is set to loop "idle" after the reapply, so the new skin is shown with a fresh
        // animation.
        aState.setAnimation(0, "idle", true);

        characterGO.getTopParent(null).hierarchyDirty = true;
    }


    /**
     * Turns on the effects of each entry, then marks the top parent dirty once more after the
     * per-entry marks.
     */
    public void updateWithMilitaryGearSkinGroupData(final Array<MilitaryGearSkinData> equip) {
        for(final MilitaryGearSkinData equipmentData: equip) checkSkinEffect(equipmentData);

        characterGO.getTopParent(null).hierarchyDirty = true;
    }

    /**
     * Slots with no effect prefix (any slot other than MELEE, WEAPON or HEAD) are ignored. The
     * method only turns effects on and never hides one already showing.
     */
    public void checkSkinEffect(MilitaryGearSkinData equipmentData) {
        MilitarySlot slot = equipmentData.getMilitarySlot();
        final String militaryEffectPrefix = getMilitaryEffectPrefix(slot);

        if (militaryEffectPrefix != null) {
            if (equipmentData.hasFrontEffect()) {
                setEffectRef(militaryEffectPrefix + "-front", equipmentData.getFrontEffect());
            }

            if (equipmentData.hasBackEffect()) {
                setEffectRef(militaryEffectPrefix + "-back", equipmentData.getBackEffect());
            }
        }

        characterGO.getTopParent(null).hierarchyDirty = true;
    }

    /**
     * Hides and deactivates every indexed effect child; the effect refs set on them are left in
     * place.
     */
    public void resetEffects() {
        for (ParticleComponent<?> effectComponent : effectComponents.values()) {
            effectComponent.visible = false;
        }

        for (GameObject effectGO : effectGameObjects.values()) {
            effectGO.active = false;
        }

        characterGO.hierarchyDirty = true;
    }

    /**
     * On the first request for a name, the VFX asset is loaded synchronously and one instance is
     * created and cached. Every call restarts that instance, so an attached effect plays from its
     * beginning.
     */
    private ParticleEffectInstance getParticleInstanceWithName(final String name) {
        ParticleEffectInstance instance;

        if(!effectsCache.containsKey(name)) {
            final Resources resources = API.get(Resources.class);
            final ExportData resource = (ExportData) resources.getAssetOrLoadSync(name, GameAssetType.VFX).getResource();
            ParticleEffectDescriptor descriptor = resource.getDescriptorSupplier().get();
            instance = descriptor.createEffectInstance();

            effectsCache.put(name, instance);
        }

        instance = effectsCache.get(name);

        // set to the beginning
        instance.restart();

        return instance;
    }

    /**
     * Records the resulting skin path for the slot (only when the skin exists), then turns on the
     * effects from that skin's data or the slot default.
     */
    public void addMilitarySkin(final MilitarySlot slot, final String skinName) {
        CharacterSpineUtils.addMilitarySkin(spineComponent.skeleton, combined, currentSlotSkinMap, slot, skinName);
        checkSkinEffect(GameData.get().getSkinDataOrDefault(skinName, slot));
    }

    public void reapplySkin() {
        CharacterSpineUtils.reapplySkin(spineComponent.skeleton, spineComponent.animationState, combined);
    }

    private String getMilitaryEffectPrefix(MilitarySlot slot) {
        return CharacterSpineUtils.getMilitaryEffectPrefix(slot);
    }

    private String getPeacefulEffectPrefix(PeacefulGearSlot pSlot) {
        return CharacterSpineUtils.getPeacefulEffectPrefix(pSlot);
    }

    /**
     * Keys with no indexed ParticleComponent are ignored. Otherwise the cached, restarted instance
     * is attached, the component is made visible and its game object active, and the character
     * object is flagged dirty.
     */
    private void setEffectRef(String key, String effectName) {
        ParticleComponent<?> effectComponent = effectComponents.get(key);
        if (effectComponent != null) {
            effectComponent.setEffectRef(getParticleInstanceWithName(effectName));
            effectComponent.visible = true;
            GameObject effectGO = effectGameObjects.get(key);
            if (effectGO != null) {
                effectGO.active = true;
                characterGO.gameObjectDirty();
            }
        }
    }
}
