/*
 * Guides the player into zombie hunt through steps 0 to 3. At step 0, closing the level-complete
 * rewards screen at global level 5 suggests the Missions button and moves to step 1. During step
 * 1, opening MissionModesPage scrolls to the zombie hunt row and points at it, and opening
 * ZombieHuntPage points at the fight button. Closing ZombieHuntFightPage moves to step 2 and
 * points at the redeem button, and closing ChestOpenScreen in step 2 finishes at step 3. Stage
 * input is disabled while each timer waits and re-enabled once the finger is shown.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntFightPage;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

public class ZombieHuntTutorial extends AbstractTutorial {

    @Override
    protected String getName() {
        return "zombie_hunt_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @Override
    protected int getCompleteStep() {
        // Step 3 is reached only when a ChestOpenScreen closes during step 2.
        return 3;
    }

    private void showArrowOnMissionsButton() {
        NavigationBottomPanelButton missionsButton = GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showOverlayFinger(UIUtils.findCell(missionsButton), 90, 100);

        // The listener removes itself on the first click, so the highlight is cleared once and
        // listeners do not pile up on the button.
        missionsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                missionsButton.removeListener(this);
            }
        });
    }

    private void showArrowOnZombieHuntWidget() {
        // Assumes the page already exists, since it is called from a timer started by this page's
        // own open event.
        MissionModesPage missionModesPage = PageManager.get(MissionModesPage.class);
        MissionModesPage.ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget = missionModesPage.getZombieHuntMissionsRowWidget();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showOverlayFinger(UIUtils.findCell(zombieHuntMissionsRowWidget), 90, 100);

        zombieHuntMissionsRowWidget.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                zombieHuntMissionsRowWidget.removeListener(this);
            }
        });
    }

    private void showArrowOnFightButton() {
        ZombieHuntPage zombieHuntPage = PageManager.get(ZombieHuntPage.class);
        CostOffsetButton fightButton = zombieHuntPage.getFightButton();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showOverlayFinger(UIUtils.findCell(fightButton), 180, 100);

        fightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                fightButton.removeListener(this);
            }
        });
    }

    private void showArrowOnRedeemButton() {
        ZombieHuntPage zombieHuntPage = PageManager.get(ZombieHuntPage.class);
        JuicyTextButton redeemButton = zombieHuntPage.getRedeemWidget().getRedeemButton();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showOverlayFinger(UIUtils.findCell(redeemButton), 90, 100);

        redeemButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                redeemButton.removeListener(this);
            }
        });
    }

    /**
     * Only builds the voucher payload for the given amount; nothing is granted until a caller
     * grants it.
     */
    private CurrencyPayload generateDailyTicketPayload(int amount) {
        CurrencyPayload payload = new CurrencyPayload();
        payload.setType(CustomCurrency.ZOMBIE_HUNT_VOUCHER);
        payload.setCurrencyAmount(amount);
        payload.setOriginType("reward");
        payload.setOrigin("zombie_hunt_tutorial_giveaway");
        payload.setForceAdd(false);
        return payload;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent customScreenClosedEvent) {
        // Closing a chest screen at any step other than 2 is ignored.
        if (customScreenClosedEvent.getAClass().equals(ChestOpenScreen.class)) {
            if (getStep() == 2) {
                DialogManager.closeAll();
                setStep(3);
            }
        } else if (customScreenClosedEvent.getAClass().equals(LevelCompleteRewardsDropScreen.class)) {
            PlayerData playerData = API.get(SaveData.class).get();
            // An exact match: if the rewards screen closes at any other level, step 0 is kept and
            // this check runs again on later closes.
            if (playerData.globalLevel == 5) {
                if (getStep() == 0) {
                    // show suggestion on Missions option
                    UnlockSuggestionsManager unlockSuggestionsManager = API.get(UnlockSuggestionsManager.class);
                    NavigationBottomPanelButton missionsButton = GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton();
                    // Only the suggestion is shown here; the finger on the zombie hunt row waits
                    // for MissionModesPage to open during step 1.
                    unlockSuggestionsManager.suggest(missionsButton);

                    setStep(1);
                }
            }
        }
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent pageOpenedEvent) {
        if (pageOpenedEvent.getAClass().equals(MissionModesPage.class)) {
            if (getStep() == 1) {
                // Input stays off through both 0.5 s timers, about one second, so no click lands
                // before the finger is placed.
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // The page is looked up again when the timer fires rather than being
                        // captured when the event arrives.
                        MissionModesPage missionModesPage = PageManager.get(MissionModesPage.class);
                        missionModesPage.scrollToZombieHunt();

                        // A second half-second wait lets the scroll run before the row's cell is
                        // located for the finger.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                showArrowOnZombieHuntWidget();
                                GameUI.get().setStageInputEnabled(true);
                            }
                        }, 0.5f);
                    }
                }, 0.5f);
            }
        } else if (pageOpenedEvent.getAClass().equals(ZombieHuntPage.class)) {
            // The step is still 1 here because it advances only when the fight page closes, so
            // reopening this page during step 1 shows the finger again.
            if(getStep() == 1) {
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        showArrowOnFightButton();
                        GameUI.get().setStageInputEnabled(true);
                    }
                }, 0.9f);
            }
        }

    }

    @EventHandler
    public void onPageCloseEvent(PageClosedEvent pageClosedEvent) {
        if (pageClosedEvent.getAClass().equals(ZombieHuntFightPage.class)) {
            if(getStep() == 1) {
                // The 0.9 s delay runs with input disabled, and the step moves to 2 only when the
                // timer fires.
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // Until this runs, a chest screen closing during the delay still sees step
                        // 1 and does not complete the tutorial.
                        setStep(2);
                        showArrowOnRedeemButton();
                        GameUI.get().setStageInputEnabled(true);
                    }
                }, 0.9f);
            }
        }
    }

}
