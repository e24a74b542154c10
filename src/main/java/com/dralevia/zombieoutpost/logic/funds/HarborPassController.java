/*
 * Runs a weekly pass fund whose points (caps) come from daily quests and cap purchases, keeping
 * the total in FundsManager and all quest state in HarborPassSaveData. initData pushes the saved
 * points, rebuilds the quest list and registers the pass rewards with SmartPayloadManager under an
 * id keyed by the pass id. The daily reset clears quest state and then calls initData again. The
 * weekly reset first moves to the next pass id and clears rewards, purchases, points and quests,
 * and then calls initData again. Neither reset does anything unless FundsFeature is ACTIVE.
 * CapPurchaseAdapter sells caps for hard currency or a rewarded ad.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.events.timedresets.WeeklyResetEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.IQuestController;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.data.game.funds.HarborPassGameData;
import com.dralevia.zombieoutpost.data.save.funds.HarborPassSaveData;
import com.dralevia.zombieoutpost.events.fund.HarborPassCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.fund.HarborPassLevelCompletedEvent;
import com.dralevia.zombieoutpost.events.fund.HarborPassPurchasesEvent;
import com.dralevia.zombieoutpost.events.fund.HarborPassQuestCompletedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.SmartPayloadManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.HarborPassQuestsNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.AHarborPassQuest;
import com.dralevia.zombieoutpost.logic.quests.HarborPassQuestLogin;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.funds.HarborPassPurchaseCapsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.funds.HarborPassQuestsDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.HarborPassContent;

public class HarborPassController extends AFundController<HarborPassContent> implements EventListener, IQuestController {

    /**
     * Base of the SmartPayloadManager system id, which gets the pass id appended after a dash, so
     * pass 7 becomes "harbor-pass-7".
     */
    private static final String SYSTEM_ID = "harbor-pass";
    /**
     * Rebuilt on each loadQuests call and walked by resetQuests to disable the quest listeners.
     */
    private final Array<AHarborPassQuest> quests = new Array<>();
    /**
     * Only exposed through getters; this class itself reacts to DailyResetEvent and
     * WeeklyResetEvent rather than reading these keys.
     */
    private final String questResetTimer = TimeBasedResetType.DAILY_RESET.getTimerKey();
    private final String harborPassResetTimer = TimeBasedResetType.WEEKLY_RESET.getTimerKey();
    private final CapPurchaseAdapter capPurchaseAdapter;

    public CapPurchaseAdapter getCapPurchaseAdapter() {
        return capPurchaseAdapter;
    }

    /**
     * Registering with EventModule is what makes the two reset handlers run; the adapter registers
     * itself separately for ad rewards.
     */
    public HarborPassController() {
        super(FundsManager.FundType.HARBOR_PASS);
        API.get(EventModule.class).registerEventListener(this);

        capPurchaseAdapter = new CapPurchaseAdapter();
    }

    public Array<AHarborPassQuest> getQuests() {
        return quests;
    }

    public String getQuestResetTimer() {
        return questResetTimer;
    }

    public String getHarborPassResetTimer() {
        return harborPassResetTimer;
    }

    @Override
    protected HarborPassContent constructContent() {
        return new HarborPassContent();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDailyReset(DailyResetEvent dailyResetEvent) {
        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
        if (featureManager.getFeature(FundsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        // The saved quest maps are cleared before initData reloads the quests, so the reloaded
        // quests read zero progress through getQuestProgress.
        resetQuests();
        initData();
    }
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onWeeklyReset(WeeklyResetEvent dailyResetEvent) {
        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
        if (featureManager.getFeature(FundsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        // resetData already calls resetQuests, so this handler has no separate quest reset, unlike
        // the daily one.
        resetData();
        initData();
    }

    @Override
    public void initData() {
        // Puts the persisted point total back into FundsManager before the quests load, so the
        // fund level is right when the quest dialog refreshes.
        FundsManager.setTotalPoints(FundsManager.FundType.HARBOR_PASS, FundsManager.FundType.HARBOR_PASS.getSaveData().getTotalPoints(), true, false);
        loadQuests();

        // Must run after any pass id change, because it derives both the old and the new system id
        // from the current pass id.
        initSmartPayloads();
    }

    /**
     * Flattens every ARewardPayload from every reward column of this fund into one array that
     * backs a single payload system.
     */
    private void initSmartPayloads() {
        Array<ARewardPayload> rewardsArray = new Array<>();

        for (FundsGameData.RewardColumn rewardColumn : FundsGameData.RewardColumn.values) {
            Array<RewardPayload> rewards = FundsManager.getRewards(FundsManager.FundType.HARBOR_PASS, rewardColumn);
            for (RewardPayload reward : rewards) {
                rewardsArray.addAll(reward.getRewards());
            }
        }

        int passId = ((HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData()).getPassId();

        // Only the system of the immediately preceding pass is removed; with pass id 8 this
        // removes "harbor-pass-7" and then registers "harbor-pass-8".
        String previousSystemId = MiscUtils.append(SYSTEM_ID, "-", (passId - 1)).toString();
        API.get(SmartPayloadManager.class).removeSystem(previousSystemId);

        String systemId = MiscUtils.append(SYSTEM_ID, "-", passId).toString();
        API.get(SmartPayloadManager.class).initSystem(systemId, rewardsArray);
    }

    /**
     * Takes the quest definitions from game data and keeps only AHarborPassQuest instances. It
     * binds each one to this controller and activates only those not yet complete. It then
     * refreshes the quest dialog and notifications.
     */
    public void loadQuests() {
        quests.clear();
        for (AQuest quest : GameData.get().getFundsGameData().getHarborPassGameData().getQuestsArray()) {

            if (!(quest instanceof AHarborPassQuest)) continue;

            quest.setQuestController(this);
            if (!quest.isQuestComplete()) {
                activateQuest(quest);
            }

            // Every loadQuests call counts as one login. The login quest gains 1 progress even
            // when it is already complete, and this call runs on initData and on both resets.
            if (quest instanceof HarborPassQuestLogin) {
                quest.setQuestProgress(quest.getQuestProgress() + 1);
            }

            quests.add((AHarborPassQuest) quest);
        }
        DialogManager.get(HarborPassQuestsDialog.class).updateQuests();
        NotificationsManager.updateNotificationState(HarborPassQuestsNotificationProvider.class);
    }

    private void activateQuest(AQuest quest) {
        quest.setQuestController(this);
        quest.activate();
    }

    /**
     * Progress is stored per quest id and persisted at once, so every progress update writes the
     * save file.
     */
    @Override
    public void setQuestProgress(String questId, float currentProgress) {
        ((HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData()).getCurrentActiveQuestsStateMap().put(questId, currentProgress);
        API.get(SaveData.class).save();
    }

    @Override
    public float getQuestProgress(String questId) {
        // Ids missing from the map read as 0, which is how quests start again from zero after
        // resetQuests clears the map.
        return ((HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData()).getCurrentActiveQuestsStateMap().get(questId, 0f);
    }

    @Override
    public boolean isQuestCollected(String questId) {
        // Only the claimed set counts; a quest that is completed but not yet claimed still returns
        // false here.
        return ((HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData()).getClaimedCompletedQuests().contains(questId);
    }

    /**
     * Moves the id from the non-claimed set to the claimed set, so a quest id sits in at most one
     * of them after a claim.
     */
    @Override
    public void onQuestRewardClaimed(String questId) {
        HarborPassSaveData zombiePassSaveData = (HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData();
        zombiePassSaveData.getNonClaimedCompletedQuests().remove(questId);
        zombiePassSaveData.getClaimedCompletedQuests().add(questId);

        API.get(SaveData.class).save();
        NotificationsManager.updateNotificationState(HarborPassQuestsNotificationProvider.class);
    }

    public void addCaps(int amount) {
        // The points go to the fund first, so listeners of the currency event below already see
        // the new total.
        FundsManager.addPoints(FundsManager.FundType.HARBOR_PASS, amount, false, true);

        EventModule eventModule = API.get(EventModule.class);
        // The event comes from EventModule's pool, not from a constructor, and is filled in just
        // before it is fired.
        HarborPassCurrencyChangedEvent harborPassCurrencyChangedEvent = eventModule.obtainFreeEvent(HarborPassCurrencyChangedEvent.class);
        harborPassCurrencyChangedEvent.setCurrencyType(HarborPassCurrency.CAP);
        harborPassCurrencyChangedEvent.setAmount(amount);
        eventModule.fireEvent(harborPassCurrencyChangedEvent);
    }

    @Override
    public void markQuestCompleted(String questId) {
        HarborPassSaveData harborPassSaveData = (HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData();
        // Adds the quest to the non-claimed set, where it waits for onQuestRewardClaimed to move
        // it to the claimed set.
        harborPassSaveData.getNonClaimedCompletedQuests().add(questId);

        int passId = harborPassSaveData.getPassId();
        // The reported level comes from getCurrentLevel, while the purchase analytics below use
        // calculateLevel.
        int currentLevel = FundsManager.getCurrentLevel(FundsManager.FundType.HARBOR_PASS);

        HarborPassQuestCompletedEvent.fire(questId, passId, currentLevel);

        NotificationsManager.updateNotificationState(HarborPassQuestsNotificationProvider.class);
    }

    public void resetQuests() {
        for (AQuest quest : quests) {
            // The disable is deferred through EventModule rather than done at once. The quests
            // array itself is left as is until loadQuests clears it.
            API.get(EventModule.class).deferredDisable(quest);
        }

        // The dialog is closed before the quest data it shows is wiped.
        if (DialogManager.get(HarborPassQuestsDialog.class).isShown()) {
            DialogManager.get(HarborPassQuestsDialog.class).hide();
        }


        HarborPassSaveData harborPassSaveData = (HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData();
        // All three quest collections are emptied together, so progress, completed-unclaimed and
        // claimed state all restart at the same moment.
        harborPassSaveData.getCurrentActiveQuestsStateMap().clear();
        harborPassSaveData.getNonClaimedCompletedQuests().clear();
        harborPassSaveData.getClaimedCompletedQuests().clear();

        API.get(SaveData.class).save();

    }

    /**
     * Relies on content already being built, since the progress bars are reset through it. The
     * order is: bars to zero, pass id + 1, reward and purchase state cleared, points set to 0,
     * quests reset, save.
     */
    public void resetData() {
        content.getProgressBar().setCurrentProgress(0f, true);
        content.getVerticalProgressbar().setCurrentProgress(0f, true);

        HarborPassSaveData harborPassSaveData = (HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData();
        // Raising the pass id here is what makes the later initSmartPayloads drop the old payload
        // system and register a new one.
        harborPassSaveData.setPassId(harborPassSaveData.getPassId() + 1);
        harborPassSaveData.getClaimedRewardsMap().clear();
        harborPassSaveData.resetPurchasedColumns();

        FundsManager.setTotalPoints(FundsManager.FundType.HARBOR_PASS, 0, true, true);

        resetQuests();

        API.get(SaveData.class).save();
        NotificationsManager.updateNotificationState(HarborPassQuestsNotificationProvider.class);
    }

    public boolean isSpecialWeek() {
        SaveData saveData = API.get(SaveData.class);
        // True whenever the zombie pass save data holds any current special reward.
        return saveData.get().getZombiePassSaveData().getCurrentSpecialReward() != null;
    }

    @Override
    public AFundMilestoneWidget.HarborPassMilestoneWidget makeMilestoneWidget() {
        return new AFundMilestoneWidget.HarborPassMilestoneWidget();
    }

    @Override
    public void firePurchasedAnalyticsEvent(FundsGameData.RewardColumn rewardColumn) {
        HarborPassSaveData harborPassSaveData = API.get(SaveData.class).get().getFundsSaveData().getHarborPassSaveData();
        // Reads the purchase count for the column from save data and sends it with the current
        // level and pass id.
        int availablePurchases = harborPassSaveData.getPurchasesCount(rewardColumn);
        int passId = harborPassSaveData.getPassId();
        int currentLevel = FundsManager.calculateLevel(FundsManager.FundType.HARBOR_PASS);


        HarborPassPurchasesEvent.fire(rewardColumn, currentLevel, passId, availablePurchases);
    }

    @Override
    public void fireLevelCompletedAnalyticsEvent(int level) {
        SaveData saveData = API.get(SaveData.class);
        HarborPassSaveData harborPassSaveData = saveData.get().getFundsSaveData().getHarborPassSaveData();
        int passId = harborPassSaveData.getPassId();
        HarborPassLevelCompletedEvent.fire(passId, level);
    }

    /**
     * The Harbor Pass is always revealed and unlocked, with no progress condition, unlike the
     * shovel and travel funds.
     */
    public static boolean isFundRevealed() {
        return true;
    }

    public static boolean isFundUnlocked() {
        return true;
    }

    /**
     * Two purchase paths grant the same kind of reward. The hard-currency path runs the
     * transaction with claimCaps as its callback. The ad path only starts the transaction, and the
     * caps are granted later, when an AdRewardGrantedEvent arrives whose placement matches the ad
     * cost's SKU.
     */
    public static class CapPurchaseAdapter implements EventListener {
        public static final String CAP_PURCHASE_PLACEMENT = "zombie-pass-cap-purchase";
        public static final String CAP_PURCHASE_PLACEMENT_TYPE = "battle_pass";

        public CapPurchaseAdapter() {
            API.get(EventModule.class).registerEventListener(this);
        }

        public void grantRWRewards() {
            HarborPassGameData harborPassGameData = (HarborPassGameData) FundsManager.FundType.HARBOR_PASS.getGameData();
            Cost<ICurrency> rwCost = harborPassGameData.getRwCost();
            // No reward is granted here; onAdRewardGrantedEvent does that once the ad reward
            // arrives.
            API.get(ASaveData.class).performTransaction(rwCost, CAP_PURCHASE_PLACEMENT, CAP_PURCHASE_PLACEMENT_TYPE);
        }

        public void grantHCPurchaseRewards() {
            HarborPassGameData harborPassGameData = (HarborPassGameData) FundsManager.FundType.HARBOR_PASS.getGameData();
            Cost hcCost = harborPassGameData.getHcCost();

            RewardPayload capHCRewardPayload = harborPassGameData.getCapHCRewardPayload();
            API.get(ASaveData.class).performTransaction(hcCost, CAP_PURCHASE_PLACEMENT, CAP_PURCHASE_PLACEMENT_TYPE, () -> {
                claimCaps(capHCRewardPayload);
            });

        }

        @EventHandler
        public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
            HarborPassGameData harborPassGameData = (HarborPassGameData) FundsManager.FundType.HARBOR_PASS.getGameData();
            Cost<ICurrency> rwCost = harborPassGameData.getRwCost();
            // Ad rewards from any other placement are ignored by this listener.
            if (event.getPlacement().equals(rwCost.getSku())) {
                claimCaps(harborPassGameData.getCapRWRewardPayload());
                // A forced save follows the claim so the ad-granted caps are written at once.
                API.get(SaveData.class).forceSave();
            }
        }

        private void claimCaps(RewardPayload payload) {
            // Grants the payload through TransactionManager and then, in its callback, plays the
            // fly-out toward the cap button, closes the purchase dialog and refreshes the fund
            // content.
            API.get(TransactionManager.class).grantReward(payload, () -> {
                ARewardPayload rewardPayload = payload.getRewards().first();
                HarborPassController controller = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
                IconButton capButton = controller.getContent().getCapButton();
                // Only the first reward in the payload drives the effect, and the icon count is
                // capped at 10, so 25 caps fly 10 icons and 3 caps fly 3.
                FlyOutCurrency.execute(HarborPassCurrency.CAP.getDrawable(), rewardPayload.getSourceActor(), capButton, Math.min(rewardPayload.getCount(), 10));
                if (DialogManager.isOpen(HarborPassPurchaseCapsDialog.class)) {
                    DialogManager.get(HarborPassPurchaseCapsDialog.class).hide();
                }
                controller.getContent().updateData();
            });
        }
    }
}
