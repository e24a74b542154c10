/*
 * Sets up the clan war scene, where several fighters may stand on each side. The constructor loads
 * the scene, finds the two side slots, sets view scales and starts looping background animations.
 * spawnFighterEntity computes spawn and destination before placing the entity. Regular fighters
 * get a random x and y spread around their slot, and pets are placed in a fan behind their owner's
 * destination, indexed by how many pets that owner already has. The helpers scan the shared
 * fighters list, so placement depends on which entities are already registered when a fighter
 * spawns.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightWorldEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanFightWorld extends AFightingWorld {

    private static final Logger log = LoggerFactory.getLogger(ClanFightWorld.class);

    private static final float Y_JITTER = 50;
    private static final float CHAR_SCALE = 125f;
    private static final float PET_SCALE = 75f;
    private static final float DRONE_SCALE = 0.5f;

    public static final int DRONE_FROM_PLAYER_OFFSET_X = -210;
    public static final int DRONE_FROM_PLAYER_OFFSET_Y = 250;

    private static final int FIGHTERS_PER_SIDE = 5;
    private static final float PET_SPREAD = 80f;
    /**
     * Each row is a {dx, dy} multiple of PET_SPREAD. After the side mirroring in
     * setSpawnAndDestination, a negative dx puts the pet behind its owner on either side.
     */
    private static final float[][] PET_DIRECTIONS = {
            {-1f, 1.5f},
            {-1f, -1.5f},
            {-2f, 0.7f},
            {-2f, -0.7f},
            {-1.5f, 2f}
    };
    /**
     * A single static buffer that getPetOffset returns and overwrites on each call, so callers
     * read both values before calling again.
     */
    private static final float[] tmpPetOffset = new float[2];

    public ClanFightWorld() {
        super();

        final Scene fightScene = loadScene("clan-total-war");

        this.leftSlot = fightScene.root.getChildByName("left-slot", true);
        this.rightSlot = fightScene.root.getChildByName("right-slot", true);

        characterViewManager.setCharScale(CHAR_SCALE);
        characterViewManager.setPetScale(PET_SCALE);
        characterViewManager.setDroneScale(DRONE_SCALE);

        GameObject bg = fightScene.root.getChildByName("arena-desert", true);
        final SpineRendererComponent stateComp = bg.getSpineComponent();
        final AnimationState state = stateComp.animationState;
        // Track 0 loops the background animation, and track 1 loops the lights-off idle pose.
        state.setAnimation(0, "animation", true);
        state.setAnimation(1, "lights-1-off-idle", true);
    }

    /** Overrides initial spawn position and destination */
    @Override
    public LiveFighterEntity spawnFighterEntity(LiveFighter liveFighter) {
        final LiveFighterEntity fighterEntity = super.spawnFighterEntity(liveFighter);
        setSpawnAndDestination(fighterEntity);

        final Vector2 spawnPosition = fighterEntity.getSpawnPosition();
        fighterEntity.setPosition(spawnPosition.x, spawnPosition.y);
        fighterEntity.setMoveSpeed(200);

        fighterEntity.setLayer(LiveFightWorldEntity.RenderLayer.Default);
        setFighterOrientation(fighterEntity);

        return fighterEntity;
    }

    /**
     * Returns the entity on the pet's side whose fighter id equals the pet's owner id. It returns
     * null if the owner id is null or no match is registered, and entities without a LiveFighter
     * are skipped.
     */
    private LiveFighterEntity findOwnerById(LiveFighter pet) {
        final String ownerId = pet.getOwnerId();

        if (ownerId == null) {
            log.info("pet owner null");
            return null;
        }

        for (LiveFighterEntity entity: fighters) {
            final LiveFighter lf = entity.getLiveFighter();
            if (lf == null) { continue; }
            if (pet.isLeft() && lf.isRight()) { continue; }
            if (pet.isRight() && lf.isLeft()) { continue; }
            if (ownerId.equals(entity.getLiveFighter().getId())) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Pet formation: fan behind owner's destination with (-x or +x), spread vertically by index
     * returns [dx, dy] offset to APPLY on TOP of ownerDest.
     * For LEFT side: dest.x = ownerX + dx / For RIGHT side: dest.x = ownerX - dx
     */
    private static float[] getPetOffset(int index) {
        // The index is clamped, so a sixth or later pet reuses the last row. For example, index 2
        // gives (-2 × 80, 0.7 × 80) = (-160, 56).
        int i = MathUtils.clamp(index, 0, PET_DIRECTIONS.length - 1);
        tmpPetOffset[0] = PET_DIRECTIONS[i][0] * PET_SPREAD;
        tmpPetOffset[1] = PET_DIRECTIONS[i][1] * PET_SPREAD;

        return tmpPetOffset;
    }

    private int getRegularFighterCount(boolean isLeftSide) {
        int count = 0;
        // The caller uses this count − 1 as the new fighter's side index, which matches its
        // position only if that fighter is already in fighters.
        for (int i = 0; i < fighters.size; i++) {
            final LiveFighter lf = fighters.get(i).getLiveFighter();
            if (lf == null) continue;

            if (lf.isLeft() == isLeftSide &&
                    lf.getFighterType() == LiveFighter.FighterType.REGULAR) {
                count++;
            }
        }

        return count;
    }

    /** how many pets this owner currently has assigned to them */
    private int getSiblingPetCount(String ownerId) {
        int count = 0;
        for (int i = 0; i < fighters.size; i++) {
            final LiveFighter lf = fighters.get(i).getLiveFighter();
            if (lf == null) continue;

            // Pets are counted across both sides. If the pet being placed is already in fighters,
            // it is counted too, so its formation row starts at 1 rather than 0.
            if (lf.getFighterType() == LiveFighter.FighterType.PET &&
                    ownerId.equals(lf.getOwnerId())) {
                count++;
            }
        }

        return count;
    }

    private void setSpawnAndDestination(LiveFighterEntity livefEntity) {
        final LiveFighter fighter = livefEntity.getLiveFighter();
        final Vector2 spawnPosition = livefEntity.getSpawnPosition();
        final Vector2 destPosition = livefEntity.getDestination();
        // The distance is the fighter's distance × (MOVE_SPEED stat + 1) × the entity's current
        // move speed.
        final float moveSpeed = (fighter.getRawStat(MStat.MOVE_SPEED) + 1) * livefEntity.getMoveSpeed();
        final float distance = fighter.getDistance() * moveSpeed;

        if (fighter.isRight()) {
            final TransformComponent trC = rightSlot.getComponent(TransformComponent.class);
            final Vector2 slotWorldPos = trC.worldPosition;

            switch (fighter.getFighterType()) {
                case REGULAR:
                    int sideIndex = getRegularFighterCount(false) - 1;
                    // An even side index shifts right by |random(-100, 100)| and an odd index
                    // shifts left. A count of 0 gives index -1, and since -1 % 2 is -1 in Java,
                    // that case takes the left shift.
                    final float fighterOffsetX = Math.abs(MathUtils.random(-100, 100)) *
                            ( sideIndex % 2 == 0 ? 1 : -1 );
                    // The vertical spread is uniform from 500 below to 300 above the slot. Spawn
                    // and destination share this y, so the fighter walks horizontally.
                    final float jitterY = MathUtils.random(slotWorldPos.y - 500f, slotWorldPos.y + 300f);
                    spawnPosition.set(slotWorldPos.x + distance + fighterOffsetX,
                            jitterY);
                    destPosition.set(slotWorldPos.x + fighterOffsetX, jitterY);
                    break;
                case PET:
                    // The owner must already be in fighters for this lookup to succeed; otherwise
                    // the pet falls back to the side slot. Subtracting the row x mirrors the fan,
                    // so a negative dx places the pet to the owner's right.
                    final LiveFighterEntity owner = findOwnerById(fighter);
                    if (owner != null) {
                        final Vector2 ownerDest = owner.getDestination();
                        final float[] petOffset = getPetOffset(getSiblingPetCount(fighter.getOwnerId()));
                        destPosition.set(ownerDest.x - petOffset[0],
                                ownerDest.y + petOffset[1]);
                    } else {
                        destPosition.set(slotWorldPos.x, slotWorldPos.y);
                    }
                    // Pets spawn distance to the right of their own destination, including when
                    // they fall back to the slot.
                    spawnPosition.set(destPosition.x + distance, destPosition.y);
                    break;
                case DRONE:
                    // The right drone hovers 210 right of the slot and 250 above it, and it spawns
                    // at the slot's x on that height.
                    destPosition.set(
                            slotWorldPos.x - DRONE_FROM_PLAYER_OFFSET_X,
                            slotWorldPos.y + DRONE_FROM_PLAYER_OFFSET_Y);
                    spawnPosition.set(slotWorldPos.x, destPosition.y);
                    break;
            }

        } else {
            // left
            final TransformComponent trC = leftSlot.getComponent(TransformComponent.class);
            final Vector2 slotWorldPos = trC.worldPosition;

            switch (fighter.getFighterType()) {
                case REGULAR:
                    // The left side uses the same parity shift and vertical jitter. The spawn is
                    // distance to the left, and fighterOffsetX applies to both spawn and
                    // destination.
                    int sideIndex = getRegularFighterCount(true) - 1;
                    final float fighterOffsetX = Math.abs(MathUtils.random(-100, 100)) *
                            ( sideIndex % 2 == 0 ? 1 : -1 );
                    final float jitterY = MathUtils.random(slotWorldPos.y - 500f, slotWorldPos.y + 300f);
                    spawnPosition.set(slotWorldPos.x - distance + fighterOffsetX,
                            jitterY);
                    destPosition.set(slotWorldPos.x + fighterOffsetX, jitterY);
                    break;
                case PET:
                    final LiveFighterEntity owner = findOwnerById(fighter);
                    if (owner != null) {
                        final Vector2 ownerDest = owner.getDestination();
                        final float[] petOffset = getPetOffset(getSiblingPetCount(fighter.getOwnerId()));
                        // Left pets add the row offset directly. For example, an owner destination
                        // of (400, 100) with row 0 (-80, 120) gives (320, 220).
                        destPosition.set(ownerDest.x + petOffset[0],
                                ownerDest.y + petOffset[1]);
                    } else {
                        destPosition.set(slotWorldPos.x, slotWorldPos.y);
                    }
                    spawnPosition.set(destPosition.x - distance, destPosition.y);
                    break;
                case DRONE:
                    destPosition.set(
                            slotWorldPos.x + DRONE_FROM_PLAYER_OFFSET_X,
                            slotWorldPos.y + DRONE_FROM_PLAYER_OFFSET_Y);
                    // The left drone spawns distance further left of its hover point, unlike the
                    // right drone, which spawns at the slot's x.
                    spawnPosition.set(destPosition.x - distance, destPosition.y);
                    break;
            }
        }
    }
}
