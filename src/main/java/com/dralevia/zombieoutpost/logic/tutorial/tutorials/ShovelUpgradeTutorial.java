/*
 * Walks the player through a first shovel blade upgrade by pointing arrows at controls, with each
 * stage started by an engine event. When the shovel feature activates at shovel level 0, it tops
 * up brave coins and points at the looting page's upgrade button. Opening the upgrade dialog then
 * points at the purchase buttons. The blade entering the upgrading state points at a finish button
 * made free for one click, and an upgrade-end event completes the tutorial. The in-memory
 * localStep decides which handler may act, and shovelUpgradeButtonPointerScheduled retries the
 * first arrow when a conversation or dialog blocked it.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradeStateChangedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShovelUpgradeFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootUpgradeButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.ShovelUpgradeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class ShovelUpgradeTutorial extends AbstractTutorial {
    /**
     * Progress held only in this object: 0 before activation, 1 after the first arrow attempt, 2
     * once the purchase arrow is scheduled, and 3 once the finish arrow is shown; each handler
     * checks it so a stage fires once and in order.
     */
    private int localStep = 0;

    /**
     * Set when the first arrow is postponed because a conversation screen is shown or a dialog is
     * open; onPageOpenedEvent clears it and tries again.
     */
    private boolean shovelUpgradeButtonPointerScheduled;

    @Override
    protected String getName() {
        return "shovel_upgrade_tutorial";
    }

    @Override
    protected void evaluate() {

    }

    @Override
    protected int getCompleteStep() {
        // Step 1 is the completion step; both the already-upgraded shortcut and the upgrade-end
        // handler jump straight to it.
        return 1;
    }

    /**
     * Returns without showing anything unless the looting page is open and exists and has feature
     * buttons and a bottom-panel upgrade button, so calling it at the wrong moment only does
     * nothing.
     */
    private void showArrowOnShovelUpgradeButton() {
        if(!PageManager.isOpen(LootingPage.class)) return;
        if(!PageManager.pageExists(LootingPage.class)) return;

        LootingPage page = PageManager.get(LootingPage.class);
        if(page == null) return;
        if(page.getFeatureButtons() == null) return;

        final LootUpgradeButton upgradeButton = page.getBottomPanel().getLootUpgradeButton();
        if(upgradeButton == null) return;

        // postpone the pointer while a conversation or dialog covers the page
        if(CustomScreenManager.get(ConversationScreen.class).isShown()) {
            shovelUpgradeButtonPointerScheduled = true;
            return;
        }

        if(DialogManager.isAnyOpen()) {
            shovelUpgradeButtonPointerScheduled = true;
            return;
        }

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(upgradeButton), 90, 100);

        // One-shot listener: the first click hides the highlight and removes the listener, so
        // later clicks leave the highlight system alone.
        upgradeButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                upgradeButton.removeListener(this);
            }
        });
    }

    /**
     * The cost comes from the fight balance for the saved shovel level; if the brave coin balance
     * is below it, no arrow is shown (for example, cost 8000 with 6000 coins returns here).
     */
    private void showArrowOnPurchaseButton() {
        int shovelUpgradeCost = GameData.get().getFightBalance().getShovelUpgradeCost(API.get(SaveData.class).get().getMissionsData().getShovelLevel());

        if(CustomCurrencyBank.getAmount(CustomCurrency.BRAVE_COIN) < shovelUpgradeCost) return;

        ShovelUpgradeDialog shovelUpgradeDialog = DialogManager.get(ShovelUpgradeDialog.class);
        // The arrow and the clearing listener sit on the whole buttons container, so a click
        // anywhere in it removes the highlight.
        final Table buttonsContainer = shovelUpgradeDialog.getBladeUpgradeTabContent().getButtonsContainer();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(buttonsContainer), 90, 100);

        buttonsContainer.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                buttonsContainer.removeListener(this);
            }
        });
    }

    private void showArrowOnUpgradeBladeButton() {
        ShovelUpgradeDialog shovelUpgradeDialog = DialogManager.get(ShovelUpgradeDialog.class);
        final Table buttonsContainer = shovelUpgradeDialog.getBladeUpgradeTabContent().getButtonsContainer();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(buttonsContainer), 90, 100);

        buttonsContainer.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                buttonsContainer.removeListener(this);
            }
        });
    }

    /**
     * Temporarily sets the finish button's cost to 0 HC and reevaluates it so the button reflects
     * the free price; oldCost is captured first so it can be put back.
     */
    private void showArrowOnFinishButton() {
        final ShovelUpgradeDialog shovelUpgradeDialog = DialogManager.get(ShovelUpgradeDialog.class);
        final JuicyCostButton button = shovelUpgradeDialog.getBladeUpgradeTabContent().getFinishNowButton();

        // the first finish is free; the original cost is restored after the click
        final Cost oldCost = button.getCost();
        button.setCost(Cost.make(Currency.HC, 0));
        button.reevaluate();

        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(button), 90, 100);

        button.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                button.removeListener(this);
                // After 0.2 seconds the tab's buttons are reevaluated and then the saved cost is
                // put back on the button.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run () {
                        shovelUpgradeDialog.getBladeUpgradeTabContent().reevaluateButtons();
                        button.setCost(oldCost);
                    }
                }, 0.2f);
            }
        });
    }

    /**
     * Tops the brave coin balance up to exactly 6000 through the transaction manager, tagged with
     * the tutorial name as origin; for example a balance of 2500 grants 3500, and 6000 or more
     * grants nothing.
     */
    private void braveCoinsGiveaway() {
        int braveCoins = CustomCurrencyBank.getAmount(CustomCurrency.BRAVE_COIN);

        if(braveCoins >= 6000) return;

        CurrencyPayload payload = new CurrencyPayload();
        payload.setType(CustomCurrency.BRAVE_COIN);
        payload.setCurrencyAmount(6000 - braveCoins);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.setOrigin("shovel_upgrade_tutorial");
        rewardPayload.getRewards().add(payload);

        API.get(TransactionManager.class).grantReward(rewardPayload, null);
    }

    @EventHandler
    public void onFeatureActivated(FeatureActivatedEvent event) {
        // A shovel level other than 0 means an upgrade already happened, so the tutorial completes
        // at once without coins or arrows.
        if(event.getFeature() instanceof ShovelUpgradeFeature) {
            if(API.get(SaveData.class).get().getMissionsData().getShovelLevel() != 0) {
                setStep(1);
                return;
            }

            braveCoinsGiveaway();
            showArrowOnShovelUpgradeButton();
            // Set even when the arrow was postponed, because the page-opened retry requires
            // localStep to be 1.
            localStep = 1;
        }
    }

    @EventHandler
    public void onDialogOpened(DialogShowComplete event) {
        if(event.getAClass().equals(ShovelUpgradeDialog.class)) {
            MissionsManager missionsManager = API.get(MissionsManager.class);
            ShovelUpgradeManager shovelUpgradeManager = missionsManager.getShovelUpgradeManager();

            ShovelUpgradeManager.BladeUpgradeState currentBladeUpgradeState = shovelUpgradeManager.getCurrentBladeUpgradeState();

            // Advances only from stage 1 and only while the blade can be upgraded; in any other
            // state localStep stays 1, so reopening the dialog later can still start this stage.
            if (localStep == 1 && currentBladeUpgradeState == ShovelUpgradeManager.BladeUpgradeState.CAN_UPGRADE) {
                // Advanced before the timer so that another dialog-open event during the delay
                // cannot schedule a second arrow.
                localStep = 2;

                GameUI gameUI = GameUI.get();
                // Stage input stays off for 0.1 seconds, then the task turns it back on and shows
                // the purchase arrow.
                gameUI.setStageInputEnabled(false);

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run () {
                        GameUI.get().setStageInputEnabled(true);
                        showArrowOnPurchaseButton();
                    }
                }, 0.1f);
            }
        }
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        // Retries only for the looting page, only when an arrow was postponed, and only at stage
        // 1; if the arrow is blocked again, showArrowOnShovelUpgradeButton sets the flag again.
        if(event.getAClass() == LootingPage.class && shovelUpgradeButtonPointerScheduled && localStep == 1) {
            // Cleared before scheduling so further page-open events cannot queue a second retry.
            shovelUpgradeButtonPointerScheduled = false;

            GameUI gameUI = GameUI.get();
            gameUI.setStageInputEnabled(false);

            Timer.schedule(new Timer.Task() {
                @Override
                public void run () {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnShovelUpgradeButton();
                }
            }, 0.5f);
        }
    }

    @EventHandler
    public void onShovelBladeUpgradeStateChangedEvent (ShovelBladeUpgradeStateChangedEvent event) {
        // Reacts only at stage 2 when the blade enters UPGRADING; after 0.2 seconds with input
        // off, the finish arrow appears and localStep moves to 3, so this handler does not fire
        // again.
        if (localStep == 2 && event.getCurrentState() == ShovelUpgradeManager.BladeUpgradeState.UPGRADING) {
            GameUI gameUI = GameUI.get();
            gameUI.setStageInputEnabled(false);

            Timer.schedule(new Timer.Task() {
                @Override
                public void run () {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnFinishButton();
                    localStep = 3;
                }
            }, 0.2f);
        }
    }

    @EventHandler
    public void onShovelUpgradeEvent(final ShovelUpgradeEndEvent event) {
        // Runs on every upgrade-end event whatever localStep is: the step is completed at once,
        // and 1.5 seconds later the "brave_coins_2" conversation plays only if the upgrade dialog
        // is still shown and the event's type matches the blade's name.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                boolean open = DialogManager.get(ShovelUpgradeDialog.class).isShown();

                if (open && MissionsManager.ShovelType.BLADE.getName().equals(event.getType())) {
                    ConversationScreen.play("brave_coins_2");
                }
            }
        }, 1.5f);

        setStep(1);
    }

}
