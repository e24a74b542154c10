/*
 * Drives the single active main quest shown on the trade screen's quest button. When navigation
 * completes into the trade state, it loads or resumes the quest named in save data and binds it to
 * the button and the top progress bar. On claim it grants the reward, plays a currency fly-out and
 * moves to the next quest. The save data's progress integer has two meanings: while a quest is
 * active it holds that quest's progress, and once every quest has run out it holds the global
 * level at which that happened. loadCurrentQuest and setNextQuest call each other, so quests that
 * fail activation are skipped in a chain.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.IQuestController;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.MainGameQuestSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MainGameQuestsGameData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.quests.ITopBarQuestDisplay;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.TradeQuestButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.TopBarProgressBar;

public class MainGameQuestSystem implements EventListener, IQuestController, ITopBarQuestDisplay {

    /**
     * The quest bound to the button, or null when none fits the current level.
     * onQuestRewardClaimed, markQuestCompleted and setNextQuest dereference it; only tryClaim
     * checks it for null.
     */
    private MainGameQuest currentQuest;
    /**
     * Maps slot names to icon names kept as strings; only slots found in level data are cached.
     */
    private ObjectMap<String, String> slotsIconsCache = new ObjectMap<>();

    public MainGameQuestSystem() {
        // When the remote config flag is true the listener is never registered, so onLevelStarted
        // never runs and this instance never loads a quest.
        boolean isQuestsDisabled = API.get(PlatformUtils.class).Firebase().getRCBoolean("main_quests_disabled");
        if(!isQuestsDisabled) {
            API.get(EventModule.class).registerEventListener(this);
        }
    }

    @EventHandler
    public void onLevelStarted(NavigationCompletedEvent event) {
        // Only arrivals at the trade state matter, and players below global level 1 get no quest
        // button at all.
        if (event.getState() == Navigation.NavigationState.TRADE) {
            int globalLevel = API.get(SaveData.class).get().globalLevel;
            if (globalLevel < 1) {
                GameUI.get().getTradeUILayout().getQuestsButton().setVisible(false);
                return;
            }
            loadCurrentQuest();
        }
    }

    private void loadCurrentQuest() {

        MainGameQuestsGameData mainGameQuestsGameData = GameData.get().getMainGameQuestsGameData();

        MainGameQuestSaveData mainGameQuestSaveData = API.get(SaveData.class).get().getMainGameQuestSaveData();

        TradeQuestButton questsButton = GameUI.get().getTradeUILayout().getQuestsButton();

        // Resolves which quest is current, then puts the button into its progress or claimable
        // state; the early returns leave currentQuest null when nothing fits.
        if (mainGameQuestSaveData.getCurrentQuestName() == null) {
            // we have no quests in progress, we take level quest as current
            AQuest levelFirstQuest = null;
            // With no quest named, progress holds the level at which quests ran out, or 0 if they
            // never have. Example: quests ran out at level 3, so progress is 3. At global level 3
            // neither branch matches and the button hides; at level 4 the check 3 < 4 picks level
            // 4's first quest.
            if (mainGameQuestSaveData.getProgress() == 0) {
                levelFirstQuest = mainGameQuestsGameData.getLevelFirstQuest(API.get(SaveData.class).get().globalLevel);
            } else if (mainGameQuestSaveData.getProgress() < API.get(SaveData.class).get().globalLevel) {
                levelFirstQuest = mainGameQuestsGameData.getLevelFirstQuest(API.get(SaveData.class).get().globalLevel);
            }

            if (levelFirstQuest == null) {
                currentQuest = null;
                questsButton.setVisible(false);
                return;
            }
            // Naming the quest and zeroing progress here lets the lookup below, and later saves,
            // resume this quest.
            mainGameQuestSaveData.setCurrentQuestName(levelFirstQuest.getName());
            mainGameQuestSaveData.setProgress(0);
        }

        currentQuest = (MainGameQuest) mainGameQuestsGameData.getQuestsMap().get(mainGameQuestSaveData.getCurrentQuestName());

        currentQuest.setQuestController(this);

        // A quest meant for a higher global level stays named in save data but is not made current
        // until the player's level reaches it.
        if (currentQuest.getGlobalLevel() > API.get(SaveData.class).get().globalLevel) {
            currentQuest = null;
            return;
        }

        // When activation fails the quest is skipped: setNextQuest moves the save to its successor
        // and, if that one is within level, re-enters this method.
        if (currentQuest.checkLevelAndActivate()) {
            questsButton.setData(currentQuest);
            GameUI.get().getTradeUILayout().getMainTopPanel().getProgressBar().updateView();

            // A quest whose condition is already met when it is loaded goes straight to the
            // claimable state.
            if (currentQuest.isQuestCompleteImpl()) {
                currentQuest.setQuestComplete();
                questsButton.setClaimableState();
            } else {
                questsButton.setProgressState();
            }
        } else {
            // we need to set next quest as current
            setNextQuest();
        }
    }

    @Override
    public void setQuestProgress(String name, float progress) {
        // The name is ignored because only one quest is tracked; the float is truncated to int
        // (2.9 stores 2) and saved at once.
        API.get(SaveData.class).get().getMainGameQuestSaveData().setProgress((int) progress);

        GameUI.get().getTradeUILayout().getQuestsButton().updateProgress(currentQuest);

        API.get(ASaveData.class).save();
    }

    @Override
    public float getQuestProgress(String name) {
        // Returns the shared progress value whatever the name, so after all quests have run out it
        // reports the stored global level.
        return API.get(SaveData.class).get().getMainGameQuestSaveData().getProgress();
    }

    @Override
    public void onQuestRewardClaimed(String questName) {
        RewardPayload rewardPayload = currentQuest.getRewardPayload();
        rewardPayload.setOrigin("main_game_quest");
        rewardPayload.setOriginType("reward");

        // Only ScalableSCPayload rewards get the booster multiplier read from BoosterManager for
        // the main-quest key; other reward types are granted unchanged.
        for (ARewardPayload aRewardPayload : rewardPayload.getRewards()) {
            if (aRewardPayload instanceof ScalableSCPayload) {
                // checking booster purchase
                float multiplier = API.get(BoosterManager.class).getMulValue(GameParams.MAIN_QUEST_SC_MUL.get());
                ((ScalableSCPayload)aRewardPayload).setExternalMultiplier(multiplier);
            }
        }

        // The callback picks the fly-out from the type of the first reward only, and any further
        // rewards get no animation. It reads the local rewardPayload, not currentQuest, so
        // advancing the quest below does not change what it shows.
        API.get(TransactionManager.class).grantReward(rewardPayload, new Runnable() {
            @Override
            public void run() {
                Image claimRewardIcon = GameUI.get().getTradeUILayout().getQuestsButton().getClaimRewardIcon();
                if(rewardPayload.getRewards().first() instanceof HCPayload) {

                    FlyOutCurrency.execute(Currency.HC, claimRewardIcon, GameUI.getCurrencyFlyoutDestination(Currency.HC),
                            rewardPayload.getRewards().first().getCount());
                } else if(rewardPayload.getRewards().first() instanceof ScalableSCPayload) {
                    FlyOutCurrency.execute(Currency.SC, claimRewardIcon, GameUI.getCurrencyFlyoutDestination(Currency.SC), 10);
                }else if(rewardPayload.getRewards().first() instanceof CurrencyPayload) {
                    CurrencyPayload currencyPayload = ((CurrencyPayload) rewardPayload.getRewards().first());

                    // Custom currencies other than these two produce no fly-out; each handled one
                    // flies toward a different bottom or main layout button.
                    if(currencyPayload.getType() == CustomCurrency.FIGHT_VOUCHER) {
                        Drawable image = CustomCurrency.FIGHT_VOUCHER.getDrawable();
                        int amount = currencyPayload.getCount();
                        FlyOutCurrency.execute(image, claimRewardIcon,
                                GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton(), amount, 120f);
                    } else if (currencyPayload.getType() == CustomCurrency.LOOT_SHOVEL) {
                        Drawable image = CustomCurrency.LOOT_SHOVEL.getDrawable();
                        int amount = currencyPayload.getCount();
                        FlyOutCurrency.execute(image, claimRewardIcon,
                                GameUI.get().getBaseUILayout().getMainLayout().getFightButton(), amount, 120f);
                    }
                }
            }
        });

        // Advancing happens right after grantReward is called; it does not wait for the callback.
        setNextQuest();
    }

    private void setNextQuest() {
        MainGameQuestSaveData mainGameQuestSaveData = API.get(SaveData.class).get().getMainGameQuestSaveData();

        GameData gameData = API.get(GameData.class);

        // getNextQuest is keyed by the current quest's name, so currentQuest must be non-null on
        // entry.
        MainGameQuest nextQuest = (MainGameQuest) GameData.get().getMainGameQuestsGameData().getNextQuest(currentQuest.getName());

        TopBarProgressBar progressBar = GameUI.get().getTradeUILayout().getMainTopPanel().getProgressBar();

        if (nextQuest != null) {
            mainGameQuestSaveData.setCurrentQuestName(nextQuest.getName());
            mainGameQuestSaveData.setProgress(0);
            API.get(ASaveData.class).save();
            // The save already points at the next quest, so a later trade arrival at a high enough
            // global level resumes it through loadCurrentQuest.
            if (nextQuest.getGlobalLevel() > API.get(SaveData.class).get().globalLevel) {
                currentQuest = null;
            } else {
                loadCurrentQuest();
            }
        } else {
            // With no successor, clearing the name and storing the global level as progress marks
            // quests as run out up to this level; loadCurrentQuest reads that back to offer the
            // next level's first quest.
            currentQuest = null;
            mainGameQuestSaveData.setCurrentQuestName(null);
            mainGameQuestSaveData.setProgress(API.get(SaveData.class).get().globalLevel);
            API.get(ASaveData.class).save();
            progressBar.updateView();
        }
    }


    @Override
    public boolean isQuestCollected(String name) {
        // Reports false for every name.
        return false;
    }

    @Override
    public void markQuestCompleted(String questName) {
        // The name is ignored; the button is rebound to currentQuest and switched to claimable.
        TradeQuestButton questsButton = GameUI.get().getTradeUILayout().getQuestsButton();
        questsButton.setData(currentQuest);
        questsButton.setClaimableState();
    }


    public void tryClaim() {
        // With no current quest nothing happens. A complete quest is claimed and rewarded;
        // otherwise the player is sent toward the quest's source.
        if (currentQuest != null) {
            if (currentQuest.isQuestCompleteImpl()) {
                currentQuest.claim();
                onQuestRewardClaimed(currentQuest.getName());
            } else {
                currentQuest.navigateToQuestSource();
            }
        }
    }

    public String getSlotIcon(String currentSlot) {
        // Unknown slot names return the fallback icon name without being cached, so each such call
        // repeats the level-data lookup.
        if (!slotsIconsCache.containsKey(currentSlot)) {
            SlotDataXML slotByName = GameData.get().getLevelData().getSlotByName(currentSlot);
            if (slotByName == null) {
                return "ui-quest-complete-order-icon";
            } else {
                // Concatenating with "" turns the icon value into a String for the cache.
                slotsIconsCache.put(currentSlot, slotByName.getIcon() + "");
            }
        }

        return slotsIconsCache.get(currentSlot);
    }

    @Override
    public AQuest getCurrentQuest() {
        return currentQuest;
    }

    @Override
    public Array<AQuest> getQuestsToDisplay() {
        // Returns the full quest list for the player's current global level, not only the active
        // quest.
        return GameData.get().getMainGameQuestsGameData().getQuestsForLevel(API.get(SaveData.class).get().globalLevel);
    }
}
