/*
 * Runs the lucky spinner rush: spin tokens are a custom currency named by the descriptor, and
 * train rewards unlock once the save state's total value reaches each requirement. Token spending,
 * currency changes and quest progress all refresh the global rush notification, and the nested
 * notification helper adds unclaimed train rewards plus whole tokens to the quest badge count.
 * Claiming grants every eligible train reward, marks it collected in the save state, shows a drop
 * screen and then saves at once. AnalyticsHandler tags reward payloads with origin and context
 * before they are granted, and fires claim or drop events keyed by each payload's first reward
 * name.
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.utils.MathCompatUtils;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.rush.SpinnerMainRewardDropEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.GlobalRushControllerNotificationProvider;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuckySpinnerRushController extends QuestRushController {
    private static final Logger log = LoggerFactory.getLogger(LuckySpinnerRushController.class);
    /**
     * Button spine animation per event subtype; get returns null for any subtype with no entry
     * here.
     */
    private static final ObjectMap<FlagshipRushController.EventSubtype, String> BUTTON_SPINE_PATHS_PER_SUBTYPE = new ObjectMap<>();

    static {
        BUTTON_SPINE_PATHS_PER_SUBTYPE.put(FlagshipRushController.EventSubtype.BASIC, "ui-spinner-widget");
        BUTTON_SPINE_PATHS_PER_SUBTYPE.put(FlagshipRushController.EventSubtype.DEFAULT, "ui-spinner-widget-legendary");
    }

    public static DrawRarity resolveDrawRarity(int number) {
        return DrawRarity.fromNumber(number);
    }

    public static String getButtonSpinePath(FlagshipRushController.EventSubtype subType) {
        return BUTTON_SPINE_PATHS_PER_SUBTYPE.get(subType);
    }

    @Override
    protected LuckySpinnerRushStateModel createEmptyStateModel() {
        return new LuckySpinnerRushStateModel();
    }

    @Override
    protected LuckySpinnerRushDialog createQuestRushDialog() {
        return new LuckySpinnerRushDialog();
    }

    /**
     * Quest progress is updated first so that the notification refresh below counts the new state.
     */
    @Override
    public void reportTrackingValueChange(String identifier, BigNumber amount) {
        updateQuestsProgression(identifier, amount, true);

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(this);
    }

    /**
     * Base completion runs before the wipe. The flag defaults to true whenever the descriptor has
     * a spinCurrency element.
     */
    @Override
    public void onEventComplete() {
        super.onEventComplete();

        if (((LuckySpinnerRushDescriptor) model.getDescriptor()).isResetCurrencyOnEnd()) {
            CustomCurrencyBank.setAmount(getSpinnerCurrency(), 0);
        }
    }

    /**
     * Clamps the bank's BigNumber balance to a non-negative int: 3.7 becomes 3, -2 or 0 becomes 0,
     * NaN or infinity becomes 0 with a warning, and 3e9 becomes Integer.MAX_VALUE. With no
     * resolvable currency the result is 0.
     */
    public int getSpinTokenCount() {
        ICurrency spinnerCurrency = getSpinnerCurrency();
        if (spinnerCurrency == null) {
            return 0;
        }

        // The pooled number is freed straight after conversion, before any of the early returns
        // below.
        BigNumber currencyAmount = BigNumber.pool(0);
        CustomCurrencyBank.getAmount(spinnerCurrency, currencyAmount);

        double spinTokenCountDouble = currencyAmount.toNativeDouble();
        currencyAmount.free();

        if (!MathCompatUtils.isFinite(spinTokenCountDouble)) {
            log.warn("Lucky spinner currency amount is not finite for currency {}", spinnerCurrency.getIdentifier());
            return 0;
        }

        if (spinTokenCountDouble <= 0) {
            return 0;
        }

        if (spinTokenCountDouble >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        return (int) spinTokenCountDouble;
    }

    /**
     * A count of zero or less is always refused. With 7 tokens, canSpin(7) is true and canSpin(8)
     * is false.
     */
    public boolean canSpin(int spinCount) {
        return spinCount > 0 && getSpinTokenCount() >= spinCount;
    }

    /**
     * Looks the currency up by the identifier from the descriptor's spinCurrency type attribute,
     * or returns null if there is no descriptor.
     */
    public ICurrency getSpinnerCurrency() {
        LuckySpinnerRushDescriptor descriptor = (LuckySpinnerRushDescriptor) model.getDescriptor();
        if (descriptor == null) {
            return null;
        }

        return CustomCurrency.getCurrency(descriptor.getCustomCurrencyIdentifier());
    }


    /**
     * No balance check is made here. The purchase carries the spinner's analytics tags, and the
     * leaderboard is refreshed after the charge.
     */
    public void consumeSpinToken(int consumeCount) {
        ICurrency currency = getSpinnerCurrency();

        MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);
        missionsCurrencyManager.purchase(Cost.make(currency, consumeCount), "spinner", "", "spinner-spin", "rush");

        updateLeaderboard();
    }

    @EventHandler
    public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // equals is called on the event's currency, so a null spinner currency just compares
        // false.
        if (event.getCurrencyType().equals(getSpinnerCurrency())) {
            NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(this);
        }
    }

    /**
     * Grants every train reward that is not yet collected and whose requirement is at most the
     * total value. For example, with total 120, requirements 50/100/150 and index 0 already
     * collected, only index 1 is granted. The dialog's presenter is read here, so the dialog must
     * already have one.
     */
    public void claimAllTrainRewards() {
        LuckySpinnerRushStateModel saveState = (LuckySpinnerRushStateModel) getSaveState();
        IntSet collectedTrainRewards = saveState.getCollectedTrainRewards();
        // The total is truncated to an int before it is compared with the requirements.
        int totalValue = saveState.getTotalValue().toNativeInt();

        LuckySpinnerRushDialog questRushDialog = (LuckySpinnerRushDialog) this.questRushDialog;
        LuckySpinnerRushPresenter presenter = (LuckySpinnerRushPresenter) questRushDialog.getPresenter();
        Array<LuckySpinnerRushPresenter.LuckySpinnerTrainRewardPresenter> trainRewardPresenters = presenter.getTrainRewardPresenters();
        Array<LuckySpinnerRewardsData.TrainRewardData> trainRewards = ((LuckySpinnerRushDescriptor) model.getDescriptor()).getUnifiedRewards().getSpinnerData().getTrainRewardsData();

        String eventName = constructEventName();

        Array<ARewardPayload> rewards = new Array<>();

        for (LuckySpinnerRewardsData.TrainRewardData trainReward : trainRewards) {
            int index = trainReward.getIndex();
            if (collectedTrainRewards.contains(index)) {
                continue;
            }

            if (totalValue < trainReward.getRequirement()) {
                continue;
            }

            // The reward's index is used as a position in both trainRewards and the presenter
            // array, so each index must match its position in the data.
            RewardPayload rewardPayload = trainRewards.get(index).getReward();
            // Attributes are put on the payload before granting so that the grant carries them;
            // the claim event fires from the grant callback.
            AnalyticsHandler.setupTrainRewardAnalyticsAttributes(trainReward, model.getEventId(), eventName, bucketId);
            TransactionManager transactionManager = API.get(TransactionManager.class);
            transactionManager.grantReward(rewardPayload, () -> AnalyticsHandler.fireTrainRewardClaim(trainReward, this.model.getEventId(), eventName, bucketId), true);

            // Changes the save state's set, which is persisted by the report and flush below; the
            // presenter shows the reward as claimed at once.
            collectedTrainRewards.add(index);
            trainRewardPresenters.get(index).setClaimed();

            // Only the first reward of each payload is listed on the drop screen.
            rewards.add(trainReward.getReward().getRewards().first());
        }

        // The screen opens even when nothing qualified, in which case its list is empty.
        CustomScreenManager.show(RewardsDropScreen.class).setData(rewards);

        reportSaveStateChanged();
        flushSaveStateNow();

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(this);
    }

    /**
     * Uses the same two filters as claimAllTrainRewards but counts instead of granting, so the two
     * must change together.
     */
    private int getUnclaimedTrainRewardsCount() {
        LuckySpinnerRushStateModel saveState = (LuckySpinnerRushStateModel) getSaveState();
        IntSet collectedTrainRewards = saveState.getCollectedTrainRewards();
        int totalValue = saveState.getTotalValue().toNativeInt();

        Array<LuckySpinnerRewardsData.TrainRewardData> trainRewards = ((LuckySpinnerRushDescriptor) model.getDescriptor()).getUnifiedRewards().getSpinnerData().getTrainRewardsData();

        int unclaimedCount = 0;

        for (LuckySpinnerRewardsData.TrainRewardData trainReward : trainRewards) {
            if (collectedTrainRewards.contains(trainReward.getIndex())) {
                continue;
            }

            if (totalValue < trainReward.getRequirement()) {
                continue;
            }

            unclaimedCount++;
        }

        return unclaimedCount;
    }

    /**
     * The drop count for the main reward's slot defaults to 0 when the slot is absent. With limit
     * 2, a count of 2 returns true; a limit of 0 is always reached.
     */
    public boolean isMainRewardDropLimitReached() {
        LuckySpinnerRewardsData.WheelRewardData mainRewardData = ((LuckySpinnerRushDescriptor) model.getDescriptor()).getUnifiedRewards().getSpinnerData().getMainRewardData();
        int dropLimit = mainRewardData.getLimit();

        int dropCount = ((LuckySpinnerRushStateModel) getSaveState()).getSlotsDropCount().get(mainRewardData.getSlot(), 0);

        return dropCount >= dropLimit;
    }


    @Override
    public ARushController.ARushNotificationHelper createNotificationHelper() {
        return new NotificationHelper();
    }

    /**
     * Adds the spin tab count to the base count and then refreshes the dialog's spinner tab badge.
     * The dialog is cast to LuckySpinnerRushDialog.
     */
    public class NotificationHelper extends QuestRushController.NotificationHelper {
        @Override
        public void update() {
            super.update();

            // Without a save state, only the base count from super.update stays.
            if (saveState == null) {
                return;
            }

            notificationCount += getSpinTabNotificationsCount();
            LuckySpinnerRushDialog dialog = (LuckySpinnerRushDialog) questRushDialog;
            dialog.updateSpinnerTab();
        }

        /**
         * Sums unclaimed but eligible train rewards and whole spin tokens, so 2 rewards plus 5
         * tokens gives 7.
         */
        public int getSpinTabNotificationsCount() {
            int spinnerCount = 0;

            // spinner train rewards
            spinnerCount += getUnclaimedTrainRewardsCount();

            // spinner currency
            spinnerCount += getSpinTokenCount();

            return spinnerCount;
        }
    }

    /**
     * Static analytics helpers. A reward id is the payload name of the first reward in the
     * payload; a null or empty payload logs an error and gives null, and the fire methods then
     * send nothing.
     */
    public static class AnalyticsHandler {
        private static final Logger log = LoggerFactory.getLogger(AnalyticsHandler.class);

        private static final String SPINNER_CONTEXT = "rush";

        private static final String SPINNER_TRAIN_REWARD_TYPE = "spinner_train_reward";
        private static final String SPINNER_WHEEL_REWARD_TYPE = "spinner_wheel_reward";

        private static final String SPINNER_ORIGIN_TYPE = "reward";

        public static String getWheelRewardId(LuckySpinnerRewardsData.WheelRewardData rewardData) {
            RewardPayload payload = rewardData.getReward();
            if (payload == null) {
                log.error("Failed to get wheel reward id: RewardPayload is null for reward data: {}", rewardData);
                return null;
            }

            if (payload.getRewards().isEmpty()) {
                log.error("Failed to get wheel reward id: RewardPayload is empty for reward data: {}", rewardData);
                return null;
            }

            return payload.getRewards().first().getPayloadName();
        }

        public static String getTrainRewardId(LuckySpinnerRewardsData.TrainRewardData rewardData) {
            RewardPayload payload = rewardData.getReward();
            if (payload == null) {
                log.error("Failed to get train reward id: RewardPayload is null for reward data: {}", rewardData);
                return null;
            }
            if (payload.getRewards().isEmpty()) {
                log.error("Failed to get train reward id: RewardPayload is empty for reward data: {}", rewardData);
                return null;
            }

            return payload.getRewards().first().getPayloadName();
        }

        /**
         * Fires the main reward drop with the slot index given by the caller, not the one in the
         * reward data.
         */
        public static void fireMainWheelRewardDrop(LuckySpinnerRewardsData.WheelRewardData rewardData, int slotIndex) {
            String rewardId = getWheelRewardId(rewardData);
            if (rewardId == null) return;

            SpinnerMainRewardDropEvent.fire(rewardId, slotIndex);
        }

        public static void fireWheelRewardDrop(LuckySpinnerRewardsData.WheelRewardData rewardData, String eventId, String eventName, String bucketId) {
            String rewardId = getWheelRewardId(rewardData);
            if (rewardId == null) return;

            // The last argument is the wheel slot as text; train claims send their index there
            // instead.
            RewardClaimEvent.fire(SPINNER_WHEEL_REWARD_TYPE, rewardId, SPINNER_CONTEXT, eventId, eventName, bucketId, String.valueOf(rewardData.getSlot()));
        }

        public static void fireTrainRewardClaim(LuckySpinnerRewardsData.TrainRewardData rewardData, String eventId, String eventName, String bucketId) {
            String rewardId = getTrainRewardId(rewardData);
            if (rewardId == null) return;

            RewardClaimEvent.fire(SPINNER_TRAIN_REWARD_TYPE, rewardId, SPINNER_CONTEXT, eventId, eventName, bucketId, String.valueOf(rewardData.getIndex()));
        }

        /**
         * Changes the payload held by the reward data in place, so these attributes stay on it for
         * later grants. Unlike the id getters, this method needs a non-null payload. Train rewards
         * also clear the source actor, which the wheel setup leaves alone.
         */
        public static void setupTrainRewardAnalyticsAttributes(LuckySpinnerRewardsData.TrainRewardData rewardData, String eventId, String eventName, String bucketId) {
            RewardPayload payload = rewardData.getReward();
            payload.setOrigin(SPINNER_TRAIN_REWARD_TYPE);
            payload.setOriginType(SPINNER_ORIGIN_TYPE);
            payload.setContext(SPINNER_CONTEXT);
            payload.setLteEventData(eventId, eventName, bucketId);
            payload.setSourceActor(null);
        }

        public static void setupWheelRewardAnalyticsAttributes(LuckySpinnerRewardsData.WheelRewardData rewardData, String eventId, String eventName, String bucketId) {
            RewardPayload payload = rewardData.getReward();
            payload.setOrigin(SPINNER_WHEEL_REWARD_TYPE);
            payload.setOriginType(SPINNER_ORIGIN_TYPE);
            payload.setContext(SPINNER_CONTEXT);
            payload.setLteEventData(eventId, eventName, bucketId);
        }
    }
}
