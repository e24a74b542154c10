/*
 * Sets up the one-on-one arena fight scene. The constructor loads the pvp scene, finds the left
 * and right fighter slots and one background object per league, and sets the view scales.
 * spawnFighterEntity gives each new fighter a destination at its slot and a spawn point a computed
 * distance away, depending on its side and on whether it is a regular fighter, pet or drone.
 * updateLeagueBackground picks a league from an override or from the cached arena entry data.
 * setLeague then shows only that league's background and captures its crowd animation state, which
 * doTheLightShow later queues light animations on.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightWorldEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ArenaFightWorld extends AFightingWorld {

    private static final float CHAR_SCALE = 150f;
    private static final float PET_SCALE = 100f;
    private static final float DRONE_SCALE = 0.5f;

    public static final int DRONE_FROM_PLAYER_OFFSET_X = -210;
    public static final int DRONE_FROM_PLAYER_OFFSET_Y = 250;

    /**
     * Filled in LEAGUES order, so setLeague treats each position as a league location index.
     */
    private final Array<GameObject> leagueBackgrounds = new Array<>();
    /**
     * A negative value means no override. setBackgroundLeagueOverride sets it, and
     * clearBackgroundLeagueOverride resets it to -1.
     */
    private int backgroundLeagueOverride = -1;
    /**
     * Null until setLeague matches an existing index. doTheLightShow does nothing while it is
     * null.
     */
    private AnimationState crowdAnimationState;

    public ArenaFightWorld() {
        super();

        final Scene fightScene = loadScene("pvp-scene");

        this.leftSlot = fightScene.root.getChildByName("meslot", true);
        this.rightSlot = fightScene.root.getChildByName("opponentslot", true);

        final GameObject leagueBackgroundsRoot = fightScene.root.getChildByName("league-backgrounds", true);
        for (MissionsManager.Leagues.LeaguesData league: MissionsManager.Leagues.LEAGUES) {
            leagueBackgrounds.add(leagueBackgroundsRoot.getChildByName(league.getSceneName(), false));
        }

        characterViewManager.setCharScale(CHAR_SCALE);
        characterViewManager.setPetScale(PET_SCALE);
        characterViewManager.setDroneScale(DRONE_SCALE);
    }

    public void setBackgroundLeagueOverride(int backgroundLeagueOverride) {
        this.backgroundLeagueOverride = backgroundLeagueOverride;
    }

    @Override
    protected Scene loadScene(String sceneName) {
        return super.loadScene(sceneName);
    }

    /** Overrides initial spawn position and destination */
    @Override
    public LiveFighterEntity spawnFighterEntity(LiveFighter liveFighter) {
        final LiveFighterEntity fighterEntity = super.spawnFighterEntity(liveFighter);
        // This must run before the spawn position is read on the next line. It also runs before
        // setMoveSpeed(200), so the distance it computes uses whatever move speed the entity had
        // before this method.
        setSpawnAndDestination(fighterEntity);

        final Vector2 spawnPosition = fighterEntity.getSpawnPosition();
        fighterEntity.setPosition(spawnPosition.x, spawnPosition.y);
        fighterEntity.setMoveSpeed(200);

        fighterEntity.setLayer(LiveFightWorldEntity.RenderLayer.Default);
        setFighterOrientation(fighterEntity);

        return fighterEntity;
    }

    public void updateLeagueBackground() {
        final int leagueIndex;

        // The override takes precedence. Otherwise the league comes from the cached arena enter
        // data, falling back to location 0 when nothing is cached.
        if (backgroundLeagueOverride >= 0) {
            leagueIndex = MissionsManager.Leagues.LeaguesData.getLeagueLocationIndex(backgroundLeagueOverride);
        } else {
            final ArenaEnterResponseData arenaEnterData = API.get(ArenaManager.class).getCachedArenaEnterData();
            leagueIndex = arenaEnterData != null
                    ? MissionsManager.Leagues.LeaguesData.getLeagueLocationIndex(arenaEnterData.getLeague())
                    : 0;
        }

        setLeague(leagueIndex);
    }

    public void clearBackgroundLeagueOverride() {
        backgroundLeagueOverride = -1;
    }

    public void doTheLightShow() {
        if (crowdAnimationState == null) {
            return;
        }

        // Queues a sequence on track 1: the off pose, the lights-on animation, a lit hold, and the
        // fade off with a 0.3 delay. It then queues a looping off pose and finally an empty
        // animation.
        crowdAnimationState.addAnimation(1, "lights-1-off-idle", false, 0);
        crowdAnimationState.addAnimation(1, "lights-1", false, 0);
        crowdAnimationState.addAnimation(1, "lights-1-idle", false, 0);
        crowdAnimationState.addAnimation(1, "lights-1-off", false, 0.3f);
        crowdAnimationState.addAnimation(1, "lights-1-off-idle", true, 0);
        crowdAnimationState.addEmptyAnimation(1, 0, 0);
    }

    public void setLeague(int index) {
        // Every background except the one at index is deactivated. An index out of range hides
        // them all and leaves crowdAnimationState unchanged.
        for (int i = 0; i < leagueBackgrounds.size; i++) {
            final GameObject go = leagueBackgrounds.get(i);
            if (i == index) {
                go.active = true;

                final GameObject crowdGo = go.getChildByName("arena-crowd", true);
                final SpineRendererComponent spineComp = crowdGo.getComponent(SpineRendererComponent.class);
                crowdAnimationState = spineComp.animationState;
                // Clearing track 1 drops any queued light show before the crowd is put back into
                // the lights-off pose.
                crowdAnimationState.clearTrack(1);
                crowdAnimationState.addAnimation(1, "lights-1-off-idle", false, 0);
            } else {
                go.active = false;
            }
        }
    }

    private void setSpawnAndDestination(LiveFighterEntity livefEntity) {
        final LiveFighter fighter = livefEntity.getLiveFighter();
        final Vector2 spawnPosition = livefEntity.getSpawnPosition();
        final Vector2 destPosition = livefEntity.getDestination();
        // The spawn distance is the fighter's distance × (MOVE_SPEED stat + 1) × the entity's move
        // speed. For example, a stat of 0.5, speed 200 and distance 2 give (0.5 + 1) × 200 = 300,
        // then 2 × 300 = 600.
        final float moveSpeed = (fighter.getRawStat(MStat.MOVE_SPEED) + 1) * livefEntity.getMoveSpeed();
        final float distance = fighter.getDistance() * moveSpeed;

        // Right-side fighters spawn at a larger x and walk left to their destination. The left
        // branch mirrors this.
        if (fighter.isRight()) {
            final TransformComponent trC = rightSlot.getComponent(TransformComponent.class);
            final Vector2 slotWorldPos = trC.worldPosition;

            switch (fighter.getFighterType()) {
                case REGULAR:
                    spawnPosition.set(slotWorldPos.x + distance, slotWorldPos.y);
                    destPosition.set(slotWorldPos.x, slotWorldPos.y);
                    break;
                case PET:
                    // Pets target the slot from getNextFreeRightPetSlot rather than the main
                    // fighter slot, and spawn distance to its right.
                    final Vector2 petSlotPos = getNextFreeRightPetSlot().getTransformComponent().worldPosition;
                    spawnPosition.set(petSlotPos.x + distance, petSlotPos.y);
                    destPosition.set(petSlotPos.x, petSlotPos.y);
                    break;
                case DRONE:
                    // Subtracting the negative X offset places the drone 210 to the right of the
                    // slot and 250 above it. It spawns at the slot's x on that height, not offset
                    // by distance.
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
                    destPosition.set(slotWorldPos.x, slotWorldPos.y);
                    spawnPosition.set(slotWorldPos.x - distance, slotWorldPos.y);
                    break;
                case PET:
                    final Vector2 petSlotPos = getNextFreeLeftPetSlot().getTransformComponent().worldPosition;
                    spawnPosition.set(petSlotPos.x - distance, petSlotPos.y);
                    destPosition.set(petSlotPos.x, petSlotPos.y);
                    break;
                case DRONE:
                    // The left drone hovers 210 left of the slot and 250 above it, and it spawns
                    // distance further left.
                    destPosition.set(
                            slotWorldPos.x + DRONE_FROM_PLAYER_OFFSET_X,
                            slotWorldPos.y + DRONE_FROM_PLAYER_OFFSET_Y);
                    spawnPosition.set(destPosition.x - distance, destPosition.y);
                    break;
            }
        }
    }
}
