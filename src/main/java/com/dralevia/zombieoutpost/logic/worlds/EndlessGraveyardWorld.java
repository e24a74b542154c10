/*
 * Builds the endless-graveyard fight scene. Loading binds the left and right slots, and the
 * constructor sets view scales. The background Spine skeleton plays a looping idle on track 0 and
 * a looping transition on track 1 that is frozen at time scale 0. startTransition runs that track
 * at four times speed and sets left-side fighters running, endTransition freezes it and returns
 * them to idle, and clearAll restores the starting animation state.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightProjectileEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndlessGraveyardWorld extends AFightingWorld {

    public static final int DRONE_FROM_PLAYER_OFFSET_X = -210;
    public static final int DRONE_FROM_PLAYER_OFFSET_Y = 200;
    private static final Logger log = LoggerFactory.getLogger(EndlessGraveyardWorld.class);
    /**
     * Enemy destinations sit this far right of the left slot, so enemies stop in front of the
     * player rather than on it.
     */
    private static final float MELEE_OFFSET = 200f;

    private static final float CHAR_SCALE = 150f;
    private static final float PET_SCALE = 100f;
    private static final float DRONE_SCALE = 0.5f;


    private final GameObject sceneBackgroundGo;
    private final SpineRendererComponent bgSpineComponent;

    public EndlessGraveyardWorld () {
        // The loadScene override assigns leftSlot and rightSlot, which every spawn reads.
        loadScene("endless-graveyard");

        sceneBackgroundGo = container.getChildByName("bg", true);
        bgSpineComponent = sceneBackgroundGo.getSpineComponent();

        characterViewManager.setCharScale(CHAR_SCALE);
        characterViewManager.setPetScale(PET_SCALE);
        characterViewManager.setDroneScale(DRONE_SCALE);

        resetBackgroundSpine();
    }

    @Override
    protected Scene loadScene (String scenePath) {
        Scene scene = super.loadScene(scenePath);

        leftSlot = scene.root.getChildByName("left-slot", true);
        rightSlot = scene.root.getChildByName("right-slot", true);

        return scene;
    }

    @Override
    public void clearAll () {
        super.clearAll();

        resetBackgroundSpine();
    }

    private void resetBackgroundSpine () {
        SpineRendererComponent component = sceneBackgroundGo.getComponent(SpineRendererComponent.class);
        AnimationState state = component.animationState;
        // Listeners and tracks from an earlier fight are dropped and the slots go back to setup
        // pose before the two loops are set again.
        state.clearListeners();
        state.clearTracks();

        component.skeleton.setSlotsToSetupPose();

        state.setAnimation(IDLE_TRACK, IDLE_ANIM_NAME, true);
        // With time scale 0 the transition holds still until startTransition speeds it up, and a
        // frame frozen by endTransition stays until this method runs again.
        final AnimationState.TrackEntry trackEntry = state.setAnimation(TRANSITION_TRACK, TRANSITION_ANIM_NAME, true);
        trackEntry.setTimeScale(0f);
    }

    private static final int IDLE_TRACK = 0;
    private static final int TRANSITION_TRACK = 1;
    private static final String IDLE_ANIM_NAME = "idle";
    private static final String TRANSITION_ANIM_NAME = "transition";

    @Override
    public LiveFighterEntity spawnFighterEntity (LiveFighter fighter) {
        LiveFighterEntity fighterEntity = super.spawnFighterEntity(fighter);

        // Spawn and destination are filled first because the position below is read from the spawn
        // vector.
        setSpawnAndDestination(fighterEntity);

        Vector2 spawnPos = fighterEntity.getSpawnPosition();
        fighterEntity.setPosition(spawnPos.x, spawnPos.y);

        // This speed is set after setSpawnAndDestination, so the spawn offset used the move speed
        // the entity had when the base spawn returned.
        fighterEntity.setMoveSpeed(200f);

        setFighterOrientation(fighterEntity);

        return fighterEntity;
    }

    @Override
    public LiveFightProjectileEntity fireProjectile (LiveFighterEntity origin, LiveFighterEntity target, Attack attack) {
        LiveFightProjectileEntity projectileEntity = super.fireProjectile(origin, target, attack);
        projectileEntity.setScale(70f);
        return projectileEntity;
    }

    private void setSpawnAndDestination (LiveFighterEntity fighterEntity) {
        LiveFighter fighter = fighterEntity.getLiveFighter();
        Vector2 sP = fighterEntity.getSpawnPosition();
        Vector2 dP = fighterEntity.getDestination();

        // Spawn offset is distance times speed raised by the move-speed stat: a stat of 0.5 and
        // move speed 200 give 300, and a distance of 2 gives 600. A distance of 0 spawns the
        // fighter on its destination.
        float fighterSpeed = (1f + fighter.getRawStat(MStat.MOVE_SPEED)) * fighterEntity.getMoveSpeed();
        float spawnOffset = fighter.getDistance() * fighterSpeed;

        Vector2 leftSlot = this.leftSlot.getTransformComponent().worldPosition;
        if (fighter.isLeft()) {

            switch (fighter.getFighterType()) {
                case PET -> {
                    // Each pet asks for the next free pet slot and walks level to it from the
                    // left.
                    Vector2 nextFreeLeftPetSlot = getNextFreeLeftPetSlot().getTransformComponent().worldPosition;

                    sP.set(nextFreeLeftPetSlot.x - spawnOffset, nextFreeLeftPetSlot.y);
                    dP.set(nextFreeLeftPetSlot.x, nextFreeLeftPetSlot.y);
                }
                case DRONE -> {
                    dP.set(leftSlot.x + DRONE_FROM_PLAYER_OFFSET_X, leftSlot.y + DRONE_FROM_PLAYER_OFFSET_Y);
                    sP.set(dP.x - spawnOffset, dP.y);
                }
                case REGULAR -> {
                    dP.set(leftSlot.x, leftSlot.y);
                    sP.set(leftSlot.x - spawnOffset, leftSlot.y);
                }
            }
        } else {
            Vector2 rightSlot = this.rightSlot.getTransformComponent().worldPosition;

            // A boss spawns at the right slot's height, and other enemies at a random height from
            // 260 below to 220 above it. Every enemy heads to the right slot's height, so non-boss
            // enemies walk on a slant.
            float spawnY = fighterEntity.getLiveFighter().isBoss() ? rightSlot.y : MathUtils.random(rightSlot.y - 260f, rightSlot.y + 220f);
            sP.set(rightSlot.x + spawnOffset, spawnY);
            dP.set(leftSlot.x + MELEE_OFFSET, rightSlot.y);
        }
    }


    public void startTransition () {
        // The track may be empty, so a null entry is skipped.
        final AnimationState.TrackEntry current = bgSpineComponent.animationState.getCurrent(TRANSITION_TRACK);
        if (current != null) {
            current.setTimeScale(4f);
        }

        // We set all player fighters to run
        for (Object fighter : this.fighterIdMap.values()) {
            // Only left-side fighters change animation, and enemies keep theirs.
            LiveFighterEntity liveFighterEntity = (LiveFighterEntity) fighter;
            if (liveFighterEntity.getLiveFighter().isLeft()) {
                liveFighterEntity.playRunning();
            }
        }
    }

    public void endTransition () {
        final AnimationState.TrackEntry current = bgSpineComponent.animationState.getCurrent(TRANSITION_TRACK);
        if (current != null) {
            // Freezing keeps the background on the frame it reached; only resetBackgroundSpine
            // returns it to the start.
            current.setTimeScale(0f);
        }

        // We set all player fighters to idle
        for (Object fighter : this.fighterIdMap.values()) {
            LiveFighterEntity liveFighterEntity = (LiveFighterEntity) fighter;
            if (liveFighterEntity.getLiveFighter().isLeft()) {
                liveFighterEntity.playIdle();
            }
        }
    }
}
