/*
 * Builds Spine-rendered character GameObjects for UI screens from the shared "all-workers" prefab.
 * It picks a character skin, falling back to "characters/mason" when the name has none, and layers
 * item skins over it in one combined skin. The mission path maps each equipped slot to a skin
 * folder and skips head items for a fixed set of characters. The peaceful-gear path reskins an
 * existing worker from saved gear and skips head items for "alaska" workers. Overloads fill in
 * saved mission data, the saved character and a scale of 256, and each builder ends by looping
 * "idle" on track 0.
 */
package com.dralevia.zombieoutpost.ui.utils;

import java.util.Locale;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.ui.pages.missions.GearAnimHelper;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.RoutineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class UICharacterUtils {

    /**
     * Character names, matched exactly, whose HEAD slot item is left out of the combined skin by
     * the mission-equipment builder.
     */
    private static final ObjectSet<String> skipHatsChar = new ObjectSet<String>();
    static {
        skipHatsChar.add("mia");
        skipHatsChar.add("sister-simone");
        skipHatsChar.add("nurse");
        skipHatsChar.add("priest");
        skipHatsChar.add("mad-mad-max");
        skipHatsChar.add("dark-assassin");
        skipHatsChar.add("judy");
        skipHatsChar.add("potus-supreme");
        skipHatsChar.add("waifu-reika");
        skipHatsChar.add("waifu-sakura");
        skipHatsChar.add("waifu-aki");
        skipHatsChar.add("cow-1");
        skipHatsChar.add("cow-2");
        skipHatsChar.add("cow-3");
        skipHatsChar.add("alaska-1");
        skipHatsChar.add("alaska-2");
        skipHatsChar.add("alaska-3");
        skipHatsChar.add("bank-robbery-1");
        skipHatsChar.add("bank-robbery-2");
        skipHatsChar.add("bank-robbery-3");
    }

    /**
     * The orderingInLayer argument is written to the renderer's scale, while the actual ordering
     * in layer is fixed at 100. The prefab asset is fetched with getAssetOrLoadSync, so a first
     * call may block while it loads.
     */
    public static GameObject getEquippedCharacterPrefab(MissionGlobalPlayerData missionGlobalPlayerData, float orderingInLayer, String heroName) {
        GameObject heroPrefab = MiscUtils.copyPrefab((Prefab) API.get(Resources.class).getAssetOrLoadSync("all-workers", GameAssetType.PREFAB).getResource());
        SpineRendererComponent spineRendererComponent = heroPrefab.getComponent(SpineRendererComponent.class);
        spineRendererComponent.scale = orderingInLayer;
        spineRendererComponent.orderingInLayer = 100;

        Skeleton skeleton = spineRendererComponent.skeleton;
        AnimationState animationState = spineRendererComponent.animationState;

        Skin characterSkin = skeleton.getData().findSkin("characters/" + heroName);
        if(characterSkin == null) {
            characterSkin = skeleton.getData().findSkin("characters/mason");
        }

        // Every matched skin is added into this one skin in turn, so an item attachment with the
        // same slot and name as a character attachment replaces it.
        Skin resultSkin = new Skin("combined");
        resultSkin.addSkin(characterSkin);

        boolean skipHats = skipHatsChar.contains(heroName);
        // Apply equipped items skins
        ObjectMap<MissionItemData.ItemSlot, MEquipItem> equippedItems = missionGlobalPlayerData.getEquippedItems();
        for (ObjectMap.Entry<MissionItemData.ItemSlot, MEquipItem> entry : equippedItems) {
            MissionItemData.ItemSlot key = entry.key;
            MEquipItem value = entry.value;

            // For example, a "judy" hero keeps her own headwear because the equipped HEAD item is
            // skipped, while other slots are still applied.
            if(key == MissionItemData.ItemSlot.HEAD) {
                if(skipHats) {
                    continue;
                }
            }

            String name = value.getName();

            // The slot name becomes the skin folder, so HEAD gives "head/". MELEE items share the
            // "weapon/" folder and FLAG items use "flags/".
            String prefix = key.name().toLowerCase(Locale.ROOT) + "/";
            if (key == MissionItemData.ItemSlot.MELEE) {
                prefix = MissionItemData.ItemSlot.WEAPON.name().toLowerCase() + "/";
            }

            if(key == MissionItemData.ItemSlot.FLAG) {
                prefix = "flags/";
            }

            // GearAnimHelper maps the item name to its skin name. If the resulting skin is absent
            // from the skeleton data, the item is skipped without error.
            String skin = prefix + GearAnimHelper.getSkinForItem(name);

            Skin itemSkin = skeleton.getData().findSkin(skin);
            if (itemSkin != null) {
                resultSkin.addSkin(itemSkin);
            }
        }

        // The slots are reset after the skin is set so they take their attachments from the new
        // skin, and apply poses the skeleton before idle is queued.
        skeleton.setSkin(resultSkin);
        skeleton.setSlotsToSetupPose();
        animationState.apply(skeleton);

        animationState.setAnimation(0, "idle", true);

        // Puts the character on the scene layer named "UI".
        spineRendererComponent.setSortingLayer(RuntimeContext.getInstance().sceneData.getSceneLayerByName("UI"));

        return heroPrefab;
    }

    /**
     * Shows the bare character with no item skins, and the RoutineRendererComponent is removed
     * from the copy. The skin is set by name with no mason fallback, and orderingInLayer again
     * sets the scale.
     */
    public static GameObject getDefaultCharacterPrefab(String name, float orderingInLayer) {
        GameObject heroPrefab = MiscUtils.copyPrefab((Prefab) API.get(Resources.class).getAssetOrLoadSync("all-workers", GameAssetType.PREFAB).getResource());
        heroPrefab.removeComponent(heroPrefab.getComponent(RoutineRendererComponent.class));

        SpineRendererComponent spineRendererComponent = heroPrefab.getComponent(SpineRendererComponent.class);
        spineRendererComponent.setAndUpdateSkin("characters/" + name);
        spineRendererComponent.scale = orderingInLayer;
        spineRendererComponent.orderingInLayer = 100;
        spineRendererComponent.applyAnimation = false;
        spineRendererComponent.currAnimation = "idle";

        AnimationState animationState = spineRendererComponent.animationState;
        // Tracks are cleared and slots reset first, so nothing left from the prefab's previous
        // animation leaks into the idle pose.
        animationState.clearTracks();
        spineRendererComponent.skeleton.setSlotsToSetupPose();
        animationState.setAnimation(0, "idle", true);

        // Advances idle by a random 0 to 3 seconds, so several default characters shown together
        // do not move in step.
        animationState.update(MathUtils.random(3f));

        spineRendererComponent.setSortingLayer(RuntimeContext.getInstance().sceneData.getSceneLayerByName("UI"));

        return heroPrefab;
    }

    public static GameObject getEquippedCharacterPrefab(MissionGlobalPlayerData missionGlobalPlayerData, float orderingInLayer) {
        return getEquippedCharacterPrefab(missionGlobalPlayerData, orderingInLayer, missionGlobalPlayerData.getCharacter());
    }

    public static GameObject getEquippedCharacterPrefab(MissionGlobalPlayerData missionGlobalPlayerData) {
        // Uses the default scale of 256 and the character stored in the given data.
        return getEquippedCharacterPrefab(missionGlobalPlayerData, 256f, missionGlobalPlayerData.getCharacter());
    }

    public static GameObject getEquippedCharacterPrefab(float orderingInLayer) {
        // Reads the current mission data from SaveData on every call instead of caching it.
        MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        return getEquippedCharacterPrefab(missionGlobalPlayerData, orderingInLayer, missionGlobalPlayerData.getCharacter());
    }

    public static GameObject getEquippedCharacterPrefab(String heroName) {
        return getEquippedCharacterPrefab(heroName, 256f);
    }

    /**
     * Shows the given hero wearing the saved mission equipment, even when the saved character is a
     * different one.
     */
    public static GameObject getEquippedCharacterPrefab(String heroName, float orderingInLayer) {
        MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        return getEquippedCharacterPrefab(missionGlobalPlayerData, orderingInLayer, heroName);
    }

    public static GameObject getEquippedCharacterPrefab() {
        MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        return getEquippedCharacterPrefab(missionGlobalPlayerData, 256f, missionGlobalPlayerData.getCharacter());
    }

    /**
     * Reskins the given worker object in place from the player's saved peaceful gear. Scale,
     * sorting layer and components are left untouched.
     */
    public static void equipSkinsForPlayerWorker(GameObject workerObject, String worker) {
        TransformComponent worldComponent = workerObject.getComponent(TransformComponent.class);
        SpineRendererComponent spineRendererComponent = workerObject.getComponent(SpineRendererComponent.class);
        PlayerData playerData = API.get(SaveData.class).get();

        Skeleton skeleton = spineRendererComponent.skeleton;
        AnimationState animationState = spineRendererComponent.animationState;

        Skin characterSkin = skeleton.getData().findSkin("characters/" + worker);
        if(characterSkin == null) {
            characterSkin = skeleton.getData().findSkin("characters/mason");
        }

        Skin resultSkin = new Skin("combined");
        resultSkin.addSkin(characterSkin);

        // Apply equipped items skins
        IntMap<ItemSaveData> equippedPeacefulGear = playerData.getEquippedPeacefulGear();

        // The check is a prefix match, so "alaska-1" through "alaska-3" all drop their HEAD gear.
        boolean doHide = worker.startsWith("alaska");

        // Slots are visited in declaration order and looked up by ordinal, so the gear map must be
        // keyed by slot ordinal. Later slots win when skins share an attachment key.
        PeacefulGearItemData.GearSlot[] values = PeacefulGearItemData.GearSlot.values();
        for (PeacefulGearItemData.GearSlot gearSlot : values) {
            ItemSaveData value = equippedPeacefulGear.get(gearSlot.ordinal());
            if(value != null) {
                if(gearSlot == PeacefulGearItemData.GearSlot.HEAD && doHide) {
                    continue;
                }

                // Every slot uses the same folder, so the skin name depends only on the item name.
                String prefix = "peaceful-gear/peaceful-";

                String skin = prefix + GearAnimHelper.getSkinForItem(value.getPeacefulGearItemData().getName());

                Skin itemSkin = skeleton.getData().findSkin(skin);
                if (itemSkin != null) {
                    resultSkin.addSkin(itemSkin);
                }
            }
        }

        skeleton.setSkin(resultSkin);
        skeleton.setSlotsToSetupPose();
        animationState.apply(skeleton);

        // Replaces whatever is on track 0 with a looping idle, so a worker that was mid-action
        // restarts idling after reskinning.
        animationState.setAnimation(0, "idle", true);
    }
}
