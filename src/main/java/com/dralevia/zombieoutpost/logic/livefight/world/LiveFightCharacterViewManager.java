/*
 * Applies the look and size of fighter entities from their fighter data: skins for characters, the
 * pet kind for pets, and a set scale for drones. The general dressUp checks the runtime type and
 * passes the entity to the matching overload; any other LiveFighterEntity is left unchanged.
 * Character and pet sizes multiply the fighter's visual scale by a base scale held here, and the
 * setters change that base for later dressUp calls.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.utils.CharacterGOWrapper;

public class LiveFightCharacterViewManager {

    /**
     * These are base multipliers: for example, a character with visual scale 1.2 ends up at 1.2 ×
     * 100 = 120.
     */
    private float charScale = 100f;
    private float petScale = 80f;
    private float droneScale = 0.5f;

    public void setCharScale(float s) {
        charScale = s;
    }

    public void setPetScale(float s) {
        petScale = s;
    }

    public void setDroneScale(float s) {
        droneScale = s;
    }

    public void dressUp(LiveFighterEntity entity) {
        if(entity instanceof LiveFighterCharacterEntity) {
            LiveFighterCharacterEntity characterEntity = (LiveFighterCharacterEntity) entity;
            dressUp(characterEntity);
        } else if(entity instanceof LiveFightDroneEntity) {
            LiveFightDroneEntity characterEntity = (LiveFightDroneEntity) entity;
            dressUp(characterEntity);
        } else if(entity instanceof LiveFighterPetEntity) {
            LiveFighterPetEntity characterEntity = (LiveFighterPetEntity) entity;
            dressUp(characterEntity);
        }
    }

    public void dressUp(LiveFightDroneEntity entity) {
        entity.setScale(droneScale);
        entity.updateCombinedSkin();
    }

    public void dressUp(LiveFighterCharacterEntity characterEntity) {
        LiveFighter LiveFighter = characterEntity.getLiveFighter();

        CharacterGOWrapper characterGOWrapper = characterEntity.getCharacterGOWrapper();
        // The combined skin and effects are cleared first, so repeated dressUp calls rebuild the
        // look from scratch instead of stacking old parts.
        characterGOWrapper.clearCombinedSkin();
        characterEntity.getCharacterGOWrapper().resetEffects();
        String charSkin = LiveFighter.getCharSkin();
        if(charSkin != null) {
            characterGOWrapper.addCharacterSkin(charSkin);
        }

        ObjectMap<MilitarySlot, String> militarySkins = LiveFighter.getMilitarySkins();
        // Each equipped slot's skin is added in turn on top of the character skin.
        for (ObjectMap.Entry<MilitarySlot, String> militarySkinPair : militarySkins) {
            characterGOWrapper.addMilitarySkin(militarySkinPair.key, militarySkinPair.value);
        }


        // if no head is equipped, also check if character has a head skin to put on
        if("mason".equals(charSkin) && !militarySkins.containsKey(MilitarySlot.HEAD)) {
            Skeleton skeleton = characterGOWrapper.getSpineComponent().skeleton;
            SkeletonData data = skeleton.getData();
            Skin skin = data.findSkin("head/masons-beanie");
            // A skeleton without that skin is skipped without error.
            if(skin != null) {
                Skin combined = characterGOWrapper.getCombined();
                combined.addSkin(skin);
            }
        }

        // The skin is reapplied only after every part is added, so the combined result shows at
        // once.
        characterGOWrapper.reapplySkin();

        float scale = LiveFighter.getVisualScale();
        characterEntity.setScale(scale * charScale);
    }

    public void dressUp(LiveFighterPetEntity entity) {
        // The pet kind comes from the fighter's char skin name.
        entity.setPet(entity.getLiveFighter().getCharSkin());

        float scale = entity.getLiveFighter().getVisualScale();
        entity.setScale(scale * petScale);
    }
}
