/*
 * Runs the arena fight in two ways: played on screen through a world, view and audio controllers,
 * or simulated in the background with only the outcome reported. The constructor subscribes to
 * engine events and creates the fight and the background simulator. The world, view controller and
 * audio controller are only built in onCoreDataReady, which also subscribes them and the fight's
 * boost listener to the fight, so playFight and resetFightScreenState need that event to have
 * fired first. simulateFight turns the simulator's victory or defeat callback into an
 * ArenaFightResult for the caller.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.logic.fight.FightSpeedManager;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.ArenaFightPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArenaFightSystem implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(ArenaFightSystem.class);
    /**
     * Built eagerly with the system; resetFightScreenState reloads its hold-to-slow settings from
     * config before each fight screen, and ArenaUILayer reads it through this system.
     */
    private final IFightSpeedManager speedManager = new FightSpeedManager();
    private final ArenaFight fight;

    private final ArenaFightBackgroundSim backgroundSim;

    /**
     * Null until onCoreDataReady runs; playFight and resetFightScreenState dereference it and the
     * view controller without checks.
     */
    private ArenaFightWorld world;
    private ArenaViewController viewController;

    private ArenaAudioController audioController;

    public ArenaFight getFight() {
        return fight;
    }

    public ArenaFightWorld getWorld() {
        return world;
    }

    public ArenaViewController getViewController() {
        return viewController;
    }

    public ArenaAudioController getAudioController() {
        return audioController;
    }

    /**
     * Registers for events before the fight exists, but only onCoreDataReady uses the event, and
     * it later relies on the fight built here.
     */
    public ArenaFightSystem() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        fight = new ArenaFight();
        backgroundSim = new ArenaFightBackgroundSim();
    }

    public IFightSpeedManager getSpeedManager() {
        return speedManager;
    }

    /**
     * Listeners are notified in the order added: view first, then audio, then the fight's own
     * boost listener.
     */
    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // Create the world and view entities
        world = new ArenaFightWorld();

        // ArenaUILayer fetches this system through API.get in its constructor and reads the
        // fight's left tacticals manager, which works because the fight was already created in
        // this system's constructor.
        viewController = new ArenaViewController(world, new ArenaUILayer(world));

        audioController = new ArenaAudioController();

        fight.addListener(viewController);

        fight.addListener(audioController);

        fight.addListener(fight.getBoostListener());
    }

    /**
     * The left data is the side whose tactical save data feeds the on-screen tactical container,
     * and username is passed through to the fight setup.
     */
    public void playFight(IFightData leftData, IFightData rightData, String username) {
        MiscConfigsData miscConfigs = GameData.get().getMiscConfigs();
        // Resetting comes before setting the result delay so the reset cannot undo the delay for
        // this fight.
        fight.reset();
        fight.setResultDispatchDelay(miscConfigs.getPvpFightEndDelaySeconds());

        // The world is emptied and its league background refreshed before setupFight, so the new
        // fight's entities start in an empty scene.
        world.clearAll();
        world.updateLeagueBackground();

        viewController.getUiLayer().updateGoRenderer();

        // Tactical save data goes to the container before setupFight, so the container already
        // holds it when the fight starts and the view refreshes it on START.
        viewController.getUiLayer().getTacticalAbilitiesContainer().setTacticalSaveData(leftData.getTacticalSaveData());
        fight.setupFight(leftData, rightData, username);

        PageManager.show(ArenaFightPage.class);
    }

    /**
     * The four hold-to-slow values are reread from the misc configs on each call, then the manager
     * is reset and the UI layer's touch-slow state and time-scale button are synced to the
     * selected time scale.
     */
    public void resetFightScreenState() {
        MiscConfigsData miscConfigs = GameData.get().getMiscConfigs();
        speedManager.configureHoldToSlow(
            miscConfigs.getPvpFightHoldToSlowDelaySeconds(),
            miscConfigs.getPvpFightHoldToSlowTargetTimeScale(),
            miscConfigs.getPvpFightHoldToSlowInDurationSeconds(),
            miscConfigs.getPvpFightHoldToSlowOutDurationSeconds()
        );
        speedManager.reset();
        viewController.getUiLayer().resetTouchSlowState();
        viewController.getUiLayer().updateTimeScaleButton(speedManager.getSelectedTimeScale());
    }

    /**
     * Nothing is drawn here; the result carries only WIN or LOSE, and the callback runs from
     * whichever listener method the simulator calls.
     */
    public void simulateFight(IFightData leftData, IFightData rightData, String username, IResultCallback callback) {
        backgroundSim.setupSimulation(leftData, rightData, username, new IArenaFightListener() {
            @Override
            public void onVictory() {
                ArenaFightResult arenaFightResult = new ArenaFightResult();
                arenaFightResult.setFightResult(FightSimResult.FightResult.WIN);
                callback.onResult(arenaFightResult);
            }

            @Override
            public void onDefeat() {
                ArenaFightResult arenaFightResult = new ArenaFightResult();
                arenaFightResult.setFightResult(FightSimResult.FightResult.LOSE);
                callback.onResult(arenaFightResult);
            }
        });
    }


    /**
     * Receives the outcome of simulateFight.
     */
    public interface IResultCallback {
        void onResult(ArenaFightResult result);
    }

}
