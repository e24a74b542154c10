/*
 * Gates the missions button by player level and walks the player through the zombie hunt feature
 * as a soft tutorial. Progress is stored by the soft tutorial manager under KEY as one of three
 * states: locked, unlocked or final. At exactly UNLOCK_LEVEL, closing the level-complete rewards
 * screen while locked moves the step to unlocked and plays a timed mannequin reveal that ends in a
 * conversation. After that, each screen the player opens gets an arrow in turn: missions button,
 * zombie hunt row, then fight button. Closing a chest-open screen while unlocked finishes the
 * step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.HomeWorld;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.entities.ActorGoBinder;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ConversationScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntMissionsRowWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.peaceful.PeacefulDisplayWidget;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ZombieHuntTutorial extends ASoftTutorialStep implements INavigable {

    /**
     * Player level at which the feature opens; the event handlers below act only when globalLevel
     * equals this value exactly.
     */
    public static final int UNLOCK_LEVEL = 3;

    private static final String KEY = "zombie_hunt_tutorial";

    /**
     * Persisted state values; their numeric order matters because isReachedOrPassUnlockedStep
     * compares with >=.
     */
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;

    /**
     * Held only in this instance, not in save data; set when the zombie hunt page is first opened
     * while unlocked, and from then on it suppresses the mannequin reveal and the row and fight
     * arrows.
     */
    private boolean isChallengeAlreadyShown;

    public ZombieHuntTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        // Players below the level start the step with the missions button disabled; players at or
        // above it skip the tutorial.
        int userLevel = ((PlayerData) API.get(SaveData.class).get()).globalLevel;
        if(userLevel < UNLOCK_LEVEL) {
            start();
            lock();
        } else{

            // For example, a level 5 player whose state is still 0 is moved straight to 2, and the
            // method returns without starting the step.
            if(softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "zombie_hunt_finished");
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        // Any state other than locked (unlocked or final) leaves the missions button enabled.
        if(softTutorialManager.getState(stepName) == LOCKED_STEP) {
            lock();
        } else {
            activate();
        }
    }

    @Override
    public void lock() {
        GameUI.get().getBaseUILayout().getMainLayout().getMissionButton().disable();
    }

    @Override
    public void unlock() {
        GameUI.get().getBaseUILayout().getMainLayout().getMissionButton().enable();
    }

    @Override
    public void activate() {
        GameUI.get().getBaseUILayout().getMainLayout().getMissionButton().enable();
    }

    @EventHandler
    public void onCustomPageClosed(CustomScreenClosedEvent event) {
        PlayerData playerData = API.get(SaveData.class).get();
        // Players at any other level, above or below, are ignored by this handler.
        if (playerData.globalLevel != UNLOCK_LEVEL) return;

        if (event.getAClass() == LevelCompleteRewardsDropScreen.class) {
            // Only the first rewards-screen close in the locked state triggers the reveal; a later
            // close sees the unlocked state and returns.
            if (softTutorialManager.getState(stepName) != LOCKED_STEP || isChallengeAlreadyShown) {
                return;
            }

            softTutorialManager.setState(stepName, UNLOCKED_STEP, "unlock_zombie_hunt");
            activate();
            showMannequin();
        } else if (event.getAClass() == ChestOpenScreen.class) {
            if (softTutorialManager.getState(stepName) != UNLOCKED_STEP) {
                return;
            }
            // The chest-open screen closing while unlocked is what ends the tutorial, after which
            // every open page is closed.
            softTutorialManager.setState(stepName, FINAL_STEP, "zombie_hunt_finished");
            complete();

            PageManager.closeAll();
        }
    }

    /**
     * Runs at low priority on each arrival home and only ever hides the mannequin; above the
     * level, or once unlocked, its current look is left unchanged.
     */
    @EventHandler (priority = EventPriority.LOW)
    public void onNavigationComplete (NavigationCompletedEvent eventData) {
        if(eventData.getState() != Navigation.NavigationState.HOME) return;
        SaveData saveData = API.get(SaveData.class);
        // check requirement level and state
        // show or hide mannequin go
        PlayerData playerData = saveData.get();
        if(playerData.globalLevel < UNLOCK_LEVEL) {
            hideMannequin();
        }
        if(playerData.globalLevel == UNLOCK_LEVEL) {
            if(softTutorialManager.getState(stepName) == LOCKED_STEP) {
                hideMannequin();
            }
        }
    }

    private void showMannequin() {
        HomeWorld homeWorld = API.get(HomeWorld.class);
        GameObject mannekinGo = homeWorld.getMannequinWrapper().getCharacterGO();

        // The tutorial constraints are enabled with a fully transparent overlay while the reveal
        // plays, and are disabled only in the highlight's after-enable runnable.
        tutorialManager.getTutorialConstraints().setTransparency(0.0f);
        tutorialManager.enableConstraints(0, 0, 0, 0, 0);

        final TransformComponent transformComponent = mannekinGo.getTransformComponent();

        // Timeline after the call: camera move and 0.67 zoom at 1.3s, highlight start at 2.15s,
        // appear animation at 2.65s, peaceful widget shown at 4.35s.
        ActorGoBinder.addAction(mannekinGo, Actions.sequence(
                Actions.delay(1.3f),
                Actions.run(() -> {
                    homeWorld.getCameraController().moveTo(transformComponent.position.y, 0.1f);
                    homeWorld.getCameraController().setTargetZoom(0.67f);
                }),
                Actions.delay(0.85f),
                Actions.run(() -> {
                    PeacefulDisplayWidget peacefulDisplayWidget = GameUI.get().getBaseUILayout().getMainLayout().getPeacefulDisplayWidget();
                    HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                    highlightSystem.registerGOToHighlight(Navigation.NavigationState.HOME, mannekinGo);

                    // When the highlight finishes enabling (with 4.2f passed alongside), it lifts
                    // the constraints, drops the highlight and opens the mannequin conversation
                    // that onConversationEndEvent listens for.
                    highlightSystem.setAfterEnableRunnable(() -> {
                        tutorialManager.disableConstraints();
                        highlightSystem.disableHighlight();
                        CustomScreenManager.get(ConversationScreen.class).show("conv_mannequin");
                    }, 4.2f);

                    highlightSystem.startHighlight();
                }),
                Actions.delay(0.5f),
                Actions.run(() -> {
                    SpineRendererComponent component = mannekinGo.getComponent(SpineRendererComponent.class);
                    // Plays appear once on track 0, then queues a looping idle to follow it with
                    // no extra delay.
                    component.animationState.setAnimation(0, "appear", false);
                    component.animationState.addAnimation(0, "idle", true, 0);
                }),
                Actions.delay(1.7f),
                Actions.run(() -> {
                    PeacefulDisplayWidget peacefulDisplayWidget = GameUI.get().getBaseUILayout().getMainLayout().getPeacefulDisplayWidget();
                    peacefulDisplayWidget.addWidget();
                    peacefulDisplayWidget.refresh();
                    peacefulDisplayWidget.forceAppearTut();
                    // The peaceful widget is registered for highlighting only after it is added
                    // and forced to appear.
                    GameUI.getUIHighlightSystem().registerActorToHighlight(peacefulDisplayWidget, peacefulDisplayWidget.getHackyCell());
                })
        ));
    }

    private void hideMannequin() {
        PeacefulDisplayWidget peacefulDisplayWidget = GameUI.get().getBaseUILayout().getMainLayout().getPeacefulDisplayWidget();
        // Reverses the reveal: the widget is removed and the mannequin loops its hidden animation.
        peacefulDisplayWidget.removeWidget();

        HomeWorld homeWorld = API.get(HomeWorld.class);
        GameObject mannekinGo = homeWorld.getMannequinWrapper().getCharacterGO();
        mannekinGo.getComponent(SpineRendererComponent.class).animationState.setAnimation(0, "hidden", true);
    }

    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent conversationEndEvent) {
        // The id must match the conversation shown in showMannequin; ending it puts the arrow on
        // the missions button.
        if(conversationEndEvent.getId().equals("conv_mannequin")) {
            showArrowOnMissionsButton();
        }
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent eventData) {
        PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.globalLevel != UNLOCK_LEVEL) return;

        // State is read once, before the page branch, and both branches act only while it is
        // unlocked.
        int state = softTutorialManager.getState(stepName);
        if (eventData.getAClass() == MissionsPage.class) {
            if (state != UNLOCKED_STEP) {
                return;
            }

            // Deferred to a later pass of the application loop, and the flag is read when the
            // runnable runs rather than now.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (!isChallengeAlreadyShown) {
                        showArrowOnZombieHunt();
                    }
                }
            });
        } else if (eventData.getAClass() == ZombieHuntPage.class) {
            if (state != UNLOCKED_STEP || isChallengeAlreadyShown) {
                return;
            }

            // make sure the player has a voucher for the tutorial fight
            MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
            // Tops up only when the player cannot afford one voucher: a player with 0 ends with 3,
            // while a player with 1 or more gets nothing.
            if (!currencyManager.canAfford(CustomCurrency.ZOMBIE_HUNT_VOUCHER, 1)) {
                currencyManager.addCurrency(CustomCurrency.ZOMBIE_HUNT_VOUCHER, 3, "tutorial");
            }
            // Set before posting the arrow, so reopening this page or the missions page does not
            // show the arrows again.
            isChallengeAlreadyShown = true;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnChallengeButton();
                }
            });
        }
    }

    private void showArrowOnMissionsButton() {
        final JuicyTextButton missionButton = GameUI.get().getBaseUILayout().getMainLayout().getMissionButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

        // Each arrow helper follows the same pattern: it shows the arrow at the target's cell and
        // adds a one-shot listener that clears the highlight on the first click.
        highlightSystem.showArrow(UIUtils.findCell(missionButton), 90, 100);

        missionButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                // Removing the listener inside its own click keeps later clicks on the button from
                // touching the highlight system.
                missionButton.removeListener(this);
            }
        });
    }

    private void showArrowOnZombieHunt() {
        final ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget = PageManager.get(MissionsPage.class).getZombieHuntMissionsRowWidget();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

        // The row widget is taken from the missions page instance held by PageManager, which is
        // why the call waits for the posted runnable.
        highlightSystem.showArrow(UIUtils.findCell(zombieHuntMissionsRowWidget), 270, 100);

        zombieHuntMissionsRowWidget.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                zombieHuntMissionsRowWidget.removeListener(this);
            }
        });
    }

    private void showArrowOnChallengeButton() {
        // The fight button belongs to the zombie hunt page instance held by PageManager.
        final CostOffsetButton fightButton = PageManager.get(ZombieHuntPage.class).getFightButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(fightButton), 90, 100);

        fightButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                fightButton.removeListener(this);
            }
        });
    }

    public static boolean isComplete() {
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();
        // Reads save data directly, defaulting to LOCKED_STEP, so a player with no stored state
        // counts as not complete.
        return playerData.softTutorialStates.get(KEY, LOCKED_STEP) == FINAL_STEP;
    }

    public static boolean isReachedOrPassUnlockedStep() {
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();
        // True for both the unlocked and final states, since FINAL_STEP is greater than
        // UNLOCKED_STEP.
        return playerData.softTutorialStates.get(KEY, LOCKED_STEP) >= UNLOCKED_STEP;
    }

    @Override
    public boolean canNavigate() {
        // Navigation is allowed only while this step is not registered.
        return !isRegistered();
    }
}
