/*
 * Drives a wave-based live fight through FightState values. update runs one tick method for the
 * current state each frame, and those ticks, together with callbacks from cinematic and
 * conversation playback, move the machine on through setState, which reports each real transition
 * to listeners on the event bus. Wave, encounter, level and location progress is read and written
 * through LiveFightSystem, and onWaveEndCinematicFinished rolls it over like nested counters. An
 * idle hold can pin the machine in IDLE while remembering where to resume, and the timed states
 * share one timer that each transition resets.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.IdleFightProgNEvent;
import com.dralevia.zombieoutpost.events.IdleFightProgressQuantumEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightEncounterData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightLevelData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightLocationData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.ILiveFightStateListener;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedAnalyticsEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEventBus;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPlayerKilledEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveFightStartedEvent;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.ui.GameUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightStateMachine {

    private static final Logger log = LoggerFactory.getLogger(LiveFightStateMachine.class);
    /**
     * Upper bound on fighting time in a single wave; when it is reached, tickFighting forces a
     * restart so a stalled fight cannot block progress.
     */
    private static final float MAX_SECONDS_IN_WAVE = 60f;

    private final LiveFightEventBus eventBus;

    private final LiveFightController fightController;

    public LiveFightController getFightController() {
        return fightController;
    }

    private FightState state = FightState.IDLE;
    /**
     * While true, setState does not apply non-IDLE requests; it stores them in
     * resumeStateAfterIdle, and the last one stored wins.
     */
    private boolean idleHoldActive = false;
    private FightState resumeStateAfterIdle;
    /**
     * Seconds accumulated by tickTimedState since the last actual transition; all timed states can
     * share it because only one state is active at a time.
     */
    private float currentStateTimer = 0f;
    /**
     * Reset in triggerFighting and advanced only while both sides are alive in tickFighting.
     */
    private float timeSpentInCurrentWave = 0f;

    /**
     * The controller is built on this machine's event bus, and both it and its tactics manager are
     * registered with the engine's EventModule so they receive game events.
     */
    public LiveFightStateMachine() {
        eventBus = new LiveFightEventBus();
        fightController = new LiveFightController(eventBus);

        API.get(EventModule.class).registerEventListener(fightController);
        API.get(EventModule.class).registerEventListener(fightController.getFightTacticalsManager());
    }

    public FightState getState() {
        return state;
    }

    public boolean isIdleHoldActive() {
        return idleHoldActive;
    }

    public float getTimeSpentInCurrentWave() {
        return timeSpentInCurrentWave;
    }

    /**
     * During an idle hold, a non-IDLE request is only remembered: state, timer and listeners are
     * untouched until continueFromIdle. A request for the current state is ignored without
     * resetting the timer, so a timed state keeps its countdown.
     */
    public void setState(FightState newState) {
        if (idleHoldActive && newState != FightState.IDLE) {
            resumeStateAfterIdle = newState;
            return;
        }

        FightState from = state;
        if (from == newState) return;
        currentStateTimer = 0f;
        state = newState;
        eventBus.dispatchLiveFightStateChange(from, newState);
    }

    /**
     * The current state is captured before switching to IDLE so it can be resumed; the early
     * return stops a second call from overwriting that memory with IDLE.
     */
    public void setIdle() {
        if (idleHoldActive) return;
        idleHoldActive = true;
        if (state != FightState.IDLE) {
            resumeStateAfterIdle = state;
        }
        setState(FightState.IDLE);
    }

    /**
     * The flag is cleared before setState so the stored state is actually applied. If nothing was
     * stored, for example because the machine was already IDLE, it simply stays IDLE.
     */
    public void continueFromIdle() {
        if (!idleHoldActive) return;
        idleHoldActive = false;
        FightState stateToResume = resumeStateAfterIdle;
        resumeStateAfterIdle = null;
        if (stateToResume != null && stateToResume != FightState.IDLE) {
            setState(stateToResume);
        }
    }

    /**
     * The timer is not reset here, so once this returns true it keeps returning true until a
     * transition resets it. Example: with a total of 0.8 and frames of 0.5, the first call gives
     * 0.5 and false, and the second gives 1.0 and true.
     */
    public boolean tickTimedState(float dt, float totalSeconds) {
        currentStateTimer += dt;
        return currentStateTimer >= totalSeconds;
    }

    public void update(float delta) {
        // States without a case here, such as IDLE and the PLAYING_ states, do nothing per frame
        // and advance only through the callbacks like onWaveEndConvoFinished.
        switch (state) {
            case FIGHTING: tickFighting(delta); break;
            case FINISHING_WAVE_DELAY: tickWaveFinishDelay(delta); break;
            case WAITING_FOR_BOSS_ACKNOWLEDGE: tickBossAck(delta); break;
            case WALKING_UP_TO_DESTINATION: tickWalkingUpToDestination(delta); break;
            case RUNNING_TO_NEXT_WAVE: tickRunningToNextWave(delta); break;
            case RESTARTING_LEVEL: tickRestartingLevel(delta); break;
            case SHOWING_BOSS_SCREEN: tickShowingBossScreen(delta); break;
            case GOING_TO_NEXT_LOCATION: tickGoingToNextLocation(delta); break;
            case BOSS_RUN_AWAY: tickBossRunningAway(delta); break;
        }

        // Debug shortcuts: restart the level, or wipe all fight data and reload the location
        if (EngineGlobal.isDebugMode()) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_2) && !GameUI.get().isKeyboardFocused()) {
                triggerRestart();
            }
            if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_6) && !GameUI.get().isKeyboardFocused()) {
                LiveFightSystem.get().wipeAllData();
                // The wiped data is saved immediately, before the location is reloaded.
                API.get(SaveData.class).forceSave(false);
                triggerLocationChange();
            }
        }
    }

    /**
     * Holds the boss wave until the player is watching the fight, then hands over to
     * LiveFightSystem.goToBossWave.
     */
    private void tickBossAck(float delta) {
        if (LiveFightSystem.isPlayerLookingAtFight()) {
            LiveFightSystem.goToBossWave();
        }
    }

    /**
     * The left side is checked first, so if both sides die in the same frame the wave counts as
     * lost. While a boss death is still being resolved, the state holds and the wave timer does
     * not advance.
     */
    private void tickFighting(float delta) {
        fightController.tickFight(delta);
        fightController.getFightTacticalsManager().tick(delta);
        fightController.getBoostsManager().tick(delta);

        if (fightController.isLeftDead()) {
            fightController.getSimulator().clear();

            if (LiveFightSystem.isInBossFight()) {
                // Losing a boss fight turns looping on, so the next attempts skip cinematics and
                // conversations, which all check isLooping.
                LiveFightSystem.setLooping(true);
            }
            API.get(EventModule.class).quickFire(LiveFightPlayerKilledEvent.class);
            // Wave index 0 makes the restart begin again at the first wave of the encounter.
            LiveFightSystem.setWave(0);
            triggerRestart();
        }
        else if (fightController.hasPendingBossDeathResolution()) {
            return;
        }
        else if (fightController.isRightDead()) {
            fightController.getSimulator().clear();

            if (LiveFightSystem.isInBossFight()) {
                LiveFightSystem.setLooping(false);
            }
            triggerWaveFinishDelay();
        }
        else {
            timeSpentInCurrentWave += delta;
            if (timeSpentInCurrentWave >= MAX_SECONDS_IN_WAVE) {
                log.warn("Max acceptable time spent in wave ({}s), doing hard reset.", MAX_SECONDS_IN_WAVE);
                triggerRestart();
            }
        }
    }

    /**
     * The simulation keeps running at double speed for 0.85 s so the last moments of the wave play
     * out before progress is decided.
     */
    private void tickWaveFinishDelay(float delta) {
        fightController.tickFight(delta * 2f);
        fightController.getFightTacticalsManager().tick(delta);

        if (!tickTimedState(delta, 0.85f)) {
            return;
        }

        // A looping pre-boss fight restarts from wave 0 instead of advancing, so the player keeps
        // replaying it.
        if (LiveFightSystem.isInPreBossFight() && LiveFightSystem.isLooping()) {
            LiveFightSystem.setWave(0);
            triggerRestart();
        }
        else if (LiveFightSystem.isInVeryLastWave()) {
            LiveFightSystem.setWave(0);
            LiveFightSystem.getSave().setLooping(false);
            triggerRestart();
        }
        else {
            LFightWaveData currentWaveData = LiveFightSystem.getCurrentWaveData();
            playWaveEndConvo(currentWaveData);
        }
    }

    /**
     * Reached either directly from playWaveEndConvo or from outside when the end conversation
     * finishes; the end cinematic plays only if the wave has one and looping is off.
     */
    public void onWaveEndConvoFinished() {
        if(LiveFightSystem.getCurrentWaveData().getEndCinematic() != null && !LiveFightSystem.isLooping()) {
            setState(FightState.PLAYING_END_CINEMATIC);
        } else{
            onWaveEndCinematicFinished();
        }
    }

    /**
     * Only movement and tactic cooldowns advance while walking; startWave is called again once the
     * left side arrives.
     */
    private void tickWalkingUpToDestination(float delta) {
        fightController.tickMovementOnly(delta);
        fightController.getFightTacticalsManager().tickOnlyCooldowns(delta);
        if (fightController.leftReachedDestination()) {
            startWave();
        }
    }

    /**
     * Only movement is simulated; leaving this state needs another trigger from outside.
     */
    private void tickBossRunningAway(float delta) {
        fightController.tickMovementOnly(delta);
    }

    /**
     * Waits for the location data requested in triggerLocationChange before restarting in the new
     * location.
     */
    private void tickGoingToNextLocation(float delta) {
        if (LiveFightSystem.currentLocationDataInjected()) {
            triggerRestart();
        }
    }

    /**
     * After 0.8 s the left fighters, removed by killEveryone in triggerRestart, are spawned again
     * before they walk up.
     */
    private void tickRestartingLevel(float delta) {
        if (tickTimedState(delta, 0.8f)) {
            fightController.ensureLeftSpawns();
            setState(FightState.WALKING_UP_TO_DESTINATION);
        }
    }

    private void tickShowingBossScreen(float delta) {
        if (tickTimedState(delta, 2.4f)) {
            startWave();
        }
    }

    private void tickRunningToNextWave(float delta) {
        fightController.getFightTacticalsManager().tickOnlyCooldowns(delta);
        if (tickTimedState(delta, 1.9f)) {
            startWave();
        }
    }

    /**
     * By now startWave has already recorded this wave as seen, so calling it again goes straight
     * to triggerFighting.
     */
    public void onWaveStartConvoFinished() {
        startWave();
    }
    private void playWaveEndConvo(LFightWaveData nextWaveData) {
        if(nextWaveData.getEndConvo() != null && !LiveFightSystem.isLooping()) {
            setState(FightState.PLAYING_END_CONVO);
        } else{
            onWaveEndConvoFinished();
        }
    }


    /**
     * Looping is cleared so the boss wave's cinematics and conversations are not skipped.
     */
    public void onBossWaveStarted() {
        fightController.killEveryone();
        setState(FightState.SHOWING_BOSS_SCREEN);
        fightController.getFightTacticalsManager().primeBoosts();
        LiveFightSystem.setLooping(false);
    }

    /**
     * Advances wave, then encounter, then level, then location, each compared with its data's
     * count and reset to 0 on overflow. Example: in an encounter with 3 waves, finishing wave 2
     * gives wave 3, which is not below 3, so the wave resets and the encounter advances.
     */
    public void onWaveEndCinematicFinished() {
        LiveFightSaveData save = LiveFightSystem.getSave();
        LFightLocationData locationData = LiveFightSystem.getCurrentLocationData();
        LFightEncounterData encounterData = LiveFightSystem.getCurrentEncounterData();
        LFightLevelData levelData = LiveFightSystem.getCurrentLevelData();

        LiveFightSystem.setWave(save.getWave() + 1);

        if (save.getWave() < encounterData.getWaveCount()) {
            if (LiveFightSystem.isInBossFight()) {
                onBossWaveStarted();
            } else {
                setState(FightState.RUNNING_TO_NEXT_WAVE);
            }
            return;
        }

        LiveFightSystem.setWave(0);
        // Runs after the wave reset but before the encounter advances, so the reported indices are
        // those of the encounter just finished.
        onEncounterChanged();

        LiveFightSystem.setEncounter(save.getEncounter() + 1);
        // With -1, wave 0 of the new encounter counts as unseen in startWave (0 > -1) and gets its
        // cinematics and conversations.
        LiveFightSystem.getSave().setMaxWaveSeenInCurrentEncounter(-1);

        if (save.getEncounter() < levelData.getEncountersCount()) {
            triggerEncounterChange();
            return;
        }

        LiveFightSystem.setEncounter(0);
        LiveFightSystem.setLevel(save.getLevel() + 1);

        if (save.getLevel() < locationData.getLevelCount()) {
            triggerRestart();
            return;
        }

        LiveFightSystem.setLevel(0);
        LiveFightSystem.setLocation(save.getLocation() + 1);
        triggerLocationChange();
    }

    private void onEncounterChanged() {
        LiveFightSaveData save = LiveFightSystem.getSave();
        int location = save.getLocation();
        int level = save.getLevel();
        int encounter = save.getEncounter();

        // Reports the finished encounter to analytics, milestone tracking, the progress event and
        // the remote adventure level.
        LiveFightEncounterChangedAnalyticsEvent.fire(location, level, encounter);

        IdleFightProgNEvent.tryRecordMilestone(location, level, encounter);

        API.get(EventModule.class).quickFire(IdleFightProgressQuantumEvent.class);

        RemoteSaveDataManager.updateAdventureLevel();
    }

    /**
     * The state is set before the download is requested, and tickGoingToNextLocation restarts once
     * the data is injected.
     */
    public void triggerLocationChange() {
        fightController.killEveryone();
        setState(FightState.GOING_TO_NEXT_LOCATION);
        LiveFightSystem.downloadCurrentLocationData();
    }

    /**
     * Unlike a restart, the left fighters survive with full HP and only the enemies are removed
     * before running to the next wave.
     */
    public void triggerEncounterChange() {
        fightController.getFightTacticalsManager().primeBoosts();
        fightController.getSimulator().clear();
        fightController.killRightFighters();
        fightController.restoreLeftFightersHp();

        setState(FightState.RUNNING_TO_NEXT_WAVE);
    }

    /**
     * Full reset: all tactics and boosts off, everyone removed, simulator cleared, then
     * RESTARTING_LEVEL leads to walking up and startWave.
     */
    public void triggerRestart() {
        fightController.getFightTacticalsManager().deActivateAll();
        fightController.getFightTacticalsManager().primeBoosts();
        fightController.getBoostsManager().deActivateAll();
        fightController.killEveryone();
        fightController.getSimulator().clear();

        setState(FightState.RESTARTING_LEVEL);
    }

    private void triggerWaveFinishDelay() {
        fightController.getFightTacticalsManager().deActivateAll();
        fightController.getBoostsManager().deActivateAll();
        setState(FightState.FINISHING_WAVE_DELAY);
    }

    /**
     * The common entry to a wave. The first time a wave index is reached in this encounter, it is
     * marked seen and runs the start cinematic and conversation chain, which ends by calling
     * startWave again. Later calls, such as after a restart, go straight to fighting. Example: if
     * the max seen is 1 and the current index is 1, 1 < 1 is false, so the fight begins at once.
     */
    public void startWave() {
        fightController.ensureLeftSpawns();

        if (!fightController.leftReachedDestination()) {
            setState(FightState.WALKING_UP_TO_DESTINATION);
            return;
        }

        int currentWaveIndex = LiveFightSystem.getCurrentWaveIndex();

        if (LiveFightSystem.getSave().getMaxWaveSeenInCurrentEncounter() < currentWaveIndex) {
            LiveFightSystem.getSave().setMaxWaveSeenInCurrentEncounter(currentWaveIndex);

            LFightWaveData data = LiveFightSystem.getCurrentWaveData();

            if (data.isBossWave() && data.hasAnyVisuals()) {
                // A boss wave with visuals waits for the player to look, and looping is turned on
                // meanwhile.
                if (!LiveFightSystem.isPlayerLookingAtFight()) {
                    LiveFightSystem.setLooping(true);
                    setState(FightState.WAITING_FOR_BOSS_ACKNOWLEDGE);
                } else {
                    playWaveStartCinematic(data);
                }
            } else {
                playWaveStartCinematic(data);
            }
        } else {
            triggerFighting(); // Wave already seen in this encounter: skip cinematics and convos
        }
    }

    /**
     * Chain: start cinematic, then start conversation, then startWave; each step is skipped when
     * its data is null or looping is on.
     */
    private void playWaveStartCinematic(LFightWaveData data) {
        if(data.getStartCinematic() != null && !LiveFightSystem.isLooping()) {
            setState(FightState.PLAYING_START_CINEMATIC);
        } else{
            onWaveStartCinematicFinished();
        }
    }

    public void onWaveStartCinematicFinished() {
        if(LiveFightSystem.getCurrentWaveData().getStartConvo() != null && !LiveFightSystem.isLooping()) {
            setState(FightState.PLAYING_START_CONVO);
        } else{
            onWaveStartConvoFinished();
        }
    }

    /**
     * Tactics and boosts are switched off and the wave timer reset before the wave's fight is set
     * up; the started event fires before the state changes.
     */
    private void triggerFighting() {
        fightController.getFightTacticalsManager().deActivateAll();
        fightController.getBoostsManager().deActivateAll();
        timeSpentInCurrentWave = 0f;
        fightController.startWaveFight(LiveFightSystem.getCurrentWaveData());
        API.get(EventModule.class).quickFire(LiveFightWaveFightStartedEvent.class);
        setState(FightState.FIGHTING);
    }

    /**
     * The state is set first; under an idle hold it is only remembered, but the respawn and enemy
     * removal still happen right away.
     */
    public void triggerBossRunAway() {
        setState(FightState.BOSS_RUN_AWAY);
        fightController.ensureLeftSpawns();
        fightController.killRightFighters();
    }

    /**
     * Listeners receive each state change dispatched by setState.
     */
    public void addListener(ILiveFightStateListener listener) {
        eventBus.addListener(listener);
    }
}
