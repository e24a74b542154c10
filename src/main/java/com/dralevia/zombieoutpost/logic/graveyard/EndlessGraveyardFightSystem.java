/*
 * Owns the endless graveyard fight and connects it to its world, view, audio and the game-level
 * graveyard system. The fight and its victory and defeat forwarding exist from construction. The
 * world, view controller and audio controller are only created when core data is ready, so
 * startFight depends on that event having fired. startFight rebuilds the player side from save
 * data, queues every wave of the current level, starts the fight and opens the fight page. The
 * time scale that the fight and UI read through getDeltaScale is also kept here.
 */
package com.dralevia.zombieoutpost.logic.graveyard;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.EndlessGraveyardGameData;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.logic.fight.FightTimeScaleController;
import com.dralevia.zombieoutpost.logic.fight.MissionModeFighterFactory;
import com.dralevia.zombieoutpost.logic.graveyard.event.IEndlessGraveyardFightListener;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.worlds.EndlessGraveyardWorld;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.EndlessGraveyardFightPage;

import lombok.Getter;

public class EndlessGraveyardFightSystem implements EventListener {

    @Getter
    private EndlessGraveyardViewController viewController;

    @Getter
    private EndlessGraveyardAudioController audioController;

    @Getter
    private EndlessGraveyardWorld world;

    @Getter
    private final EndlessGraveyardFight fight;

    /**
     * Builds the human fighter, its pets and drone, and every enemy of each wave.
     */
    private final MissionModeFighterFactory playerFighterFactory = new MissionModeFighterFactory();

    private final FightTimeScaleController timeScaleController = new FightTimeScaleController();

    public EndlessGraveyardFightSystem() {
        // Registering this object is what gets onCoreDataReady called later.
        API.get(EventModule.class).registerEventListener(this);

        fight = new EndlessGraveyardFight();

        // Victory and defeat are passed to EndlessGraveyardSystem, which is looked up again on
        // each call.
        fight.addListener(new IEndlessGraveyardFightListener() {
            @Override public void onVictory() {
                API.get(EndlessGraveyardSystem.class).onVictory();
            }

            @Override public void onDefeat() {
                API.get(EndlessGraveyardSystem.class).onDefeat();
            }
        });
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // The UI layer is built here, and its constructor looks up this fight system through the
        // API, so that lookup has to resolve by now.
        world = new EndlessGraveyardWorld();
        viewController = new EndlessGraveyardViewController(world, new EndlessGraveyardUILayer(world));
        audioController = new EndlessGraveyardAudioController();

        fight.setWorld(world);
        fight.addListener(viewController);
        fight.addListener(audioController);
    }

    public void startFight() {
        EndlessGraveyardGameData.EndlessGraveyardLevelData currentLevelData = EndlessGraveyardSystem.getCurrentLevelData();
        // With no current level the call does nothing, and no page is opened.
        if (currentLevelData == null) return;
        // Every new fight starts at 2x speed, whatever speed was chosen during the last fight.
        timeScaleController.setTimeScale(2f);
        fight.reset();
        world.clearAll();
        viewController.getUiLayer().updateGoRenderer();

        // This one fight data snapshot feeds the tactical container, the fighter, pets, drone and
        // boost layers, so they all agree.
        IFightData playerFightData = API.get(SaveData.class).get().generateFightData();

        viewController.getUiLayer().getTacticalAbilitiesContainer().setTacticalSaveData(playerFightData.getTacticalSaveData());

        // Create player fighter from combat data
        LiveFighter playerFighter = playerFighterFactory.createHumanFighter(playerFightData);
        // The player is added before pets and drone are injected so that they have their owner,
        // and so getPlayerFighter can resolve it.
        fight.addLeft(playerFighter);

        playerFighterFactory.injectPlayerPetsFromSaveData(fight, playerFighter, playerFightData.getPetsSaveData());
        playerFighterFactory.injectDroneFromSaveData(fight, playerFighter, playerFightData.getDronesSaveData());

        // Init player boost layers from save data
        fight.getBoostManager().initFromFightData(playerFightData);

        // Queue ALL waves upfront — fight handles advancing between them
        for (LFightWaveData fightWaveData : currentLevelData.getWaves()) {
            Array<LiveFighter> enemies = new Array<>();
            // Each enemy gets its index within the wave. A wave with 3 enemies, for example,
            // spawns indices 0, 1 and 2 into one Array, which is queued as one wave.
            for (int i = 0; i < fightWaveData.getEnemiesAmount(); i++) {
                LiveFighter enemy = playerFighterFactory.spawnRight(fightWaveData, i);
                enemies.add(enemy);
            }
            fight.queueRight(enemies);
        }

        // start comes after all the queuing, because it resets the queue index to the first wave.
        fight.start();
        viewController.getUiLayer().updateTimeScaleButton(getTimeScale());
        PageManager.show(EndlessGraveyardFightPage.class);
    }

    public float getTimeScale() {
        return this.timeScaleController.getTimeScale();
    }

    public void cycleTimeScale() {
        this.timeScaleController.cycleTimeScale();
    }

    /**
     * Returns the current fight's time scale, or 1.0 if no fight system is available.
     */
    public static float getDeltaScale() {
        EndlessGraveyardFightSystem fightSystem = API.get(EndlessGraveyardSystem.class).getFightSystem();
        if (fightSystem != null) {
            return fightSystem.getTimeScale();
        }
        return 1f;
    }
}
