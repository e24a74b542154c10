/*
 * Guides the player to open a free tutorial chest. Upgrading the slot named by ChestsFeature, once
 * ChestsFeature.checkSlotLevel passes, moves step 0 to 1, grants one chest and raises the
 * scheduleChestopen flag here and on TradeGearTutorial. In the trade navigation state, the arrow
 * then goes straight onto the trade-layout profit-modes button. At step 1, a navigation that
 * completes at global level 4 shows that arrow and raises both flags too. While the flag is up,
 * opening the profit-modes page, the trade gear page and the chest page each places the next arrow
 * after a short delay with stage input off. Closing the chest open screen sets step 2 and clears
 * the TradeGearTutorial flag.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChestsFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.ChestPage;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;
import com.dralevia.zombieoutpost.ui.pages.TradeGearPage;

public class ChestsTutorial extends AbstractTutorial {
    /**
     * Gate for onPageOpen. It starts false and is set to true in onSlotUpgraded and in the task
     * from onNavigationComplete; nothing in this class sets it back to false.
     */
    private boolean scheduleChestopen;

    /**
     * Uses the same arrow and self-removing listener pattern as the other showArrowOn methods, but
     * on the trade UI layout's bottom panel rather than the base layout's.
     */
    private void showArrowOnTradeGearButton() {
        BottomPanelButton tradeGearButton = GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(tradeGearButton), 90, 100);

        tradeGearButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                tradeGearButton.removeListener(this);
            }
        });
    }
    /**
     * Targets the peaceful gear row of ProfitModesPage; onPageOpen calls it 0.7 seconds after that
     * page appears.
     */
    private void showArrowOnTradeGearWidget() {
        ProfitModesPage.PeacefulGearRowWidget tradeGearWidget = PageManager.get(ProfitModesPage.class).getPeacefulGearRowWidget();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(tradeGearWidget), 270, 150);

        tradeGearWidget.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                tradeGearWidget.removeListener(this);
            }
        });
    }

    /**
     * Targets the open-chests button on TradeGearPage, 0.3 seconds after that page opens.
     */
    private void showArrowOnOpenChestsButton() {

        JuicyTextButton openChestsButton = PageManager.get(TradeGearPage.class).getOpenChestsButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(openChestsButton), 90, 100);

        openChestsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                openChestsButton.removeListener(this);
            }
        });
    }

    /**
     * Targets the open button on ChestPage, the last arrow of the flow.
     */
    private void showArrowOnOpenChestButton() {

        ChestPage.OpenChestButton openButton = PageManager.get(ChestPage.class).getOpenButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(openButton), 90, 100);

        openButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                openButton.removeListener(this);
            }
        });
    }

    /**
     * Empty, because every step change comes from the event handlers below.
     */
    @Override
    protected void evaluate() {
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded upgraded) {
        // Only the first matching upgrade counts; once the step is 1, further upgrades are
        // ignored.
        if (getStep() != 0) return;

        String unlockSlotName = ChestsFeature.getUnlockSlotName();

        // A null name means ChestsFeature gives no unlock slot, so there is nothing to match
        // against.
        if (unlockSlotName == null) return;

        if (unlockSlotName.equals(upgraded.getSlotId()) && ChestsFeature.checkSlotLevel()) {
            // The step is set before the chest is granted and before any arrow, so a second
            // SlotUpgraded event raised in the meantime returns at the step check.
            setStep(1);
            TradePopupManager.hideAll();
            tutorialChestGiveAway();

            TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
            TradeGearTutorial gearTutorial = tutorialFeatureManager.getTutorial(TradeGearTutorial.class);
            // Raises TradeGearTutorial's flag of the same name as well as this class's own;
            // onPageOpen here reads only the local one.
            gearTutorial.scheduleChestopen = true;
            scheduleChestopen = true;

            // Outside the trade state no arrow is shown here; onNavigationComplete shows it later,
            // when a navigation completes at global level 4.
            if (API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE) {
                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameUI.get().setStageInputEnabled(true);
                        showArrowOnTradeGearButton();
                    }
                }, 0.3f);
            }
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        // Example: at step 1 with globalLevel 4, after 0.3 seconds the popups are hidden, the
        // arrow appears and both flags go up. At globalLevel 5, or at step 0 or 2, nothing
        // happens. Each completed navigation that meets these conditions adds another arrow and
        // listener.
        if (getStep() != 1) return;

        SaveData saveData = API.get(SaveData.class);
        if (saveData.get().globalLevel == 4) {
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    TradePopupManager.hideAll();
                    showArrowOnTradeGearButton();

                    TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
                    TradeGearTutorial gearTutorial = tutorialFeatureManager.getTutorial(TradeGearTutorial.class);
                    gearTutorial.scheduleChestopen = true;
                    scheduleChestopen = true;
                }
            }, 0.3f);
        }
    }

    /**
     * Builds a reward holding one ChestPayload with count 1 and origin type chest_tutorial, then
     * grants it through TransactionManager with null as the second argument.
     */
    private void tutorialChestGiveAway() {
        RewardPayload rewardPayload = new RewardPayload();

        ChestPayload chestPayload = new ChestPayload();
        chestPayload.setOriginType("chest_tutorial");
        chestPayload.setCount(1);
        chestPayload.setName("tutorial");

        rewardPayload.getRewards().add(chestPayload);
        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(rewardPayload, null);
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        // Until a trigger raises the flag, every page opening is ignored; the step is not checked
        // here.
        if (!scheduleChestopen) {
            return;
        }

        Class<?> aClass = event.getAClass();

        // The profit-modes page waits 0.7 seconds and the other two pages 0.3 seconds. Input stays
        // off until the task turns it back on, just before the arrow is placed.
        if (aClass.equals(ProfitModesPage.class)) {
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnTradeGearWidget();
                }
            }, 0.7f);
        } else if (aClass.equals(TradeGearPage.class)) {
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnOpenChestsButton();
                }
            }, 0.3f);
        } else if (aClass.equals(ChestPage.class)) {
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnOpenChestButton();
                }
            }, 0.3f);
        }
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        // Any close of the chest open screen sets step 2, the value getCompleteStep returns,
        // whatever the step was before; the local flag keeps its value.
        if (event.getAClass().equals(ChestOpenScreen.class)) {
            setStep(2);

            TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
            TradeGearTutorial gearTutorial = tutorialFeatureManager.getTutorial(TradeGearTutorial.class);
            gearTutorial.scheduleChestopen = false;
        }
    }

    @Override
    protected String getName() {
        return "chests_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        return 2;
    }
}
