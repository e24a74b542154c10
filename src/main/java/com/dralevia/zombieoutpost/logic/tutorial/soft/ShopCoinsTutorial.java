/*
 * Runs a shop tutorial gated by the player's global level and the saved level of the "water" slot.
 * Progress is one int in softTutorialManager that moves 0 → 1 → 2 → 3. It reaches 1 when an arrow
 * is put on the shop button, 2 when a page opens, and 3 when the free coins are claimed. At state
 * 2 the quickCash1 item's reward is scaled by a remote value, its price is shown as zero hard
 * currency, and its click handler is replaced so one tap grants the reward, restores the price and
 * completes the step. Each handler checks for one exact previous state, so each transition can
 * happen only once in order.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.ShopActivatedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.TradeBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TradeTopPanel;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.pages.trade.TradeShopPage;
import com.dralevia.zombieoutpost.ui.shop.ShopCashWidget;

public class ShopCoinsTutorial extends ASoftTutorialStep implements INavigable {

    /**
     * Also the key that isComplete reads from the saved softTutorialStates map.
     */
    public static final String KEY = "shop_coins_tutorial";

    public static final int UNLOCK_LEVEL = 1;

    public static final int UNLOCK_SLOT_LEVEL = 3;
    private static final int UNLOCK_SLOT_INDEX = 0;

    /**
     * These values are persisted, so changing them alters how existing saves are read.
     */
    public static final int LOCKED_STEP = 0;
    private static final int SHOP_BUTTON_STEP = 1;
    private static final int CLAIM_COINS_STEP = 2;
    private static final int FINAL_STEP = 3;

    public ShopCoinsTutorial() {
        super(KEY);
    }

    @Override
    public void activate () {
        // Fully enables the shop on both layouts: it fills the trade panel's shop slot, unlocks
        // both shop buttons and shows the main currencies.
        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();
        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();

        TradeBottomPanel bottomPanel = tradeUILayout.getBottomPanel();
        bottomPanel.setShopButtonSlotEmpty(false);
        bottomPanel.getShopButton().unlock();

        baseUILayout.getBottomPanel().getShopButton().setVisible(true);
        baseUILayout.getBottomPanel().getShopButton().unlock();

        tradeUILayout.getMainTopPanel().showMainCurrencies();

        // Fired last, after all UI changes above, to announce that the shop became available.
        API.get(EventModule.class).quickFire(ShopActivatedEvent.class);
    }

    @Override
    public void lock () {
        BaseUILayout baseUILayout = GameUI.get().getBaseUILayout();
        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();

        // Hides the base shop button, empties the trade shop slot and limits the trade top panel
        // to SC only.
        baseUILayout.getBottomPanel().getShopButton().setVisible(false);
        tradeUILayout.getBottomPanel().setShopButtonSlotEmpty(true);

        TradeTopPanel mainTopPanel = tradeUILayout.getMainTopPanel();

        Array<ICurrency> currencies = new Array<>();
        currencies.add(Currency.SC);

        mainTopPanel.getCurrenciesContainer().showCurrencies(currencies);
    }

    @Override
    public void unlock () {
        TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();

        TradeBottomPanel bottomPanel = tradeUILayout.getBottomPanel();

        BottomPanelButton shopButton = bottomPanel.getShopButton();

        // Unlike lock, the slot is filled, but the button is locked against slot index 0 at level
        // 3, and both SC and HC are shown.
        bottomPanel.setShopButtonSlotEmpty(false);
        shopButton.lockBySlotLevel(UNLOCK_SLOT_INDEX, UNLOCK_SLOT_LEVEL);

        TradeTopPanel mainTopPanel = tradeUILayout.getMainTopPanel();

        Array<ICurrency> currencies = new Array<>();
        currencies.add(Currency.SC);
        currencies.add(Currency.HC);

        mainTopPanel.getCurrenciesContainer().showCurrencies(currencies);
    }

    @Override
    public void initOnStart () {
        // Players at level 1 or below run the normal start. Above that, the state is forced to 3
        // so isComplete reports true even if the tutorial never ran; the write is skipped when the
        // state is already 3.
        int globalLevel = ((PlayerData)API.get(SaveData.class).get()).globalLevel;
        if (globalLevel <= UNLOCK_LEVEL) {
            start();
        } else {
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "shop_free_coins_claimed");
            }
        }
    }

    @Override
    protected void onStart () {

        int globalLevel = ((PlayerData)API.get(SaveData.class).get()).globalLevel;

        // Worked cases: level 0 calls lock; level 1 with state 0 calls unlock; level 1 with state
        // 1 to 3 calls activate; level 2 or higher calls activate.
        if (globalLevel < UNLOCK_LEVEL) {
            lock();
        } else if (globalLevel == UNLOCK_LEVEL) {
           if (softTutorialManager.getState(stepName) == LOCKED_STEP) {
               unlock();
           } else {
               activate();
           }
        } else {
           activate();
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgraded(SlotUpgraded event) {
        int globalLevel = ((PlayerData)API.get(SaveData.class).get()).globalLevel;
        if (globalLevel == UNLOCK_LEVEL) {
            int currentStep = softTutorialManager.getState(stepName);
            if (currentStep == LOCKED_STEP) {
                // The unlock check reads the "water" entry of the slot levels, defaulting to 0,
                // whichever slot fired the event. Example: a level-1 player in state 0 whose water
                // slot reaches 3 gets trade popups hidden, the shop activated and the arrow step
                // started.
                int plunderedLevel = API.get(SaveData.class).getSlotLevels().get("water", 0);

                if (plunderedLevel >= UNLOCK_SLOT_LEVEL) {
                    TradePopupManager.hideAll();
                    activate();
                    // This moves the state to 1, which stops this handler firing again because it
                    // requires state 0.
                    startShopButtonTutorial();
                }
            }
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        int globalLevel = ((PlayerData) API.get(SaveData.class).get()).globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }

        int currentStep = softTutorialManager.getState(stepName);

        // While the shop is still locked at the unlock level, each arrival at the trade view
        // re-applies the same SC and HC set that unlock shows.
        if (event.getState() == Navigation.NavigationState.TRADE && (currentStep == LOCKED_STEP )) {
            TradeTopPanel mainTopPanel = GameUI.get().getTradeUILayout().getMainTopPanel();

            Array<ICurrency> currencies = new Array<>();
            currencies.add(Currency.SC);
            currencies.add(Currency.HC);

            mainTopPanel.getCurrenciesContainer().showCurrencies(currencies);
        }
    }

    private void startShopButtonTutorial() {
        // State 1 is the value onPageOpenedEvent waits for.
        softTutorialManager.setState(stepName, SHOP_BUTTON_STEP, "start_shop_flow");

        Table button;
        // Picks the shop button of whichever layout isTradeLayout reports as current, so the arrow
        // targets that layout's button.
        if (GameUI.get().isTradeLayout()) {
            button = GameUI.get().getTradeUILayout().getBottomPanel().getShopButton();
        } else {
            button = GameUI.get().getBaseUILayout().getBottomPanel().getShopButton();
        }
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(button), 90, 100);
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        int currentStep = softTutorialManager.getState(stepName);
        // Any PageOpenedEvent advances state 1 to 2; the opened page's class is not checked.
        if (currentStep == SHOP_BUTTON_STEP) {
            softTutorialManager.setState(stepName, CLAIM_COINS_STEP, "shop_free_coins");
            HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            highlightSystem.disableHighlight();
            PageManager.get(BaseShopPage.class).getHorizontalScrollPane().setScrollBarTouch(false);
            // The widget work is deferred with postRunnable, so it runs on the render thread after
            // this handler returns.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run () {
                    TradeShopPage tradeShopPage = PageManager.get(TradeShopPage.class);
                    AShopWidget itemWidget = tradeShopPage.getItemById("quickCash1");
                    PlatformUtils platformUtils = API.get(PlatformUtils.class);
                    // The multiplier comes from Firebase remote config key shop_coin_tut_mul and
                    // is cast to float. The cast to ShopCashWidget requires quickCash1 to be that
                    // widget type.
                    float multiplier = (float) platformUtils.Firebase().getRCDouble("shop_coin_tut_mul");
                    ((ShopCashWidget) itemWidget).multiplyReward(multiplier);
                    ShopManager.showAndNavigateToItem("quickCash1");

                    CostOffsetButton costButton = ((CostOffsetButton) itemWidget.getClickButton());
                    highlightSystem.showArrow(UIUtils.findCell(costButton), 270, 50f);


                    // The original count is saved as an HC cost, and the button then shows a cost
                    // of 0 HC. prevCost is always HC, whatever currency the button had before, and
                    // is restored after the claim.
                    BigNumber tmp = costButton.getCost().getCount();
                    Cost prevCost = Cost.make(Currency.HC, tmp);
                    Cost cost = Cost.make(Currency.HC, 0);

                    costButton.setCost(cost);

                    // The click handler is replaced only after 0.75 seconds; until then the button
                    // keeps whatever handler it already had.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run () {
                            costButton.setOnClick(() -> {
                                itemWidget.startTransaction();

                                // startTransaction runs before this check, so a tap at state 3
                                // still starts the widget's transaction but grants nothing here.
                                if (softTutorialManager.getState(stepName) == FINAL_STEP) {
                                    return; // skip
                                }

                                ARewardPayload reward = (ARewardPayload) itemWidget.getItemData().getPayload().getRewards().first();
                                reward.silentGrant();
                                reward.grantReward(new Runnable() {
                                    @Override
                                    public void run () {

                                    }
                                });

                                // State 3 is saved before the price is restored, so any later tap
                                // returns at the check above.
                                softTutorialManager.setState(stepName, FINAL_STEP, "shop_free_coins_claimed");

                                costButton.setCost(prevCost);

                                ShopCashWidget shopCashWidget = (ShopCashWidget) itemWidget;

                                // Called after the price is restored, so the widget is
                                // re-evaluated against its real cost.
                                shopCashWidget.reEvaluate();

                                highlightSystem.disableHighlight();

                                complete();
                            });
                        }
                    }, 0.75f);
                }
            });
        }
    }

    /**
     * Reads saved data directly, with a default of 0, so it works without an instance; only state
     * 3 counts as complete.
     */
    public static boolean isComplete() {
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();

        int state = playerData.softTutorialStates.get(KEY, LOCKED_STEP);
        return state == FINAL_STEP;
    }

    @Override
    public boolean canNavigate () {
        return !isRegistered();
    }
}
