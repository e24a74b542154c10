/*
 * Runs the mission fight scene, which is loaded through the no-argument loadScene rather than the
 * constructor; that load binds the player and enemy slots and the background container. A mission
 * background prefab is loaded by path and copied into three side-by-side tiles. During a
 * transition, update scrolls that container by a sine-eased distance and shifts spines and
 * particles left while left-side fighters run. A tutorial helper shows a display-only boss taken
 * from encounter 2's boss wave.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightWorldEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterCharacterEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.utils.CharacterGOWrapper;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightWorld extends AFightingWorld {

    /**
     * Enemy destinations are this far right of the player slot; see getMeleeBaseX.
     */
    public static final float MELEE_RANGE_OFFSET = 220f;
    public static final int DRONE_FROM_PLAYER_OFFSET_X = -200;
    public static final int DRONE_FROM_PLAYER_OFFSET_Y = 166;


    private static final float ENEMY_SPAWN_UPPER_BOUND_Y = 190;
    private static final float ENEMY_SPAWN_LOWER_BOUND_Y = -190;

    /**
     * A transition scrolls the background by its duration times this: a 2-second transition moves
     * it 3800 units.
     */
    public static final float SCROLL_SPEED = 1900;
    /**
     * Tiles are spaced this far apart and the container x is wrapped by it, so the wrap lands on
     * an identical tile layout.
     */
    public static final float BG_TILE_WIDTH = 1440;

    private static final float CHAR_SCALE = 125f;
    private static final float PET_SCALE = 86f;
    private static final float DRONE_SCALE = 0.5f;


    private GameObject backgroundContainer;
    private static final Logger log = LoggerFactory.getLogger(LiveFightWorld.class);
    private GameAsset<Prefab> currentLoadedAsset;

    /**
     * Empty until a background path is set; addBackground does nothing while it is empty.
     */
    private String missionSceneName = "";


    private boolean backgroundScrolling = false;
    private float scrollElapsed = 0;
    private float scrollDuration = 0;
    /**
     * Eased progress already applied, so each frame moves only by the new part.
     */
    private float scrollPrevAlpha = 0;

    /**
     * Must run before spawning or loading backgrounds, since the slots and the background
     * container are set only by this load.
     */
    public void loadScene () {
        loadScene("mission-dummy-scene");

        characterViewManager.setCharScale(CHAR_SCALE);
        characterViewManager.setPetScale(PET_SCALE);
        characterViewManager.setDroneScale(DRONE_SCALE);
    }

    @Override
    protected Scene loadScene (String scenePath) {
        Scene scene = super.loadScene(scenePath);

        leftSlot = scene.root.getChildByName("playerSlot", true);
        rightSlot = scene.root.getChildByName("enemySlot", true);

        backgroundContainer = container.getChildByName("inner", false);
        return scene;
    }

    public void loadSceneBackground (String resourcePath) {
        // The same path twice keeps the current tiles. An empty path is stored, but addBackground
        // then returns early, so the old tiles stay.
        if (!missionSceneName.equals(resourcePath)) {
            missionSceneName = resourcePath;
            this.addBackground(missionSceneName);
        }
    }

    public void addBackground (String missionSceneName) {
        if (this.missionSceneName.isEmpty()) {
            return;
        }
        Resources resources = API.get(Resources.class);

        // Old tiles are removed before the old asset is unloaded and the new one loaded; a failed
        // unload is only logged.
        backgroundContainer.clearChildren(new Array<>());

        if (currentLoadedAsset != null) {
            try {
                resources.unloadGameAsset(currentLoadedAsset);
            } catch (Exception e) {
                log.error("Error unloading mission background asset {}", missionSceneName);
            }
        }

        currentLoadedAsset = resources.getAssetOrLoadSync("root", GameAssetType.PREFAB, missionSceneName);

        Prefab resource = currentLoadedAsset.getResource();

        // three tiles side by side, starting one tile to the left
        for (int i = 0; i < 3; i++) {
            GameObject gameObject = MiscUtils.copyPrefab(resource);
            // Positions are -1440, 0 and 1440, so a tile flanks each side of the centre one.
            gameObject.getComponent(TransformComponent.class).position.set(i * BG_TILE_WIDTH + (-BG_TILE_WIDTH), 0);
            backgroundContainer.addGameObject(gameObject);
        }
    }

    @Override
    public void update (float deltaTime) {
        super.update(deltaTime);

        // The duration check keeps the division from being by zero, so startTransition(0) scrolls
        // nothing.
        if (backgroundScrolling && scrollDuration > 0) {
            scrollElapsed += deltaTime;
            float alpha = scrollElapsed / scrollDuration;
            alpha = MathUtils.clamp(alpha, 0, 1);

            alpha = Interpolation.sine.apply(alpha);
            float rawDistance = scrollDuration * SCROLL_SPEED;
            float currentPrevAlpha = alpha;
            // Subtracting the previous eased value leaves this frame's share. Over a full
            // transition the shares add up to 1, so the container moves rawDistance in total, and
            // once progress clamps at 1 each share is 0.
            alpha -= scrollPrevAlpha; //get just the delta
            scrollPrevAlpha = currentPrevAlpha;

            TransformComponent transform = backgroundContainer.getTransformComponent();
            transform.position.x -= rawDistance * alpha;

            // Java's remainder keeps the sign, so once x is negative it stays above -1440: -1500
            // becomes -60.
            transform.position.x = transform.position.x % BG_TILE_WIDTH;

            // Spines and particles shift 720 units per second of duration, slower than the
            // background: over 2 seconds they move 1440 in total.
            float worldOffset = scrollDuration * 720f * alpha;

            for (Object spine : this.spines) {
                LiveFightWorldEntity liveFightWorldEntity = (LiveFightWorldEntity) spine;
                liveFightWorldEntity.getAttachComponent().reset();
                Vector2 pos = liveFightWorldEntity.getPosition();
                liveFightWorldEntity.setPosition(pos.x - worldOffset, pos.y);
            }
            for (Object particle : this.particles) {
                LiveFightWorldEntity liveFightWorldEntity = (LiveFightWorldEntity) particle;
                liveFightWorldEntity.getAttachComponent().reset();
                Vector2 pos = liveFightWorldEntity.getPosition();
                liveFightWorldEntity.setPosition(pos.x - worldOffset, pos.y);
            }
        }
    }


    private void setSpawnAndDestination (LiveFighterEntity fighterEntity) {
        LiveFighter fighter = fighterEntity.getLiveFighter();
        Vector2 sP = fighterEntity.getSpawnPosition();
        Vector2 dP = fighterEntity.getDestination();

        // No 1 is added to the stat here: a stat of 1.5 and move speed 200 give 300, and a
        // distance of 2 gives 600. A stat of 0 spawns the fighter on its destination.
        float fighterSpeed = fighter.getRawStat(MStat.MOVE_SPEED) * fighterEntity.getMoveSpeed();
        float spawnOffset = (fighter.getDistance()) * fighterSpeed;

        if (fighter.isRight()) {
            Vector2 rightSlot = this.rightSlot.getTransformComponent().worldPosition;

            // Bosses spawn at the enemy slot's height, and other enemies up to 190 above or below
            // it.
            float spawnY = fighterEntity.getLiveFighter().isBoss() ? 0 : MathUtils.random(ENEMY_SPAWN_LOWER_BOUND_Y, ENEMY_SPAWN_UPPER_BOUND_Y);
            sP.set(rightSlot.x + spawnOffset, rightSlot.y + spawnY);
            // The destination keeps the spawn height, so each enemy walks straight left to the
            // melee line.
            dP.set(getMeleeBaseX(), sP.y);
            return;
        }

        Vector2 leftSlot = this.leftSlot.getTransformComponent().worldPosition;
        switch (fighter.getFighterType()) {
            case REGULAR -> {
                dP.set(leftSlot.x, leftSlot.y);
                sP.set(leftSlot.x - spawnOffset, leftSlot.y);
            }
            case PET -> {
                Vector2 nextFreeLeftPetSlot = getNextFreeLeftPetSlot().getTransformComponent().worldPosition;

                sP.set(nextFreeLeftPetSlot.x - spawnOffset, nextFreeLeftPetSlot.y);
                dP.set(nextFreeLeftPetSlot.x, nextFreeLeftPetSlot.y);
            }
            case DRONE -> {
                dP.set(leftSlot.x + DRONE_FROM_PLAYER_OFFSET_X, leftSlot.y + DRONE_FROM_PLAYER_OFFSET_Y);
                sP.set(dP.x - spawnOffset, dP.y);
            }
        }

    }

    private float getMeleeBaseX () {
        return this.leftSlot.getTransformComponent().worldPosition.x + MELEE_RANGE_OFFSET;
    }


    @Override
    public LiveFighterEntity spawnFighterEntity (LiveFighter fighter) {
        LiveFighterEntity fighterEntity = super.spawnFighterEntity(fighter);

        setSpawnAndDestination(fighterEntity);


        Vector2 spawnPos = fighterEntity.getSpawnPosition();
        fighterEntity.setPosition(spawnPos.x, spawnPos.y);
        // Left-side fighters that join mid-transition start running at once to match the rest.
        applyTransitionAnimationIfNeeded(fighterEntity);

        setFighterOrientation(fighterEntity);
        return fighterEntity;
    }

    private void applyTransitionAnimationIfNeeded (LiveFighterEntity fighterEntity) {
        if (!backgroundScrolling) {
            return;
        }
        LiveFighter fighter = fighterEntity.getLiveFighter();
        if (fighter != null && !fighter.isRight()) {
            fighterEntity.playRunning();
        }
    }

    public boolean isTransitionActive () {
        return backgroundScrolling;
    }

    /**
     * Calling this mid-transition restarts progress at zero, so the background scrolls a full
     * distance again.
     */
    public void startTransition (float transitionTime) {
        for (Object fighter : this.fighterIdMap.values()) {
            LiveFighterEntity liveFighterEntity = (LiveFighterEntity) fighter;
            if (liveFighterEntity.getLiveFighter().isLeft()) {
                liveFighterEntity.playRunning();
            }
        }

        scrollElapsed = 0f;
        scrollDuration = transitionTime;
        scrollPrevAlpha = 0;
        backgroundScrolling = true;
    }

    public void endTransition () {
        for (Object fighter : this.fighterIdMap.values()) {
            LiveFighterEntity liveFighterEntity = (LiveFighterEntity) fighter;
            if (liveFighterEntity.getLiveFighter().isLeft()) {
                liveFighterEntity.playIdle();
            }
        }

        // Scrolling stops where it is, and the background keeps its current offset.
        backgroundScrolling = false;
    }

    @Override
    public void clearAll () {
        super.clearAll();
        // Only the flag is cleared; startTransition resets the progress values.
        backgroundScrolling = false;
    }

    /**
     * Returns the first left-side regular character entity in map order, or null when there is
     * none.
     */
    public LiveFighterCharacterEntity getPlayerCharacterEntity () {
        for (Object fighter : this.fighterIdMap.values()) {
            LiveFighterEntity liveFighterEntity = (LiveFighterEntity) fighter;
            LiveFighter liveFighter = liveFighterEntity.getLiveFighter();
            if (liveFighter != null && liveFighter.getFighterType() == LiveFighter.FighterType.REGULAR && liveFighter.isLeft() && liveFighterEntity instanceof LiveFighterCharacterEntity) {
                return (LiveFighterCharacterEntity) liveFighterEntity;
            }
        }
        return null;
    }

    public void doTutorialFakeBossSpawn () {

        // Uses the boss wave of encounter index 2 of the current level, and shows nothing without
        // one.
        LFightWaveData bossWave = LiveFightSystem.getCurrentLevelData().getEncounter(2).getBossWave();
        if (bossWave == null) {
            return;
        }
        // The pooled entity takes only the wave's skin and empty animations. It is added directly
        // rather than through spawnFighterEntity, so no spawn placement or orientation applies.
        LiveFighterCharacterEntity bossCharacterEntity = pools.obtain(LiveFighterCharacterEntity.class);

        CharacterGOWrapper characterGOWrapper = bossCharacterEntity.getCharacterGOWrapper();
        characterGOWrapper.clearCombinedSkin();
        characterGOWrapper.addCharacterSkin(bossWave.getVisId());
        characterGOWrapper.reapplySkin();
        characterGOWrapper.getAnimationState().setEmptyAnimations(0f);

        bossCharacterEntity.setPosition(300, 0);

        // Visual scale is multiplied by 100: 1.2 becomes 120.
        bossCharacterEntity.setScale(bossWave.getVisualScale() * 100);
        bossCharacterEntity.playIdle();
        bossCharacterEntity.playAnimation("real-time/zombie-taunt", 1.7f);
        bossCharacterEntity.getLifeTimeComponent().setDuration(4.7f);
        fighters.add(bossCharacterEntity);
        addGoToScene(bossCharacterEntity);


    }
}
