/*
 * Coordinates timed quests and the daily and weekly point rewards they feed, keeping all progress,
 * completion and claim state in the time-quest section of save data. Quest definitions are read
 * from game data and wrapped as TimeQuest objects, with this class as their controller, so quests
 * read and write progress and completion through it. Reset events and activation of the daily
 * tasks feature clear the save state, reload the quests and refresh the quest dialog and
 * notification providers. The claim methods walk the ordered reward tiers from the last claimed
 * index, granting each tier whose required points the current total meets.
 */
package com.dralevia.zombieoutpost.logic.timequest;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.events.timedresets.WeeklyResetEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.IQuestController;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimeQuestSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RequiredProgressPayloadData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.TimeQuestCollectedEvent;
import com.dralevia.zombieoutpost.events.TimeQuestCompletedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.DailyTasksNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.TimeQuestsRewardNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.TimeQuestsTaskNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.LoginTimeQuest;
import com.dralevia.zombieoutpost.logic.quests.TimeQuest;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyTasksFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.DailyQuestDialog;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;

/**
 * This is the glue code for cross-functional behaviours of daily quests.
 * It communicates back and forth with the quests dialog state, the quests
 * themselves and any other daily/weekly actions.
 */
public class TimeQuestSystem implements EventListener, IQuestController {

    /**
     * Holds the TimeQuest objects built by the latest loadQuests call; it is cleared and rebuilt
     * on every load.
     */
    private final Array<TimeQuest> quests = new Array<>();

    public TimeQuestSystem() {
        // Registering in the constructor lets the handlers below receive reset, level-up,
        // core-data and feature events as soon as an instance exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Returns the internal array itself, so callers that modify it change this system's quest
     * list.
     */
    public Array<TimeQuest> getQuests() {
        return quests;
    }

    /**
     * Builds the dialog's daily progression first, then the weekly one; it runs on core data
     * readiness, before quests are loaded.
     */
    private void loadRewards() {
        loadDailyRewards();
        loadWeeklyRewards();
    }

    /**
     * Only refreshes the already built progressions, unlike loadRewards which populates them.
     */
    private void updateRewards() {
        updateDailyRewards();
        updateWeeklyRewards();
    }

    private void loadDailyRewards() {
        DailyQuestDialog dialog = DialogManager.get(DailyQuestDialog.class);
        dialog.populateDailyProgression();
    }

    private void updateDailyRewards() {
        DailyQuestDialog dialog = DialogManager.get(DailyQuestDialog.class);
        dialog.updateDailyRewardsProgression();
    }

    private void loadWeeklyRewards() {
        DailyQuestDialog dialog = DialogManager.get(DailyQuestDialog.class);
        dialog.populateWeeklyProgression();
    }

    private void updateWeeklyRewards() {
        DailyQuestDialog dialog = DialogManager.get(DailyQuestDialog.class);
        dialog.updateWeeklyRewardsProgression();
    }

    /**
     * Order matters: current quests are disabled before their save state is cleared and stored,
     * and the reload then runs against the cleared state. The dialog is refreshed only while it is
     * on screen.
     */
    public void resetQuests() {
        for (AQuest quest : quests) {
            API.get(EventModule.class).deferredDisable(quest);
        }
        API.get(SaveData.class).get().getTimeQuestSaveData().resetQuests();
        API.get(SaveData.class).save();
        loadQuests();

        if(DialogManager.get(DailyQuestDialog.class).isShown()) {
            DialogManager.get(DailyQuestDialog.class).updateData();
        }
    }

    @Override
    public void setQuestProgress(String combineId, float progress) {
        // save progress
        API.get(SaveData.class).get().getTimeQuestSaveData().getCurrentActiveQuestsStateMap().put(combineId, progress);
        API.get(ASaveData.class).save();
    }

    @Override
    public float getQuestProgress(String combineId) {
        // An id with no stored entry reads as 0, so a quest without saved progress starts from
        // zero.
        return API.get(SaveData.class).get().getTimeQuestSaveData().getCurrentActiveQuestsStateMap().get(combineId, 0f);
    }

    @Override
    public boolean isQuestCollected(String combineId) {
        return API.get(SaveData.class).get().getTimeQuestSaveData().getClaimedCompletedQuests().contains(combineId);
    }

    /**
     * Moves the id from the waiting set to the claimed set, saves, and reports the current point
     * totals in the collected event; points are read here, not changed, since collectQuestReward
     * adds them.
     */
    @Override
    public void onQuestRewardClaimed(String combineId) {
        TimeQuestSaveData timeQuestSaveData = API.get(SaveData.class).get().getTimeQuestSaveData();

        timeQuestSaveData.getNonClaimedCompletedQuests().remove(combineId);
        timeQuestSaveData.getClaimedCompletedQuests().add(combineId);

        API.get(SaveData.class).save();

        NotificationsManager.updateNotificationState(TimeQuestsTaskNotificationProvider.class);

        int dailyPoints = timeQuestSaveData.getDailyPoints();
        int weeklyPoints = timeQuestSaveData.getWeeklyPoints();
        TimeQuestCollectedEvent.fire(combineId, dailyPoints, weeklyPoints);

    }

    @Override
    public void markQuestCompleted(String combineId) {
        TimeQuestSaveData timeQuestSaveData = API.get(SaveData.class).get().getTimeQuestSaveData();
        timeQuestSaveData.incrementWeeklyCompletedAmount();

        timeQuestSaveData.getNonClaimedCompletedQuests().add(combineId);

        NotificationsManager.updateNotificationState(TimeQuestsTaskNotificationProvider.class);

        fireQuestCompletedEvent(combineId);
    }

    private void fireQuestCompletedEvent(String combineId) {
        TimeQuestSaveData timeQuestSaveData = API.get(SaveData.class).get().getTimeQuestSaveData();


        // Counts completions of both kinds; for example, 2 waiting and 3 claimed ids give 5, while
        // the weekly count is a separate stored counter.
        int completedAmount = timeQuestSaveData.getNonClaimedCompletedQuests().size + timeQuestSaveData.getClaimedCompletedQuests().size;
        int weeklyCompletedAmount = timeQuestSaveData.getWeeklyCompletedAmount();

        TimeQuestCompletedEvent.fire(combineId, completedAmount, weeklyCompletedAmount);
    }

    /**
     * Only TimeQuest entries from game data are kept; any other quest type is skipped. Each kept
     * quest gets this class as controller, and only incomplete ones are activated.
     */
    public void loadQuests() {
        quests.clear();

        Array<AQuest> questsArray = GameData.get().getTimeQuestGameData().getQuestsArray();
        for (AQuest quest : questsArray) {
            if (quest instanceof TimeQuest) {
                TimeQuest timeQuest = (TimeQuest) quest;
                timeQuest.setQuestController(this);

                if (!quest.isQuestComplete()) {
                    // activates all incomplete quests
                    activateQuest(timeQuest);
                }
                
                if (quest instanceof LoginTimeQuest) {
                    // login quests gain one progress point on every load
                    LoginTimeQuest loginTimeQuest = (LoginTimeQuest) quest;
                    // The login bump runs whether or not the quest is complete, because this check
                    // is independent of the activation check; for example, stored progress 2
                    // becomes 3 on each load.
                    loginTimeQuest.setQuestProgress(loginTimeQuest.getQuestProgress() + 1);
                }
                quests.add(timeQuest);
            }
        }
    }

    /**
     * Runs at the highest handler priority and delegates to resetDailyData.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onResetDaily(DailyResetEvent e) {
        resetDailyData();
    }

    /**
     * Runs at the highest handler priority and delegates to resetWeeklyData.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRestWeekly(WeeklyResetEvent e) {
        resetWeeklyData();
    }

    /**
     * A level-up refreshes both the daily and weekly reward progressions in the dialog.
     */
    @EventHandler
    public void onLevelUpEvents(LevelUpEvent e) {
        updateRewards();
    }

    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        // The button is registered before the notification states are computed, and quests and
        // rewards are loaded first so those states see current data.
        NotificationsManager.registerButton(DailyTasksNotificationProvider.class, GameUI.get().getBaseUILayout().getDailyQuestButton());
        loadRewards();
        loadQuests();
        NotificationsManager.updateNotificationState(TimeQuestsTaskNotificationProvider.class);
        NotificationsManager.updateNotificationState(TimeQuestsRewardNotificationProvider.class);
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {

        // Matches the exact class, so a subclass of DailyTasksFeature does not trigger this. Both
        // resets call resetQuests, so quests are reloaded twice.
        if (event.getFeature().getClass() == DailyTasksFeature.class) {
            // do an extra reset here if feature is activated.
            resetWeeklyData();
            resetDailyData();
        }
    }

    /**
     * Clears weekly save data, refreshes the weekly progression, then resets quests, which also
     * saves; the final save and notification refresh cover the cleared weekly state.
     */
    private void resetWeeklyData() {
        TimeQuestSaveData timeQuestSaveData = API.get(SaveData.class).get().getTimeQuestSaveData();

        timeQuestSaveData.resetWeeklyData();

        updateWeeklyRewards();

        resetQuests();

        API.get(SaveData.class).save();
        NotificationsManager.updateNotificationState(TimeQuestsTaskNotificationProvider.class);
        NotificationsManager.updateNotificationState(TimeQuestsRewardNotificationProvider.class);
    }

    /**
     * Daily counterpart of resetWeeklyData, public so it can be called outside the reset event; it
     * clears daily data, refreshes the daily progression and reloads quests.
     */
    public void resetDailyData() {
        TimeQuestSaveData timeQuestSaveData = API.get(SaveData.class).get().getTimeQuestSaveData();

        timeQuestSaveData.resetDailyData();

        updateDailyRewards();

        resetQuests();

        API.get(SaveData.class).save();
        NotificationsManager.updateNotificationState(TimeQuestsTaskNotificationProvider.class);
        NotificationsManager.updateNotificationState(TimeQuestsRewardNotificationProvider.class);
    }

    /**
     * The controller is set before activation so the quest is bound to this class from the moment
     * it becomes active.
     */
    private void activateQuest(AQuest quest) {
        quest.setQuestController(this);
        quest.activate();
    }

    /**
     * The same amount is added to both totals; for example, daily 40 and weekly 120 with a gain of
     * 10 become 50 and 130, then the dialog, save file and notifications are refreshed.
     */
    public void collectQuestReward(int gainedAmount) {
        TimeQuestSaveData timeQuestSaveData = API.get(SaveData.class).get().getTimeQuestSaveData();

        timeQuestSaveData.setDailyPoints(timeQuestSaveData.getDailyPoints() + gainedAmount);
        timeQuestSaveData.setWeeklyPoints(timeQuestSaveData.getWeeklyPoints() + gainedAmount);

        DialogManager.get(DailyQuestDialog.class).updateRewardsProgression();

        API.get(SaveData.class).save();
        NotificationsManager.updateNotificationState(TimeQuestsTaskNotificationProvider.class);
        NotificationsManager.updateNotificationState(TimeQuestsRewardNotificationProvider.class);
    }

    /**
     * Tiers are scanned from the one after the last claimed index and the scan stops at the first
     * tier whose required points exceed the daily total. For example, last index 1, 60 points and
     * requirements 10, 20, 40, 60, 80 grant tiers 2 and 3 and store 3 as the new last index.
     */
    public void claimAllDailyRewards() {
        Array<ARewardPayload> ar = new Array<>();

        TimeQuestSaveData saveData = API.get(SaveData.class).get().getTimeQuestSaveData();
        Array<RequiredProgressPayloadData> dailyRewards = GameData.get().getTimeQuestGameData().getDailyRewards();

        int maxProgress = saveData.getDailyPoints();

        int index = saveData.getLastClaimedDailyRewardIndex() + 1;
        // Because i only grows, Math.max leaves maxIndex equal to the current i on each granted
        // tier.
        int maxIndex = index;
        for (int i = index; i < dailyRewards.size; i++) {
            RequiredProgressPayloadData payloadData = dailyRewards.get(i);

            if (payloadData.getRequiredProgress() <= maxProgress) {
                final RewardPayload payload = payloadData.getPayload();
                payload.setOrigin("daily_task");
                payload.setOriginType("reward");

                maxIndex = Math.max(i, maxIndex);

                // The index is stored before granting, and the callback reads it when it runs, so
                // the event reports the stored index plus one at that moment.
                saveData.setLastClaimedDailyRewardIndex(maxIndex);

                API.get(TransactionManager.class).grantReward(payload, () -> {
                    RewardClaimEvent.fire("daily_task", (saveData.getLastClaimedDailyRewardIndex() + 1) + "", null);
                }, true);

                // Only the first reward of each payload is passed to the drop screen.
                ar.add(payload.getRewards().first());

            } else {
                break;
            }

        }

        // animate
        if (ar.notEmpty()) {
            // When no tier was claimable nothing is shown and no save is made.
            NotificationsManager.updateNotificationState(TimeQuestsRewardNotificationProvider.class);
            DialogManager.get(DailyQuestDialog.class).updateDailyRewardsProgression();
            CustomScreenManager.show(RewardsDropScreen.class).setData(ar);
            API.get(SaveData.class).save();
        }

    }

    /**
     * Weekly mirror of claimAllDailyRewards, using weekly points, the weekly claimed index and the
     * weekly_task origin.
     */
    public void claimAllWeeklyRewards() {
        Array<ARewardPayload> ar = new Array<>();

        TimeQuestSaveData saveData = API.get(SaveData.class).get().getTimeQuestSaveData();
        Array<RequiredProgressPayloadData> weeklyRewards = GameData.get().getTimeQuestGameData().getWeeklyRewards();

        int maxProgress = saveData.getWeeklyPoints();

        int index = saveData.getLastClaimedWeeklyRewardIndex() + 1;
        int maxIndex = index;
        for (int i = index; i < weeklyRewards.size; i++) {
            RequiredProgressPayloadData payloadData = weeklyRewards.get(i);

            if (payloadData.getRequiredProgress() <= maxProgress) {
                final RewardPayload payload = payloadData.getPayload();
                payload.setOrigin("weekly_task");
                payload.setOriginType("reward");

                maxIndex = Math.max(i, maxIndex);

                saveData.setLastClaimedWeeklyRewardIndex(maxIndex);

                API.get(TransactionManager.class).grantReward(payload, () -> {
                    RewardClaimEvent.fire("weekly_task", (saveData.getLastClaimedWeeklyRewardIndex() + 1) + "", null);
                }, true);

                ar.add(payload.getRewards().first());

            } else {
                break;
            }

        }

        // animate
        if (ar.notEmpty()) {
            NotificationsManager.updateNotificationState(TimeQuestsRewardNotificationProvider.class);
            DialogManager.get(DailyQuestDialog.class).updateWeeklyRewardsProgression();
            CustomScreenManager.show(RewardsDropScreen.class).setData(ar);
            API.get(SaveData.class).save();
        }

    }

    /**
     * Counts the tiers claimAllDailyRewards would grant, without granting them; the example above
     * returns 2, and 0 once every tier has been claimed.
     */
    public int getNonClaimedDailyRewardsCount() {
        TimeQuestSaveData saveData = API.get(SaveData.class).get().getTimeQuestSaveData();
        Array<RequiredProgressPayloadData> dailyRewards = GameData.get().getTimeQuestGameData().getDailyRewards();

        int maxProgress = saveData.getDailyPoints();

        int index = saveData.getLastClaimedDailyRewardIndex() + 1;
        int sum = 0;
        for (int i = index; i < dailyRewards.size; i++) {
            RequiredProgressPayloadData payloadData = dailyRewards.get(i);

            if (payloadData.getRequiredProgress() <= maxProgress) {
                sum++;
            } else {
                break;
            }
        }

        return sum;
    }

    /**
     * Weekly mirror of the daily count, using weekly points and the weekly claimed index.
     */
    public int getNonClaimedWeeklyRewardsCount() {
        TimeQuestSaveData saveData = API.get(SaveData.class).get().getTimeQuestSaveData();
        Array<RequiredProgressPayloadData> weeklyRewards = GameData.get().getTimeQuestGameData().getWeeklyRewards();

        int maxProgress = saveData.getWeeklyPoints();

        int index = saveData.getLastClaimedWeeklyRewardIndex() + 1;
        int sum = 0;
        for (int i = index; i < weeklyRewards.size; i++) {
            RequiredProgressPayloadData payloadData = weeklyRewards.get(i);

            if (payloadData.getRequiredProgress() <= maxProgress) {
                sum++;
            } else {
                break;
            }
        }

        return sum;
    }
}
