/*
 * Runs a weekly pass in which a seven-day engine timer bounds each pass, daily quests reset at
 * midnight, and quest rewards add progress that raises the pass level and unlocks per-level
 * rewards. Nearly all state lives in the ZombiePassSaveData reached through SaveData; this class
 * keeps only the loaded quest list, the midnight countdown and an init flag. Quests report back
 * through the IQuestController methods, which store progress, completion and collection and
 * refresh notification badges. When the pass timer finishes, the save data is emptied and a new
 * week starts, while purchase events with a matching SKU unlock the pro or premium reward track.
 */
package com.dralevia.zombieoutpost.logic.zombiepass;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.SerializableObjectMap;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.IQuestController;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombiePassSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.events.ZombiePassCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.ZombiePassProgressEvent;
import com.dralevia.zombieoutpost.events.ZombiePassQuestCompletedEvent;
import com.dralevia.zombieoutpost.events.ZombiePassStartedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.zombiepass.ZombiePassNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.zombiepass.ZombiePassQuestsNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.PassQuest;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.zombiepass.ZombiePassTasksDialog;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;

public class ZombiePassSystem implements EventListener, IQuestController {

    /**
     * Rebuilt from game data by each loadQuests call, so it holds only PassQuest entries,
     * including already completed ones that were not reactivated.
     */
    private final Array<PassQuest> quests = new Array<>();

    public static final String ZOMBIE_PASS_TIMER_KEY = "z_pass_timer";
    /**
     * Used both when init finds no running pass timer and when the timer finishes and is
     * restarted.
     */
    public static final int ZOMBIE_PASS_DURATION = 7 * 24 * 60 * 60; // 7 days = 604800 seconds

    /**
     * A single reusable task; scheduleResetQuestTask cancels it before scheduling again, so at
     * most one midnight reset is pending.
     */
    private Timer.Task resetQuestsTask;

    // Pro Packs
    private String proSku = EngineGlobal.getPackageName() + ".zombiepassproc";
    /**
     * Compared with the SKU of each granted purchase token to decide which track to unlock.
     */
    private String premiumSku =  EngineGlobal.getPackageName() + ".zombiepasspremiumc";

    /**
     * Set only when the reset task is scheduled, so it holds the delay at that moment rather than
     * a live countdown.
     */
    private long secondTillMidnight;

    /**
     * Set by init and checked in resume, so no midnight reset is scheduled before save data and
     * quests are loaded.
     */
    private boolean inited;

    /**
     * Registers as a listener at construction, so the event handlers can run before init has been
     * called.
     */
    public ZombiePassSystem() {
        API.get(EventModule.class).registerEventListener(this);

        resetQuestsTask = new Timer.Task() {
            @Override
            public void run() {
                //reset quests
                resetQuests();
                //update ui
                GameUI.getDialog(ZombiePassTasksDialog.class).displayQuests();
            }
        };

    }

    public Array<PassQuest> getQuests() {
        return quests;
    }


    public long getSecondTillMidnight() {
        return secondTillMidnight;
    }

    public String getProSku() {
        return proSku;
    }

    public String getPremiumSku() {
        return premiumSku;
    }

    /**
     * Claim rewards are prepared first so the reward page and notifications built later in this
     * method can read them.
     */
    public void init() {
        inited = true;
        ZombiePassSaveData zombiePassData = API.get(SaveData.class).get().getZombiePassSaveData();
        zombiePassData.initClaimRewards();

        TimerManager timerManager = API.get(TimerManager.class);

        // A pass timer already running from an earlier session keeps its week; only a fresh timer
        // fires the started event.
        if (!timerManager.isTimerActive(ZOMBIE_PASS_TIMER_KEY)) {
            timerManager.startTimer(ZOMBIE_PASS_TIMER_KEY, ZOMBIE_PASS_DURATION);

            ZombiePassStartedEvent.fire(zombiePassData.getZombiePassLevel());
        }


        loadRewards();
        checkDayAndLoadQuests();

        NotificationsManager.updateNotificationState(ZombiePassNotificationProvider.class);
        NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);
    }

    @EventHandler
    public void onGameStartEvent (GameStartEvent event) {
        NotificationsManager.registerButton(ZombiePassNotificationProvider.class, GameUI.get().getMainLayout().getZombiePassButton());

        NotificationsManager.registerButton(ZombiePassQuestsNotificationProvider.class, GameUI.createOrGetPage(ZombiePassPage.class).getTasksButton());
    }

    @EventHandler
    public void onTimerFinishedEvent (TimerFinishedEvent event) {
        // Other timer keys are ignored; the data is reset before the timer restarts, so the new
        // week begins with empty pass state.
        if (event.key.equals(ZOMBIE_PASS_TIMER_KEY)) {
            //oh no the zombie pass timer finished
            //lets reset zombie pass and go for the next one
            resetData();
            //our zombie pass data now is reset and reloaded
            API.get(TimerManager.class).startTimer(ZOMBIE_PASS_TIMER_KEY, ZOMBIE_PASS_DURATION);
            //and its running
        }
    }


    /**
     * Seconds left in the current pass week, read from the shared timer.
     */
    public float getPassRemainingTimer() {
        return API.get(TimerManager.class).getSecondsRemaining(ZOMBIE_PASS_TIMER_KEY);
    }

    public void checkDayAndLoadQuests () {
        // A reset is due once a midnight has passed since the last reset; for example, a reset at
        // 23:00 yesterday is earlier than today's 00:00, so quests reset, while a reset at 09:00
        // today only reloads saved progress.
        if (API.get(SaveData.class).get().getZombiePassSaveData().getLastQuestResetTime() < MiscUtils.getPreviousMidnightTime()) {
            resetQuests();
        } else {
            loadQuests();
        }
    }

    public void loadRewards() {
        GameUI.createOrGetPage(ZombiePassPage.class).loadRewards();
    }



    public void loadQuests () {
        // Cleared first so repeated loads do not add the same quests twice.
        quests.clear();
        GameData gameData = GameData.get();

        Array<AQuest> zombiePassQuests = gameData.getZombiePassGameData().getQuestsArray();

        for (AQuest quest : zombiePassQuests) {
            // Entries that are not PassQuest get no controller and are not listed.
            if (!(quest instanceof PassQuest)) {
                continue;
            }
            // Set for completed quests too, so their progress and collection state are still read
            // from this controller.
            quest.setQuestController(this);
            if (!quest.isQuestComplete()) {
                activateQuest(quest);
            }
            quests.add((PassQuest) quest);
        }

        // Every load reschedules the midnight reset, including the load done by resetQuests.
        scheduleResetQuestTask();
    }

    private void activateQuest(AQuest quest) {
        quest.setQuestController(this);
        quest.activate();
    }


    @Override
    public void setQuestProgress(String questId, float progress) {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();

        ObjectFloatMap<String> questsMap = zombiePassSaveData.getCurrentActiveQuestsStateMap();
        // Overwrites any earlier value for the id and saves at once on every progress update.
        questsMap.put(questId, progress);

        API.get(ASaveData.class).save();
    }


    @Override
    public float getQuestProgress(String questId) {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();

        ObjectFloatMap<String> questsMap = zombiePassSaveData.getCurrentActiveQuestsStateMap();
        // Quests with no stored progress read as 0.
        return questsMap.get(questId, 0);
    }

    @Override
    public boolean isQuestCollected(String questId) {
        return API.get(SaveData.class).get().getZombiePassSaveData().getClaimedCompletedQuests().contains(questId);
    }

    @Override
    public void markQuestCollected(String questId) {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();
        // Moves the id from the waiting set to the claimed set, which isQuestCollected reads.
        zombiePassSaveData.getNonClaimedCompletedQuests().remove(questId);
        zombiePassSaveData.getClaimedCompletedQuests().add(questId);
        API.get(SaveData.class).save();

        NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);
    }

    /**
     * The reward is added to progress before updateLevel, which may wrap it, so the event and save
     * see the value after any level-up.
     */
    public void collectQuestReward (int reward) {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();
        zombiePassSaveData.setCurrentProgress(zombiePassSaveData.getCurrentProgress() + reward);
        updateLevel();
        NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);

        EventModule eventModule = API.get(EventModule.class);

        ZombiePassCurrencyChangedEvent event = eventModule.obtainFreeEvent(ZombiePassCurrencyChangedEvent.class);
        event.setCurrencyType(ZombiePassCurrency.CAP);
        // Carries the total progress after the level check, not the reward just added.
        event.setAmount(zombiePassSaveData.getCurrentProgress());
        eventModule.fireEvent(event);

        API.get(SaveData.class).save();
    }

    /**
     * Does at most one level step per call; with a max of 100, progress 90 plus a reward of 250
     * gives 340, which becomes 240 at the next level even if that is still above the next level's
     * max.
     */
    private void updateLevel() {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();
        int currentProgress = zombiePassSaveData.getCurrentProgress();
        ZombiePassGameData zombiePassGameData = GameData.get().getZombiePassGameData();

        int maxProgress = zombiePassGameData.getMaxProgress(zombiePassSaveData.getZombiePassLevel());

        if (currentProgress >= maxProgress) {
            int overflow = currentProgress - maxProgress;
            zombiePassSaveData.setCurrentProgress(overflow);
            Array<ObjectMap<ZombiePassGameData.RewardType, RewardPayload>> rewards = API.get(GameData.class).getZombiePassGameData().getRewards();

            // At the last level the progress still wraps to the overflow but the level stays, and
            // the UI refresh and progress event still run.
            if (zombiePassSaveData.getZombiePassLevel() < rewards.size) {
                zombiePassSaveData.incrementLevel();
            }

            GameUI.createOrGetPage(ZombiePassPage.class).updateRow(zombiePassSaveData.getZombiePassLevel());
            NotificationsManager.updateNotificationState(ZombiePassNotificationProvider.class);

            ZombiePassProgressEvent.fire(zombiePassSaveData.getZombiePassId(), zombiePassSaveData.getZombiePassLevel());
        }
    }

    @Override
    public void markQuestCompleted(String questId) {
        ZombiePassSaveData zombiePassData = API.get(SaveData.class).get().getZombiePassSaveData();

        // Completed but unclaimed quests drive the quest notification until markQuestCollected
        // moves them.
        zombiePassData.getNonClaimedCompletedQuests().add(questId);

        ZombiePassQuestCompletedEvent.fire(questId, zombiePassData.getZombiePassId(), zombiePassData.getZombiePassLevel());

        NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);
    }

    public void resetQuests() {
        // Old quests are disabled through the event module before their saved state is cleared, so
        // they stop reacting to game events.
        for (AQuest quest : quests) {
            API.get(EventModule.class).deferredDisable(quest);
        }

        // The task dialog is closed so it does not keep showing the quests being replaced.
        if (GameUI.getDialog(ZombiePassTasksDialog.class).isShown()) {
            GameUI.getDialog(ZombiePassTasksDialog.class).hide();
        }

        // The cleared state is saved before loadQuests rebuilds the list and reschedules the
        // midnight task.
        API.get(SaveData.class).get().getZombiePassSaveData().resetQuests();
        API.get(SaveData.class).save();
        loadQuests();
    }

    public boolean isPassRewardClaimed(int levelIndex, ZombiePassGameData.RewardType type) {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();

        // Levels with no claim entry count as unclaimed.
        if (levelIndex >= zombiePassSaveData.getRewardClaims().size) {
            return false;
        }
        SerializableObjectMap<ZombiePassGameData.RewardType, Boolean> claims = zombiePassSaveData.getRewardClaims().get(levelIndex);
        return claims.get(type);
    }

    public void collectPassReward(int levelIndex, ZombiePassGameData.RewardType type) {
        // The payload is granted first and then marked claimed in the claims map for that level
        // and type.
        RewardPayload reward = GameData.get().getZombiePassGameData().getRewards().get(levelIndex).get(type);

        API.get(TransactionManager.class).grantReward(reward, null);

        API.get(SaveData.class).get().getZombiePassSaveData().getRewardClaims().get(levelIndex).put(type, true);
        NotificationsManager.updateNotificationState(ZombiePassNotificationProvider.class);
        NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);

        API.get(SaveData.class).save();
    }

    public void resetData() {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();
        // Emptying the save data comes first so the started event, reward page and quest reload
        // all see the new week.
        zombiePassSaveData.setEmpty();

        ZombiePassStartedEvent.fire(zombiePassSaveData.getZombiePassId());

        loadRewards();
        // Also saves and reschedules the midnight reset through loadQuests.
        resetQuests();

        API.get(SaveData.class).save();

        NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);
    }

    /**
     * Uses the same upcoming midnight that the reset task is scheduled for.
     */
    public long getQuestResetTime () {
        return MiscUtils.getUpcomingMidnightTime();
    }

    public void pause() {

    }

    /**
     * Recomputes the delay from the current clock on resume, so the midnight reset stays aligned
     * after the game was paused.
     */
    public void resume() {
        if (inited) {
            scheduleResetQuestTask();
        }
    }

    private void scheduleResetQuestTask() {
        resetQuestsTask.cancel();
        // schedule the quest reset for the upcoming midnight, in seconds from now
        secondTillMidnight = (MiscUtils.getUpcomingMidnightTime() - API.get(PlatformUtils.class).Misc().currentTimeMillis()) / 1000;

        Timer.schedule(resetQuestsTask, secondTillMidnight);
    }


    public void onProButtonClicked (Cost cost) {
        API.get(SaveData.class).performTransaction(cost, "zombie-pass-pro", () -> {

        });

    }

    public void onPremiumButtonClicked (Cost cost) {
        API.get(SaveData.class).performTransaction(cost, "zombie-pass-premium", () -> {

        });

    }

    /**
     * Runs at low priority among handlers of this event; SKUs matching neither pass product are
     * ignored.
     */
    @EventHandler (priority = EventPriority.LOW)
    public void onPurchaseTokenGrantedEvent(PurchaseTokenGrantedEvent event) {
        String sku = event.getSku();

        if (sku.equals(proSku)) {
            API.get(SaveData.class).get().getZombiePassSaveData().setPro(true);
            // Forced save so the purchased flag is stored right away, before the page is unlocked.
            API.get(SaveData.class).forceSave();

            GameUI.createOrGetPage(ZombiePassPage.class).setLocked(false, ZombiePassGameData.RewardType.PRO);

            NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);
        } else if (sku.equals(premiumSku)) {
            API.get(SaveData.class).get().getZombiePassSaveData().setPremium(true);
            API.get(SaveData.class).forceSave();

            GameUI.createOrGetPage(ZombiePassPage.class).setLocked(false, ZombiePassGameData.RewardType.PREMIUM);

            NotificationsManager.updateNotificationState(ZombiePassQuestsNotificationProvider.class);
        }

    }

    /**
     * Returns the first special character in set order that is not yet unlocked, or null when
     * every one is unlocked.
     */
    public String getCurrentAvailableSpecialCharacter() {
        OrderedSet<String> specialZombiePassCharacters = GameData.get().getSpecialZombiePassCharacters();

        OrderedSet<String> unlockedCharacters = API.get(SaveData.class).get().getMissionsData().getUnlockedCharacters();

        for (String specialCharacterId : specialZombiePassCharacters) {
            if (!unlockedCharacters.contains(specialCharacterId)) {
                return specialCharacterId;
            }
        }

        return null;
    }

    /**
     * A week is special whenever the save data holds a current special reward.
     */
    public boolean isSpecialWeek() {
        return API.get(SaveData.class).get().getZombiePassSaveData().getCurrentSpecialReward() != null;
    }
}
