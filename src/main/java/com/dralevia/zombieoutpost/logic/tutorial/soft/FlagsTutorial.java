/*
 * Runs a three-state soft tutorial for the flag equipment slot on the looting page, unlocked at
 * level 11. The only UI state it sets is the slot container's locked flag: locked below level 11
 * and unlocked from then on. At level 11, returning home moves state 0 to 1. With state 1, closing
 * the level-complete rewards screen or returning home points an arrow at the loot tab. Opening the
 * looting page with any state below 2 points an arrow at the flag slot and grants a default flag,
 * and clicking the slot sets state 2. Handlers post their UI work to the next frame through
 * Gdx.app.postRunnable.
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
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.FlagEquippedItemContainer;

public class FlagsTutorial extends ASoftTutorialStep implements INavigable {

    public static final String KEY = "flags-tutorial";

    public static final int UNLOCK_LEVEL = 11;
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;

    public FlagsTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        if(((PlayerData)API.get(SaveData.class).get()).globalLevel <= UNLOCK_LEVEL) {
            start();
        } else {
            if (softTutorialManager.getState(stepName) != FINAL_STEP) { // user is already past the unlock level but lacks proper progress
                // The flag is granted before state 2 is saved, so a player who passed level 11
                // without finishing still gets a flag if the slot is empty.
                giveDefaultFlag();
                softTutorialManager.setState(stepName, FINAL_STEP, "flags_done");
            }
        }
    }

    @Override
    protected void onStart() {
        int playerLevel = ((PlayerData)API.get(SaveData.class).get()).globalLevel;
        // Unlike the daily tasks step, level 11 unlocks the slot whatever the saved state is.
        if(playerLevel < UNLOCK_LEVEL) {
            lock();
        } else {
            unlock();
        }
    }

    @Override
    public void lock() {
        PageManager.get(LootingPage.class).getPlayerEquipContainer().getFlagEquippedItemContainer().setLocked(true);
    }

    @Override
    public void unlock() {
        PageManager.get(LootingPage.class).getPlayerEquipContainer().getFlagEquippedItemContainer().setLocked(false);
    }

    @Override
    public void activate() {
        // Does the same as unlock. Both only clear the slot container's locked flag.
        PageManager.get(LootingPage.class).getPlayerEquipContainer().getFlagEquippedItemContainer().setLocked(false);
    }

    @EventHandler
    public void onCustomPageClosed(CustomScreenClosedEvent event) {
        if(event.getAClass() != LevelCompleteRewardsDropScreen.class) return;
        if (((PlayerData)API.get(SaveData.class).get()).globalLevel != UNLOCK_LEVEL) return;

        // Only state 1 reacts. State 0 here means the player has not yet returned home at level
        // 11, so no arrow is shown.
        if(softTutorialManager.getState(stepName) == UNLOCKED_STEP) {
            // Unlock the flag slot and point the player to the Loot page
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
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (((PlayerData)API.get(SaveData.class).get()).globalLevel != UNLOCK_LEVEL) return;

        int state = softTutorialManager.getState(stepName);

        // Navigated home: show the arrow again if you are in process of completing it
        if(event.getState() == Navigation.NavigationState.HOME) {
            // At level 11, each return home with state 1 re-shows the loot tab arrow. State 0 only
            // records 1 without an arrow, so the first arrow comes from the next rewards screen
            // close or return home.
            if(state > LOCKED_STEP && state < FINAL_STEP) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnLootingButton();
                    }
                });
            }
            else if(state == LOCKED_STEP) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "flags_unlocked");
            }
        }
    }

    private void giveDefaultFlag() {
        // The flags unlock logic runs only when nothing is equipped in the flag slot, so calling
        // this repeatedly adds nothing once a flag is equipped.
        MEquipItem equippedFlag = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.FLAG);
        if(equippedFlag == null) {
            MissionsManager.Flags.unlockLogic();
        }
    }

    @EventHandler
    public void onLootingPageOpened(PageOpenedEvent event) {
        if (((PlayerData)API.get(SaveData.class).get()).globalLevel != UNLOCK_LEVEL) return;
        if(event.getAClass() != LootingPage.class) return;

        // Any state below 2, including 0, shows the flag arrow, so opening the looting page before
        // returning home also starts this part.
        if(softTutorialManager.getState(stepName) < FINAL_STEP) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnFlagsButton();
                }
            });
        }
    }


    private void showArrowOnLootingButton() {
        NavigationBottomPanelButton lootingTabButton = GameUI.get().getBaseUILayout().getBottomPanel().getLootButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(lootingTabButton), 90, 100);
        // Besides the UIUtils highlight-cancel listener, the one-shot listener below clears the
        // highlight on the first click and removes itself. The cancel listener is not removed
        // here.
        lootingTabButton.addListener(UIUtils.getHighlightCancelListener(lootingTabButton));

        lootingTabButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                lootingTabButton.removeListener(this);
            }
        });
    }

    private void showArrowOnFlagsButton() {
        final FlagEquippedItemContainer button = PageManager.get(LootingPage.class).getPlayerEquipContainer().getFlagEquippedItemContainer();



        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(button), 90, 100f);

        // The default flag is granted each time this arrow is shown. giveDefaultFlag does nothing
        // once a flag is equipped.
        giveDefaultFlag();

        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // At level 11 this click is the only place that sets state 2. initOnStart sets it
                // only for players above level 11.
                softTutorialManager.setState(stepName, FINAL_STEP, "flags_done");
                highlightSystem.disableHighlight();
                button.removeListener(this);
            }
        });
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }
}
