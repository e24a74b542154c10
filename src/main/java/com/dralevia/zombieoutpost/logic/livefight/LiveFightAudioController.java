/*
 * Drives live fight audio from fight state changes, fighter events, and page and screen events,
 * posting global audio events and sounds through the audio manager. Boss waves are detected by
 * shouldPlayBossMusic, which is checked when fighting starts, when a boss dies and whenever
 * validateMusic re-applies the music. validateMusic runs when the boss screen shows, when the live
 * fight page opens, and when a cinematic or conversation screen closes while the player is looking
 * at the fight. The controller registers itself with the event module on construction, and states
 * or fighter events not listed in a switch produce no audio.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.ILiveFightStateListener;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightAudioController;
import com.dralevia.zombieoutpost.logic.worlds.LiveFightWorld;
import com.dralevia.zombieoutpost.shop.and.offers.events.HudOfferButtonPlacementChangedEvent;
import com.dralevia.zombieoutpost.ui.cutScenes.CinematicScreen;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the shared realtime fight audio base to the live fight world and receives live fight state
 * and fighter callbacks.
 */
public class LiveFightAudioController extends RealtimeFightAudioController<LiveFightWorld> implements ILiveFightStateListener {

    private static final Logger log = LoggerFactory.getLogger(LiveFightAudioController.class);

    // Boss music audio event per boss vis id
    private static ObjectMap<String, Long> visIdToBossMap = new ObjectMap<String, Long>() {{
        put("boss1", 4190040999L);
        put("boss2", 1879344080L);
        put("boss3", 204990898L);
        put("boss4", 614170582L);
        put("boss5", 87185106L);
        put("boss6", 962954766L);
        put("boss7", 3551644280L);
        put("boss8", 1348540550L);
        put("boss9", 4131172460L);
        put("boss10", 2919804674L);
        put("boss11", 542146762L);
        put("boss12", 567230824L);
        put("boss13", 1062023237L);
        put("boss14", 262927987L);
    }};

    public LiveFightAudioController() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void onLiveFightStateChanged(FightState oldState, FightState newState) {
        switch (newState) {
            case FIGHTING -> {
                // Boss waves post a different global event than ordinary waves, plus one extra
                // sound.
                boolean isBossWave = shouldPlayBossMusic(LiveFightSystem.getCurrentWaveData());

                if (isBossWave) {
                    AudioManager.controller().postGlobalEvent(3849754204L);
                    playSound(3412329287L);
                } else {
                    AudioManager.controller().postGlobalEvent(2933771531L);
                }
            }
            case SHOWING_BOSS_SCREEN -> validateMusic();
            case WALKING_UP_TO_DESTINATION -> playSound(2345032603L);
            case RUNNING_TO_NEXT_WAVE -> playSound(1030329285);
        }
    }

    @Override
    public void onFighterState(LiveFighter lf, FighterState state) {
        switch (state) {
            case DIED -> {
                // A DIED event only makes sound when the fighter's HP is zero or below.
                if (lf.getCurrHp() <= 0) {
                    boolean dieAnimUseTA = lf.getDieAnimOverride() != null;

                    // Left-side deaths sound unless the fighter is a pet; right-side deaths sound
                    // only for a boss on a wave that plays boss music.
                    if (lf.isLeft()) {
                        if (lf.getFighterType() == LiveFighter.FighterType.PET) {
                            // pets have no death sound
                        } else {
                            AudioManager.controller().postGlobalEvent(4043937136L);
                        }
                    } else if (lf.isBoss() && shouldPlayBossMusic(LiveFightSystem.getCurrentWaveData())) {
                        AudioManager.controller().postGlobalEvent(3558984219L);
                    }
                }
            }
            case SPAWNED -> {
                // Only right-side spawns make sound, with two more sounds when the spawned fighter
                // is a boss.
                if (lf.isRight()) {
                    playSound(2609712647L);
                    if (lf.isBoss()) {
                        playSound(2515888101L);
                        playSound(931613566);
                    }
                }
            }
        }

    }

    @EventHandler
    public void onLiveFightPageOpenedEvent(LiveFightPageOpenedEvent e) {
        //validate music that it's playing correctly
        validateMusic();
    }


    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent e) {
        // Screen closings are ignored unless the player is looking at the fight.
        if (!LiveFightSystem.isPlayerLookingAtFight()) return;

        if (e.getAClass() == CinematicScreen.class || e.getAClass() == ConversationScreen.class) {
            AudioManager.controller().postGlobalEvent(2882400865L);
            validateMusic();
        }
    }

    private void validateMusic() {
        LFightWaveData waveData = LiveFightSystem.getCurrentWaveData();

        if (shouldPlayBossMusic(waveData)) {
            // A vis id missing from the map falls back to a default event, which happens on boss
            // waves picked by the encounter rule below.
            Long audioId = visIdToBossMap.get(waveData.getVisId(), 2101508429L);
            AudioManager.controller().postGlobalEvent(audioId);
            AudioManager.controller().postGlobalEvent(3849754204L);
        } else {
            AudioManager.controller().postGlobalEvent(2933771531L);
        }
    }

    private boolean shouldPlayBossMusic(LFightWaveData waveData) {
        if (!waveData.isBossWave()) {
            return false;
        }

        // Waves with a known boss vis id use the map
        String visId = waveData.getVisId();
        if (visId != null && visIdToBossMap.containsKey(visId)) {
            return true;
        }

        // Otherwise, every fifth upcoming encounter gets boss music
        int nextEncounter = LiveFightSystem.getSave().getEncounter() + 1;  // Check the upcoming encounter
        // The positive check rejects a next encounter of zero, which would otherwise pass the
        // modulo test.
        return nextEncounter > 0 && (nextEncounter % 5 == 0);
    }

    @EventHandler
    public void onHudOfferButtonPlacementChangedEvent(HudOfferButtonPlacementChangedEvent event) {
        // Any change of HUD offer button placement plays a sound.
        playSound(981031519);
    }

    @Override
    protected boolean isOnPage() {
        // Ties the base class's page check to whether the player is looking at the live fight.
        return LiveFightSystem.isPlayerLookingAtFight();
    }
}
