/*
 * Moves locally recorded purchases through stages, one pass per startProcessing call on the libGDX
 * thread. New pending records are first moved into the persisted pending map and a save is forced.
 * The SaveDataUploadedEvent then clears the flags and runs the next pass. Persisted records are
 * checked against the server's consumption state, provisioned through the transaction manager,
 * recorded as consumed and handed to platform billing. Consumed records are then reported to the
 * server, whose reply updates the VIP level and USD total. The two flags stop any pass from
 * starting while the forced save is outstanding.
 */
package com.dralevia.engine.platform.billing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.engine.GameLocallySavedEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.events.net.SaveDataUploadedEvent;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.gameauth.payloads.PurchaseConsumptionStatePayload;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthConsumePurchaseResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthConsumptionStateResponse;
import com.dralevia.engine.gameauth.payloads.purchase.PurchaseInfoChangedEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.threadutils.ThreadUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalPurchaseProcessor implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LocalPurchaseProcessor.class);

    /**
     * True only while new purchases wait for the forced save to upload, and startProcessing
     * returns at once while it is set; the persisted and consumed branches leave it false, so they
     * never block later calls.
     */
    private boolean processing = false;

    /**
     * onSaveComplete acts only while this is set, so uploads that arrive when no forced save is
     * pending are ignored.
     */
    private boolean waitingForSaveEvent = false;

    public LocalPurchaseProcessor() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @EventHandler
    public void onStartSave(GameLocallySavedEvent event) {

    }

    @EventHandler
    public void onSaveComplete(SaveDataUploadedEvent saveDataUploadedEvent) {
        // processing has to be cleared before calling startProcessing, otherwise its guard would
        // return at once and the persisted purchases would not be handled.
        if (waitingForSaveEvent) {
            processing = false;
            waitingForSaveEvent = false;
            startProcessing();
        }
    }

    public void startProcessing() {

        // Records and both flags are read and written without locking, and every network callback
        // below posts its work back with postRunnable; the thread check itself only runs in debug
        // mode.
        if (EngineGlobal.isDebugMode()) {
            ThreadUtils.gdxThreadSafetyCheck();
        }
        if (processing) return;

        ASaveData save = API.get(ASaveData.class);
        PurchaseRecords purchaseRecords = save.get().getPurchaseRecords();
        ObjectMap<String, LocalPurchaseRecord> pendingPurchases = purchaseRecords.getPendingPurchases();
        // New pending purchases take priority: the persisted and consumed maps are only looked at
        // on a pass where the pending map is empty.
        if (pendingPurchases.size == 0) {
            ObjectMap<String, LocalPurchaseRecord> persistedPendingPurchases = purchaseRecords.getPersistedPendingPurchases();
            ObjectMap<String, LocalPurchaseRecord> consumedPurchases = purchaseRecords.getConsumedPurchases();
            if (persistedPendingPurchases.size == 0 && consumedPurchases.size == 0) {
                return;
            }

            // A persisted record counts as processable when it is neither CHECKING nor
            // CHECK_ERRORED and has failed provisioning fewer than 3 times; one such record is
            // enough to run the whole persisted pass below.
            boolean hasProcessable = false;
            for (ObjectMap.Entry<String, LocalPurchaseRecord> persistedPendingPurchaseEntry : persistedPendingPurchases) {
                LocalPurchaseRecord localPurchaseRecord = persistedPendingPurchaseEntry.value;

                LocalPurchaseRecord.ConsumeCheckState consumeCheckState = localPurchaseRecord.getConsumeCheckState();
                if (consumeCheckState != LocalPurchaseRecord.ConsumeCheckState.CHECKING && consumeCheckState != LocalPurchaseRecord.ConsumeCheckState.CHECK_ERRORED && localPurchaseRecord.getFailedAmount() < 3) {
                    hasProcessable = true;
                    break;
                }
            }


            if (persistedPendingPurchases.size > 0 && hasProcessable) {
                // The loop walks a copy so that the stored maps can be changed by removeRecord and
                // addConsumedRecord while it runs.
                ObjectMap<String, LocalPurchaseRecord> copy = new ObjectMap<>();
                copy.putAll(persistedPendingPurchases);

                // we can try to reprocess failed ones
                for (ObjectMap.Entry<String, LocalPurchaseRecord> entry : copy) {
                    LocalPurchaseRecord localPurchaseRecord = entry.value;
                    LocalPurchaseRecord.ConsumeCheckState consumeCheckState = localPurchaseRecord.getConsumeCheckState();

                    switch (consumeCheckState) {
                        case CHECKING:
                            // skip purchases whose consumption state is still being checked
                            log.info("Purchase with order id: {} is still checking consumption state, will try later", localPurchaseRecord.getToSendPayload().getData().getOrderId());
                            continue;
                        case NOT_CHECKED:
                            log.info("Purchase is not checked, scheduling");
                            // The state is set to CHECKING before the request goes out, so later
                            // passes log and skip the record and do not count it as processable
                            // until the server answers.
                            localPurchaseRecord.setConsumeCheckState(LocalPurchaseRecord.ConsumeCheckState.CHECKING);
                            startCheckingConsumeState(localPurchaseRecord);
                            continue;
                        // This case breaks out of the switch and goes on to the provisioning
                        // steps, while the cases above and below continue to the next record.
                        case CHECKED_AND_CAN_CONSUME:
                            log.info("Purchase with order id: {} can be consumed", localPurchaseRecord.getToSendPayload().getData().getOrderId());
                        break;
                        case CHECKED_AND_CANNOT_CONSUME:
                            // the purchase is already consumed on the server, so it only has to be removed locally
                            log.info("Purchase with order id: {} cannot be consumed, removing from local storage", localPurchaseRecord.getToSendPayload().getData().getOrderId());
                            purchaseRecords.removeRecord(localPurchaseRecord);
                            continue;
                    }

                    boolean shouldSkip = localPurchaseRecord.isFailed() && localPurchaseRecord.getFailedAmount() > 3;
                    if (shouldSkip) {
                        continue;
                    }
                    // then we provision it with local transaction manager
                    ATransactionManager transactionManager = API.get(ATransactionManager.class);
                    // The map key, not a field of the record, is what gets passed as the SKU to
                    // provision.
                    String actualSku = entry.key;
                    boolean isProvisionSuccess = transactionManager.tryToProvisionPurchase(actualSku, localPurchaseRecord);


                    if (isProvisionSuccess) {
                        // if success, mark it as consumed and let the billing consume it
                        purchaseRecords.addConsumedRecord(localPurchaseRecord);
                        PlatformUtils platformUtils = API.get(PlatformUtils.class);
                        platformUtils.Billing().consumePurchase(localPurchaseRecord);
                        PurchaseConsumedEvent.quickFire(localPurchaseRecord);
                    } else {
                        // if failure, count the attempt, if max is reached, tell the billing
                        localPurchaseRecord.setFailed(true);
                        // Example: a record that fails on three passes counts 1, 2, 3; on the
                        // third failure reachedProvisionFailureAmount is called, and the
                        // processable check at the top of this branch no longer counts it.
                        localPurchaseRecord.setFailedAmount(localPurchaseRecord.getFailedAmount() + 1);
                        if (localPurchaseRecord.getFailedAmount() >= 3) {
                            // we reached max amount of failures, we can tell store to do something about it
                            PlatformUtils platformUtils = API.get(PlatformUtils.class);
                            platformUtils.Billing().reachedProvisionFailureAmount(localPurchaseRecord);
                        }
                    }

                }

                // UnlockShopItemsEvent fires once per persisted pass, after every record in the
                // copy has been visited, whether or not any provisioning succeeded.
                EventModule eventModule = API.get(EventModule.class);
                eventModule.quickFire(UnlockShopItemsEvent.class);

                // processing is cleared before the recursive call so its guard does not stop it;
                // the new pass re-reads all three maps, so records added by addConsumedRecord
                // reach the consumed branch once no persisted record is processable.
                processing = false;
                startProcessing();
                return;
            }

            // Reached when the pending map is empty and no persisted record is processable, which
            // includes an empty persisted map.
            if (consumedPurchases.size > 0) {

                ObjectMap<String, LocalPurchaseRecord> copy = new ObjectMap<>();
                copy.putAll(consumedPurchases);

                for (ObjectMap.Entry<String, LocalPurchaseRecord> entry : copy) {
                    // lets consume these items on the server
                    EngineGameAdapter applicationListener =
                            (EngineGameAdapter) Gdx.app.getApplicationListener();
                    // The application listener must be an EngineGameAdapter or the cast throws;
                    // GameAuth is looked up again for every record.
                    GameAuth gameAuth = applicationListener.getGameAuthStateMachine().getGameAuth();

                    // the map iterator reuses its entry, so the record is kept for the callbacks
                    LocalPurchaseRecord consumedRecord = entry.value;

                    if (EngineGlobal.isDebugMode()) {
                        Console.addMessage("Trying to consume purchase " + consumedRecord.getToSendPayload().getData().getOrderId());
                    }
                    // One request is sent per record, and the loop moves on without waiting for
                    // replies.
                    gameAuth.requestConsumePurchase(consumedRecord, new GameAuthHttpResponseCallback<GameAuthConsumePurchaseResponse>() {
                        @Override
                        public void onResponse(GameAuthConsumePurchaseResponse payload) {
                            // The reply is applied inside postRunnable so the save data and
                            // purchase records change on the libGDX thread, as the thread check in
                            // startProcessing expects.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (EngineGlobal.isDebugMode()) {
                                        Console.addMessage("Got consume purchase response for order id: " + consumedRecord.getToSendPayload().getData().getOrderId() + " vip level: " + payload.getVipLevel() + " purchase amount usd: " + payload.getPurchaseAmountUSD());
                                    }
                                    int vipLevel = payload.getVipLevel();
                                    float purchaseAmount = payload.getPurchaseAmountUSD();

                                    // we've successfully consumed the purchase
                                    // we can now remove it from local storage
                                    UniversalAccount universalAccount = API.get(ASaveData.class).getUniversalAccount();
                                    // The server's VIP level and USD total replace the stored
                                    // values rather than adding to them, and listeners hear
                                    // PurchaseInfoChangedEvent before the record is completed.
                                    universalAccount.getPurchaseInfo().setVipLevel(vipLevel);
                                    universalAccount.getPurchaseInfo().setPurchaseAmountUSD(purchaseAmount);
                                    PurchaseInfoChangedEvent.quickFire();
                                    purchaseRecords.completeConsumption(consumedRecord);

                                }
                            });
                        }

                        @Override
                        public void onFail(GameAuthConsumePurchaseResponse payload, GameAuthErrorCodes errorCode, int httpStatus) {
                            if (EngineGlobal.isDebugMode()) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        Console.addMessage("Failed to consume purchase for order id: " + consumedRecord.getToSendPayload().getData().getOrderId() + " error code: " + errorCode + " httpStatus: " + httpStatus);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onRetry(int retryCount) {
                            if (EngineGlobal.isDebugMode()) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        Console.addMessage("Retrying to consume purchase for order id: " + consumedRecord.getToSendPayload().getData().getOrderId() + " retry count: " + retryCount);
                                    }
                                });
                            }
                        }
                    });
                }

                // processing is cleared as soon as the requests are sent, not when their replies
                // arrive.
                processing = false;
            }
        } else {
            // Setting processing here makes every startProcessing call return early until
            // onSaveComplete sees the awaited upload.
            processing = true;

            // we have new purchases, lets have them processed and store on server
            ObjectMap<String, LocalPurchaseRecord> copy = new ObjectMap<>();
            // The copy is taken before the clear, since clearing the pending map first would leave
            // nothing to move into the persisted map.
            copy.putAll(pendingPurchases);

            purchaseRecords.getPendingPurchases().clear(); // lets flush em, they are moved to the persisted ones below

            purchaseRecords.getPersistedPendingPurchases().putAll(copy); // we persist them instead that are not yet verified
            // Example: with two new purchases, this pass only moves both into the persisted map
            // and forces a save; the pass run from onSaveComplete finds the pending map empty and
            // starts their consumption checks.
            waitingForSaveEvent = true;
            // now we wait for save to be done, once save event comes that means that items are now saved and we can reprocess data again until everything is done

            save.forceSave(false);
        }
    }

    /**
     * Asks the server by order id whether the record was already consumed; a reply sets
     * CHECKED_AND_CANNOT_CONSUME or CHECKED_AND_CAN_CONSUME and runs startProcessing again on the
     * libGDX thread, while a failure sets CHECK_ERRORED, which keeps the record out of the
     * processable check.
     */
    private void startCheckingConsumeState(LocalPurchaseRecord localPurchaseRecord) {
        log.info("Starting checking consume state for purchase record {}", localPurchaseRecord.getToSendPayload().getData().getOrderId());
        EngineGameAdapter applicationListener =
                (EngineGameAdapter) Gdx.app.getApplicationListener();
        GameAuth gameAuth = applicationListener.getGameAuthStateMachine().getGameAuth();

        PurchaseConsumptionStatePayload payload = new PurchaseConsumptionStatePayload();
        payload.setOrderId(localPurchaseRecord.getToSendPayload().getData().getOrderId());

        gameAuth.requestConsumptionState(payload, new GameAuthHttpResponseCallback<GameAuthConsumptionStateResponse>() {
            @Override
            public void onResponse(GameAuthConsumptionStateResponse payload) {
                // The flag is read in the callback but applied inside postRunnable, so the record
                // state only changes on the libGDX thread; true means already consumed, so the
                // next pass removes the record instead of provisioning it.
                boolean alreadyConsumed = payload.isConsumptionState();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        log.info("Got consumption state for order id: {} state: {}", localPurchaseRecord.getToSendPayload().getData().getOrderId(), alreadyConsumed);
                        if (alreadyConsumed) {
                            localPurchaseRecord.setConsumeCheckState(LocalPurchaseRecord.ConsumeCheckState.CHECKED_AND_CANNOT_CONSUME);
                        } else {
                            localPurchaseRecord.setConsumeCheckState(LocalPurchaseRecord.ConsumeCheckState.CHECKED_AND_CAN_CONSUME);
                        }
                        startProcessing();
                    }
                });
            }

            @Override
            public void onFail(GameAuthConsumptionStateResponse payload, GameAuthErrorCodes errorCode, int httpStatus) {
                // The error is logged straight away and nothing re-runs startProcessing here, so
                // the record stays in CHECK_ERRORED.
                log.error("Failed to get consumption state for order id: {} error code: {} httpStatus: {}", localPurchaseRecord.getToSendPayload().getData().getOrderId(), errorCode, httpStatus);

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        localPurchaseRecord.setConsumeCheckState(LocalPurchaseRecord.ConsumeCheckState.CHECK_ERRORED);
                    }
                });
            }

            @Override
            public void onRetry(int retryCount) {
            }
        });
    }



    /**
     * Only the failure flag and count are cleared, so records that reached 3 failed provisions
     * become processable again; their consumption check state, including CHECK_ERRORED, is left as
     * it is.
     */
    public void resetAllAndStartProcessing() {
        // this resets failed and failedAmount of all persisted pending purchases
        ASaveData save = API.get(ASaveData.class);
        PurchaseRecords purchaseRecords = save.get().getPurchaseRecords();

        for (ObjectMap.Entry<String, LocalPurchaseRecord> persistedPendingPurchase : purchaseRecords.getPersistedPendingPurchases()) {
            LocalPurchaseRecord localPurchaseRecord = persistedPendingPurchase.value;
            localPurchaseRecord.resetFailure();
        }

        startProcessing();
    }
}
