/*
 * Builds the library-quest fight scene with its own slot offsets and spawn ranges. Loading binds
 * the left and right slots, and the constructor sets view scales. Each spawned fighter gets a
 * spawn and a destination point. It is then placed at the spawn, given a move speed of 200 and
 * oriented.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class LibraryRunWorld extends AFightingWorld {

    public static final int DRONE_FROM_PLAYER_OFFSET_X = -210;
    public static final int DRONE_FROM_PLAYER_OFFSET_Y = 260;

    private static final float MELEE_OFFSET = 220f;

    private static final float CHAR_SCALE = 150f;
    private static final float PET_SCALE = 100f;
    private static final float DRONE_SCALE = 0.5f;


    private final GameObject sceneBackgroundGo;
    private final SpineRendererComponent bgSpineComponent;

    public LibraryRunWorld () {
        // loadScene assigns leftSlot and rightSlot, which setSpawnAndDestination reads on every
        // spawn.
        loadScene("library-quest");

        sceneBackgroundGo = container.getChildByName("bg", true);
        bgSpineComponent = sceneBackgroundGo.getSpineComponent();

        characterViewManager.setCharScale(CHAR_SCALE);
        characterViewManager.setPetScale(PET_SCALE);
        characterViewManager.setDroneScale(DRONE_SCALE);
    }

    @Override
    protected Scene loadScene (String scenePath) {
        Scene scene = super.loadScene(scenePath);

        leftSlot = scene.root.getChildByName("left-slot", true);
        rightSlot = scene.root.getChildByName("right-slot", true);

        return scene;
    }

    private static final String IDLE_ANIM_NAME = "idle";
    private static final String TRANSITION_ANIM_NAME = "transition";

    @Override
    public LiveFighterEntity spawnFighterEntity (LiveFighter fighter) {
        LiveFighterEntity fighterEntity = super.spawnFighterEntity(fighter);

        // Spawn and destination are filled before the spawn vector is read for the position.
        setSpawnAndDestination(fighterEntity);

        Vector2 spawnPos = fighterEntity.getSpawnPosition();
        fighterEntity.setPosition(spawnPos.x, spawnPos.y);

        fighterEntity.setMoveSpeed(200f);

        setFighterOrientation(fighterEntity);

        return fighterEntity;
    }


    /**
     * Enemies are handled first and return early, and any other fighter is placed by its type
     * around the left slot.
     */
    private void setSpawnAndDestination (LiveFighterEntity fighterEntity) {
        LiveFighter fighter = fighterEntity.getLiveFighter();
        Vector2 sP = fighterEntity.getSpawnPosition();
        Vector2 dP = fighterEntity.getDestination();

        // Example: a move-speed stat of 0.5 and move speed 200 give 300, and a distance of 2 gives
        // a spawn offset of 600.
        float fighterSpeed = (1f + fighter.getRawStat(MStat.MOVE_SPEED)) * fighterEntity.getMoveSpeed();
        float spawnOffset = fighter.getDistance() * fighterSpeed;

        Vector2 leftSlot = this.leftSlot.getTransformComponent().worldPosition;
        if (fighter.isRight()) {
            Vector2 rightSlot = this.rightSlot.getTransformComponent().worldPosition;

            // Non-boss enemies get a random height from 300 below to 100 above the right slot. All
            // enemies walk to the right slot's height, at an x 220 right of the left slot.
            float spawnY = fighterEntity.getLiveFighter().isBoss() ? rightSlot.y : MathUtils.random(rightSlot.y - 300f, rightSlot.y + 100f);
            sP.set(rightSlot.x + spawnOffset, spawnY);
            dP.set(leftSlot.x + MELEE_OFFSET, rightSlot.y);
            return;
        }

        switch (fighter.getFighterType()) {
            case REGULAR -> {
                dP.set(leftSlot.x, leftSlot.y);
                sP.set(leftSlot.x - spawnOffset, leftSlot.y);
            }
            case PET -> {
                // Pets head to the next free pet slot and spawn spawnOffset to its left.
                Vector2 nextFreeLeftPetSlot = getNextFreeLeftPetSlot().getTransformComponent().worldPosition;

                sP.set(nextFreeLeftPetSlot.x - spawnOffset, nextFreeLeftPetSlot.y);
                dP.set(nextFreeLeftPetSlot.x, nextFreeLeftPetSlot.y);
            }
            case DRONE -> {
                // Drones sit 210 left of and 260 above the left slot, and spawn level with that
                // point.
                dP.set(leftSlot.x + DRONE_FROM_PLAYER_OFFSET_X, leftSlot.y + DRONE_FROM_PLAYER_OFFSET_Y);
                sP.set(dP.x - spawnOffset, dP.y);
            }
        }

    }
}
