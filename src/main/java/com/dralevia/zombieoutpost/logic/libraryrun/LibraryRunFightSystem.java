/*
 * Owns the library-run fight and builds its world, view controller and audio controller once core
 * data is ready. The constructor registers for engine events and creates the fight with a listener
 * that reports win and loss to LibraryRunSystem. startFight builds a fight from save data and the
 * current level: player, pets, drone, boosts and one queued enemy wave per wave entry, then starts
 * the fight and shows its page. The time scale held here is read through the static getDeltaScale
 * by the fight and UI layer to scale their updates.
 */
package com.dralevia.zombieoutpost.logic.libraryrun;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.libraryrun.LibraryRunGameData;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.logic.fight.FightTimeScaleController;
import com.dralevia.zombieoutpost.logic.fight.MissionModeFighterFactory;
import com.dralevia.zombieoutpost.logic.libraryrun.event.ILibraryRunFightListener;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.worlds.LibraryRunWorld;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LibraryRunFightPage;

public class LibraryRunFightSystem implements EventListener {

    /**
     * A single factory builds the player side and every enemy.
     */
    private final MissionModeFighterFactory playerFighterFactory = new MissionModeFighterFactory();
    private final FightTimeScaleController timeScaleController = new FightTimeScaleController();

    private LibraryRunFight fight;
    private LibraryRunViewController viewController;
    private LibraryRunAudioController audioController;
    private LibraryRunWorld world;

    public LibraryRunViewController getViewController() {
        return viewController;
    }

    public LibraryRunAudioController getAudioController() {
        return audioController;
    }

    public LibraryRunWorld getWorld() {
        return world;
    }

    public LibraryRunFight getFight() {
        return fight;
    }

    public LibraryRunFightSystem() {
        // Registration is what lets onCoreDataReady run later.
        EventModule em = API.get(EventModule.class);
        em.registerEventListener(this);

        fight = new LibraryRunFight();
        // Outcome reporting looks up LibraryRunSystem at the time of the event, not at
        // construction.
        fight.addListener(new ILibraryRunFightListener() {
            @Override
            public void onVictory() {
                API.get(LibraryRunSystem.class).onWin();
            }

            @Override
            public void onDefeat() {
                API.get(LibraryRunSystem.class).onLose();
            }
        });
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        world = new LibraryRunWorld();
        // The UI layer's constructor reaches this system through LibraryRunSystem to read the
        // fight's tacticals manager, which exists because the constructor already created the
        // fight.
        viewController = new LibraryRunViewController(world, new LibraryRunUILayer(world));
        audioController = new LibraryRunAudioController();

        fight.setWorld(world);
        fight.addListener(viewController);
        fight.addListener(audioController);
    }

    public void startFight() {
        // Silently does nothing before core data is ready or when there is no current level.
        if (world == null || viewController == null) return;

        LibraryRunGameData.LibraryRunLevelData levelData = LibraryRunSystem.getCurrentLevelData();
        if (levelData == null) return;

        // Fights start at 2x speed
        timeScaleController.setTimeScale(2.0f);

        // The fight and world are emptied before any fighter is added.
        fight.reset();
        world.clearAll();
        viewController.getUiLayer().updateGoRenderer();

        IFightData fightData = API.get(SaveData.class).get().generateFightData();

        viewController.getUiLayer().getTacticalAbilitiesContainer().setTacticalSaveData(fightData.getTacticalSaveData());

        // The player is added first so pets and the drone can be attached to it.
        LiveFighter playerFighter = playerFighterFactory.createHumanFighter(fightData);
        fight.addLeft(playerFighter);
        playerFighterFactory.injectPlayerPetsFromSaveData(fight, playerFighter, fightData.getPetsSaveData());
        playerFighterFactory.injectDroneFromSaveData(fight, playerFighter, fightData.getDronesSaveData());

        fight.getBoostManager().initFromFightData(fightData);

        // Each wave entry becomes one queued array of getEnemiesAmount enemies, with index i
        // passed per enemy. A count of 0 queues an empty wave.
        for (LFightWaveData waveData : levelData.getWaves()) {
            Array<LiveFighter> wave = new Array<>();
            for (int i = 0; i < waveData.getEnemiesAmount(); i++) {
                wave.add(playerFighterFactory.spawnRight(waveData, i));
            }
            fight.queueRight(wave);
        }

        // Called after all waves are queued, because start rewinds to the first wave.
        fight.start();
        viewController.getUiLayer().updateTimeScaleButton(getTimeScale());

        PageManager.show(LibraryRunFightPage.class);
    }

    public float getTimeScale() {
        return timeScaleController.getTimeScale();
    }

    public void cycleTimeScale() {
        timeScaleController.cycleTimeScale();
    }

    /**
     * Static so the fight and UI can scale their delta without holding this system. It returns 1
     * when LibraryRunSystem has no fight system yet. After setTimeScale(2) a 0.016 s frame becomes
     * 0.032 s.
     */
    public static float getDeltaScale() {
        LibraryRunSystem librarySystem = API.get(LibraryRunSystem.class);
        LibraryRunFightSystem fs = librarySystem.getFightSystem();
        return fs != null ? fs.getTimeScale() : 1f;
    }
}
