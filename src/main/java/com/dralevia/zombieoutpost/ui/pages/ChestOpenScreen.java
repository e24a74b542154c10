/*
 * Plays a chest-opening Spine animation and then hands the rewards to the inherited reward
 * display. setData resets the screen, stores the chest and its own copy of the rewards, loads the
 * chest skeleton, and then starts at the appear or shake stage. The screen then moves through
 * APPEAR, SHAKE, OPEN and IDLE, either when an animation completes or earlier when the player
 * clicks. Entering OPEN posts a sound chosen by the chest's rarity. When the open animation
 * completes, the chest fades out, the banner is shown and the rewards are passed on.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public class ChestOpenScreen extends RewardsDropScreen {

    private enum State {
        APPEAR,
        SHAKE,
        OPEN,
        IDLE
    }

    /**
     * The rewards are copied into this array, so later changes to the caller's array do not affect
     * what is shown.
     */
    private final Array<ARewardPayload> rewards = new Array<>();

    private final SpineActor chestSpineActor;
    private ChestData data;
    /**
     * Stays null until setData runs, and onClickTriggered switches on it, so setData must be
     * called before any click is handled.
     */
    private State currentState;

    public ChestOpenScreen() {
        targetAlpha = 0f;

        ZombieHeadMovingBackground background = new ZombieHeadMovingBackground();
        // The background is offset by the bottom panel's preferred height, and toBack keeps it
        // behind the chest and the other children.
        background.setOffsetY(GameUI.get().getBaseUILayout().getBottomPanel().getPrefHeight());
        addActor(background);
        background.toBack();

        chestSpineActor = new SpineActor();
        chestSpineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        add(chestSpineActor);
    }

    @Override
    protected void onClickTriggered() {
        // OPEN has no case, so clicks are ignored while the chest opens and only the animation's
        // completion moves it to IDLE.
        switch (currentState) {
            case APPEAR -> shakeChest();
            case SHAKE -> openChest();
            case IDLE -> skipOrCompleteDisplay();
        }
    }

    public void setData(ChestData data, Array<ARewardPayload> rewards, boolean fromAppear) {
        resetScreen();

        // idleChest leaves a fade-out action and low alpha from the previous chest, so reuse must
        // clear the actions and restore full alpha. The banner stays hidden until IDLE.
        chestSpineActor.clearActions();
        chestSpineActor.getColor().a = 1f;
        bannerWrapper.setVisible(false);

        this.data = data;
        this.rewards.clear();
        this.rewards.addAll(rewards);

        // The skeleton is loaded before the first animation is picked, so playAnimation acts on
        // this chest's skeleton and skin.
        updateChestSpineActor(data);

        if(fromAppear) {
            appearChest();
        } else {
            shakeChest();
        }
    }

    private void appearChest() {
        currentState = State.APPEAR;
        chestSpineActor.playAnimation("chest-appears", false);
    }

    private void shakeChest() {
        currentState = State.SHAKE;
        chestSpineActor.playAnimation("chest-shakes", false);
    }

    private void openChest() {
        currentState = State.OPEN;
        // Played without looping so its complete callback fires and the listener moves the chest
        // to idle.
        chestSpineActor.playAnimation("chest-opens", false);

        PeacefulRarity rarity = data.getRarity();

        // open sound event per chest rarity
        switch (rarity) {
            case COMMON -> AudioManager.controller().postGlobalEvent(338493605L);
            case RARE -> AudioManager.controller().postGlobalEvent(1818589010L);
            case EPIC -> AudioManager.controller().postGlobalEvent(2926595453L);
            case LEGENDARY ->
                    AudioManager.controller().postGlobalEvent(711927177L);
        }
    }

    private void idleChest() {
        currentState = State.IDLE;
        // Loops, so its completions match no case in the listener and the chest stays idle.
        chestSpineActor.playAnimation("chest-opens-idle", true);
        chestSpineActor.clearActions();
        chestSpineActor.addAction(CustomActions.fadeOut(0.03f));
        bannerWrapper.setVisible(true);
    }

    private void updateChestSpineActor(ChestData data) {

        // ASM chests are looked up with the current ASM rush map name as an extra argument; other
        // chests use the spine name alone.
        if (data.isAsm()) {
            String asmSpineName = data.getSpineName();
            chestSpineActor.setFromAssetRepository(asmSpineName, ASMRushController.get().getModel().getMapName());
        } else
            chestSpineActor.setFromAssetRepository(data.getSpineName());

        // With no skin name, the skeleton keeps its default skin.
        if (data.getSkinName() != null) chestSpineActor.getSkeleton().setSkin(data.getSkinName());

        chestSpineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                onChestAnimEvent(event.getData().getName());
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                String animName = entry.getAnimation().getName();
                // With fromAppear true, the full chain runs as appears, then shakes, then opens,
                // then idle. A click at any stage before OPEN starts the next animation early.
                switch (animName) {
                    case "chest-appears" -> shakeChest();
                    case "chest-shakes" -> openChest();
                    case "chest-opens" -> {
                        idleChest();
                        // This resolves to the inherited single-argument setData, not this class's
                        // three-argument overload, and passes the rewards on for display.
                        setData(rewards);
                    }
                }
            }

            // Left empty, so starting or interrupting a track triggers nothing.
            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }
        });

    }

    private void onChestAnimEvent(String eventName) {
        // Names come from the Spine animation's event data; names with no case are ignored.
        switch (eventName) {
            case "chest-appears" -> AudioManager.controller().postGlobalEvent(3008905312L);
            case "chest-jump" ->
                    AudioManager.controller().postGlobalEvent(1631127835L);
        }
    }
}
