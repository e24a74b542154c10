/*
 * Runs a tutorial that hides the home base, plays it back in, and then stages a sheriff scene on
 * the trade view. Progress is a persisted integer kept under stepName by softTutorialManager: 0
 * while locked, 1 after the "conv_home_base" conversation ends, and 2 once the sheriff sequence
 * shows "conv_3_1". The event handlers act only while the global level equals UNLOCK_LEVEL.
 * Closing the level-complete rewards screen while locked reveals the chat and back buttons and
 * pops the base in. Reaching the trade view before the final state plays the emoji sequence. lock
 * hides those buttons, and unlock and activate show them again.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.HomeWorld;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.entities.ActorGoBinder;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.ConversationScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.EmojiEntity;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseMainLayout;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.utils.Emojis;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class HomeBaseTutorial extends ASoftTutorialStep implements INavigable {

    /**
     * Below this global level the UI starts locked; every event handler here acts only at exactly
     * this level.
     */
    public static final int UNLOCK_LEVEL = 2;
    public static final String KEY = "home_base_tutorial";
    /**
     * State values persisted under stepName through softTutorialManager.
     */
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;

    public HomeBaseTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        // Only levels below 2 lock and start the step. At level 2 or above, a state other than
        // FINAL_STEP is overwritten with FINAL_STEP, which makes the state checks in the handlers
        // skip the sequence.
        int level = API.get(SaveData.class).get().globalLevel;
        if (level < UNLOCK_LEVEL) {
            lock();
            start();
        } else {
            int state = softTutorialManager.getState(stepName);
            if (state != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "home_base_fin");
                return;
            }
        }

    }

    @Override
    public void lock() {
        TradeUILayout tradeLayout = GameUI.get().getTradeUILayout();

        // Marks the trade back-button slot empty and hides both chat buttons; unlock and activate
        // revert exactly these three changes.
        tradeLayout.getBottomPanel().setBackButtonSlotEmpty(true);

        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();

        tradeLayout.getChatButton().setVisible(false);
        baseUILayout.getChatButton().setVisible(false);
    }

    @Override
    public void unlock() {
        TradeUILayout tradeLayout = GameUI.get().getTradeUILayout();

        tradeLayout.getBottomPanel().setBackButtonSlotEmpty(false);

        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();

        tradeLayout.getChatButton().setVisible(true);
        baseUILayout.getChatButton().setVisible(true);
    }

    @Override
    public void activate() {
        TradeUILayout tradeLayout = GameUI.get().getTradeUILayout();

        tradeLayout.getBottomPanel().setBackButtonSlotEmpty(false);

        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();

        tradeLayout.getChatButton().setVisible(true);
        baseUILayout.getChatButton().setVisible(true);
    }

    /**
     * Acts at level 2 only. On the home view in state 0, it zeroes the base on the next frame. On
     * the trade view in any state but FINAL_STEP, including 0, it plays the sheriff sequence.
     */
    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }

        int state = softTutorialManager.getState(stepName);
        //On Base
        if (event.getState() == Navigation.NavigationState.HOME) {
            if (state == LOCKED_STEP) {
                // Gdx.app.postRunnable defers the scale change to the render thread's next frame,
                // after this event dispatch returns.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hideHomeBase();
                    }
                });
            }
        } else if (event.getState() == Navigation.NavigationState.TRADE) {
            if (state != FINAL_STEP) {
                showEmojyiOnSherrif();
            }
        }
    }

    /**
     * Chains a camera move, a cry emoji on the sheriff and an angry emoji on the zombie through
     * completion callbacks. The state becomes FINAL_STEP only in the last callback, right after
     * "conv_3_1" is shown.
     */
    private void showEmojyiOnSherrif() {
        World world = API.get(World.class);
        Scene scene = world.getActiveScene();

        // Both objects are found by name under the active scene's root; moveTo receives only the
        // sheriff's y position.
        GameObject goSheriff = scene.root.getChildByName("sheriff-message", true);
        GameObject goZombie = scene.root.getChildByName("zombie-message", true);

        // UI stage input and world interaction stay off until the zombie emoji's callback turns
        // them back on, so taps cannot interrupt the scripted chain.
        GameUI.get().setStageInputEnabled(false);
        world.getWorldInteraction().setEnabled(false);

        TransformComponent transformSheriff = goSheriff.getTransformComponent();

        API.get(World.class).getCameraController().moveTo(transformSheriff.position.y, 0.75f, Interpolation.pow2, new Runnable() {
            @Override
            public void run() {
                EmojiEntity.show(goSheriff, Emojis.Emoji.CRY, new Runnable() {
                    @Override
                    public void run() {
                        EmojiEntity.show(goZombie, Emojis.Emoji.ANGRY, new Runnable() {
                            @Override
                            public void run() {
                                GameUI.get().setStageInputEnabled(true);
                                world.getWorldInteraction().setEnabled(true);

                                CustomScreenManager.get(ConversationScreen.class).show("conv_3_1");

                                softTutorialManager.setState(stepName, FINAL_STEP, "home_base_fin");
                            }
                        });
                    }
                });
            }
        });



    }

    @EventHandler(priority = EventPriority.LOW)
    public void onLevelUp(LevelUpEvent event) {

    }

    /**
     * Unlock trigger: only the close of LevelCompleteRewardsDropScreen, at level 2, in state 0,
     * restores the buttons and starts the pop-in.
     */
    @EventHandler
    public void onCustomPageClosed(CustomScreenClosedEvent event) {
        if (event.getAClass() != LevelCompleteRewardsDropScreen.class) {
            return;
        }

        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }

        int state = softTutorialManager.getState(stepName);
        if (state != LOCKED_STEP) {
            return;
        }
        unlock();

        startHomeBaseAnimation();
    }

    /**
     * Zeroes the scale of each direct child of "base-root" in the home world, so the base stays
     * invisible until startHomeBaseAnimation scales it back.
     */
    private void hideHomeBase() {
        GameObject baseWorldRoot = API.get(HomeWorld.class).getActiveScene().root.getChildByName("base-root", true);
        for (GameObject childGameObject : baseWorldRoot.getGameObjects()) {
            childGameObject.getTransformComponent().scale.setZero();
        }
    }

    /**
     * Go-to-work stays disabled until the conversation ends. Each child starts at zero scale,
     * waits i * 0.3, grows to 1.45 over 0.2, then settles to 1 over 0.1. With four children, the
     * last starts at 0.9 and finishes at 1.2, then opens the conversation. With no children no
     * action is queued, so the conversation does not open.
     */
    private void startHomeBaseAnimation() {
        GameUI.get().getBaseUILayout().getMainLayout().getGoToWorkButton().disable();
        GameObject baseWorldRoot = API.get(HomeWorld.class).getActiveScene().root.getChildByName("base-root", true);
        int i = 0;
        Array<GameObject> gameObjects = baseWorldRoot.getGameObjects();
        for (GameObject childGameObject : gameObjects) {
            childGameObject.getTransformComponent().scale.setZero();

            int finalI = i;
            ActorGoBinder.addAction(childGameObject, Actions.sequence(
                Actions.delay(i * 0.3f),
                Actions.scaleTo(1.45f, 1.45f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Only the action at index size - 1 opens the conversation; since delays
                        // grow with i, that child finishes last.
                        if (finalI >= gameObjects.size - 1) {
                            startConversation();
                        }
                    }
                })
            ));


            i++;
        }
    }

    private void startConversation() {
        CustomScreenManager.get(ConversationScreen.class).show("conv_home_base");
    }

    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent event) {
        // Moves the state to UNLOCKED_STEP and re-enables the button that startHomeBaseAnimation
        // disabled; the trade-view handler then still runs, because the state is not FINAL_STEP.
        if (event.getId().equals("conv_home_base")) {
            softTutorialManager.setState(stepName, UNLOCKED_STEP, "home_base_tutorial");

            BaseMainLayout.GoToWorkButton goToWorkButton = GameUI.get().getBaseUILayout().getMainLayout().getGoToWorkButton();

            goToWorkButton.enable();

            goToWorkButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    goToWorkButton.removeListener(this);
                }
            });
        }
    }


    /**
     * Navigation is allowed only while isRegistered() returns false for this step.
     */
    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    @Override
    protected void onStart() {

    }
}
