/*
 * Walks a player who is at exactly global level 7 from the home screen to the looting page and
 * then to its auto-loot button, pointing an arrow at each in turn. Progress is saved as an integer
 * in softTutorialManager under stepName: 0 means locked, 1 unlocked and 2 done. initOnStart either
 * marks players above level 7 as done or calls start(). Each event handler returns at once unless
 * the level equals UNLOCK_LEVEL. Arrows are placed through Gdx.app.postRunnable, so they run on
 * the render thread after the current event has been handled.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.missions.AutoLootButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

public class AutoLootTutorial extends ASoftTutorialStep implements INavigable {

    public static final int UNLOCK_LEVEL = 7;
    public static final String KEY = "autoloot-tutorial";

    /**
     * These are the saved state values. A value of 1 is written on the first home navigation at
     * level 7, and 2 is written when auto-loot is clicked or when initOnStart finds a higher
     * level.
     */
    private static final int UNLOCKED_STEP = 1;
    private static final int LOCKED_STEP = 0;

    private static final int FINAL_STEP = 2;

    public AutoLootTutorial() {
        super(KEY);
    }

    @Override
    public void activate() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void lock() {

    }

    @Override
    protected void onStart() {

    }

    @Override
    public void initOnStart() {
        int playerGlobalLevel = ((PlayerData) API.get(SaveData.class).get()).globalLevel;
        // The test is strictly greater, so a player at level 7 still runs the tutorial, while a
        // player at level 8 goes straight to state 2.
        if(playerGlobalLevel > UNLOCK_LEVEL) {
            // mark complete instantly for old players
            if(softTutorialManager.getState(stepName) != AutoLootTutorial.FINAL_STEP) {
                softTutorialManager.setState(stepName, AutoLootTutorial.FINAL_STEP, "autoloot_done");
            }
        } else {
            start();
        }
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    @EventHandler
    public void onCustomPageClosed(CustomScreenClosedEvent event) {

        // Closing any custom screen other than the level-complete rewards drop screen is ignored.
        if(event.getAClass() != LevelCompleteRewardsDropScreen.class) {
            return;
        }

        int playerGlobalLevel = ((PlayerData) API.get(SaveData.class).get()).globalLevel;
        if(playerGlobalLevel != UNLOCK_LEVEL) {
            return;
        }

        // Only state 1 reacts here. In state 0 the first home navigation has not happened yet, and
        // state 2 is finished.
        if(softTutorialManager.getState(stepName) == UNLOCKED_STEP) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    unlock();
                    showArrowOnLootingButton();
                }
            });
        }
    }

    @EventHandler
    public void onNavigationComplete(final NavigationCompletedEvent event) {

        int playerGlobalLevel = ((PlayerData) API.get(SaveData.class).get()).globalLevel;
        if (playerGlobalLevel != UNLOCK_LEVEL) {
            return;
        }

        int state = softTutorialManager.getState(stepName);

        // On a home navigation, state 0 only advances to 1 and shows no arrow. State 1 shows the
        // loot-button arrow, and state 2 does nothing. For example, the first home visit at level
        // 7 writes 1, and the next home visit draws the arrow.
        if(event.getState() == Navigation.NavigationState.HOME) {
            if (state > LOCKED_STEP && state < FINAL_STEP) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnLootingButton();
                    }
                });
            } else if (state == LOCKED_STEP) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "autoloot_unlocked");
            }
        }

    }

    @EventHandler
    public void onLootingPageOpened(PageOpenedEvent pageOpenedEvent) {

        int playerGlobalLevel = ((PlayerData) API.get(SaveData.class).get()).globalLevel;
        if (playerGlobalLevel != UNLOCK_LEVEL) {
            return;
        }

        // Other pages are ignored.
        if(pageOpenedEvent.getAClass() != LootingPage.class) {
            return;
        }

        int state = softTutorialManager.getState(stepName);

        // States 0 and 1 both qualify, so opening the looting page at level 7 points to auto-loot
        // even if the loot-button arrow was never shown.
        if (state < FINAL_STEP) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnAutoLootButton();
                }
            });
        }
    }

    private void showArrowOnLootingButton() {
        final NavigationBottomPanelButton lootButton = GameUI.get().getBaseUILayout().getBottomPanel().getLootButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(lootButton), 90, 100f);

        // The cancel listener comes from UIUtils. The second listener fires once: it clears the
        // highlight and then removes itself, so later clicks leave the highlight alone.
        lootButton.addListener(UIUtils.getHighlightCancelListener(lootButton));
        lootButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                lootButton.removeListener(this);
            }
        });
    }

    private void showArrowOnAutoLootButton() {
        final AutoLootButton autoLootButton = PageManager.get(LootingPage.class).getAutoLootButton();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(autoLootButton), 90, 100f);

        autoLootButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // This click is the only place the state becomes 2 at level 7. From then on
                // onLootingPageOpened fails its state check and shows no more arrows.
                softTutorialManager.setState(stepName, FINAL_STEP, "autoloot_done");

                highlightSystem.disableHighlight();
                autoLootButton.removeListener(this);
            }
        });
    }
}
