/*
 * Leads the player from an early live fight into trade. After a death in global encounter 2 on
 * global level 1, a conversation plays. Its end unlocks and points at the looting page's home-base
 * button, and closing the looting page then points at the trade button, whose click sets step 1.
 * At step 1 the trade roadmap page gets an arrow on its start button; clicking it sets step 2, as
 * does skipping when the level was entered before or there is no button. Two in-memory flags carry
 * state between handlers, since evaluate does nothing. Separately, killing the very first boss
 * grants 10 loot shovels.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEnemyKilledEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPlayerKilledEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageBottomPanel;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class TradeForShovelTutorial extends AbstractTutorial {

    /**
     * Set once the first conversation starts, so later deaths at step 0 do not replay it; it is
     * held only in this field.
     */
    private boolean tradeConversationStarted;
    /**
     * Set when the first conversation ends; it gates the trade-button arrow in onPageClosed.
     */
    private boolean tradeButtonArrowScheduled;

    private void showArrowOnTradeButton() {
        JuicyTextButton tradeButton = GameUI.get().getBaseUILayout().getMainLayout().getTradeButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(tradeButton), 90, 100);

        // Enables the trade button before the arrow points at it, so the highlighted button can be
        // pressed.
        tradeButton.enable();

        tradeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();
                tradeButton.removeListener(this);

                // Clicking trade moves the tutorial from step 0 to step 1, which onPageOpen waits
                // for.
                setStep(1);
            }
        });

    }

    @EventHandler
    public void onLiveFightPlayerKilled(LiveFightPlayerKilledEvent event) {
        if (getStep() > 0) return;
        if (tradeConversationStarted) return;

        // Every condition must hold: step still 0, no conversation yet, global encounter index 2
        // and global level 1. A death under any other conditions leaves the tutorial waiting.
        if (LiveFightSystem.getGlobalEncounterIndex() == 2) {
            if (API.get(SaveData.class).get().globalLevel == 1) {
                startConversation_1();
            }
        }
    }

    public void startConversation_1() {
        // Plays only when the live-fight save reports an encounter above 0. Otherwise the flag
        // stays false, and a later qualifying death can try again.
        if (API.get(SaveData.class).get().getLiveFightSaveData().getEncounter() > 0) {
            ConversationScreen.play("shovel_for_trade_tutorial_1");

            tradeConversationStarted = true;
        }
    }

    private void showArrowOnBackButton() {
        LootingPageBottomPanel bottomPanel = PageManager.get(LootingPage.class).getBottomPanel();
        OffsetButton backButton = bottomPanel.getHomeBaseButton();
        // Unlocks the home-base button before highlighting it, so the player can follow the arrow.
        bottomPanel.unlockHomeBaseButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(backButton), 90, 100);

        backButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                backButton.removeListener(this);
            }
        });
    }

    private void showArrowOnStartTradeLevelButton() {
        TradeRoadmapPage tradeRoadmapPage = PageManager.get(TradeRoadmapPage.class);

        // Skips straight to step 2 when the current trade level was entered before or the roadmap
        // page has no start button. In those cases no arrow or listener is created.
        if (TradeLevelManager.hasEnteredCurrentLevelBefore()) {
            // Don't show tutorial
            setStep(2);
            return;
        }

        JuicyTextButton startTradeLevelButton = tradeRoadmapPage.getStartButton();

        if (startTradeLevelButton == null) {
            // Don't show tutorial
            setStep(2);
            return;
        }
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(startTradeLevelButton), 90, 100);

        startTradeLevelButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();
                startTradeLevelButton.removeListener(this);

                setStep(2);
            }
        });
    }

    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent event) {
        // Reacts only to the id that startConversation_1 plays; other conversations are ignored.
        if (event.getId().equals("shovel_for_trade_tutorial_1")) {
            tradeButtonArrowScheduled = true;
            showArrowOnBackButton();
        }
    }

    @EventHandler
    public void onPageClosed(PageClosedEvent event) {
        // When going back to home base home page
        if (event.getAClass().equals(LootingPage.class)) {
            // Runs only after the first conversation has ended. Input stays off for 0.3 seconds
            // until the trade arrow is placed.
            if (tradeButtonArrowScheduled) {

                GameUI.get().setStageInputEnabled(false);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        showArrowOnTradeButton();
                        GameUI.get().setStageInputEnabled(true);
                    }
                }, 0.3f);
            }
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        // Page opens are handled only on global level 1 and at step 1, that is, after the trade
        // click and before the start click.
        if (API.get(SaveData.class).get().globalLevel != 1) {
            // Not our business beyond this, so skipping
            return;
        }

        if (getStep() != 1) {
            return;
        }

        if (event.getAClass().equals(TradeRoadmapPage.class)) {

            // Half-second pause with input off before the start-button arrow is placed.
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnStartTradeLevelButton();
                }
            }, 0.5f);

        } else if (event.getAClass().equals(LootingPage.class)) {
            // Lock back to home base button until the first trade
            LootingPageBottomPanel bottomPanel = PageManager.get(LootingPage.class).getBottomPanel();
            bottomPanel.lockHomeBaseButtonUntilFirstTrade();
        }
    }

    @EventHandler
    public void onBossKilled(LiveFightEnemyKilledEvent event) {
        // Every boss kill is checked, but only location 0, level 0, wave 4, encounter 0 pays out.
        // The grant does not depend on the step or the flags, so each kill in that exact state
        // grants 10 loot shovels.
        if (event.getLiveFighter().isBoss()) {
            LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();
            if (liveFightSaveData.getLocation() == 0 && liveFightSaveData.getLevel() == 0 && liveFightSaveData.getWave() == 4 && liveFightSaveData.getEncounter() == 0) {
                // Boss of the very first level and wave

                // Reward 10 lootshovels
                CurrencyPayload currencyPayload = new CurrencyPayload();
                currencyPayload.setType(CustomCurrency.LOOT_SHOVEL);
                currencyPayload.setCurrencyAmount(10);

                RewardPayload reward = new RewardPayload();
                reward.getRewards().add(currencyPayload);
                reward.setOrigin("trade_for_shovel_tutorial");
                reward.setOriginType("tutorial");

                API.get(TransactionManager.class).grantReward(reward, null);

            }
        }
    }

    @Override
    protected void evaluate() {

    }

    @Override
    protected String getName() {
        return "trade-for-shovel-tutorial";
    }

    @Override
    protected int getCompleteStep() {
        return 2;
    }
}
