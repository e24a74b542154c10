/*
 * Guides the player through tactical gear. Once the tactical gears feature is active, the tutorial
 * moves from step 0 to step 1. While at step 1, page, dialog and screen events each put an arrow
 * on the next button to press: get-more on the tacticals page, the special draw in the draw
 * dialog, enhance-all after that dialog closes, and finally quick-equip once the enhance screen
 * closes, which sets step 2. Each arrow comes with a one-shot click listener that clears the
 * highlight and removes itself. The draw click also sets a flag, which the dialog-closed handler
 * needs before it shows the enhance arrow.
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
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.DrawPurchaseCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.tacticals.TacticalsPage;
import com.dralevia.zombieoutpost.ui.screens.enhance.tacticals.TacticalsEnhanceScreen;

public class TacticalGearTutorial extends AbstractTutorial {

    /**
     * Set only by the draw-button click, and nothing shown clears it. onDialogClosed shows the
     * enhance arrow only when it is true, so closing the draw dialog without drawing leaves the
     * flow waiting at step 1.
     */
    private boolean dropScheduled;

    @Override
    protected void evaluate() {
        if (getStep() == 0) {
            TacticalGearsFeature feature = API.get(TutorialFeatureManager.class).getFeature(TacticalGearsFeature.class);
            if (feature != null && feature.getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
                setStep(1);
            }
        }
    }

    private void showArrowOnGetMoreButton() {
        // Shows nothing while the player holds fewer than 30 vouchers, the same amount
        // tacticalTicketsGiveaway tops up to. With 29 vouchers the method returns before any arrow
        // or listener is added.
        if (CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER) < 30) return;

        JuicyTextButton getMoreButton = PageManager.get(TacticalsPage.class).getBottomPanel().getGetMoreButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(getMoreButton), 90, 100f);

        // One-shot listener: it removes itself on the first click, so later clicks on the button
        // leave the highlight system alone.
        getMoreButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                getMoreButton.removeListener(this);
            }
        });
    }

    private void showArrowDrawButton() {
        if (CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER) < 30) return;

        DrawPurchaseCostButton baseDrawButton = DialogManager.get(TacticalDrawDialog.class).getSpecialDrawButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(baseDrawButton), 90, 100f);

        baseDrawButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                baseDrawButton.removeListener(this);
                // Records that a draw happened, so the close of TacticalDrawDialog can move on to
                // the enhance arrow.
                dropScheduled = true;
            }
        });
    }

    private void showArrowOnEnhanceButton() {
        JuicyTextButton enhanceButton = PageManager.get(TacticalsPage.class).getBottomPanel().getEnhanceAllButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(enhanceButton), 90, 100f);

        enhanceButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                enhanceButton.removeListener(this);

                // Blocks stage input for half a second after the enhance click; the timer task
                // turns it back on.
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

    private void showArrowOnEquipButton() {
        JuicyTextButton equipButton = PageManager.get(TacticalsPage.class).getBottomPanel().getQuickEquipButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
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

    private void tacticalTicketsGiveaway() {
        // Tops the tactical vouchers up to 30
        int vouchers = CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER);
        if (vouchers < 30) {
            CurrencyPayload currencyPayload = new CurrencyPayload();
            currencyPayload.setType(CustomCurrency.TACTICAL_VOUCHER);
            // Grants only the shortfall. With 12 vouchers the payload carries 18, bringing the
            // total to 30; at 30 or more nothing is granted. Either way the later arrows, which
            // require 30, can appear.
            currencyPayload.setCurrencyAmount(30 - vouchers);

            RewardPayload rewardPayload = new RewardPayload();
            rewardPayload.getRewards().add(currencyPayload);
            // The origin strings tag this grant as a tutorial reward when it reaches
            // TransactionManager.
            rewardPayload.setOrigin("tactical_gear_tutorial");
            rewardPayload.setOriginType("tutorial");

            API.get(TransactionManager.class).grantReward(rewardPayload, null);
        }

    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent event) {
        // Acts only while the step is 0, and only for TacticalGearsFeature. The suggestion for the
        // looting page's tacticals button and the voucher top-up happen together with the move to
        // step 1.
        if (getStep() == 0) {
            if (event.getFeature() instanceof TacticalGearsFeature) {
                API.get(UnlockSuggestionsManager.class).suggest(LootingPage.class, PageManager.get(LootingPage.class).getFeatureButtons().getTacticalsButton());
                tacticalTicketsGiveaway();
                setStep(1);
            }
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        if (event.getAClass().equals(TacticalsPage.class)) {
            if (getStep() == 1) {
                // Input stays off for 0.5 seconds, so taps during the delay do not reach the page
                // before the get-more arrow appears.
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
        // Reacts to DialogShowComplete, so the arrow is placed after the dialog has finished
        // showing. The == class comparison gives the same result as the equals used by the other
        // handlers.
        if (event.getAClass() == TacticalDrawDialog.class) {
            if (getStep() == 1) {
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
    public void onDialogClosed(DialogClosed event) {
        if (event.getAClass().equals(TacticalDrawDialog.class)) {
            // Needs both a recorded draw and step 1; closing the dialog before any draw shows no
            // arrow.
            if (dropScheduled && getStep() == 1) {
                showArrowOnEnhanceButton();
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        // Closing the enhance screen at step 1 ends the flow: the quick-equip arrow is shown and
        // the step becomes 2, the value getCompleteStep returns.
        if (event.getAClass().equals(TacticalsEnhanceScreen.class)) {
            if (getStep() == 1) {
                showArrowOnEquipButton();
                setStep(2);
            }
        }
    }

    @Override
    protected String getName() {
        return "tactical_gears_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        return 2;
    }
}
