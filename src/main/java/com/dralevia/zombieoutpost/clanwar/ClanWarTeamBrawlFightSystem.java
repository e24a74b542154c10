/*
 * Owns the machinery for team brawl fights. A background simulator decides the outcome, and an
 * ArenaFight with its world, view and audio shows it on screen. The world, view controller and
 * audio controller are created only when the core data ready event arrives, so playFight and
 * resetFightScreenState need that event first. simulateFight turns the simulator's victory or
 * defeat into an ArenaFightResult for the caller, and playFight afterwards sets up and shows the
 * visible fight.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.logic.arena.ArenaAudioController;
import com.dralevia.zombieoutpost.logic.arena.ArenaFight;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.logic.fight.FightSpeedManager;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.ClanWarTeamBrawlFightPage;

public class ClanWarTeamBrawlFightSystem implements EventListener {

    /**
     * League index passed as the background override, so team brawl fights always use the same
     * arena background.
     */
    private static final int DEFAULT_ARENA_BACKGROUND_LEAGUE = 0;
    /**
     * Holds the time scale and hold-to-slow state for the fight screen; resetFightScreenState
     * reconfigures it and resets it.
     */
    private final IFightSpeedManager speedManager = new FightSpeedManager();
    private final ArenaFight fight;
    private final ClanWarTeamBrawlFightBackgroundSim backgroundSim;
    private ArenaFightWorld world;
    private ClanWarTeamBrawlViewController viewController;
    private ArenaAudioController audioController;

    public ArenaFight getFight () {
        return fight;
    }

    public ArenaFightWorld getWorld () {
        return world;
    }

    public ClanWarTeamBrawlViewController getViewController () {
        return viewController;
    }

    public ArenaAudioController getAudioController () {
        return audioController;
    }

    public ClanWarTeamBrawlFightSystem () {
        // Registration lets onCoreDataReady build the world and controllers once core data is
        // ready.
        API.get(EventModule.class).registerEventListener(this);
        fight = new ArenaFight();
        backgroundSim = new ClanWarTeamBrawlFightBackgroundSim();
    }

    public IFightSpeedManager getSpeedManager () {
        return speedManager;
    }

    @EventHandler
    public void onCoreDataReady (CoreDataReadyEvent event) {
        // Builds the world with its view, UI layer and audio, and subscribes these, plus the
        // fight's boost listener, to fight events.
        world = new ArenaFightWorld();

        viewController = new ClanWarTeamBrawlViewController(world, new ClanWarTeamBrawlUILayer(world));
        audioController = new ArenaAudioController();

        fight.addListener(viewController);
        fight.addListener(audioController);
        fight.addListener(fight.getBoostListener());
    }

    public boolean canSimulateFight () {
        return backgroundSim.canStartSimulation();
    }

    /**
     * Order matters: the fight and world are cleared and the background and UI refreshed before
     * setupFight loads the two sides, and the page is shown last.
     */
    public void playFight (IFightData ownData, IFightData opponentData, String seed) {
        final MiscConfigsData miscConfigs = GameData.get().getMiscConfigs();
        fight.reset();
        // The delay before the result is dispatched comes from the PvP fight end delay config.
        fight.setResultDispatchDelay(miscConfigs.getPvpFightEndDelaySeconds());
        world.clearAll();
        world.setBackgroundLeagueOverride(DEFAULT_ARENA_BACKGROUND_LEAGUE);
        world.updateLeagueBackground();
        viewController.getUiLayer().updateGoRenderer();
        viewController.getUiLayer().showLiveTacticalAbilities(ownData);

        fight.setupFight(ownData, opponentData, seed);
        PageManager.show(ClanWarTeamBrawlFightPage.class);
    }

    public void resetFightScreenState () {
        MiscConfigsData miscConfigs = GameData.get().getMiscConfigs();
        // Hold-to-slow timing and target time scale come from the PvP config. Then the speed
        // manager and the UI's touch slow state are reset, and the time scale button shows the
        // selected scale.
        speedManager.configureHoldToSlow(miscConfigs.getPvpFightHoldToSlowDelaySeconds(),
                miscConfigs.getPvpFightHoldToSlowTargetTimeScale(),
                miscConfigs.getPvpFightHoldToSlowInDurationSeconds(),
                miscConfigs.getPvpFightHoldToSlowOutDurationSeconds());
        speedManager.reset();
        viewController.getUiLayer().resetTouchSlowState();
        viewController.getUiLayer().updateTimeScaleButton(speedManager.getSelectedTimeScale());
    }

    /**
     * Returns whatever setupSimulation reports, which the manager treats as whether the simulation
     * started. The listener builds a fresh result for each outcome, WIN on victory and LOSE on
     * defeat, and passes it to the callback with no other fields set.
     */
    public boolean simulateFight (IFightData ownData, IFightData opponentData, String seed, IResultCallback callback) {
        return backgroundSim.setupSimulation(ownData, opponentData, seed, new IArenaFightListener() {
            @Override
            public void onVictory () {
                ArenaFightResult result = new ArenaFightResult();
                result.setFightResult(FightSimResult.FightResult.WIN);
                callback.onResult(result);
            }

            @Override
            public void onDefeat () {
                ArenaFightResult result = new ArenaFightResult();
                result.setFightResult(FightSimResult.FightResult.LOSE);
                callback.onResult(result);
            }
        });
    }

    /**
     * Receives the outcome of a background simulation; the caller fills in the remaining result
     * fields.
     */
    public interface IResultCallback {

        void onResult (ArenaFightResult result);
    }
}
