/*
 * Owns one reusable arena fight and a background simulator for friendly duels, and sets up the
 * duel screen around them. The world, the view controller with its UI layer, and the audio
 * controller are built only when core data is ready, so playFight, resetFightScreenState and
 * skipReplay rely on that event having arrived. playFight resets the fight, prepares the world and
 * HUD, sets up the fight and opens the duel page. The replay state in FriendlyDuelManager decides
 * whether the tacticals bar or the skip button is shown. simulateFight runs a duel off-screen and
 * reports only a win or a loss.
 */
package com.dralevia.zombieoutpost.logic.friendlyduel;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.logic.arena.ArenaAudioController;
import com.dralevia.zombieoutpost.logic.arena.ArenaFight;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightBackgroundSim;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.logic.fight.FightSpeedManager;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.pvpfight.FriendlyDuelManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.FriendlyDuelFightPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FriendlyDuelFightSystem implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(FriendlyDuelFightSystem.class);
    private final ArenaFight fight;
    private final ArenaFightBackgroundSim backgroundSim;
    /**
     * The UI layer shares this manager and fetches it through API each time it needs it.
     */
    private final IFightSpeedManager speedManager = new FightSpeedManager();
    /**
     * The world, view controller and audio controller stay null until onCoreDataReady runs.
     */
    private ArenaFightWorld world;
    private FriendlyDuelViewController viewController;
    private ArenaAudioController audioController;

    public ArenaFight getFight() {
        return fight;
    }

    public ArenaFightWorld getWorld() {
        return world;
    }

    public FriendlyDuelViewController getViewController() {
        return viewController;
    }

    public ArenaAudioController getAudioController() {
        return audioController;
    }

    public FriendlyDuelFightSystem() {
        API.get(EventModule.class).registerEventListener(this);
        fight = new ArenaFight();
        backgroundSim = new ArenaFightBackgroundSim();
    }

    public IFightSpeedManager getSpeedManager() {
        return speedManager;
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // The UI layer constructor looks this system up through API to reach the fight's left
        // tacticals manager, so the system must already be registered there when this event fires.
        world = new ArenaFightWorld();

        FriendlyDuelUILayer uiLayer = new FriendlyDuelUILayer(world);
        viewController = new FriendlyDuelViewController(world, uiLayer);
        // The skip button calls skipReplay, which does nothing unless the current result is a
        // replay.
        uiLayer.setOnSkipReplay(this::skipReplay);

        audioController = new ArenaAudioController();

        fight.addListener(viewController);
        fight.addListener(audioController);
        fight.addListener(fight.getBoostListener());
    }

    public void playFight(final IFightData playerData,
                          final IFightData fightData,
                          final String fightId) {
        playFight(playerData, fightData, fightId, -1);
    }

    public void playFight(final IFightData playerData,
                          final IFightData fightData,
                          final String fightId,
                          final int backgroundLeague) {
        MiscConfigsData miscConfigs = GameData.get().getMiscConfigs();
        // The same fight object serves every duel, so it is reset before the result delay and the
        // new setup are applied.
        fight.reset();
        fight.setResultDispatchDelay(miscConfigs.getPvpFightEndDelaySeconds());

        world.clearAll();
        // League 0 counts as an override; only a negative value clears the override before the
        // background is refreshed.
        if (backgroundLeague >= 0) {
            world.setBackgroundLeagueOverride(backgroundLeague);
        } else {
            world.clearBackgroundLeagueOverride();
        }
        world.updateLeagueBackground();
        viewController.getUiLayer().updateGoRenderer();
        // Tacticals and replay controls are configured before setupFight, and the page is shown
        // last.
        configureTacticalSection(playerData, fightData);
        configureReplayControls();

        fight.setupFight(playerData, fightData, fightId);

        PageManager.show(FriendlyDuelFightPage.class);
    }

    public void resetFightScreenState() {
        MiscConfigsData miscConfigs = GameData.get().getMiscConfigs();
        // The hold-to-slow settings are reloaded from the misc config on every call. Then the
        // speed manager is reset, and the touch-slow state and time-scale button are synced to the
        // scale selected after that reset.
        speedManager.configureHoldToSlow(miscConfigs.getPvpFightHoldToSlowDelaySeconds(),
                miscConfigs.getPvpFightHoldToSlowTargetTimeScale(),
                miscConfigs.getPvpFightHoldToSlowInDurationSeconds(),
                miscConfigs.getPvpFightHoldToSlowOutDurationSeconds());
        speedManager.reset();
        viewController.getUiLayer().resetTouchSlowState();
        viewController.getUiLayer().updateTimeScaleButton(speedManager.getSelectedTimeScale());
    }

    public void skipReplay() {
        FriendlyDuelManager friendlyDuelManager = API.get(FriendlyDuelManager.class);
        // Skipping applies only to replays; with no manager, or with a live result, this method
        // does nothing.
        if (friendlyDuelManager == null || !friendlyDuelManager.isCurrentResultReplay()) {
            return;
        }

        fight.reset();
        // This goes straight to the result screen, without the victory or defeat audio that the
        // view controller posts when a fight ends normally.
        viewController.showPendingResultScreen();
    }

    public void simulateFight(final IFightData playerData,
                              final IFightData fightData,
                              final String fightId,
                              final IResultCallback callback) {
        // The listener turns onVictory into WIN and onDefeat into LOSE. The result passed to the
        // callback holds only that outcome, and when it fires is up to the background simulator.
        backgroundSim.setupSimulation(playerData, fightData, fightId, new IArenaFightListener() {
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
     * Live tacticals are shown only when the result is not a replay, a non-empty local account id
     * is known, and that id equals playerData's user id. Replaying one's own duel still hides
     * them, because the replay check comes first.
     */
    private void configureTacticalSection(final IFightData playerData,
                                          final IFightData fightData) {
        FriendlyDuelManager friendlyDuelManager = API.get(FriendlyDuelManager.class);
        if (friendlyDuelManager != null && friendlyDuelManager.isCurrentResultReplay()) {
            viewController.getUiLayer().hideTacticalAbilities();
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        GameAccount gameAccount = saveData == null ? null : saveData.getCurrentGameAccount();
        String localUserId = gameAccount == null ? null : gameAccount.getGameAccountId();

        if (localUserId == null || localUserId.isEmpty()) {
            viewController.getUiLayer().hideTacticalAbilities();
            return;
        }

        if (localUserId.equals(playerData.getUserId())) {
            viewController.getUiLayer().showLiveTacticalAbilities(playerData);
            return;
        }

        viewController.getUiLayer().hideTacticalAbilities();
    }

    private void configureReplayControls() {
        FriendlyDuelManager friendlyDuelManager = API.get(FriendlyDuelManager.class);
        // The skip button is visible exactly when the current result is a replay; a missing
        // manager counts as not a replay.
        boolean isReplay = friendlyDuelManager != null && friendlyDuelManager.isCurrentResultReplay();
        viewController.getUiLayer().setSkipReplayVisible(isReplay);
    }

    public interface IResultCallback {
        void onResult(ArenaFightResult fightResult);
    }
}
