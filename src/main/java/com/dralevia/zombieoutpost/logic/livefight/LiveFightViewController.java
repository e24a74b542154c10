/*
 * Bridges live-fight logic callbacks and game events to the fight world and its UI layer. State
 * changes drive transitions, fades, the versus screen and cinematics. Fighter deaths raise the win
 * or lose screen, and reward drops fly out from the fighter's world entity. The constructor
 * registers the controller with the event module, so the drone, character and equipment handlers
 * receive events. Appearance changes re-dress the player character entity and then re-pick its
 * animation from the transition, stun and destination state.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerCharacterChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneUnequippedEvent;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.ILiveFightStateListener;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.livefight.view.LiveFightUiLayer;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFightDroneEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterCharacterEntity;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.worlds.LiveFightWorld;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightViewController extends RealtimeFightViewController<LiveFightWorld, LiveFightUiLayer> implements ILiveFightStateListener, EventListener {
    private static final Logger log = LoggerFactory.getLogger(LiveFightViewController.class);

    /**
     * One cinematics manager per controller; it is only told that the state changed, for any of
     * the four cinematic or conversation states.
     */
    private final LiveFightCinematicsManager cinematicsManager = new LiveFightCinematicsManager();

    public LiveFightViewController(LiveFightWorld worldObject, LiveFightUiLayer view) {
        super(worldObject, view);

        // Registering in the constructor means the annotated handlers below receive events as soon
        // as the controller exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void onLiveFightStateChanged(FightState previousState, FightState newState) {
        // Reacts to the state being entered; states not listed here take no action.
        switch (newState) {
            case RUNNING_TO_NEXT_WAVE -> {
                uiLayer.startTransition();
                world.startTransition(1.9f);
            }
            case RESTARTING_LEVEL -> {
                uiLayer.updateGoRenderer();
            }
            case GOING_TO_NEXT_LOCATION -> {
                uiLayer.doFadeInFadeOut(0.1f, 0.34f);
            }
            case SHOWING_BOSS_SCREEN -> {
                showVersusScreen();
            }
            case BOSS_RUN_AWAY -> {
                 world.doTutorialFakeBossSpawn();
            }
            case PLAYING_START_CINEMATIC, PLAYING_START_CONVO, PLAYING_END_CINEMATIC, PLAYING_END_CONVO -> {
                cinematicsManager.onStateChanged();
            }
        }
        // The previous state can be null, so exit handling is guarded; leaving
        // RUNNING_TO_NEXT_WAVE ends the transition started on entry, world first and then UI.
        if (previousState != null) {
            switch (previousState) {
                case RUNNING_TO_NEXT_WAVE -> {
                    world.endTransition();
                    uiLayer.endTransition();
                }
            }
        }
    }


    @Override
    public void onFighterState(LiveFighter fighter, FighterState fighterState) {
        // The base controller's handling runs before the end-screen logic below.
        super.onFighterState(fighter, fighterState);


        switch (fighterState) {
            case DIED -> {
                // A DIED state while HP is still above zero is ignored, so no end screen appears
                // unless the fighter is really out of health.
                if (fighter.getCurrHp() > 0) return;
                // Any left-side death shows the lose screen; on the right side only a boss death
                // shows the win screen, so ordinary enemy deaths show nothing.
                if (fighter.isLeft()) {
                    uiLayer.showLoseScreen();
                } else {
                    if (fighter.isBoss()) {
                        uiLayer.showWinScreen();
                    }
                }

            }
        }


    }

    public void showVersusScreen() {
        // Does nothing when the player is not viewing the fight; otherwise it shows the versus
        // widget for the current wave's visual id.
        if (!LiveFightSystem.isPlayerLookingAtFight()) return;

        LFightWaveData wave = LiveFightSystem.getCurrentWaveData();
        uiLayer.showVersusWidget(wave.getVisId());
    }

    @Override
    public void onRewardDrop(LiveFighter fighter, RewardPayload reward) {
        LiveFighterEntity actor = world.getFighterEntity(fighter);
        // Skipped when the world has no entity for this fighter, since the flyout is started from
        // that entity.
        if (actor == null) return;

        uiLayer.flyoutRewards(actor, reward);
    }

    @EventHandler
    public void onDronePartEquip(DroneEquippedEvent e) {

        updateDroneSkin();
    }

    @EventHandler
    public void onDronePartUnequip(DroneUnequippedEvent e) {

        updateDroneSkin();
    }

    /**
     * Both equip and unequip lead here; only the first drone entity found in the fighter map is
     * refreshed, and then the loop stops.
     */
    private void updateDroneSkin() {
        for (LiveFighterEntity fighter : world.getFighterIdMap().values()) {
            if (fighter instanceof LiveFightDroneEntity drone) {
                drone.updateCombinedSkin();
                break;
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onCharacterChanged(PlayerCharacterChangedEvent e) {
        // The new skin is read from the saved missions data, not from the event.
        MissionsSaveData d = API.get(SaveData.class).get().getMissionsData();

        LiveFighterCharacterEntity ch = world.getPlayerCharacterEntity();
        if (ch == null) {
            return;
        }

        // The skin is stored on the fighter before the refresh, so the dress-up step below sees
        // the new character.
        ch.getLiveFighter().setCharSkin(d.getCharacter());
        refreshPlayerCharacterAppearance();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEquipmentChanged(MilitaryGearSkinEquippedEvent e) {
        refreshPlayerCharacterAppearance();
    }

    private void refreshPlayerCharacterAppearance() {
        LiveFighterCharacterEntity ch = world.getPlayerCharacterEntity();
        if (ch == null) {
            return;
        }
        world.getCharacterViewManager().dressUp(ch);
        // Animation is re-applied after dressing, from the current world and fighter state.
        syncPlayerMovementAfterDressUp(ch);
    }

    @Override
    public void onTacticalLayerActivated(LFBoostContext context, TargetSelection sel, LFBoostLayer boostLayer, TacticalEffectData effectData) {
        super.onTacticalLayerActivated(context, sel, boostLayer, effectData);

        // Only a non-empty tactical name pulses its item in the looting page's tactical abilities
        // container; super still runs for every activation.
        String abilityId = context.getTacticalName();
        if (abilityId != null && !abilityId.isEmpty()) {
            PageManager.get(LootingPage.class).getSceneUI().getLootingPageTacticalAbilitiesContainer().boinkItem(abilityId);
        }
    }

    /**
     * The check order sets priority: an active world transition forces running, then stun, then
     * idle or running depending on whether the destination was reached. For example, a stunned
     * fighter during a transition still plays running.
     */
    private void syncPlayerMovementAfterDressUp(LiveFighterCharacterEntity ch) {
        LiveFighter fighter = ch.getLiveFighter();
        if (fighter == null) {
            return;
        }

        if (world.isTransitionActive()) {
            ch.playRunning();
            return;
        }

        if (fighter.isStunned()) {
            ch.playGetStunned();
            return;
        }

        if (fighter.reachedDestination()) {
            ch.playIdle();
        } else {
            ch.playRunning();
        }
    }
}
