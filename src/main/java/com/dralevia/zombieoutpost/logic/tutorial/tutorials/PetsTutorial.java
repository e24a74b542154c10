/*
 * Guides the player through pets in three steps. Step 1 is reached either when the pets feature
 * activates, which also grants 15 pet vouchers and suggests the pets button on the looting page,
 * or in evaluate when the feature is already active at step 0. At step 1, opening the pets page or
 * the draw dialog shows an arrow after a 0.5 second input freeze; opening the tinder page moves to
 * step 2 and sets the drop flag. At step 2, closing the draw dialog points at enhance-all unless
 * the pets manager call returns true. Closing the enhance screen then points at quick equip and
 * sets step 3, the completion step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetsFeature;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.pages.main.PetsPage;
import com.dralevia.zombieoutpost.pets.ui.screens.tinder.PetsTinderPage;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.DrawPurchaseCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.enhance.pets.PetsEnhanceScreen;

public class PetsTutorial extends AbstractTutorial {

    /**
     * Set when the tinder page opens at step 1; together with step 2 it lets a later draw-dialog
     * close show the enhance-all arrow.
     */
    private boolean dropScheduled;

    @Override
    protected String getName() {
        return "pets_tutorial";
    }

    @Override
    protected void evaluate() {
        // Lets step 1 be reached without an activation event when the feature is already active;
        // this path grants no vouchers.
        if (getStep() == 0) {
            TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
            PetsFeature petsFeature = tutorialFeatureManager.getFeature(PetsFeature.class);
            if (petsFeature != null && petsFeature.getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
                setStep(1);
            }
        }
    }

    private void showArrowOnGetMoreButton() {
        // The get-more arrow appears only if the player holds at least 15 pet vouchers, the amount
        // the giveaway grants; with 14 or fewer the method returns without an arrow or listener.
        int amount = CustomCurrencyBank.getAmount(CustomCurrency.PET_VOUCHER);
        if (amount < 15){
            return;
        }
        final JuicyTextButton getMoreButton = PageManager.get(PetsPage.class).getBottomPanel().getGetMoreButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(getMoreButton), 90, 100f);

        // One-shot listener: the first click clears the highlight and removes the listener.
        getMoreButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                getMoreButton.removeListener(this);
            }
        });
    }
    /**
     * Arrow on the draw dialog's base draw button, cleared and detached after its first click.
     */
    private void showArrowDrawButton() {
        final DrawPurchaseCostButton baseDrawButton = DialogManager.get(PetDrawDialog.class).getBaseDrawButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

        highlightSystem.showArrow(UIUtils.findCell(baseDrawButton), 90, 100f);

        baseDrawButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                baseDrawButton.removeListener(this);
            }
        });
    }
    private void showArrowOnEnhanceButton() {
        final JuicyTextButton enhanceAllButton = PageManager.get(PetsPage.class).getBottomPanel().getEnhanceAllButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(enhanceAllButton), 90, 100f);

        // After the enhance-all click, stage input is disabled and re-enabled 0.5 seconds later by
        // a timer, so taps in that window don't reach the stage.
        enhanceAllButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                enhanceAllButton.removeListener(this);
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameUI.get().setStageInputEnabled(true);
                    }
                }, 0.5f);
            }
        });
    }
    /**
     * Arrow on the quick-equip button, shown right before the step moves to 3, and removed on its
     * first click.
     */
    private void showArrowOnEquipButton() {
        final JuicyTextButton equipButton = PageManager.get(PetsPage.class).getBottomPanel().getQuickEquipButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(equipButton), 90, 100f);

        equipButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                equipButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent event) {
        if (getStep() != 0) return;
        if (event.getFeature() instanceof PetsFeature) {
            UnlockSuggestionsManager unlockSuggestionsManager = API.get(UnlockSuggestionsManager.class);
            // The suggestion targets the pets button of the looting page's feature buttons,
            // passing the page class with it.
            unlockSuggestionsManager.suggest(LootingPage.class, PageManager.get(LootingPage.class).getFeatureButtons().getPetsButton());
            // Vouchers are granted before the step advances, so the 15-voucher check for the
            // get-more arrow can pass at step 1.
            petTicketsGiveaway();
            setStep(1);
        }
    }

    private void petTicketsGiveaway() {

        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.PET_VOUCHER);
        currencyPayload.setCurrencyAmount(15);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(currencyPayload);
        rewardPayload.setOrigin("pet_tutorial");
        rewardPayload.setOriginType("tutorial");

        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(rewardPayload, null);
    }

    /**
     * True only at step 1, from activation until the tinder page opens and moves the step to 2.
     */
    public boolean shouldLockDrawMultiplierToMax() {
        return getStep() == 1;
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {

        if (event.getAClass().equals(PetsPage.class)) {
            if (getStep() == 1) {
                // Input stays off for 0.5 seconds after the pets page opens, and the timer task
                // turns it back on before trying the get-more arrow.
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                           @Override
                           public void run() {
                               GameUI.get().setStageInputEnabled(true);
                               showArrowOnGetMoreButton();
                           }
                       }, 0.5f);
            }
        }
    }

    @EventHandler
    public void onDialogOpen(DialogShowComplete event) {

        if (event.getAClass() == PetDrawDialog.class) {
            if (getStep() == 1) {
                // Same 0.5 second freeze for the draw dialog, after which the draw-button arrow is
                // shown.
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameUI.get().setStageInputEnabled(true);
                        showArrowDrawButton();
                    }
                }, 0.5f);
            }
        }
    }

    @EventHandler
    public void onCustomPageShowStarted(PageOpenedEvent event) {
        // A second handler for PageOpenedEvent; only the tinder page opened at step 1 advances the
        // step, so the pets-page handler and this one act on different pages.
        if (getStep() != 1) return;

        if (event.getAClass() == PetsTinderPage.class) {
            setStep(2);
            dropScheduled = true;
        }
    }

    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        if (event.getAClass().equals(PetDrawDialog.class)) {
            // A true result from PetsManager skips this close, so the enhance arrow waits for a
            // later draw-dialog close.
            if (PetsManager.consumeDrawDialogClosedForTinderStart()) return;

            if (dropScheduled && getStep() == 2) {
                showArrowOnEnhanceButton();
            }
        }
    }

    @EventHandler (priority = EventPriority.LOWEST)
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        if (event.getAClass().equals(PetsEnhanceScreen.class)) {
            if (getStep() == 2) {
                // The arrow is shown first, then step 3 completes the tutorial; leaving the
                // enhance screen at any other step does nothing.
                showArrowOnEquipButton();
                setStep(3);
            }
        }
    }

    @Override
    protected int getCompleteStep() {
        return 3;
    }
}
