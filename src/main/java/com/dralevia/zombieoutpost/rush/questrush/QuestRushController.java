/*
 * Runs a quest-based rush event. Tracked progress deltas go into the save state, and a quest in
 * the current round becomes claimable once its tracker reaches the requirement. Quest, round and
 * offer rewards are granted through the transaction manager, and the event moves to the next round
 * once every quest of a round is claimed. Entering the event chains downloads (user state and
 * model data together, then main assets) before it loads trackers, builds the dialog and adds UI
 * entries, and later steps read model.getDescriptor() and saveState. Most state changes end in
 * reportSaveStateChanged, which pushes the save state to the MVP bus, the dialog and the
 * notification provider, while a tick-driven countdown refreshes the leaderboard and cached rank.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.RushContextWrapper;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.remoteconfig.RemoteConfigModel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.engine.utils.GdxPromiseAll;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RushConfig;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardDetailedResponseDataModel;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardPlayerData;
import com.dralevia.zombieoutpost.events.ChatAuthedEvent;
import com.dralevia.zombieoutpost.events.rush.QuestRushTrackingValueChangeEvent;
import com.dralevia.zombieoutpost.events.rush.RushQuestCompletedEvent;
import com.dralevia.zombieoutpost.events.rush.RushRoundCompletedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.InboxManager;
import com.dralevia.zombieoutpost.logic.OnlineStatusManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.GlobalRushControllerNotificationProvider;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.RushPopupButtonManager;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.rush.questrush.readers.QuestRushRoundData;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXJuicyTextButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestRushController extends ARushController<QuestRushModel, QuestRushStateModel, QuestRushResourceProvider> implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(QuestRushController.class);
    /**
     * Auto-entry after the preview download is skipped while LiveFightSystem's global encounter
     * index is below this value.
     */
    private static final int ACTIVATION_MIN_LEVEL = 34;
    /**
     * Seconds between leaderboard refreshes. It is static and written by every constructor, so the
     * last controller built sets it for all instances. The default is 300 seconds; a remote value
     * of 10 minutes gives 600.
     */
    private static float RANK_UPDATE_INTERVAL;
    /**
     * Copy of the last successful leaderboard response; onEventComplete walks its players to
     * unregister their online status, then clears it.
     */
    private LeaderboardDetailedResponseDataModel lastLeaderboardModel;
    protected QuestRushDialog questRushDialog;

    /**
     * Replaced by the descriptor's tracker list in onDataLoaded; onControllerInitialized registers
     * each as an event listener and onEventComplete unregisters them.
     */
    protected Array<QuestRushTracker> trackers = new Array<>();
    /**
     * Keyed by tracking name and filled in onDataLoaded; a duplicate name overwrites the earlier
     * tracker.
     */
    protected ObjectMap<String, QuestRushTracker> trackerMap = new ObjectMap<>();

    /**
     * Counts down in seconds. Starting at 0 means the first tick already requests a leaderboard
     * refresh.
     */
    private float leaderboardUpdateCountdown = 0f;
    /**
     * Set when openDialog runs before the event is entered; the end of onEnterRequestGranted opens
     * the dialog and resets it.
     */
    private boolean openDialogPlanned = false;

    public QuestRushController() {
        // Registers the @EventHandler methods below; onEventComplete removes this listener again.
        API.get(EventModule.class).registerEventListener(this);

        RemoteConfigApiClient configApiClient = API.get(RemoteConfigApiClient.class);
        // A missing config entry falls back to five minutes; otherwise the integer is read as
        // minutes and converted to seconds.
        RemoteConfigModel configModel = configApiClient.getRemoteConfigOrNull("rush_rank_update_mins");
        if (configModel == null) {
            RANK_UPDATE_INTERVAL = 60f * 5;
        } else  {
            RANK_UPDATE_INTERVAL = 60f * configModel.getIntValue();
        }
    }

    /**
     * Both updates run with save set to false so that a single reportSaveStateChanged covers them,
     * and the change event fires only after the state is consistent.
     */
    public void reportTrackingValueChange(String name, BigNumber delta) {
        updateTotalValue(delta, false);
        updateQuestsProgression(name, delta, false);
        reportSaveStateChanged();

        QuestRushTrackingValueChangeEvent.fire(this);
    }

    /**
     * Returns null when there is no key or no save state yet; otherwise returns the progression
     * stored for the key.
     */
    public BigNumber getTrackingProgression(String trackerKey) {
        if (trackerKey == null || saveState == null) return null;

        return saveState.getProgression().getProgression(trackerKey);
    }

    protected void updateQuestsProgression(String inputTrackerKey, BigNumber delta, boolean save) {
        // The delta is added to the tracker progression even when the rush is already complete, so
        // progression keeps growing after the last round is done.
        boolean rushCompleteBefore = isRushComplete();
        saveState.getProgression().getProgression(inputTrackerKey).add(delta);

        if (rushCompleteBefore) {
            return;
        }

        // Quest indices below are relative to the current round, the same indexing that the
        // questsToClaim and claimedQuests sets use.
        int roundIndex = getCurrentRoundIndex();
        QuestRushRoundData roundData = getCurrentRoundData();

        Array<QuestRushQuestData> quests = roundData.getQuests();
        int currentQuestIndex = 0;
        // Claimed quests are counted and skipped. An unclaimed quest that uses this tracker and
        // meets its requirement is added to questsToClaim and fires the quest complete event.
        for (int i = 0; i < quests.size; i++) {
            boolean questAlreadyClaimed = isQuestClaimed(i);
            if (questAlreadyClaimed) {
                currentQuestIndex++;
                continue;
            }

            QuestRushQuestData questData = quests.get(i);
            if (questData.getTrackerKey().equals(inputTrackerKey)) {
                if (isQuestCompleted(questData)) {
                    saveState.getQuestsToClaim().add(i);
                    fireQuestCompleteEvent(roundIndex, i, quests.size);
                }
            }
        }

        // This fires only when every quest of the round is already claimed; for example, with 3
        // quests all claimed the count reaches 3 and the round event fires.
        if (currentQuestIndex >= quests.size) {
            fireRoundCompleteEvent(roundIndex);
        }

        if (save) {
            reportSaveStateChanged();
        }
    }

    public void updateTotalValue(BigNumber event, boolean save) {
        // Adds the delta to the stored total and pushes the new total to the quest dialog and the
        // rush list.
        saveState.getTotalValue().add(event);
        reportTotalValue(saveState.getTotalValue());

        if (save) {
            reportSaveStateChanged();
        }
    }

    /**
     * Runs at the lowest priority, after other handlers of the unlock event. It marks the save
     * state changed and drops cached rush context data so it is rebuilt.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onUnlockShopEvent(UnlockShopItemsEvent event) {
        reportSaveStateChanged();

        // regenerate the rush contexts
        RushContextWrapper.clearContextData();

        // TODO: Add check if this unlock is from IAP or now.
    }

    @EventHandler
    public void onChatAuthed(ChatAuthedEvent event) {
        // Retried here because joinChatRoom does nothing until bucketId and the event id are
        // known.
        joinChatRoom();
    }

    /**
     * This should be only called when total value change is guaranteed
     */
    @Override
    protected void reportTotalValue(BigNumber totalValue) {
        // Unlike reportSaveStateChanged, this does not check questRushDialog for null, so it has
        // to run after onControllerInitialized has created the dialog.
        super.reportTotalValue(totalValue);
        questRushDialog.updateTC(totalValue);
        DialogManager.get(RushListDialog.class).reportTotalValue(this);
    }

    @Override
    public void reportSaveStateChanged() {
        super.reportSaveStateChanged();

        // Publishes the save state on the MVP bus; the dialog only re-applies it once the dialog
        // exists.
        API.get(MVPBus.class).report(saveState);

        if (questRushDialog != null) {
            questRushDialog.applyData(saveState);
        }

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(this);
    }

    public void triggerRoundClaim(UIXJuicyTextButton sourceActor) {
        // The guard compares the last claimed round with the last round index, so no round reward
        // is granted once the final round has been claimed.
        boolean allRoundQuestsClaimed = areAllRoundQuestsClaimed();
        if (allRoundQuestsClaimed) {
            log.error("Something went wrong, tired to claim round reward while all the round quests were already claimed");
            return;
        }

        // The round to claim is the one after the last claimed round, capped at the last round.
        // The index is stored before the reward is granted, so the claim is recorded even while
        // the grant is still in progress.
        int roundIndex = getCurrentRoundRewardsIndex();
        saveState.setLastClaimedRoundIndex(roundIndex);
        claimRoundReward(roundIndex, sourceActor);
    }

    private void claimRoundReward(int roundIndex, UIXJuicyTextButton sourceActor) {
        // Stamps the round reward payload with origin, type, context, event data and the button
        // that triggered it, grants it with an empty callback, then reports and flushes the save
        // state at once.
        String eventName = constructEventName();
        QuestRushDescriptor descriptor = model.getDescriptor();

        QuestRushRoundData roundData = descriptor.getRounds().get(roundIndex);
        RewardPayload roundReward = roundData.getRoundReward();

        String origin = "rush_round_complete";
        roundReward.setOrigin(origin);
        roundReward.setOriginType("reward");
        roundReward.setContext("rush");
        roundReward.setLteEventData(model.getEventId(), eventName, bucketId);
        roundReward.setSourceActor(sourceActor);

        API.get(TransactionManager.class).grantReward(roundReward, () -> { });

        // The label is 1-based: round index 0 becomes "round_1".
        RewardClaimEvent.fire(origin, "round_" + (roundIndex + 1), "rush", model.getEventId(), eventName, bucketId);

        reportSaveStateChanged();
        flushSaveStateNow();
    }

    private void moveToNextRound() {
        int currentRoundIndex = getCurrentRoundIndex();
        // At the last round this only logs and keeps the state. Otherwise the round index advances
        // and both quest sets are cleared, because their indices belong to the round just left.
        if (currentRoundIndex == getMaxRoundIndex()) {
            log.error("Tried to move to non existing round: {}", currentRoundIndex);
            return;
        }
        saveState.setRoundIndex(Math.min(currentRoundIndex + 1, getMaxRoundIndex()));
        saveState.getQuestsToClaim().clear();
        saveState.getClaimedQuests().clear();
        reportSaveStateChanged();
    }

    public boolean areAllRoundQuestsClaimed() {
        // True once the last claimed round index has reached the last round, meaning the final
        // round reward has been claimed.
        return saveState.getLastClaimedRoundIndex() >= getMaxRoundIndex();
    }

    // Called when a quest card reward is claimed
    public void claimQuestReward(UIXJuicyTextButton sourceActor, int questIndex) {
        // Moves the index from the to-claim set into the claimed set before granting, so the
        // notification count and the dialog reflect the claim.
        saveState.getQuestsToClaim().remove(questIndex);
        saveState.getClaimedQuests().add(questIndex);

        int currentRoundIndex = getCurrentRoundIndex();

        QuestRushDescriptor descriptor = model.getDescriptor();
        QuestRushRoundData questRushRoundData = descriptor.getRounds().get(currentRoundIndex);
        // The reward is looked up in the current round by quest index, so this must run before any
        // round change.
        RewardPayload questReward = questRushRoundData.getQuestReward(questIndex);

        String eventName = constructEventName();

        String origin = "rush_quest_complete";

        questReward.setOrigin(origin);
        questReward.setOriginType("reward");
        questReward.setContext("rush");
        questReward.setLteEventData(model.getEventId(), eventName, bucketId);
        questReward.setSourceActor(sourceActor);

        API.get(TransactionManager.class).grantReward(questReward, () -> { });

        // The label has no separator between its parts: round index 0 and quest index 2 give
        // "round_1quest_3".
        RewardClaimEvent.fire(origin, "round_" + (currentRoundIndex + 1) + "quest_" + (questIndex + 1), "rush", model.getEventId(), eventName, bucketId);

        // When the last unclaimed quest of the round is claimed, the round event fires and the
        // state moves to the next round before the save below, so the flushed state already holds
        // the new round.
        if (areAllCurrentQuestRewardsClaimed()) {
            fireRoundCompleteEvent(currentRoundIndex);
            moveToNextRound();
        }

        reportSaveStateChanged();
        flushSaveStateNow();

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(this);

        // TODO: Make sure this doesn't jump between dialogs with losing scroll position on last quest.
        questRushDialog.scrollToFirstClaimableQuest();
    }

    @Override
    public void onDataLoaded(QuestRushModel model) {
        // With exactly one tracker, its progression is seeded from the saved total value, so
        // progression stored before trackers were split matches the total that
        // reportTrackingValueChange keeps growing by the same deltas.
        trackers = model.getDescriptor().getTrackers();
        if (trackers.size == 1) {
            BigNumber oldData = saveState.getTotalValue();
            QuestRushTracker tracker = trackers.peek();
            String key = tracker.getTrackingName();
            saveState.getProgression().getProgression(key).set(oldData);
        }

        for (QuestRushTracker tracker : trackers) {
            trackerMap.put(tracker.getTrackingName(), tracker);
        }

        // The tracker list and map are filled before the base class handles the loaded model.
        super.onDataLoaded(model);
    }

    @Override
    public void onControllerInitialized() {
        super.onControllerInitialized();

        // Built through an overridable factory. The resource provider returns null for an empty
        // drawable name, takes other drawables from Resources, and takes skeletons from this
        // rush's resource provider.
        questRushDialog = createQuestRushDialog();
        UIXResourceProvider skeletonProvider = new UIXResourceProvider() {
            @Override
            public Drawable getDrawable(String name, Color color) {
                if (name.isEmpty()) {
                    // it means no background supplied in uix, just send null
                    return null;
                }
                return API.get(Resources.class).obtainDrawable(name, color);
            }

            @Override
            public CustomSkeletonRenderer getSkeletonRenderer() {
                return GameUI.get().getSkeletonRenderer();
            }

            @Override
            public Skeleton getSkeleton(String name) {
                return resourceProvider.getSkeleton(name);
            }
        };
        questRushDialog.setUixResourceProvider(skeletonProvider);
        DialogManager.registerExternal(questRushDialog);
        questRushDialog.setController(this);

        // Uses the trackers loaded in onDataLoaded, so that call has to come first, as it does in
        // onEnterRequestGranted.
        for (QuestRushTracker value : trackers) {
            value.setController(this);
            value.registerAsEventListener();
        }

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(this);
    }

    /**
     * Needs questRushDialog's presenter to exist, since each offer's source actor is the offer
     * view at its index in the presenter's offer list.
     */
    public void registerDynamicInAppPurchaseProcessors() {

        ATransactionManager transactionManager = API.get(ATransactionManager.class);
        QuestRushDescriptor descriptor = model.getDescriptor();
        Array<QuestRushDescriptor.OfferData> offers = descriptor.getOffers();
        for (QuestRushDescriptor.OfferData offer : offers) {
            String offerSku = offer.getOfferSku();
            int offerIndex = offer.getOfferIndex();
            RewardPayload payload = offer.getPayload();

            String eventName = constructEventName();

            // The offer SKU is used as the origin with type "iap", so purchases are tied to this
            // rush's event data and bucket.
            payload.setOrigin(offerSku);
            payload.setOriginType("iap");
            payload.setContext("rush");
            payload.setLteEventData(model.getEventId(), eventName, bucketId);

            QuestRushDialog.RushPresenter presenter = questRushDialog.getPresenter();
            QuestRushDialog.OfferPresenter offerPresenter = presenter.getOfferList().get(offerIndex);
            payload.setSourceActor(offerPresenter.elem().view());

            // Each offer's payload and purchase processor are registered inside their own
            // begin/end batch.
            transactionManager.beginBatchRegister();
            {
                transactionManager.registerDynamicPayload(offerSku, offer.getPayload());
                transactionManager.registerDynamicIAPProcessor(offerSku, new ATransactionManager.DynamicIAPProcessor() {
                    @Override
                    public void processPurchase(int amount) {
                        // Counts purchases per offer index; a missing entry reads as 0 and becomes
                        // 1. The state is then reported and flushed right away.
                        QuestRushStateModel questRushStateModel = saveState;
                        ObjectIntMap<Integer> map = questRushStateModel.getOffersPurchased().get();
                        int amountForIndex = map.get(offerIndex, 0);
                        amountForIndex++;
                        map.put(offerIndex, amountForIndex);
                        reportSaveStateChanged();
                        flushSaveStateNow();
                    }
                });
            }
            transactionManager.endBatchRegister();

        }
    }

    /**
     * Subclasses can override this to supply a different dialog type.
     */
    protected QuestRushDialog createQuestRushDialog() {
        return new QuestRushDialog();
    }

    @Override
    public void openDialog() {
        // The dialog shows only after the event is entered and the dialog is built, and the
        // leaderboard refreshes only when the dialog has one. Any exception is logged and a
        // generic info dialog is shown instead.
        if (isEntered && questRushDialog != null) {
            try {
                DialogManager.show(questRushDialog);

                if (questRushDialog.hasLeaderboard()) {
                    updateLeaderboard();
                }
            } catch (Exception ex) {
                InfoDialog infoDialog = DialogManager.get(InfoDialog.class);
                infoDialog.setInfo("Something Went Wrong", "Please try again later.");
                DialogManager.show(infoDialog);

                log.error("failed to show quest rush dialog or update leaderboard", ex);
            }
        } else {
            // Opening is postponed: the entry request leads to onEnterRequestGranted, which opens
            // the dialog once all data is loaded.
            openDialogPlanned = true;
            // onEnterRequestGranted to cover case when dialog button is pressed once event is opened, but players data hasn't been loaded yet.
            API.get(GlobalRushSystem.class).enterEvent(this);
        }
    }

    @Override
    public void onControllerCreated() {
        // A locked model skips both base setup and the preview download.
        if (model.isLocked()) {
            return;
        }
        super.onControllerCreated();

        Runnables runnables = API.get(Runnables.class);
        // Auto-entry is posted through Runnables once preview assets arrive; download errors are
        // ignored.
        requestDownload(RushResourceDownloadType.PREVIEW_ASSETS).then(new GdxPromise.OnSuccess<Void>() {
            @Override
            public void onSuccess(Void result) {
                runnables.post(() -> {
                    tryAndEnterTheEventAutomatically();
                });
            }
        }, new GdxPromise.OnError() {
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void tryAndEnterTheEventAutomatically() {
        int globalEncounterIndex = LiveFightSystem.getGlobalEncounterIndex();
        // For example, an encounter index of 33 returns here and no download or entry happens.
        if (globalEncounterIndex <  ACTIVATION_MIN_LEVEL) return; // too early, don't waste their data

        // Auto enter the event; the controller is responsible for downloading the assets
        API.get(GlobalRushSystem.class).enterEvent(this);
    }

    @Override
    public void setLocked() {

        // The early return makes repeated calls harmless, so the UI is removed only once.
        if (model.isLocked()) {
            return;
        }

        super.setLocked();

        // Clear the UI
        DialogManager.get(RushListDialog.class).removeActiveController(this);
        // Removes the rush from the list dialog and popup buttons, then disposes and hides the
        // dialog if it was created.
        API.get(RushPopupButtonManager.class).removeController(this);
        if (questRushDialog != null) {
            questRushDialog.dispose();
            questRushDialog.hide();
        }
    }

    @Override
    public void requestRemoval(Runnable completeCallback) {
        // Removal needs no teardown here, so the callback runs at once.
        completeCallback.run();
    }

    @Override
    protected QuestRushResourceProvider createResourceInstance() {
        return new QuestRushResourceProvider(model);
    }


    @Override
    public void onEnterRequestGranted(RushClient.EventEnterResponse eventEnterResponse) {
        Runnables runnables = API.get(Runnables.class);
        // User state and model data download together; main assets start only after both succeed.
        // Each continuation is posted through Runnables, and errors at either stage are ignored.
        GdxPromiseAll.make(requestDownload(RushResourceDownloadType.USER_STATE), requestDownload(RushResourceDownloadType.MODEL_DATA)).then(new GdxPromise.OnSuccess<Void>() {
            @Override
            public void onSuccess(Void result) {
                runnables.post(() -> {
                    requestDownload(RushResourceDownloadType.MAIN_ASSETS).then(new GdxPromise.OnSuccess<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            runnables.post(() -> {
                                // bucketId is set first because chat room names, reward payloads
                                // and event params all read it.
                                bucketId = eventEnterResponse.getBucketId();
                                QuestRushDescriptor descriptor = model.getDescriptor();

                                // Without a descriptor, nothing else is set up, but bucketId stays
                                // stored.
                                if (descriptor == null) {
                                    return;
                                }
                                // onDataLoaded has to run before onControllerInitialized so that
                                // the tracker list exists when the trackers are registered.
                                onDataLoaded(model);
                                onControllerInitialized();

                                onPersonalRankChanged(eventEnterResponse.getRank());

                                updateLeaderboard();

                                // The rush view's config decides whether it joins the rush list,
                                // the popup buttons, or both; a missing param adds it to neither.
                                RushConfig.RushParam rushParam = GameData.get().getRushConfig().getRushParam(model.getViewId());
                                if (rushParam != null && rushParam.isListed()) {
                                    DialogManager.get(RushListDialog.class).addController(QuestRushController.this);
                                }
                                if (rushParam != null && rushParam.isPopup()) {
                                    API.get(RushPopupButtonManager.class).addController(QuestRushController.this);
                                }

                                // The cached rank is shown in the list only when the descriptor
                                // offers a leaderboard.
                                int rankCache = saveState.getRankCache();
                                if (model.getDescriptor().isLeaderboardAvailable()) {
                                    DialogManager.get(RushListDialog.class).reportRank(QuestRushController.this, rankCache);
                                }
                                DialogManager.get(RushListDialog.class).reportTotalValue(QuestRushController.this);
                                // Honours an openDialog call made before entry was granted.
                                if (openDialogPlanned) {
                                    openDialog();
                                    openDialogPlanned = false;
                                }

                                joinChatRoom();
                            });
                        }
                    }, new GdxPromise.OnError() {
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                });

            }
        }, new GdxPromise.OnError() {
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private String getChatRoomName() {
        // The name has the form realm:event:bucket, so with realm r, event e and bucket b it is
        // "r:e:b". It is null while the bucket or event id is unknown.
        if (bucketId == null) {
            return null;
        } else {
            String realmId = API.get(SaveData.class).getCurrentGameAccount().getRealmId();
            String eventId = model.getEventId();
            if (eventId == null) {
                return null;
            } else {
                return realmId + ":" + eventId + ":" + bucketId;
            }
        }
    }

    public void updateLeaderboard() {
        // The countdown resets before the request, so even a failed request waits a full interval
        // before the next try.
        leaderboardUpdateCountdown = RANK_UPDATE_INTERVAL;

        RushClient rushClient = API.get(RushClient.class);

        rushClient.getLeaderboardDetailedResponseDataModel(getId(), (model, isError) -> {
            if (isError) {
                return;
            }

            // A copy is kept for the dialog and for online-status cleanup in onEventComplete.
            this.lastLeaderboardModel = model.copy();
            if (!saveStateInitialized) return; // couldn't be possible, but let's leave it as a sanity check for now
            if (questRushDialog != null) {
                questRushDialog.setLeaderboardResponseData(lastLeaderboardModel);
            }
            // The old cached rank is read before it is overwritten so that the change event
            // carries both values.
            int previousRank = saveState.getRankCache();
            int newRank = model.getOwnData().getRank();
            DialogManager.get(RushListDialog.class).reportRank(this, newRank);
            saveState.setRankCache(newRank);
            RushRankChangedEvent.fire(previousRank, newRank, this);
        });
    }


    @Override
    public void tick(float delta) {
        super.tick(delta);
        tickLeaderboardUpdateCountdown(delta);
    }

    public void tickLeaderboardUpdateCountdown(float delta) {
        // For example, with an interval of 300 and 0.5 second ticks, a refresh happens every 600
        // ticks, since updateLeaderboard resets the countdown.
        leaderboardUpdateCountdown -= delta;
        if (leaderboardUpdateCountdown > 0) return;
        updateLeaderboard();
    }

    @Override
    public void onEventComplete() {

        // Teardown undoes entry: it unregisters trackers and leaderboard players' online status,
        // removes the rush from the list and popup buttons, and disposes the dialog before the
        // base class finishes.
        for (QuestRushTracker tracker : trackers) {
            tracker.unRegisterAsEventListener();
        }

        OnlineStatusManager onlineStatus = API.get(ChatManager.class).getOnlineStatus();
        if (lastLeaderboardModel != null) {
            for (LeaderboardPlayerData playerData : lastLeaderboardModel.getPlayersData().values()) {
                onlineStatus.unregister(playerData.getPlayerGeneralData().getUserId());
            }
        }
        lastLeaderboardModel = null;

        DialogManager.get(RushListDialog.class).removeActiveController(this);
        API.get(RushPopupButtonManager.class).removeController(this);

        // The claim state in the rush list resets after the inbox reload, whether or not that
        // reload failed.
        InboxManager.loadInboxMessages((response, isError) -> {
            DialogManager.get(RushListDialog.class).resetClaimState();
        });

        if (questRushDialog != null) {
            questRushDialog.dispose();
            questRushDialog.hide();
        }
        // Stops the unlock and chat handlers from reaching a finished event.
        API.get(EventModule.class).removeEventListener(this);

        super.onEventComplete();
    }

    /**
     * The round number sent is 1-based while the quest index is passed as is, and the global limit
     * is the total quest count over all rounds.
     */
    protected void fireQuestCompleteEvent(int roundIndex, int questIndex, int roundQuestCount) {
        int totalRoundsCount = model.getDescriptor().getRounds().size;
        int questGlobalLimit = getQuestsMax();
        RushLteEventParams lteEventParams = getRushLteEventParams();
        RushQuestCompletedEvent.fire(roundIndex + 1, questIndex, totalRoundsCount, questGlobalLimit, roundQuestCount, lteEventParams);
        // The pooled params are returned right after firing, so the event must not keep the object
        // past the call.
        Pools.free(lteEventParams);
    }

    protected void fireRoundCompleteEvent(int roundIndex) {
        int roundCount = model.getDescriptor().getRounds().size;
        RushLteEventParams lteEventParams = getRushLteEventParams();
        RushRoundCompletedEvent.fire(roundIndex + 1, roundCount, lteEventParams);
        Pools.free(lteEventParams);
    }

    private RushLteEventParams getRushLteEventParams() {
        // Taken from Pools; every caller has to free it after use, as the two fire methods do.
        RushLteEventParams pooled = Pools.obtain(RushLteEventParams.class);
        String eventName = constructEventName();
        pooled.setLteId(model.getEventId());
        pooled.setLteName(eventName);
        pooled.setBucketId(bucketId);
        return pooled;
    }

    private int getQuestsMax() {
        // For example, rounds with 3, 4 and 5 quests give 12.
        Array<QuestRushRoundData> rounds = model.getDescriptor().getRounds();
        int count = 0;
        for (QuestRushRoundData round : rounds) {
            count += round.getQuests().size;
        }
        return count;
    }

    @Override
    protected QuestRushStateModel createEmptyStateModel() {
        return new QuestRushStateModel();
    }

    public FileHandle getDialogUIXHandle() {
        return model.getUixHandle();
    }

    public void grantOfferRewardVisual(Actor sourceActor, int offerIndex, String sku) {
        QuestRushDescriptor descriptor = model.getDescriptor();
        Array<QuestRushDescriptor.OfferData> offers = descriptor.getOffers();
        QuestRushDescriptor.OfferData offerData = offers.get(offerIndex);
        offerData.getPayload();

        API.get(SaveData.class).forceSave();
    }

    protected String constructEventName() {
        // Reuses the shared MiscUtils builder after clearing it: view id "v" and descriptor id "d"
        // give "v.d".
        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        builder.append(model.getViewId()).append(".").append(model.getDescriptorId());
        return builder.toString();
    }

    @Override
    protected void onPersonalRankChanged(int newRank) {
        // The list is updated only if its dialog exists. The event gets the cached rank as the
        // previous value before the cache is replaced.
        if (DialogManager.dialogExists(RushListDialog.class)) {
            DialogManager.get(RushListDialog.class).reportRank(this, newRank);
        }
        RushRankChangedEvent.fire(saveState.getRankCache(), newRank, this);
        saveState.setRankCache(newRank);
    }

    public static String getRushNameFromEventId(String eventId) {
        // Returns null when there is no calendar entry, no payload, or no rush name field in the
        // payload.
        CalendarManager calendarManager = API.get(CalendarManager.class);
        CalendarEntry entry = calendarManager.getEntryFromEventId(eventId);
        if (entry == null) return null;

        JsonValue payloadJson = CalendarManager.getPayloadJsonFromEntry(entry);
        if (payloadJson == null) return null;

        String jsonName = CalendarManager.RushEventPayloadStructure.RUSH_NAME.getJsonName();
        if (payloadJson.has(jsonName)) {
            return payloadJson.getString(jsonName);
        }
        return null;
    }

    public boolean hasFreeOffer() {
        return model.getDescriptor().getFreeOfferData() != null;
    }

    public boolean hasLeaderboard() {
        return model.getDescriptor().isLeaderboardAvailable();
    }

    public boolean hasQuests() {
        return model.getDescriptor().isQuestsAvailable();
    }

    public int getFirstIncompleteQuestIndex() {
        // Returns 0 both when the rush is complete and when every quest of the round meets its
        // requirement; otherwise it returns the first quest below requirement, for example 2 when
        // quests 0 and 1 are done.
        if (isRushComplete()) {
            return 0;
        }

        QuestRushRoundData currentRoundData = getCurrentRoundData();
        Array<QuestRushQuestData> quests = currentRoundData.getQuests();
        int resultIndex = -1;

        for (int i = 0; i < quests.size; i++) {
            QuestRushQuestData quest = quests.get(i);
            if (!isQuestCompleted(quest)) {
                resultIndex = i;
                break;
            }
        }

        return resultIndex == -1 ? 0 : resultIndex;
    }

    public int getFirstClaimableQuestIndex(IntSet questsToClaim) {
        // Sorts the set's values and returns the smallest. An empty set makes IntArray.first
        // throw, so callers need at least one claimable quest.
        IntArray intArray = questsToClaim.iterator().toArray();
        intArray.sort();
        return intArray.first();
    }

    public boolean isQuestCompleted(QuestRushQuestData questRushQuestData) {
        String trackerKey = questRushQuestData.getTrackerKey();
        BigNumber requirement = questRushQuestData.getRequirement();
        // A quest counts as complete when progress equals or exceeds the requirement: 100 against
        // 100 is complete.
        return saveState.getProgression().getProgression(trackerKey).compareTo(requirement) >= 0;
    }

    public boolean isQuestClaimed(int questIndex) {
        // The index is relative to the current round; the claimed set is cleared on each round
        // change.
        return saveState.getClaimedQuests().contains(questIndex);
    }

    public boolean isRushComplete() {
        // Complete means on the last round with every quest meeting its requirement; claiming is
        // not required.
        if (!isLastRound()) return false;
        return areAllCurrentQuestRewardsComplete();
    }

    public boolean isLastRound() {
        return getCurrentRoundIndex() == getMaxRoundIndex();
    }

    public QuestRushQuestData getQuestData(int index) {
        Array<QuestRushQuestData> quests = getCurrentQuests();
        return quests.get(index);
    }

    public Array<QuestRushQuestData> getCurrentQuests() {
        int currentRoundIndex = getCurrentRoundIndex();
        QuestRushDescriptor descriptor = model.getDescriptor();
        QuestRushRoundData questRushRoundData = descriptor.getRounds().get(currentRoundIndex);
        return questRushRoundData.getQuests();
    }

    public boolean areAllCurrentQuestRewardsComplete() {
        Array<QuestRushQuestData> quests = getCurrentQuests();
        for (QuestRushQuestData quest : quests) {
            boolean completed = isQuestCompleted(quest);
            if (!completed) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllCurrentQuestRewardsClaimed() {
        Array<QuestRushQuestData> quests = getCurrentQuests();
        for (int i = 0; i < quests.size; i++) {
            boolean questAlreadyClaimed = isQuestClaimed(i);
            if (!questAlreadyClaimed) {
                return false;
            }
        }
        return true;
    }

    public QuestRushQuestData getCurrentQuest() {
        if (saveState == null) return null;

        Array<QuestRushQuestData> quests = getCurrentQuests();
        // Once the rush is complete, the last quest of the final round stands as the current
        // quest.
        if (isRushComplete()) {
            return quests.peek();
        }
        return quests.get(getFirstIncompleteQuestIndex());
    }

    public boolean canClaimAnyRound() {
        // If a round before the previous one is still unclaimed, a claim is always possible.
        // Otherwise a claim is possible only when the current round is unclaimed and all its
        // quests are complete. For example, current round 2 with last claimed 0 returns true.
        boolean previousRoundsClaimed = arePreviousRoundsClaimed();
        if (previousRoundsClaimed) {
            if (isCurrentRoundRewardClaimed()) return false;
            return areAllCurrentQuestRewardsComplete();
        }
        return true;
    }

    public boolean arePreviousRoundsClaimed() {
        int currentRoundIndex = getCurrentRoundIndex();
        return saveState.getLastClaimedRoundIndex() >= currentRoundIndex - 1;
    }

    public boolean isCurrentRoundRewardClaimed() {
        int currentRoundIndex = getCurrentRoundIndex();
        return saveState.getLastClaimedRoundIndex() >= currentRoundIndex;
    }

    public int getCurrentRoundIndex() {
        // A saved index beyond the last round is logged and clamped for the caller; the stored
        // value is not changed.
        int targetIndex = saveState.getRoundIndex();
        int maxRoundIndex = getMaxRoundIndex();

        if (targetIndex > maxRoundIndex) {
            log.error("For some magical reasons current round index ({}) was more than max round index ({}), setting current round index to max", targetIndex, maxRoundIndex);
            targetIndex = maxRoundIndex;
        }
        return targetIndex;
    }

    public int getMaxRoundIndex() {
        // Gives -1 when the descriptor has no rounds.
        return model.getDescriptor().getRounds().size - 1;
    }

    public QuestRushRoundData getCurrentRoundData() {
        int currentRoundIndex = getCurrentRoundIndex();
        QuestRushDescriptor descriptor = model.getDescriptor();
        return descriptor.getRounds().get(currentRoundIndex);
    }

    public int getCurrentQuestRequiredProgress() {
        QuestRushQuestData currentQuest = getCurrentQuest();
        if (currentQuest == null) return 0;

        // Converts the BigNumber requirement to a native int for display.
        return currentQuest.getRequirement().toNativeInt();
    }

    public int getCurrentQuestProgress() {
        QuestRushQuestData currentQuest = getCurrentQuest();
        if (currentQuest == null) return 0;

        String trackerKey = currentQuest.getTrackerKey();
        return saveState.getProgression().getProgression(trackerKey).toNativeInt();
    }

    public int getCurrentRoundRewardsIndex() {
        // For example, last claimed 1 with 4 rounds gives 2; once the last round (3) is claimed,
        // this stays 3.
        return Math.min(saveState.getLastClaimedRoundIndex() + 1, getMaxRoundIndex());
    }

    public void joinChatRoom() {
        String chatRoomName = getChatRoomName();
        if (chatRoomName == null) {
            return;
        }
        ChatManager chatManager = API.get(ChatManager.class);
        chatManager.tryToConnectExternalRoom(chatRoomName, ChatRoomType.ACTIVITY);
    }

    @Override
    public ARushNotificationHelper createNotificationHelper() {
        return new NotificationHelper();
    }

    @Override
    public void onPreviewLoaded() {

    }

    @Override
    public void reevaluateStates(ARushModel.Status status) {

    }

    /**
     * Adds to the base count one per claimable quest, one if a round reward can be claimed, and
     * one for an unclaimed free offer: 2 claimable quests, a claimable round and a free offer add
     * 4.
     */
    public class NotificationHelper extends ARushNotificationHelper {

        @Override
        public void update() {
            super.update();

            if (saveState == null) return;

            if (hasQuests()) {
                notificationCount += saveState.getQuestsToClaim().size;
                notificationCount += canClaimAnyRound() ? 1 : 0;
            }
            if (hasFreeOffer()) {
                boolean notClaimed = !saveState.isFreeOfferClaimed();
                int add = notClaimed ? 1 : 0;
                notificationCount += add;
            }

        }
    }
}
