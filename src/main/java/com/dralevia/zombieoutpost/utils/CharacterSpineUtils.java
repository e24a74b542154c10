/*
 * Static helpers that build a Spine Skin from named skins in a skeleton's data and set it on the
 * skeleton. Skin names are paths: "characters/<name>", "<slot id>/<item>" for military gear, and
 * "peaceful-gear/peaceful-<item>" for peaceful gear. Missing skins are logged, reported through a
 * null or false return, or replaced by a fallback. The prefix helpers map gear slots to the name
 * prefixes of the character's particle effect children.
 */
package com.dralevia.zombieoutpost.utils;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharacterSpineUtils {
    private static final Logger log = LoggerFactory.getLogger(CharacterSpineUtils.class);

    private CharacterSpineUtils() {
    }

    /**
     * A missing character skin is logged as an error and leaves the skin unchanged.
     */
    public static void addCharacterSkin(Skeleton skeleton, Skin skin, String characterName) {
        Skin charSkin = skeleton.getData().findSkin("characters/" + characterName);
        if (charSkin == null) {
            log.error("Skin not found for character: {}", characterName);
            return;
        }

        skin.addSkin(charSkin);
    }

    /**
     * Returns the full skin path that was added, or null when no skin has that name. The map, when
     * given, records the path under the slot that was passed in.
     */
    public static String addMilitarySkin(Skeleton skeleton, Skin skin, ObjectMap<MilitarySlot, String> currentSlotSkinMap, MilitarySlot slot, String name) {
        // Shared builder from MiscUtils, reset before use; toString copies the result out, so the
        // builder can be reused afterwards.
        final CharArray stringBuilder = MiscUtils.builder3;

        stringBuilder.setLength(0);

        MilitarySlot slotToUse;

        // MELEE and WEAPON both read weapon skins: MELEE with item "axe" builds the WEAPON id,
        // then "/axe".
        switch (slot) {
            case MELEE:
            case WEAPON:
                slotToUse = MilitarySlot.WEAPON;
                break;
            default:
                slotToUse = slot;
        }

        String skinName = stringBuilder.append(slotToUse.getId()).append("/").append(name).toString();


        Skin foundSkin = skeleton.getData().findSkin(skinName);
        if (foundSkin != null) {
            skin.addSkin(foundSkin);

            // Callers pass null when they do not track slot skins.
            if (currentSlotSkinMap != null) {
                currentSlotSkinMap.put(slot, skinName);
            }

            return skinName;
        } else {
            // Only weapon, head and melee misses are logged; a missing skin on any other slot is
            // silent.
            if(slot == MilitarySlot.WEAPON || slot == MilitarySlot.HEAD || slot == MilitarySlot.MELEE) {
                log.warn("Skin not found for slot: {} and item: {}", slot, name);
            }
        }
        return null;
    }

    public static boolean addPeacefulSkin(Skeleton skeleton, Skin defaultSkin, String itemName) {
        final String itemSkinName = "peaceful-gear/peaceful-" + itemName;
        final Skin itemSkin = skeleton.getData().findSkin(itemSkinName);

        if (itemSkin != null) {
            defaultSkin.addSkin(itemSkin);
            return true;
        }

        return false;
    }

    /**
     * Clearing the skin first makes setSkin treat the combined skin as new rather than building on
     * the previous skin. Resetting slots to setup pose and applying the animation state then shows
     * the current animation with the new attachments.
     */
    public static void reapplySkin(Skeleton skeleton, AnimationState animationState, Skin skin) {
        skeleton.setSkin((Skin) null);
        skeleton.setSkin(skin);
        skeleton.setSlotsToSetupPose();
        animationState.apply(skeleton);
    }

    /**
     * Returns null for slots without effect children, which callers treat as "no effect".
     */
    public static String getMilitaryEffectPrefix(MilitarySlot slot) {
        switch (slot) {
            case MELEE:
                return "melee-effect";
            case WEAPON:
                return "weapon-effect";
            case HEAD:
                return "head-effect";
            default:
                return null;
        }
    }

    public static String getPeacefulEffectPrefix(PeacefulGearSlot pSlot) {
        switch (pSlot) {
            case HEAD:
                return "p-head-effect";
            case HAND:
                return "p-hand-effect";
            case ACCESSORY:
                return "p-accessory-effect";
            case BODY:
                return "p-body-effect";
            default:
                return null;
        }
    }

    /**
     * Empties the skin and detaches any skin from the skeleton; a reapply is needed to show
     * anything again.
     */
    public static void clearSkin(Skeleton skeleton, Skin skin) {
        skin.clear();
        skeleton.setSkin((Skin) null);
    }

    /**
     * Same fallback order as CharacterGOWrapper.initializePeaceful: the named character, then
     * mason, then "default"; null if none exists.
     */
    public static Skin findCharacterSkin(Skeleton skeleton, String characterName) {
        String defSkinName = "characters/" + characterName;
        Skin charSkin = skeleton.getData().findSkin(defSkinName);
        if (charSkin == null) {
            charSkin = skeleton.getData().findSkin("characters/mason");
            if (charSkin == null) {
                charSkin = skeleton.getData().findSkin("default");
            }
        }
        return charSkin;
    }

}
