package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.cutScenes.CinematicScreen;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the cinematic or conversation for the current fight state. It only does so when the fight
 * page is being viewed and no dialog or custom screen covers it. Each visual reports completion
 * back to the fight state machine.
 */
public class LiveFightCinematicsManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LiveFightCinematicsManager.class);

    public LiveFightCinematicsManager() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * True only for the four PLAYING_* states. Every other state means nothing is pending. A null
     * state would throw here, since Java switches on enums cannot take null.
     */
    public boolean hasAnythingToShow() {
        FightState currentState = LiveFightSystem.getCurrentState();
        switch (currentState) {
            case PLAYING_START_CINEMATIC:
            case PLAYING_END_CINEMATIC:
            case PLAYING_START_CONVO:
            case PLAYING_END_CONVO:
                return true;
        }
        return false;
    }

    @EventHandler
    public void onLiveFightPageOpenedEvent(LiveFightPageOpenedEvent event) {
        onFightPageOpened();
    }

    @EventHandler
    public void onDialogClosed(DialogClosed dialogClosed) {
        tryToShowNextThing();
    }

    @EventHandler
    public void onCustomScreenClosed(CustomScreenClosedEvent event) {
        // Deferred to the next frame, unlike onDialogClosed, which retries at once.
        // tryToShowNextThing repeats the hasAnythingToShow check when it runs.
        if (!hasAnythingToShow()) return;

        // a custom screen was closed, retry showing pending visuals on the next frame
        Gdx.app.postRunnable(this::tryToShowNextThing);
    }

    private void onFightPageOpened() {
        if (!hasAnythingToShow()) {
            return;
        }

        // visuals are only shown on the fight page, so retry once it is opened
        Gdx.app.postRunnable(this::tryToShowNextThing);
    }

    /**
     * Runs synchronously. The same visibility and dialog checks still apply, so a state change
     * made off the fight page shows nothing until the page is reopened.
     */
    public void onStateChanged() {
        tryToShowNextThing();
    }

    /**
     * Returns without queuing a retry. Showing resumes only when the page opens, a dialog or
     * custom screen closes, or onStateChanged is called again.
     */
    private void tryToShowNextThing() {
        if (!LiveFightSystem.isPlayerLookingAtFight()) return;

        if (!hasAnythingToShow()) return;

        // if dialog is open, wait until it closes
        if (DialogManager.isAnyOpen()) return;

        // if full-screen custom screen is open, wait until it closes
        if (CustomScreenManager.isAnyOpen()) return;

        FightState currentState = LiveFightSystem.getCurrentState();
        showVisual(currentState);
    }

    /**
     * Only the four PLAYING_* states have a visual. Any other state does nothing. Callers reach
     * this only after hasAnythingToShow passed.
     */
    private void showVisual(FightState state) {
        log.info("Trying to show visual for state {}", state);
        switch (state) {
            case PLAYING_START_CINEMATIC:
                playStartCinematic();
                break;

            case PLAYING_END_CINEMATIC:
                playEndCinematic();
                break;

            case PLAYING_START_CONVO:
                playStartConvo();
                break;

            case PLAYING_END_CONVO:
                playEndConvo();
                break;
        }
    }

    private void playStartCinematic() {
        String id = LiveFightSystem.getCurrentWaveData().getStartCinematic();
        if (id == null) {
            // in some cases, the data simply may not have a cinematic, handle it cleanly
            onWaveStartCinematicFinished();
            return;
        }

        CinematicScreen.play(id, this::onWaveStartCinematicFinished);
    }

    private void onWaveStartCinematicFinished() {
        LiveFightSystem.get().getStateMachine().onWaveStartCinematicFinished();
    }

    private void playStartConvo() {
        LFightWaveData waveData = LiveFightSystem.getCurrentWaveData();
        String id = waveData.getStartConvo();
        if (id == null) {
            // in some cases, the data simply may not have a convo, handle it cleanly
            onWaveStartConvoFinished();
            return;
        }

        if (waveData.isStartConvoInterrupting()) {
            // an actual interruption, wait until conversation is closed before switching next state
            ConversationScreen.play(id, this::onWaveStartConvoFinished);

        } else {
            // no full-screen takeover, move on to the next state right away
            ConversationScreen.play(id);
            onWaveStartConvoFinished();
        }
    }

    private void onWaveStartConvoFinished() {
        LiveFightSystem.get().getStateMachine().onWaveStartConvoFinished();
    }

    private void playEndCinematic() {
        String id = LiveFightSystem.getCurrentWaveData().getEndCinematic();
        if (id == null) {
            // in some cases, the data simply may not have a cinematic, handle it cleanly
            onWaveEndCinematicFinished();
            return;
        }

        CinematicScreen.play(id, this::onWaveEndCinematicFinished);
    }

    private void onWaveEndCinematicFinished() {
        LiveFightSystem.get().getStateMachine().onWaveEndCinematicFinished();
    }

    private void playEndConvo() {
        LFightWaveData waveData = LiveFightSystem.getCurrentWaveData();
        String id = waveData.getEndConvo();
        if (id == null) {
            // in some cases, the data simply may not have a convo, handle it cleanly
            onWaveEndConvoFinished();
            return;
        }

        if (waveData.isEndConvoInterrupting()) {
            // an actual interruption, wait until conversation is closed before switching next state
            ConversationScreen.play(id, this::onWaveEndConvoFinished);

        } else {
            // no full-screen takeover, move on to the next state right away
            ConversationScreen.play(id);
            onWaveEndConvoFinished();
        }
    }

    private void onWaveEndConvoFinished() {
        LiveFightSystem.get().getStateMachine().onWaveEndConvoFinished();
    }




}
