/*
 * Turns screen taps into game-world actions by unprojecting touch points into world units and
 * testing them against rectangles around scene objects. touchDown tries worker boxes, unlock
 * crates, zombies and then slots in that order, acts on the first hit, and remembers any slot it
 * touched. touchUp ignores the gesture if the finger moved more than 50 pixels since touchDown.
 * Otherwise it tries gifts, tips, scavengers and level log items, then completes a remembered slot
 * touch, and finally checks the ASM character, managers and the trading-pass worker for the
 * current navigation state. Every hit test shares one static scratch rectangle, and touchDown has
 * to run before touchUp so the slot and start position are set. touchDown returns false in every
 * branch, so the event still reaches other input processors.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.PersistedAnalyticsData;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.TradeActionRequestedEvent;
import com.dralevia.zombieoutpost.events.ZombieKillEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.SurvivorGiftData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.TipData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.AutoWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies.ZombieLootWanderTask;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.UcRwCharacter;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMAssignManagerDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMAutomateManagerDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMUCClaimDialog;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class WorldInteraction extends InputAdapter {
    private final World world;

    public WorldInteraction(World world) {
        this.world = world;
    }

    private Vector2 tmp = new Vector2();
    private Vector2 tmp2 = new Vector2();

    /**
     * Starts false, so no touch is handled until setEnabled(true) is called.
     */
    private boolean enabled;

    public void setEnabled (boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Name of the slot hit on the last touchDown, or null; touchUp reads it to pair
     * onSlotTouchDown with onSlotTouchUp.
     */
    private String currentTouchDownedSlot;
    /**
     * Raw screen position of the last touchDown, used by touchUp to tell a tap from a drag.
     */
    private Vector2 screenPosTouchDown = new Vector2();
    private Vector2 tempVec = new Vector2();


    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returning false when disabled lets the event pass through to other processors untouched.
        if (!enabled) return false;
        // Cleared first, so a touch that ends early on a box, crate or zombie leaves no slot for
        // touchUp to finish.
        currentTouchDownedSlot = null;

        Viewport gameViewport = world.getGameViewport();

        // Converts the screen pixel position into world units in place; every hit test below works
        // in world units.
        gameViewport.unproject(tmp.set(screenX, screenY));

        screenPosTouchDown.set(screenX, screenY);

        boolean result;

        // Checks run in priority order and each hit returns at once, so one tap triggers at most
        // one of box, crate, zombie or slot.
        result = checkWorkerBoxHit(tmp.x, tmp.y);
        if (result) return false;

        result = checkCrateHit(tmp.x, tmp.y);
        if (result) return false;

        Zombie zombieHit = checkZombieHit(tmp.x, tmp.y);

        if (zombieHit != null) {
            interactionZombieHit(zombieHit);
            return false;
        }

        String slotName = checkSlotHit(tmp.x, tmp.y);

        currentTouchDownedSlot = slotName;

        if (slotName != null) {
            world.onSlotTouchDown(slotName);
        }

        // Only desktop debug builds let a tap toggle a person's debug flag, and this runs even
        // when a slot was hit.
        if (BUILD_CONFIG_DATA.isDebugMode() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
            interactionPersonHit(tmp.x, tmp.y);
        }

        return false;
    }

    /**
     * Shared scratch rectangle for every hit test in this class, including the static hitTest
     * methods; each check sets it before reading, so no bounds carry over between checks.
     */
    static Rectangle tempRect = new Rectangle();

    /**
     * For each slot, tries four areas in turn: a box around the main location object, a square
     * near the main location, an optional sprite hit box, and each working station. It returns the
     * first matching slot name, or null if the world or scene parser is missing or nothing
     * matches.
     */
    private String checkSlotHit(float x, float y) {
        if (world == null || world.getSceneParser() == null) return null;

        Array<SlotData> slotData = world.getSceneParser().getSlotData();

        for (SlotData slotDatum : slotData) {
            GameObject mainLocationGO = slotDatum.getMainLocationGameObject();
            SaveData saveData = API.get(SaveData.class);

            Vector2 mainLocationPosition = mainLocationGO.getComponent(TransformComponent.class).worldPosition;

            // Box 1 unit wide and 1.7 tall, centred on the object; for a position of (10, 5) it
            // spans x 9.5 to 10.5 and y 4.15 to 5.85.
            tempRect.set(mainLocationPosition.x - 0.5f, mainLocationPosition.y - 0.85f, 1f, 1.7f);

            if (tempRect.contains(x, y)) {
                return slotDatum.getName();
            }

            LocationWithFloat mainLocation = slotDatum.getMainLocation();

            // width of 134 UI units converted to game units
            tempVec.set(134, 0f);

            MiscUtils.uiToGame(tempVec);

            float widthGame = tempVec.x;

            // Converting the zero point as well and subtracting gives additionalX as the gap
            // between where 134 UI units and 0 UI units land in game units.
            MiscUtils.uiToGame(tempVec.setZero());

            float originGame = tempVec.x;

            float additionalX = widthGame - originGame;

            // A 1.5 by 1.5 square whose centre is moved left and up by half of additionalX; if
            // additionalX were 2, the centre would sit at (worldX - 1, worldY + 1).
            tempRect.set(mainLocation.getWorldX() - additionalX / 2f - 0.75f, mainLocation.getWorldY() - 0.75f + additionalX / 2f, 1.5f, 1.5f);

            if (tempRect.contains(x, y)) {
                return slotDatum.getName();
            }

            // The optional hit box counts only when it has a sprite renderer; the rectangle then
            // matches the sprite size, centred on its transform.
            GameObject setHitBoxGO = slotDatum.getSetHitBoxGameObject();
            if (setHitBoxGO != null) {
                TransformComponent component = setHitBoxGO.getComponent(TransformComponent.class);
                if (setHitBoxGO.hasComponent(SpriteRendererComponent.class)) {
                    SpriteRendererComponent rendererComponent = setHitBoxGO.getComponent(SpriteRendererComponent.class);

                    tempRect.set(component.worldPosition.x - rendererComponent.size.x / 2f, component.worldPosition.y - rendererComponent.size.y / 2f, rendererComponent.size.x, rendererComponent.size.y);

                    if (tempRect.contains(x, y)) {
                        return slotDatum.getName();
                    }
                }
            }

            Array<StationData> stations = slotDatum.getStations();

            for (StationData station : stations) {

                String slotName = station.getSlotName();
                int stationIndex = station.getStationIndex();

                boolean stationWorking = saveData.isStationWorking(slotName, stationIndex);

                // Stations that the save data does not mark as working cannot be tapped.
                if (!stationWorking) continue;

                Vector2 stationPosition = station.getGameObjectReference().getComponent(TransformComponent.class).worldPosition;

                // Same 1 by 1.7 box as the main location, centred on the station object.
                tempRect.set(stationPosition.x - 0.5f, stationPosition.y - 0.85f, 1f, 1.7f);

                if (tempRect.contains(x, y)) {
                    return slotDatum.getName();
                }
            }
        }

        return null;

    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        if (!enabled) return false;

        Viewport gameViewport = world.getGameViewport();

        gameViewport.unproject(tmp.set(screenX, screenY));

        boolean result;

        // A move of more than 50 screen pixels counts as a drag and is ignored; from a touchDown
        // at (100, 100), a touchUp at (130, 140) is exactly 50 away and still counts as a tap.
        if (screenPosTouchDown.dst(screenX, screenY) > 50) return false;

        // Gifts, tips, scavengers and log items are tried in that order, and the first hit ends
        // the handling.
        result = giftHit(tmp.x, tmp.y);
        if (result) return false;

        result = tipHit(tmp.x, tmp.y);
        if (result) return false;

        result = scavengerHit(tmp.x, tmp.y);
        if (result) return false;

        result = levelLogItemHit(tmp.x, tmp.y);

        if (result) return false;

        // A tap that began on a slot ends here, so the ASM and trading-pass checks below do not
        // run for it.
        if (currentTouchDownedSlot != null) {
            world.onSlotTouchUp(currentTouchDownedSlot);
            return false;
        }

        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState currentState = navigation.getState();

        // In ASM state the character check and the manager check both run, so one tap can act on
        // both if their boxes overlap.
        if (currentState == Navigation.NavigationState.ASM) {
            if (checkUcCharacterHit(tmp.x, tmp.y)) {
                // When the reward is ready the claim dialog opens; otherwise the character's
                // widget wiggles as feedback.
                if (UcRwCharacter.readyToClaim()) {
                    DialogManager.show(ASMUCClaimDialog.class);
                } else {
                    ASMRushController instance = ASMRushController.get();
                    UcRwCharacter ucRwCharacter = instance.getUcRwCharacter();
                    ucRwCharacter.getWidget().wiggle();
                }
            }
            Manager manager = checkManagerHit(tmp.x, tmp.y);
            if (manager != null) {
                // Station managers open the info dialog once automation has been bought; otherwise
                // the automate dialog is given the manager before it is shown.
                if (manager.getData().getType() == ManagerType.STATION) {
                    StationManager stationManager = (StationManager) manager;
                    if (stationManager.isAutomationPurchased()) {
                        DialogManager.get(ASMManagerInfoDialog.class).show(manager);
                    } else {
                        DialogManager.get(ASMAutomateManagerDialog.class).setManager(stationManager);
                        DialogManager.show(ASMAutomateManagerDialog.class);
                    }
                } else {
                    DialogManager.get(ASMManagerInfoDialog.class).show(manager);
                }
            }
        }

        // Runs in any state, but only ASM and TRADE have a trading-pass worker; for any other
        // state the worker lookup returns null and the hit test fails.
        if (checkTradingPassWorkerHit(tmp.x, tmp.y, currentState)) {
            if (currentState == Navigation.NavigationState.ASM) {
                DialogManager.show(ASMAssignManagerDialog.class);
            } else if (currentState == Navigation.NavigationState.TRADE) {
                TradingPassTradeController tradingPassTradeController = API.get(SubscriptionSystem.class).getTradingPassTradeController();
                // A null controller is treated as not tired and shows the autopilot info dialog.
                if (tradingPassTradeController != null && tradingPassTradeController.isRickTired()) {
                    showTiredRickToast(currentState);
                } else {
                    InfoDialog.show(I18NKeys.RICK_AUTOPILOT_TITLE.getKey(), I18NKeys.RICK_AUTOPILOT_DESCRIPTION.getKey(), 1);
                }
            }
        }

        // InputAdapter's touchUp returns false, so this path does not consume the event either.
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Shows the message for the first object tagged with tag, without any hit test; the tag is
     * also the key looked up in the level's message map. It does nothing if the world, active
     * scene or level data is missing.
     */
    public void simulateLogItemHit(String tag) {
        LevelData currentLevelData = API.get(GameData.class).getCurrentLevelData();

        if(world == null) return;

        Scene activeScene = world.getActiveScene();
        if(activeScene == null) return;
        if(currentLevelData == null) return;

        Array<GameObject> logs = activeScene.findGameObjects(tag);

        if(logs.size > 0) {
            GameObject logGO = logs.first();
            invokeLogMessageToast(tag, logGO);
        }
    }

    /**
     * For each key in the level's message map, takes the first scene object tagged with that key
     * and tests a box sized by its bound box. Inactive objects never match. A bound box of (2, 1)
     * at (4, 4) spans x 3 to 5 and y 3.5 to 4.5.
     */
    private boolean levelLogItemHit(float x, float y) {
        LevelData currentLevelData = API.get(GameData.class).getCurrentLevelData();

        if(world == null) return false;

        Scene activeScene = world.getActiveScene();
        if(activeScene == null) return false;
        if(currentLevelData == null) return false;

        for (String key : currentLevelData.getLevelMessageItemsMap().keys()) {
            Array<GameObject> logs = activeScene.findGameObjects(key);

            LevelData.LevelItemMessageData levelItemMessageData = currentLevelData.getLevelMessageItemsMap().get(key);
            Vector2 boundBox = levelItemMessageData.getBoundBox();

            if (logs.size > 0) {
                GameObject logGO = logs.first();

                Vector2 position = logGO.getComponent(TransformComponent.class).worldPosition;

                tempRect.set(position.x - boundBox.x / 2, position.y - boundBox.y / 2, boundBox.x, boundBox.y);

                if (tempRect.contains(x, y) && logGO.active) {
                    invokeLogMessageToast(key, logGO);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Records the key as interacted, shows the translated message as a toast above the object, and
     * adds log messages to the player's log list. Nothing happens when the item has no message.
     */
    private void invokeLogMessageToast(String key, GameObject logGO) {
        LevelData.LevelItemMessageData levelItemMessageData = API.get(GameData.class).getCurrentLevelData().getLevelMessageItemsMap().get(key);
        LevelData.ItemMessageData message = levelItemMessageData.getMessage();
        Vector2 position = logGO.getComponent(TransformComponent.class).worldPosition;
        if(message != null) {
            PlayerData playerData = API.get(SaveData.class).get();
            // The save happens only the first time a key is recorded, so tapping the same item
            // again does not trigger another save.
            if(!playerData.getInteractedObjects().contains(key)) {
                playerData.getInteractedObjects().add(key);
                API.get(ASaveData.class).save();
            }
            // Turns escaped line-break sequences into real ones; the combined sequence is replaced
            // first so it becomes a single newline instead of a carriage return followed by a
            // newline.
            String normalizedText = message.getTranslatedText().toString().replace("\\r\\n", "\n").replace("\\n", "\n").replace("\\r", "\r");

            // The toast is shown 0.11 seconds later using the position and text captured now; tmp2
            // is reused and replaced with the converted UI position.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    tmp2.set(position.x, position.y + levelItemMessageData.getYOffset());
                    tmp2 = MiscUtils.gameToUI(tmp2);
                    ToastSystem.getInstance().showToast(tmp2, normalizedText, 400f, GameFont.BOLD_24, ColorLibrary.GRANITE_GRAY.getColor());
                }
            }, 0.11f);

            // The second save runs only for log messages whose ID the add call reports as newly
            // added.
            if(message.isLog() && playerData.getLogs().add(message.getID())) {
                API.get(ASaveData.class).save();
            }
        }
    }

    /**
     * Tests a 3 by 3 square centred on each crate unlock prefab and passes the first hit's station
     * data and object to the world.
     */
    public boolean checkCrateHit(float x, float y) {
        for (ObjectMap.Entry<StationData, GameObject> unlockPrefab : world.getStationDataCrateUnlockPrefabs()) {
            Vector2 worldPosition = unlockPrefab.value.getComponent(TransformComponent.class).worldPosition;
            tempRect.set(worldPosition.x - 1.5f, worldPosition.y - 1.5f, 3f, 3f);
            if (tempRect.contains(x, y)) {
                world.onCrateTouched(unlockPrefab.key, unlockPrefab.value);
                return true;
            }
        }
        return false;
    }

    /**
     * Boxes that are not clickable are skipped. The 2 by 2 area is centred horizontally but starts
     * at the crate's y and extends up; a crate at (5, 3) covers x 4 to 6 and y 3 to 5.
     */
    public boolean checkWorkerBoxHit(float x, float y) {
        PeopleSystem peopleSystem = world.getPeopleSystem();

        Array<WorkerBox> boxes = peopleSystem.getWorkerBoxes();

        for (WorkerBox box : boxes) {
            if(!box.isCanClick()) continue;

            Vector2 worldPosition = box.getCrate().getComponent(TransformComponent.class).worldPosition;
            tempRect.set(worldPosition.x - 1f, worldPosition.y, 2f, 2f);
            if (tempRect.contains(x, y)) {
                peopleSystem.onBoxTouched(box);
                return true;
            }
        }
        return false;
    }

    /**
     * Debug helper that toggles the debug flag of the first non-auto-worker person under the
     * point. Uses a 2 by 2 box raised by 1, so it spans from the person's y up to y + 2.
     */
    private boolean interactionPersonHit(float x, float y) {
        PeopleSystem peopleSystem = world.getPeopleSystem();

        Array<Person> allPeople = peopleSystem.getPeople();

        for(Person person : allPeople) {
            // skip auto workers
            if(person instanceof AutoWorker) continue;

            if(hitTest(person.getGameObject(), x, y, 2, 0, 1)) {
                person.setDebug(!person.isDebug());
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the tap loots or kills the zombie. Zombies in the hostile list are
     * ignored. A loot-wandering zombie can be looted only after it has reached its first location.
     * An idle-wandering zombie is killed. Any other task type returns false.
     */
    public boolean interactionZombieHit(Zombie zombie) {
        PeopleSystem peopleSystem = world.getPeopleSystem();

        if (peopleSystem.getHostileToZombies().contains(zombie)) {
            return false;
        }

        Task task = zombie.getTask();
        if (task instanceof ZombieLootWanderTask) {
            ZombieLootWanderTask zombieLootWanderTask = (ZombieLootWanderTask) task;
            boolean canBeLooted = zombieLootWanderTask.isArrivedAtFirstLocation();
            
            if (!canBeLooted) {
                return false;
            }
            
            API.get(GameLogic.class).lootZombieHit(zombie);

            return true;
        } else {
            if (task.getTaskType().equals(TaskType.ZOMBIE_IDLE_WANDER)) {
                // we can kill 'em!
                PersistedAnalyticsData persistedAnalyticsData = API.get(ASaveData.class).get().persistedAnalyticsData;
                // The kill count is kept in persisted analytics data; the event fires only on the
                // tap that brings the count to exactly 10, so later kills do not fire it again.
                persistedAnalyticsData.zombiesKilled++;

                if (persistedAnalyticsData.zombiesKilled == 10) {
                    ZombieKillEvent.fire();
                }

                // The next task type is set to DIE before the current task is completed, so it is
                // already in place when the completion runs.
                zombie.setNextTaskType(TaskType.DIE);
                task.setComplete(world, zombie, true);

                API.get(GameLogic.class).zombieKilled(zombie);

                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no ASM controller exists. Otherwise searches the "managers" object
     * recursively, hit-tests its active children with a raised 2 by 2 box, and uses each hit
     * object's name as the manager key. The first name with a saved manager is returned.
     */
    private Manager checkManagerHit(float x, float y) {
        ASMRushController instance = ASMRushController.get();
        if(instance == null) {
            return null;
        }
        Scene activeScene = API.get(World.class).getActiveScene();
        GameObject parent = activeScene.root.getChildByName("managers", true);

        if(parent != null) {
            Array<GameObject> gameObjects = parent.getGameObjects();

            for(GameObject go : gameObjects) {
                if(!go.active) continue;

                if(hitTest(go, x, y, 2, 0, 1)) {
                    String name = go.getName();

                    Manager<ManagerData> managerEntry = instance.getSaveState().getState().getManager(name);

                    if(managerEntry != null) {
                        return managerEntry;
                    }
                }
            }
        }

        return null;
    }

    private boolean checkTradingPassWorkerHit(float x, float y, Navigation.NavigationState currentState) {
        if (world == null) return false;

        Scene activeScene = world.getActiveScene();
        if (activeScene == null) return false;

        Person tradingPassWorker = getTradingPassWorkerForState(currentState);
        if (tradingPassWorker == null) return false;

        GameObject tradingPassGO = tradingPassWorker.getGameObject();
        if (tradingPassGO == null) return false;

        // A box 1 wide and 1.5 tall, raised by 0.5; for a worker at (0, 0) it spans x -0.5 to 0.5
        // and y -0.25 to 1.25.
        return hitTest(tradingPassGO, x, y, 1f, 1.5f, 0f, 0.5f);
    }

    /**
     * TRADE uses the trading-pass workers and ASM the ASM variant; any other state, or an empty
     * list, gives null. Only the first worker in the list is ever used.
     */
    private Person getTradingPassWorkerForState(Navigation.NavigationState state) {
        if (world == null) return null;

        PeopleSystem peopleSystem = world.getPeopleSystem();
        if (peopleSystem == null) return null;

        Array<? extends Person> workers = null;
        if (state == Navigation.NavigationState.TRADE) {
            workers = peopleSystem.getTradingPassWorkers();
        } else if (state == Navigation.NavigationState.ASM) {
            workers = peopleSystem.getTradingPassAsmWorkers();
        }

        if (workers == null || workers.isEmpty()) return null;

        return workers.first();
    }

    private void showTiredRickToast(Navigation.NavigationState state) {
        Person tradingPassWorker = getTradingPassWorkerForState(state);
        if (tradingPassWorker == null) return;

        GameObject tradingPassGO = tradingPassWorker.getGameObject();
        if (tradingPassGO == null) return;

        TransformComponent transform = tradingPassGO.getComponent(TransformComponent.class);
        if (transform == null) return;

        // The toast is anchored 1.4 world units above the worker before conversion to UI
        // coordinates.
        tmp2.set(transform.worldPosition.x, transform.worldPosition.y + 1.4f);
        MiscUtils.gameToUI(tmp2);

        ToastSystem.getInstance().showToast(tmp2, I18NKeys.RICK_TIRED_CHEER_UP_TOAST.getKey(),
                470f, GameFont.BOLD_24, ColorLibrary.GRANITE_GRAY.getColor());
    }

    /**
     * Searches the whole scene for the object named "rw-uc" and tests a 2 by 2 box raised by 1; a
     * missing or inactive object never matches.
     */
    private boolean checkUcCharacterHit(float x, float y) {
        if (world == null) return false;

        Scene activeScene = world.getActiveScene();
        if (activeScene == null) return false;

        GameObject root = activeScene.root;
        GameObject uc = root.getChildByName("rw-uc", true);

        if (uc == null) return false;
        if (!uc.active) return false;

        return hitTest(uc, x, y, 2, 0, 1);
    }

    /**
     * Returns the first clickable zombie under the point. A non-clickable zombie is skipped unless
     * it is a gas-station special. In that case the tap kills it, schedules a replacement and
     * returns null, so the caller does nothing more.
     */
    private Zombie checkZombieHit(float x, float y) {
        PeopleSystem peopleSystem = world.getPeopleSystem();
        Array<Zombie> zombies = peopleSystem.getZombies();

        for (Zombie zombie : zombies) {
            GameObject gameObject = zombie.getGameObject();

            if (hitTest(gameObject, x, y, 2, 0, 1)) {
                if (zombie.isClickable()) {
                    return zombie;
                } else {
                    if (!zombie.isGasStationSpecialZombie()) continue;
                    //destroy and spawn a new one
                    if (zombie.isMarkedToDie()) return null;

                    zombie.setNextTaskType(TaskType.DIE);

                    // spawn a new one
                    int index = zombie.getZombieSpawnIndex();

                    zombie.getTask().setComplete(world, zombie, true);

                    Rectangle restrictionRect = zombie.getRestrictionRect();

                    // get x, y for new zombie
                    TransformComponent transformComponent = zombie.getGameObject().getComponent(TransformComponent.class);
                    // The position is captured before the delay because the dying zombie's
                    // transform may no longer be valid when the timer runs.
                    float toSpawnX = transformComponent.worldPosition.x;
                    float toSpawnY = transformComponent.worldPosition.y;

                    // respawn after a short delay
                    zombie.setMarkedToDie(true);
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            // give a small randomiser to the toSpawnX and toSpawnY
                            float randomX = MathUtils.random(1f) - 0.5f;
                            float randomY = MathUtils.random(1f) - 0.5f;

                            PeopleSystem peopleSystem = world.getPeopleSystem();
                            peopleSystem.spawnGasStationZombieAtXYRect(toSpawnX + randomX, toSpawnY + randomY, restrictionRect, index);
                        }
                    }, 0.5f);

                    return null;
                }
            }
        }

        return null;
    }

    private boolean scavengerHit(float x, float y) {
        PeopleSystem peopleSystem = world.getPeopleSystem();

        Array<Scavenger> scavengers = peopleSystem.getScavengers();

        for (Scavenger scavenger : scavengers) {
            GameObject gameObject = scavenger.getGameObject();

            if (hitTest(gameObject, x, y, 2, 0, 1)) {
                API.get(GameLogic.class).scavengerTapped();
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the default 1 by 1 box centred on each gift object and hands the first hit's data to
     * the world.
     */
    public boolean giftHit(float x, float y) {
        ObjectMap<OrderSlot, SurvivorGiftData> survivorGiftMap = world.getSurvivorGiftMap();

        for (ObjectMap.Entry<OrderSlot, SurvivorGiftData> survivorGiftDataEntry : survivorGiftMap) {
            if (hitTest(survivorGiftDataEntry.value.getGo(), x, y)) {
                world.onGiftTouched(survivorGiftDataEntry.value);
                return true;
            }
        }
        return false;
    }

    /**
     * On the first tip hit, the collect-tips event fires before the world handles the touched tip.
     */
    private boolean tipHit(float x, float y) {
        ObjectMap<OrderSlot, TipData> tipMap = world.getTipMap();

        for (ObjectMap.Entry<OrderSlot, TipData> tipDataEntry : tipMap) {
            if (hitTest(tipDataEntry.value.getGo(), x, y)) {
                TradeActionRequestedEvent.fireCollectTips();
                world.onTipTouched(tipDataEntry.value);
                return true;
            }
        }
        return false;
    }

    /**
     * Default test: a 1 by 1 box centred on the object with no offset.
     */
    public static boolean hitTest(GameObject gameObject, float x, float y) {
        return hitTest(gameObject, x, y, 1.0f, 0.0f, 0.0f);
    }

    public static boolean hitTest(GameObject gameObject, float x, float y, float size, float offsetX, float offsetY) {
        return hitTest(gameObject, x, y, size, size, offsetX, offsetY);
    }

    /**
     * Builds a box of the given size centred on the object's world position, then shifts it by the
     * offset. Size 2 with offset (0, 1) at (3, 4) spans x 2 to 4 and y 4 to 6. Results are written
     * to the shared static tempRect.
     */
    public static boolean hitTest(GameObject gameObject, float x, float y, float sizeX, float sizeY, float offsetX, float offsetY) {
        Vector2 worldPosition = gameObject.getComponent(TransformComponent.class).worldPosition;

        tempRect.set(worldPosition.x - sizeX / 2f + offsetX, worldPosition.y - sizeY / 2.0f + offsetY, sizeX, sizeY);
        if (tempRect.contains(x, y)) {
            return true;
        }

        return false;
    }
}
