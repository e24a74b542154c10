/*
 * Sets up and runs a zombie hunt fight. The constructor registers for engine events and creates
 * the fight, with a listener that passes defeat and victory on to ZombieHuntSystem. The world,
 * view controller and audio controller are only created when core data is ready, and are then
 * attached to the fight, so startFight depends on that event having fired first. startFight looks
 * up the level for the current win count, resets the scene, adds the player side from save data,
 * queues each enemy wave, starts the fight and opens the fight page. The time scale lives here,
 * and the UI layer reads it statically through getDeltaScale.
 */
package com.dralevia.zombieoutpost.logic.zombiehunt;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.ZombieHuntGameData;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.logic.fight.FightTimeScaleController;
import com.dralevia.zombieoutpost.logic.fight.MissionModeFighterFactory;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.worlds.ZombieHuntWorld;
import com.dralevia.zombieoutpost.logic.zombiehunt.event.IZombieHuntFightListener;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntFightPage;

public class ZombieHuntFightSystem implements EventListener {
    private ZombieHuntWorld world;
    private ZombieHuntViewController viewController;
    private ZombieHuntAudioController audioController;
    private final MissionModeFighterFactory fighterFactory = new MissionModeFighterFactory();
    private final FightTimeScaleController timeScaleController = new FightTimeScaleController();
    private ZombieHuntFight fight;

    public ZombieHuntViewController getViewController() {
        return viewController;
    }

    public ZombieHuntAudioController getAudioController() {
        return audioController;
    }

    public ZombieHuntWorld getWorld() {
        return world;
    }

    public ZombieHuntFight getFight() {
        return fight;
    }

    /**
     * The fight is created here rather than in onCoreDataReady because ZombieHuntUILayer's
     * constructor, which runs inside onCoreDataReady, reads this fight through ZombieHuntSystem.
     */
    public ZombieHuntFightSystem() {
        API.get(EventModule.class).registerEventListener(this);
        fight = new ZombieHuntFight();
        fight.addListener(new IZombieHuntFightListener() {
            @Override
            public void onDefeat() {
                API.get(ZombieHuntSystem.class).onLose();
            }

            @Override
            public void onVictory() {
                API.get(ZombieHuntSystem.class).onWin();
            }
        });
    }

    /**
     * View and audio listeners are added after the outcome listener from the constructor, and the
     * fight gets its world only at this point.
     */
    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent e) {
        world = new ZombieHuntWorld();
        viewController= new ZombieHuntViewController(world, new ZombieHuntUILayer(world));
        audioController = new ZombieHuntAudioController();
        fight.setWorld(world);
        fight.addListener(viewController);
        fight.addListener(audioController);
    }

    public void startFight() {
        final ZombieHuntGameData.ZombieHuntLevelData levelData = ZombieHuntSystem.getLevelData(ZombieHuntSystem.getWinCount());

        // With no level data for the current win count, nothing is reset and no page is shown.
        if (levelData == null) {
            return;
        }

        // Each fight starts at a scale of 2 whatever it was cycled to before, and the button is
        // synced to it after start.
        timeScaleController.setTimeScale(2f);
        // The fight and world are cleared before any fighter is added, so nothing from the last
        // fight stays in the new one.
        fight.reset();
        world.clearAll();
        viewController.getUiLayer().updateGoRenderer();
        // Generated once, and shared by the tactical container, the player fighter, pets, drone
        // and boosts.
        IFightData playerFightData = API.get(SaveData.class).get().generateFightData();

        viewController.getUiLayer().getTacticalAbilitiesContainer().setTacticalSaveData(playerFightData.getTacticalSaveData());

        LiveFighter leftFighter = fighterFactory.createHumanFighter(playerFightData);
        leftFighter.startPosition = 3f;
        // The player fighter goes in before pets and drone, because both injections are passed
        // this fighter.
        fight.addLeft(leftFighter);
        fighterFactory.injectPlayerPetsFromSaveData(fight, leftFighter, playerFightData.getPetsSaveData());
        fighterFactory.injectDroneFromSaveData(fight, leftFighter, playerFightData.getDronesSaveData());
        fight.getBoostManager().initFromFightData(playerFightData);

        // Each wave becomes its own queued array, for example a wave of 3 enemies spawns right
        // fighters with index 0, 1 and 2.
        for (LFightWaveData wave : levelData.getWaves()) {
            Array<LiveFighter> queuedWave = new Array<>();
            for (int i = 0; i < wave.getEnemiesAmount(); i++) {
                queuedWave.add(fighterFactory.spawnRight(wave, i));
            }
            fight.queueRight(queuedWave);
        }

        fight.start();
        viewController.getUiLayer().updateTimeScaleButton(getTimeScale());
        PageManager.show(ZombieHuntFightPage.class);
    }

    public float getTimeScale() {
        return timeScaleController.getTimeScale();
    }

    public void cycleTimeScale() {
        timeScaleController.cycleTimeScale();
    }

    /**
     * Static so UI code can scale time without holding a reference; returns 1 (unscaled) when
     * ZombieHuntSystem has no fight system.
     */
    public static float getDeltaScale() {
        final ZombieHuntFightSystem fightSystem = API.get(ZombieHuntSystem.class).getFightSystem();
        if (fightSystem != null) {
            return fightSystem.getTimeScale();
        }

        return 1;
    }
}
