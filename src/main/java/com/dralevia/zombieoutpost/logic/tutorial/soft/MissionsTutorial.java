/*
 * Runs the soft tutorial that unlocks the missions feature when the save's global level equals
 * ACTIVATION_LEVEL. Progress is a number kept under STEP_NAME in the soft tutorial manager.
 * Upgrading slot index 2 to level 50 moves it from 0 to 1, grants shovels and starts a chain of
 * conversation, character dialog, arrow, loot, equip and boss fight. Each equip raises the state
 * by one from 1 up to 4, clicking the boss fight button sets 5, and closing the chest page sets 6.
 * Event handlers read that number to decide which button gets the arrow and input constraints, and
 * which item is forced. onStart rebuilds the plane scene and button locks from the saved state.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MissionGameData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.BackendUtil;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyType;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ConversationScreen;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUICharacterButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;
import com.dralevia.zombieoutpost.ui.buttons.missions.BossFightButton;
import com.dralevia.zombieoutpost.ui.dialogs.MissionsTutorialChooseCharacterDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.BossDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;
import com.lorbenia.talos.runtime.routine.RoutineDefaultEventInterface;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

public class MissionsTutorial extends ASoftTutorialStep {

    /**
     * Key for this tutorial's progress number in the soft tutorial manager. isComplete reads the
     * same key from SaveData.softTutorialStates.
     */
    private static final String STEP_NAME = "missions";
    /**
     * Compared with the index GameData gives for the upgraded slot's id. onStart uses it in
     * reverse to get that slot's name.
     */
    private static final int UNLOCK_SLOT_INDEX = 2;

    /**
     * A slot level of exactly this value runs the plane-garbage routine. Any level at or above it
     * unlocks the tutorial.
     */
    private static final int UNLOCK_SLOT_LEVEL = 50;
    /**
     * Global level at which the tutorial runs. It is also the level passed to lock() and the index
     * into the location's level-name list.
     */
    public static final int ACTIVATION_LEVEL = 2;
    /**
     * State the tutorial reaches when the chest page closes. onStart and onLevelStartedEvent show
     * the zombie below it and hide it at or above it.
     */
    private static final int FINAL_STEP = 6;

    /**
     * Set when the post-tutorial arrow is put on the mission button, so that opening MissionsPage
     * knows to remove it.
     */
    private boolean secondMissionArrowOn;
    /**
     * Listener fields let each anonymous ClickListener find and remove itself from its button on
     * the first click.
     */
    private ClickListener lootListener;
    private ClickListener fightListener;
    private ClickListener finalListener;

    /**
     * Localization key passed to the unlock toast when a locked mission button is tapped.
     */
    private final String CUSTOM_UNLOCK_TEXT = I18NKeys.UNLOCKS_AT_MATCHES.getKey();

    public MissionsTutorial() {
        super(STEP_NAME);
    }

    /**
     * Reacts only inside the main game and only at ACTIVATION_LEVEL. At state 0 the slot at index
     * 2 reaching 50 or more starts the tutorial. Past state 5, the same slot reaching exactly 67
     * points the arrow at the mission button again.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded event) {
        GameLogic gameLogic = API.get(GameLogic.class);

        if (!gameLogic.isInMainGame()) return;

        SaveData saveData = API.get(SaveData.class);

        int globalLevel = saveData.get().globalLevel;

        if (globalLevel == ACTIVATION_LEVEL) {

            if (softTutorialManager.getState(STEP_NAME) == 0) {

                int slotIndex = GameData.get().getSlotIndexByName(event.getSlotId());
                int level = saveData.getSlotLevels().get(event.getSlotId(), 0);

                // The check uses >= so a jump past 50, for example from 48 to 53, still unlocks
                // the tutorial, though only exactly 50 plays the garbage routine.
                if (slotIndex == UNLOCK_SLOT_INDEX && level >= UNLOCK_SLOT_LEVEL) {

                    // remove plane piece
                    if (level == UNLOCK_SLOT_LEVEL) {
                        this.hidePlaneGarbageWithRoutine();
                    }

                    // State is set to 1 before the conversation starts, so handlers that test for
                    // state 1, such as onPageOpenedEvent, see it. The third argument is a label
                    // passed along with the change.
                    softTutorialManager.setState(STEP_NAME, 1, "unlock_missions");

                    MissionsCurrencyManager manager = API.get(MissionsCurrencyManager.class);
                    // add 15 loot shovels as a gift
                    manager.addCurrency(MissionCurrencyType.LOOT_SHOVEL, 15, "mission_tutorial", "reward");

                    // Popups are cleared before the conversation screen is shown.
                    GameUI.get().hidePopups();

                    startMissionsTutorial();
                }
            } else if (softTutorialManager.getState(STEP_NAME) > 5) {
                // Reached once the tutorial is finished (state 6). The slot index and level are
                // compared with literal values here, not the constants.
                int slotIndex = GameData.get().getSlotIndexByName(event.getSlotId());
                int level = saveData.getSlotLevels().get(event.getSlotId(), 0);

                if (slotIndex == 2 && level == 67) {
                    BottomPanelButton missionButton = GameUI.get().getMainLayout().getBottomPanel().getMissionButton();
                    // Same half-transparent constraint and arrow setup as
                    // showArrowOnMissionsButton, without unlocking the button or touching the
                    // camera.
                    tutorialManager.getTutorialConstraints().setTransparency(0.5f);

                    tutorialManager.enableConstraints(missionButton, 70);
                    tutorialManager.showArrow(missionButton, 90, 150);

                    secondMissionArrowOn = true;

                    GameUI.get().hidePopups();
                }
            }
        }
    }

    /**
     * First link of the intro chain. When conv_3_2 ends, onConversationEndEvent calls
     * flyShovelToMissionButton.
     */
    private void startMissionsTutorial() {
        ConversationScreen screen = GameUI.createOrGetCustomScreen(ConversationScreen.class);
        screen.show("conv_3_2");
    }

    /**
     * Shows conv_3_3 while the plane plays its one-shot idle-to-empty animation on track 0. When
     * that finishes, the plane switches to empty, the shovel message hides, and a FlyOutCurrency
     * effect runs toward the mission button with an empty callback. Does nothing to the plane if
     * no plane-crash object exists.
     */
    private void flyShovelToMissionButton() {
        // take shovel off the plane and fly it to the mission button

        ConversationScreen screen = GameUI.createOrGetCustomScreen(ConversationScreen.class);
        screen.show("conv_3_3");

        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        Array<GameObject> plane = activeScene.findGameObjects("plane-crash");

        if (plane.size > 0) {
            GameObject first = plane.first();
            SpineRendererComponent spineRendererComponent = first.getComponent(SpineRendererComponent.class);
            spineRendererComponent.animationState.setAnimation(0, "idle-to-empty", false);
            // The listener stays on the animation state, so the name check keeps other animations
            // that complete on it from triggering the fly-out.
            spineRendererComponent.animationState.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    super.complete(entry);

                    if (entry.getAnimation().getName().equals("idle-to-empty")) {
                        hideShovelFromPlane();
                        FlyOutCurrency.execute(Resources.getDrawable("ui/icons/ui-shovel-icon"), 0.0f,
                                10, GameUI.get().getMainLayout().getBottomPanel().getMissionButton(), 5, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Chains the two intro conversations. The end of conv_3_2 starts the shovel fly-out and
     * conv_3_3, and the end of conv_3_3 opens the character choice dialog.
     */
    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent event) {

        if (event.getId().equals("conv_3_2")) {
            flyShovelToMissionButton();
        } else if (event.getId().equals("conv_3_3")) {
            GameUI.showDialog(MissionsTutorialChooseCharacterDialog.class);
        }
    }


    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        // Closing the character choice dialog leads to the mission button arrow through
        // animateCharacterButtonAppear.
        if (event.getAClass() == MissionsTutorialChooseCharacterDialog.class) {
            // character dialog was closed - lets animate character button appearance
            animateCharacterButtonAppear();
        }
    }

    /**
     * Adds the character button back to the top-left list, passing true to addButton. After a 0.3
     * second timer it puts the arrow on the missions button.
     */
    private void animateCharacterButtonAppear() {
        MainUICharacterButton characterButton = GameUI.get().getMainLayout().getMainUICharacterButton();
        GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(characterButton, true);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                showArrowOnMissionsButton();
            }
        }, 0.3f);
    }


    /**
     * Disables camera controls and unlocks the mission button. It then points the arrow at the
     * button and constrains input to it behind a half-transparent overlay. Camera controls come
     * back in onPageOpenedEvent at state 1 or in removeLimitations.
     */
    private void showArrowOnMissionsButton() {

        API.get(World.class).getCameraController().setControls(false);


        MainUIIconButton missionButton = GameUI.get().getMainLayout().getBottomPanel().getMissionButton();
        missionButton.unlock();

        tutorialManager.showArrow(missionButton, 90, 150);

        tutorialManager.getTutorialConstraints().setTransparency(0.5f);

        tutorialManager.enableConstraints(missionButton, 70);
    }

    /**
     * Rebuilds UI and scene state when the step starts. The branch depends on whether the global
     * level is below, equal to, or above ACTIVATION_LEVEL. At ACTIVATION_LEVEL it also depends on
     * the unlock slot's level and the saved state.
     */
    @Override
    protected void onStart() {
        MainUIIconButton missionButton = GameUI.get().getMainLayout().getBottomPanel().getMissionButton();

        LocationData locationData = GameData.get().getCurrentLocationData();
        LevelData levelData = GameData.get().getCurrentLevelData();

        int globalLevel = API.get(SaveData.class).get().globalLevel;

        // Below the activation level the character button is removed and the mission button is
        // locked to ACTIVATION_LEVEL.
        if (globalLevel < ACTIVATION_LEVEL) {

            MainUICharacterButton mainUICharacterButton = GameUI.get().getMainLayout().getMainUICharacterButton();
            GameUI.get().getMainLayout().getTopLeftDynamicButtonList().removeButton(mainUICharacterButton);

            String buttonName = missionButton.getButtonName();

            // The locked-tap toast is attached only when the current level is the location's level
            // name at index 2. For example, with names [a, b, c] it is attached only while playing
            // c.
            if(locationData.getLevelNames().get(ACTIVATION_LEVEL).equals(levelData.getName())) {
                missionButton.setOnLockedTouchUp(() -> {
                    ToastSystem.getInstance().showButtonUnlockToast(missionButton, buttonName, CUSTOM_UNLOCK_TEXT);
                });
            }
            missionButton.lock(ACTIVATION_LEVEL);

        } else if (globalLevel == ACTIVATION_LEVEL) {
            MainUICharacterButton mainUICharacterButton = GameUI.get().getMainLayout().getMainUICharacterButton();
            GameUI.get().getMainLayout().getTopLeftDynamicButtonList().removeButton(mainUICharacterButton);

            SaveData saveData = API.get(SaveData.class);

            String slotName = GameData.get().getSlotNameByIndex(UNLOCK_SLOT_INDEX);
            int level = saveData.getSlotLevels().get(slotName, 0);

            // Slot not yet at 50: the button stays locked and the shovel is shown in the plane.
            if (level < UNLOCK_SLOT_LEVEL) {
                String buttonName = missionButton.getButtonName();

                if(locationData.getLevelNames().get(ACTIVATION_LEVEL).equals(levelData.getName())) {
                    missionButton.setOnLockedTouchUp(() -> {
                        ToastSystem.getInstance().showButtonUnlockToast(missionButton, buttonName, CUSTOM_UNLOCK_TEXT);
                    });
                }
                missionButton.lock(ACTIVATION_LEVEL);

                showShovelInPlane();

            } else if (level == UNLOCK_SLOT_LEVEL){
                // remove the plane piece instantly, without running the routine
                hidePlaneGarbage();

                // if we have not even started the tutorial
                if (softTutorialManager.getState(STEP_NAME) == 0) {

                    String buttonName = missionButton.getButtonName();

                    if(locationData.getLevelNames().get(ACTIVATION_LEVEL).equals(levelData.getName())) {
                        missionButton.setOnLockedTouchUp(() -> {
                            ToastSystem.getInstance().showButtonUnlockToast(missionButton, buttonName, CUSTOM_UNLOCK_TEXT);
                        });
                    }
                    missionButton.lock(ACTIVATION_LEVEL);

                } else if (softTutorialManager.getState(STEP_NAME) == 1){
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            GameUI.get().hideDialogs();
                            animateCharacterButtonAppear();
                        }
                    }, 0.3f);
                } else if (softTutorialManager.getState(STEP_NAME) > 1) {
                    // From state 2 on, the mission page is already in use, so the button is
                    // unlocked, all page buttons are shown and the step reports completion.
                    missionButton.unlock();
                    GameUI.createOrGetPage(MissionsPage.class).showButtons();
                    reportStepComplete();
                } else {
                    // Reached only when the state is below 0, since 0, 1 and above 1 are handled
                    // above.
                    MainUICharacterButton characterButton = GameUI.get().getMainLayout().getMainUICharacterButton();
                    GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(characterButton);
                }

            } else {
                // slot is already upgraded past the unlock level
                if (softTutorialManager.getState(STEP_NAME) == 1) {
                    this.hidePlaneGarbage();
                    startMissionsTutorial();
                } else {
                    this.hidePlaneGarbage();
                    MainUICharacterButton characterButton = GameUI.get().getMainLayout().getMainUICharacterButton();
                    GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(characterButton);
                }
            }

            // The shovel stays in the plane until state 1, when the shovel is granted.
            if (softTutorialManager.getState(STEP_NAME) < 1) {
                showShovelInPlane();
            } else {
                hideShovelFromPlane();
            }

            // The zombie stays in the plane until FINAL_STEP, matching the change made when the
            // chest page closes at state 5.
            if (softTutorialManager.getState(STEP_NAME) < FINAL_STEP) {
                showZombieInPlane();
            } else {
                hideZombieFromPlane();
            }

        } else {

            // Past the activation level the tutorial has nothing to drive, so only the character
            // button is restored.
            MainUICharacterButton mainUICharacterButton = GameUI.get().getMainLayout().getMainUICharacterButton();
            GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(mainUICharacterButton);

        }

    }

    /**
     * Activates only the first object found under the name plane-garbage. Does nothing when there
     * is none.
     */
    private void showPlaneGarbage() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        Array<GameObject> gameObjects = activeScene.findGameObjects("plane-garbage");

        if (gameObjects.size > 0) {
            GameObject first = gameObjects.first();
            first.active = true;
        }
    }

    /**
     * Instant version of the garbage removal, used by onStart so that restoring state plays no
     * animation.
     */
    private void hidePlaneGarbage() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        Array<GameObject> gameObjects = activeScene.findGameObjects("plane-garbage");

        if (gameObjects.size > 0) {
            GameObject first = gameObjects.first();
            if (first != null) {
                first.active = false;
            }
        }
    }

    /**
     * Animated garbage removal, used only when the current level defines a plane-garbage routine.
     * Otherwise it does nothing. Before the routine runs, every child sprite of the first garbage
     * object gets a fakeOffsetY of -100. The routine then runs on the scene root with empty
     * completion and event callbacks.
     */
    private void hidePlaneGarbageWithRoutine(){
        // Get the game data and check if routines map contains "plane-garbage"
        GameData gameData = GameData.get();
        if (gameData.getCurrentLevelData().getRoutinesMap().containsKey("plane-garbage")){
        // Get the world and scene
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        // Find game objects with "plane-garbage" in their name
        Array<GameObject> gameObjects = activeScene.findGameObjects("plane-garbage");
        // Check if we found any objects
        if (gameObjects.size > 0) {
            GameObject first = gameObjects.first();
            Array<GameObject> roll = new Array<>();
            first.getChildrenByComponent(SpriteRendererComponent.class, roll);
            for (GameObject obj : roll ) {
                obj.getComponent(SpriteRendererComponent.class).fakeOffsetY = -100;
            }
        }
        // Run the routine "plane-garbage" on the active scene
        world.getRoutineRunner().run("plane-garbage", activeScene.root, false, new Runnable() {
            @Override
            public void run() {

            }
        }, new RoutineDefaultEventInterface() {
            @Override
            public void onEventFromRoutines(String name, Array<PropertyWrapper<?>> wrappers) {
                super.onEventFromRoutines(name, wrappers);
            }
        });
        }
    }

    /**
     * Zombie animations use track 1, so they play alongside the shovel animations on track 0. This
     * also deactivates the first zombie-message object.
     */
    private void hideZombieFromPlane() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        Array<GameObject> plane = activeScene.findGameObjects("plane-crash");

        if (plane.size > 0) {
            GameObject first = plane.first();
            SpineRendererComponent spineRendererComponent = first.getComponent(SpineRendererComponent.class);
            spineRendererComponent.animationState.setAnimation(1, "zombie-hide", true);
        }
        Array<GameObject> zombieMessage = activeScene.findGameObjects("zombie-message");

        if (zombieMessage.size > 0) {
            GameObject first = zombieMessage.first();
            first.active = false;
        }
    }

    /**
     * Sets the looping zombie-idle animation on track 1. The zombie-message object is not
     * reactivated here.
     */
    private void showZombieInPlane() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        Array<GameObject> plane = activeScene.findGameObjects("plane-crash");

        if (plane.size > 0) {
            GameObject first = plane.first();
            SpineRendererComponent spineRendererComponent = first.getComponent(SpineRendererComponent.class);
            spineRendererComponent.animationState.setAnimation(1, "zombie-idle", true);
        }
    }


    /**
     * Leaves the plane looping the empty animation on track 0 and deactivates the first
     * shovel-message object.
     */
    private void hideShovelFromPlane() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        Array<GameObject> plane = activeScene.findGameObjects("plane-crash");

        if (plane.size > 0) {
            GameObject first = plane.first();
            SpineRendererComponent spineRendererComponent = first.getComponent(SpineRendererComponent.class);
            spineRendererComponent.animationState.setAnimation(0, "empty", true);
        }

        Array<GameObject> shovelMessage = activeScene.findGameObjects("shovel-message");

        if (shovelMessage.size > 0) {
            GameObject first = shovelMessage.first();
            first.active = false;
        }
    }

    /**
     * Restores the looping idle animation on track 0. The shovel-message object is not reactivated
     * here.
     */
    private void showShovelInPlane() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();

        Array<GameObject> plane = activeScene.findGameObjects("plane-crash");

        if (plane.size > 0) {
            GameObject first = plane.first();
            SpineRendererComponent spineRendererComponent = first.getComponent(SpineRendererComponent.class);
            spineRendererComponent.animationState.setAnimation(0, "idle", true);
        }
    }

    /**
     * Applies only in the location named desert. When the current level's name equals the
     * location's level name at index 2, the mission button is locked to level 2 and a tap on it
     * shows the unlock toast.
     */
    @EventHandler
    public void onLevelUp(LevelUpEvent event) {
        LocationData locationData = GameData.get().getCurrentLocationData();
        Array<String> levelNames = locationData.getLevelNames();
        boolean isEarth = locationData.getName().equals("desert");

        if (!isEarth) return;
        LevelData currentLevelData = GameData.get().getCurrentLevelData();


        String locationName = currentLevelData.getName();
        if(levelNames.get(2).equals(locationName)) {
            // lock missions
            MainUIIconButton missionButton = GameUI.get().getMainLayout().getBottomPanel().getMissionButton();

            missionButton.setOnLockedTouchUp(()->{
                ToastSystem.getInstance().showButtonUnlockToast(missionButton, missionButton.getButtonName(), CUSTOM_UNLOCK_TEXT);
            });
            missionButton.lock(2);
        }
    }


    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        // Every branch below runs only at ACTIVATION_LEVEL.
        if (API.get(SaveData.class).get().globalLevel != ACTIVATION_LEVEL) return;

        if (event.getAClass() == MissionsPage.class) {
            // Clears the arrow and overlay put up by the post-tutorial branch of
            // onSlotUpgradedEvent.
            if (secondMissionArrowOn) {
                softTutorialManager.hideArrow();
                tutorialManager.disableConstraints();
                tutorialManager.getTutorialConstraints().setTransparency(0f);
            }

            // First visit during the tutorial: only the loot button shows, with the arrow on it.
            // Camera controls return, and the dynamic offer is hidden until the chest page opens.
            if (softTutorialManager.getState(STEP_NAME) == 1) {
                showArrowOnLootButton();

                API.get(World.class).getCameraController().setControls(true);

                GameUI.createOrGetPage(MissionsPage.class).getDynamicOfferWrapper().setVisible(false);
            }

            // Runs on every MissionsPage open, so the item forced for the current state is set
            // again each time.
            setForcedItem();
        }

        // The chest page lifts the constraints and shows the dynamic offer again.
        if (event.getAClass() == ChestOpenPage.class) {
            tutorialManager.disableConstraints();

            GameUI.createOrGetPage(MissionsPage.class).getDynamicOfferWrapper().setVisible(true);
        }
    }

    /**
     * Clears any earlier arrow and constraints, leaves only the loot button visible, and
     * constrains input to it with no visible overlay. It is called again after each equip, and the
     * field is replaced with the new listener each time. A click hides the arrow and removes that
     * listener.
     */
    private void showArrowOnLootButton() {
        tutorialManager.disableConstraints();
        tutorialManager.hideArrow();

        GameUI.createOrGetPage(MissionsPage.class).showLootButtonOnly();
        EasyOffsetButton lootButton = GameUI.createOrGetPage(MissionsPage.class).getLootButton();

        tutorialManager.showArrow(lootButton, 90, 150);

        tutorialManager.enableConstraints(lootButton, 0.0f);
        tutorialManager.getTutorialConstraints().setTransparency(0f);

        lootButton.addListener(lootListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tutorialManager.hideArrow();
                lootButton.removeListener(lootListener);
            }
        });
    }

    /**
     * Maps the state to the item the next loot gives: 1 is handgun, 2 is baseball-bat, and 3 is
     * medical-mask plus the tutorial chest reward. Other states leave the forced item unchanged.
     */
    private void setForcedItem() {
        MissionGameData missionGameData = API.get(GameData.class).getMissionGameData();
        MissionsManager missionsManager = API.get(MissionsManager.class);

        if (softTutorialManager.getState(STEP_NAME) == 1) {
            missionsManager.setForcedMissionItemData(missionGameData.getMissionItemData("handgun"));
        } else if (softTutorialManager.getState(STEP_NAME) == 2) {
            missionsManager.setForcedMissionItemData(missionGameData.getMissionItemData("baseball-bat"));
        } else if (softTutorialManager.getState(STEP_NAME) == 3) {
            missionsManager.setForcedMissionItemData(missionGameData.getMissionItemData("medical-mask"));

            GameUI.createOrGetPage(MissionsPage.class).setRewardOverride("mission-chest-tutorial");


        }
    }

    @EventHandler
    public void onPageClosedEvent(PageClosedEvent event) {
        // Leaving the missions page at state 1 removes the loot arrow.
        if (event.getAClass() == MissionsPage.class) {
            if (softTutorialManager.getState(STEP_NAME) == 1) {
                tutorialManager.hideArrow();
            }
        }

        if (event.getAClass() == ChestOpenPage.class) {
            // Closing the chest page after the boss fight (state 5) finishes the tutorial at 6. It
            // also hides the zombie and calls BackendUtil.updateUserMissionData.
            if (softTutorialManager.getState(STEP_NAME) == 5) {
                softTutorialManager.setState(STEP_NAME, 6);

                hideZombieFromPlane();

                BackendUtil.updateUserMissionData();
            }
        }
    }

    @EventHandler
    public void onMissionItemInitEvent(MissionItemLootStartedEvent event) {
        // Starting a loot at state 1 removes the loot arrow even if the loot button was not
        // clicked.
        if (softTutorialManager.getState(STEP_NAME) == 1) {
            tutorialManager.hideArrow();
        }
    }


    /**
     * Each equip during states 1 to 3 raises the state by one, tagged with the lowercased slot
     * name. For example, equipping the medical mask at state 3 gives state 4. setForcedItem has no
     * case for 4, and the arrow briefly goes to the loot button before startFightStep moves it to
     * the fight button.
     */
    @EventHandler
    public void onMissionItemEquippedEvent(MissionItemEquippedEvent event) {
        if (softTutorialManager.getState(STEP_NAME) >= 1 && softTutorialManager.getState(STEP_NAME) < 4) {
            String slot = event.getItem().getSlot().name().toLowerCase();
            softTutorialManager.setState(STEP_NAME, softTutorialManager.getState(STEP_NAME) + 1, "equip_item_" + slot);
            setForcedItem();
            showArrowOnLootButton();

            if (softTutorialManager.getState(STEP_NAME) == 4) {
                startFightStep();
            }
        }

    }

    /**
     * Shows all page buttons, constrains input to the fight button behind a 0.3 transparency
     * overlay and points the arrow at it. The first click removes the listener and the arrow.
     */
    private void startFightStep() {
        GameUI.createOrGetPage(MissionsPage.class).showButtons();

        BossFightButton fightButton = GameUI.createOrGetPage(MissionsPage.class).getFightButton();

        tutorialManager.enableConstraints(fightButton, 180);
        tutorialManager.getTutorialConstraints().setTransparency(0.3f);

        tutorialManager.showArrow(fightButton, 180, 150);

        fightButton.addListener(fightListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fightButton.removeListener(fightListener);
                tutorialManager.hideArrow();
            }
        });
    }


    @EventHandler
    public void onDialogShowStarted(DialogShowStarted event) {

        int state = softTutorialManager.getState(STEP_NAME);

        // While a loot drop is opening in states 1 to 3, input is limited to its equip button with
        // no overlay. The arrow is added later, in onDialogShowComplete.
        if (event.getAClass() == MissionLootDropDialog.class) {
            if (state >= 1 && state < 4) {

                tutorialManager.hideArrow();

                EasyTextButton equipButton = GameUI.getDialog(MissionLootDropDialog.class).getEquipButton();

                tutorialManager.enableConstraints(equipButton, 0, true);
                tutorialManager.getTutorialConstraints().setTransparency(0f);
            }
        }

        if (event.getAClass() == BossDialog.class) {
            // At state 4 the boss dialog's fight button is constrained. Its first click sets state
            // 5, after which constraints are disabled and then enabled again with all-zero
            // arguments.
            if (state == 4) {

                TextButtonWithOffset btn = GameUI.getDialog(BossDialog.class).getFightButton();

                tutorialManager.enableConstraints(btn, 100);
                tutorialManager.getTutorialConstraints().setTransparency(0f);

                btn.addListener(finalListener = new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        btn.removeListener(finalListener);
                        softTutorialManager.setState(STEP_NAME, 5, "start_mission_fight");

                        tutorialManager.disableConstraints();
                        tutorialManager.enableConstraints(0, 0, 0, 0, 0);
                        tutorialManager.getTutorialConstraints().setTransparency(0f);
                    }
                });
            }
        }

    }

    /**
     * Adds the arrow at angle 270 to the equip button once the loot drop dialog has finished
     * showing, in the same states 1 to 3 as onDialogShowStarted.
     */
    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {

        if (event.getAClass() == MissionLootDropDialog.class) {
            int state = softTutorialManager.getState(STEP_NAME);

            if (state >= 1 && state < 4) {

                tutorialManager.hideArrow();

                EasyTextButton equipButton = GameUI.getDialog(MissionLootDropDialog.class).getEquipButton();

                tutorialManager.showArrow(equipButton, 270, 150);

            }
        }
    }

    /**
     * Undoes what the tutorial set up. It enables the mission button, shows all page buttons,
     * clears the arrow and constraints, sets overlay transparency to 1 and gives camera controls
     * back.
     */
    @Override
    public void removeLimitations() {
        GameUI.get().getMainLayout().getBottomPanel().getMissionButton().enable();
        GameUI.createOrGetPage(MissionsPage.class).showButtons();
        tutorialManager.disableConstraints();
        tutorialManager.hideArrow();

        tutorialManager.getTutorialConstraints().setTransparency(1f);

        API.get(World.class).getCameraController().setControls(true);

    }

    /**
     * Static so it can be called without an instance. It reads SaveData directly, treats a missing
     * entry as 0 and is true only at exactly 6.
     */
    public static boolean isComplete() {
        return API.get(SaveData.class).get().softTutorialStates.get(STEP_NAME, 0) == 6;
    }

    /**
     * Refreshes the zombie on each level start at ACTIVATION_LEVEL, using the same FINAL_STEP rule
     * as onStart.
     */
    @EventHandler
    public void onLevelStartedEvent(LevelStartedEvent event) {

        if (API.get(SaveData.class).get().globalLevel == ACTIVATION_LEVEL) {
            if (softTutorialManager.getState(STEP_NAME) < FINAL_STEP) {
                showZombieInPlane();
            } else {
                hideZombieFromPlane();
            }
        }
    }
}
