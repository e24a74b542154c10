/*
 * Gates the peaceful gear and chest buttons on both bottom panels behind global level 3 and, at
 * exactly that level, walks the player through a chain of arrows. Progress is a persisted integer
 * under stepName: 0 locked, 1 unlocked, 2 final. Arriving home moves 0 to 1. Once
 * ZombieHuntTutorial reports complete, the home view or closing the chest screen points at the
 * gear button. Opening PeacefulGearPage points at the first gear container, and a shown
 * OwnedGearInfoDialog points at its equip button, whose click writes the final state. A flag set
 * on the gear page makes the next close of all pages highlight the home display widget.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.HomeWorld;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.gears.OwnedGearInfoDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseMainLayout;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.BaseBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.TradeBottomPanel;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.PeacefulGearPage;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.peaceful.PeacefulDisplayWidget;
import com.lorbenia.talos.runtime.scene.GameObject;

public class PeacefulGearTutorial extends ASoftTutorialStep implements INavigable {

    /**
     * Handlers act only at exactly this level, except onDialogShowComplete, which checks only the
     * state.
     */
    public static final int UNLOCK_LEVEL = 3;
    private static final String KEY = "peaceful_gear_tutorial";
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;
    /**
     * Set when the gear-page arrow step runs, and consumed by onPageClose once no page remains
     * open, so the home highlight plays once per gear-page visit.
     */
    private boolean tutorialPartForGearPageOpen;

    public PeacefulGearTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        // Uses <= where onStart uses <. Level 2 starts the step and onStart locks; level 3 starts
        // it and onStart activates; level 4 skips start and forces state 2 if it is not already 2.
        int level = API.get(SaveData.class).get().globalLevel;
        if (level <= UNLOCK_LEVEL) {
            start();
            return;
        } else {
            int state = softTutorialManager.getState(stepName);
            if (state != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "finish_peaceful_gear");
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel < UNLOCK_LEVEL) {
            lock();
        } else {
            // unlock() has an empty body in this class, so activate() does all the work of
            // revealing the buttons.
            unlock();
            activate();
        }
    }

    @Override
    public void lock() {
        // Each gear and chest button is locked with the unlock level. On the trade panel their
        // slots are also marked empty, which activate reverts before unlocking the buttons.
        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();

        BaseBottomPanel bottomPanel = baseUILayout.getBottomPanel();

        bottomPanel.getPeacefulGearButton().lockByGlobalLevel(UNLOCK_LEVEL);
        bottomPanel.getChestButton().lockByGlobalLevel(UNLOCK_LEVEL);

        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
        TradeBottomPanel tradeBottomPanel = tradeUILayout.getBottomPanel();

        BottomPanelButton gearsButton = tradeBottomPanel.getGearsButton();
        tradeBottomPanel.setGearButtonSlotEmpty(true);
        gearsButton.lockByGlobalLevel(UNLOCK_LEVEL);

        BottomPanelButton chestButton = tradeBottomPanel.getChestButton();
        tradeBottomPanel.setChestButtonEmpty(true);
        chestButton.lockByGlobalLevel(UNLOCK_LEVEL);
    }

    @Override
    public void activate() {
        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();

        BaseBottomPanel bottomPanel = baseUILayout.getBottomPanel();

        bottomPanel.getPeacefulGearButton().unlock();
        bottomPanel.getChestButton().unlock();

        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
        TradeBottomPanel tradeBottomPanel = tradeUILayout.getBottomPanel();

        BottomPanelButton gearsButton = tradeBottomPanel.getGearsButton();
        tradeBottomPanel.setGearButtonSlotEmpty(false);
        gearsButton.unlock();

        BottomPanelButton chestButton = tradeBottomPanel.getChestButton();
        tradeBottomPanel.setChestButtonEmpty(false);
        chestButton.unlock();
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }

        // State is read once, before both branches. On a first home visit in state 0 the arrow
        // branch is skipped and only the move to UNLOCKED_STEP happens; the arrow then needs a
        // later home visit or chest-screen close.
        int state = softTutorialManager.getState(stepName);

        //On Base
        if (event.getState() == Navigation.NavigationState.HOME) {
            if (ZombieHuntTutorial.isComplete()) {
                if (state == UNLOCKED_STEP) {
                    // Deferred to the next frame; activate reveals the buttons before the arrow is
                    // placed on the gear button.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            activate();
                            showArrowOnGearButton();
                        }
                    });
                }
            }
            if (state < UNLOCKED_STEP) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "unlock_peaceful_gear");
                unlock();
            }
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }
        int state = softTutorialManager.getState(stepName);

        // Runs only in UNLOCKED_STEP. The flag is set in the same deferred runnable, whether or
        // not showArrowOnGearItem placed an arrow.
        if (event.getAClass().equals(PeacefulGearPage.class)) {
            if (state == UNLOCKED_STEP) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnGearItem();
                        tutorialPartForGearPageOpen = true;
                    }
                });
            }
        }
    }
    @EventHandler
    public void onPageClose(PageClosedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }
        // Acts only once the last page has closed; the flag is cleared at that point whether it
        // was set or not.
        if (!PageManager.isAnyOpen()) {
            if (tutorialPartForGearPageOpen) {
                BaseMainLayout mainLayout = GameUI.get().getBaseUILayout().getMainLayout();
                PeacefulDisplayWidget peacefulDisplayWidget = mainLayout.getPeacefulDisplayWidget();
                GameObject mannekinGo = peacefulDisplayWidget.getMannekinGo();

                HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

                // Registers three targets at once: the mannekin and prefab objects in the home
                // world, and the display widget's cell on the UI stage.
                highlightSystem.registerGOToHighlight(Navigation.NavigationState.HOME, mannekinGo);
                highlightSystem.registerActorToHighlight(peacefulDisplayWidget, peacefulDisplayWidget.getHackyCell());
                highlightSystem.registerGOToHighlight(Navigation.NavigationState.HOME, peacefulDisplayWidget.getPeacefulPrefabGO());

                // Registered with a delay argument of 2.2; the runnable ends the highlight and
                // sets the home camera's target zoom back to 1.
                highlightSystem.setAfterEnableRunnable(new Runnable() {
                    @Override
                    public void run() {
                        highlightSystem.disableHighlight();
                        API.get(HomeWorld.class).getCameraController().setTargetZoom(1f);
                    }
                }, 2.2f);

                highlightSystem.startHighlight();
            }
            tutorialPartForGearPageOpen = false;
        }
    }

    /**
     * At level 3, closing ChestOpenScreen re-shows the gear button arrow whenever
     * ZombieHuntTutorial is complete and the state is 0 or 1, so it can fire before a home visit
     * has moved the state to 1.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onCustomPageClosed(CustomScreenClosedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }

        if (event.getAClass() == ChestOpenScreen.class) {
            int state = softTutorialManager.getState(stepName);

            if (ZombieHuntTutorial.isComplete()) {
                if (state < FINAL_STEP) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showArrowOnGearButton();
                            activate();
                        }
                    });
                }
            }
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        // No level check here: any OwnedGearInfoDialog shown while the state is UNLOCKED_STEP gets
        // an arrow on its equip button.
        int state = softTutorialManager.getState(stepName);

        if (state == UNLOCKED_STEP) {
            if (event.getAClass() == OwnedGearInfoDialog.class) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnEquipButton();
                    }
                });
            }
        }
    }

    /**
     * Skipped while any page is open. Otherwise it places an arrow at the button's cell (arguments
     * 90 and 100) and adds a listener that clears the highlight and removes itself, so only the
     * first click is handled; each call adds its own listener.
     */
    private void showArrowOnGearButton() {
        if (PageManager.isAnyOpen()) {
            return;
        }
        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();
        NavigationBottomPanelButton peacefulGearButton = baseUILayout.getBottomPanel().getPeacefulGearButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(peacefulGearButton), 90, 100f);

        peacefulGearButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                peacefulGearButton.removeListener(this);
            }
        });
    }

    /**
     * Only the first widget in the currently shown list gets the arrow, and only if it is a
     * PeacefulGearContainer; an empty list or another widget type leaves no arrow and no listener.
     */
    private void showArrowOnGearItem() {
        PeacefulGearPage peacefulGearPage = PageManager.get(PeacefulGearPage.class);

        Array<Table> widgets = peacefulGearPage.getLists().getCurrentShownWidgetsContainer().getWidgets();

        if (widgets.notEmpty()) {
            Table first = widgets.first();
            if (first instanceof PeacefulGearContainer) {
                HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

                highlightSystem.showArrow(UIUtils.findCell(first), 90, 100f);

                first.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        highlightSystem.disableHighlight();

                        first.removeListener(this);
                    }
                });
            }
        }
    }

    /**
     * If the equip button is not visually enabled, the tutorial finishes at once with no arrow.
     * Otherwise the first click writes FINAL_STEP and clears the highlight.
     */
    private void showArrowOnEquipButton() {
        TextOffsetButton equipButton = DialogManager.get(OwnedGearInfoDialog.class).getEquipButton();

        if (!equipButton.isVisuallyEnabled()) {
            softTutorialManager.setState(stepName, FINAL_STEP, "finish_peaceful_gear");
            return;
        }

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

        highlightSystem.showArrow(UIUtils.findCell(equipButton), 90, 100f);

        equipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                softTutorialManager.setState(stepName, FINAL_STEP, "finish_peaceful_gear");

                highlightSystem.disableHighlight();

                equipButton.removeListener(this);
            }
        });
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    /**
     * Reads the saved map directly, so no instance is needed; an absent key defaults to 0. For
     * example, a stored 2 returns true, while a stored 1 or a missing entry returns false.
     */
    public static boolean isComplete() {
        int state = API.get(SaveData.class).get().softTutorialStates.get(KEY, 0);
        return state == FINAL_STEP;
    }

    @Override
    public void unlock() {

    }
}
