/*
 * Takes the player from the drone feature unlock to the drones page in steps. A DroneFeature
 * activation at step 0 sets step 1, tops gear wheels up to 5000 and points a finger at the drone
 * button on the looting page; opening the drones page at step 1 shows an arrow on the
 * search-for-part button and then sets step 2, the complete step. While a conversation screen or
 * dialog is up, the finger waits through dronesButtonPointerScheduled and is retried when a dialog
 * closes, a conversation ends or the looting page opens.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.DroneFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.drones.DronesPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class DroneTutorial extends AbstractTutorial {

    /**
     * Set when a conversation screen or dialog blocked the finger; cleared once the finger is
     * actually shown.
     */
    private boolean dronesButtonPointerScheduled;

    @Override
    protected void evaluate() {
        getStep();
    }

    @Override
    protected String getName() {
        return "drone_tutorial";
    }

    private void showFingerOnDroneButton() {
        // Returns quietly if the looting page is not open or has no feature buttons yet, leaving
        // the flag as it was.
        if(!PageManager.isOpen(LootingPage.class)) return;
        if(!PageManager.pageExists(LootingPage.class)) return;

        LootingPage lootingPage = PageManager.get(LootingPage.class);

        if(lootingPage == null) return;
        if(lootingPage.getFeatureButtons() == null) return;

        // wait until the conversation or dialog is gone before pointing at the button
        if(CustomScreenManager.get(ConversationScreen.class).isShown()) {
            dronesButtonPointerScheduled = true;
            return;
        }

        if(DialogManager.isAnyOpen()) {
            dronesButtonPointerScheduled = true;
            return;
        }

        dronesButtonPointerScheduled = false;
        GameUI.getUIHighlightSystem().showFinger(lootingPage.getFeatureButtons().getDroneButton());
    }

    private void showArrowOnGetButton() {
        DronesPage.SearchForPartButton searchForPartButton = PageManager.get(DronesPage.class).getSearchForPartButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell cell = UIUtils.findCell(searchForPartButton);
        highlightSystem.showArrow(cell, 90, 100);

        // This listener only clears the arrow and removes itself; step 2 was already set when the
        // arrow appeared.
        searchForPartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                searchForPartButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent event) {
        if(getStep() == 0) {
            // Only DroneFeature counts, and only at step 0.
            Boolean featureUnlocked = event.getFeature() instanceof DroneFeature;
            if(featureUnlocked) {
                setStep(1);

                // Gear wheels are granted first; the finger may then be deferred if a dialog is
                // open.
                gearWheelGiveaway();
                showFingerOnDroneButton();
            }
        }
    }

    private void gearWheelGiveaway() {
        // top the player up to 5000 gear wheels
        int amountToGive = 5000 - CustomCurrencyBank.getAmount(CustomCurrency.GEAR_WHEEL);
        if(amountToGive > 0){
            CurrencyPayload payload = new CurrencyPayload();
            payload.setType(CustomCurrency.GEAR_WHEEL);
            payload.setCurrencyAmount(amountToGive);

            RewardPayload rewardPayload = new RewardPayload();
            rewardPayload.getRewards().add(payload);
            rewardPayload.setOrigin("drone_tutorial");
            rewardPayload.setOriginType("tutorial");

            API.get(TransactionManager.class).grantReward(rewardPayload, null);
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        if(event.getAClass().equals(LootingPage.class)) {
            // A deferred finger is retried here as well, at any step.
            if(getStep() == 1 || dronesButtonPointerScheduled) {
                // Stage input stays off during the 0.5-second wait and comes back on just before
                // the finger is shown.
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameUI.get().setStageInputEnabled(true);
                        showFingerOnDroneButton();
                    }
                }, 0.5f);
            }
        } else if(event.getAClass().equals(DronesPage.class)) {
            if(getStep() == 1) {
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameUI.get().setStageInputEnabled(true);
                        showArrowOnGetButton();

                        // Step 2 is set right after the arrow appears, not on the button click, so
                        // opening the drones page at step 1 is enough to finish.
                        setStep(2);
                    }
                }, 0.5f);
            }
        }
    }

    @EventHandler
    public void onDialogClosed(DialogClosed dialogClosed) {
        // Retried on any dialog close; showFingerOnDroneButton sets the flag again if a
        // conversation or another dialog is still open.
        if(dronesButtonPointerScheduled) {
            showFingerOnDroneButton();
        }
    }


    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent e) {
        if(dronesButtonPointerScheduled) {
            showFingerOnDroneButton();
        }
    }

    @Override
    protected int getCompleteStep() {
        return 2;
    }
}
