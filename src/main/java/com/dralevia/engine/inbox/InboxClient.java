/*
 * Talks to the inbox service and coordinates message claims with the save system. claimMessages
 * claims items locally through pooled claim sources, marks their ids pending in the save's
 * transaction states, and forces a save. When SaveDataUploadedEvent arrives, the stored callback
 * posts the ids to the claim endpoint. The response completes the matching transactions and fires
 * InboxClaimedEvent on the application thread.
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.InboxClaimFailedEvent;
import com.dralevia.engine.events.InboxClaimedEvent;
import com.dralevia.engine.events.net.SaveDataUploadedEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.TransactionStates;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.platform.PlatformUtils;

public class InboxClient extends ABasicAPIClient implements EventListener {
    private final InboxDataModel currentInboxModel = new InboxDataModel();
    private final InboxClaimSourceProvider claimSourceProvider = new InboxClaimSourceProvider();

    /**
     * The deferred server-claim step, waiting for the next save upload. Claims made before one
     * upload are chained, so all of them run.
     */
    private Runnable saveDataCallback;

    public InboxClient() {
        super();
        API.get(EventModule.class).registerEventListener(this);
    }

    public InboxDataModel getCurrentInboxModel() {
        return currentInboxModel;
    }

    public InboxClaimSourceProvider getClaimSourceProvider() {
        return claimSourceProvider;
    }

    /**
     * Copies rather than shares: the current items are killed and copies of the other model's
     * items are added.
     */
    public void setCurrentInboxModelFrom(InboxDataModel model) {
        currentInboxModel.setFrom(model);
    }

    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getInboxServiceUrl();
    }

    public void getUnreadOrUnclaimedCount(APICallback<InboxCountDataModel> callback) {
        basicAPIRequest("count", "GET", null, InboxCountDataModel.class, callback);
    }

    public void loadInboxMessages(APICallback<InboxDataModel> callback) {
        basicAPIRequest("", "GET", null, InboxDataModel.class, callback);
    }

    /**
     * Already-claimed items are skipped. Items whose payload the client already claimed are queued
     * without running their claim source again, so a retry does not repeat local claims.
     */
    public void claimMessages(Array<InboxItemDataModel> items, Actor sourceActor, boolean purchase, APICallback<MessageIdListModel> callbackClient) {
        ASaveData save = API.get(ASaveData.class);

        TransactionStates transactionStates = save.get().getTransactionStates();

        final Array<InboxItemDataModel> claimedItems = new Array<>();
        // Any exception aborts the batch. No id is marked pending, InboxClaimFailedEvent fires,
        // and the callback receives (null, true).
        try {
            for (InboxItemDataModel item : items) {
                if (item.isClaimed()) continue;
                if (transactionStates.hasClientClaimedPayload((item.getId()))) {
                    claimedItems.add(item);
                    continue;
                }
                InboxClaimSource claimSource = claimSourceProvider.make(item);
                claimSource.claim(sourceActor, purchase);
                claimSourceProvider.free(claimSource);

                claimedItems.add(item);
            }
        } catch(Exception e) {
            e.printStackTrace();
            API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("Error claiming messages", e), true);
            API.get(EventModule.class).quickFire(InboxClaimFailedEvent.class);
            callbackClient.handle(null, true);
            return;
        }

        for (InboxItemDataModel claimed : claimedItems) {
            transactionStates.addPendingInboxMessage(claimed.getId());
        }

        // the server claim runs once the save data carrying the pending messages has been uploaded
        final Runnable previousCallback = saveDataCallback;
        saveDataCallback = () -> {
            // The earlier pending claim runs first, so overlapping claims are sent in call order.
            if (previousCallback != null) previousCallback.run();
            Array<String> messageIds = new Array<>();
            for (InboxItemDataModel claimed : claimedItems) {
                messageIds.add(claimed.getId());
            }

            // If every item was skipped as already claimed, the list is empty and the callback
            // gets (null, true) with no request.
            if (messageIds.size > 0) {
                claimMessagesOnServer(messageIds, callbackClient);
            } else {
                callbackClient.handle(null, true);
            }
        };

        // The server claim waits for the next SaveDataUploadedEvent. Until one arrives,
        // saveDataCallback stays set.
        save.forceSave(false);
    }

    @EventHandler
    public void onSaveDataUploaded(SaveDataUploadedEvent event) {
        if (saveDataCallback != null) {
            saveDataCallback.run();
            saveDataCallback = null;
        }
    }

    private void claimMessagesOnServer(Array<String> messageIds, APICallback<MessageIdListModel> callbackClient) {
        MessageIdListModel outgoing = new MessageIdListModel();
        outgoing.messageIds.addAll(messageIds);

        // Attaches the save's user params for the GSTAT analytics type to the claim request.
        outgoing.userParams.putAll(API.get(ASaveData.class).getUserParams(EventModule.AnalyticsEventType.GSTAT));

        basicAPIRequest("claim", "POST", outgoing, MessageIdListModel.class, (response, failure) -> {
            // A null response counts as failure whatever the flag says, and the pending
            // transactions stay uncompleted.
            if (response == null) {
                callbackClient.handle(null, true);
                return;
            }
            TransactionStates transactions = API.get(ASaveData.class).get().getTransactionStates();
            // Only ids the server echoes back are completed; any id it omits stays pending.
            for (String id : response.messageIds) {
                transactions.completeInboxTransaction(id);
            }

            callbackClient.handle(response, failure);

            // Posted to the libGDX application thread instead of firing inside the network
            // callback.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    API.get(EventModule.class).quickFire(InboxClaimedEvent.class);

                }
            });
        });
    }

    public void archiveMessages(Array<String> messageIds, APICallback<MessageIdListModel> callback) {
        MessageIdListModel outgoing = new MessageIdListModel();
        outgoing.messageIds.addAll(messageIds);

        basicAPIRequest("archive", "POST", outgoing, MessageIdListModel.class, callback);
    }

    public void setMessageRead(String messageId, APICallback<StatusDataModel> callback) {
        // Freeing the pooled body straight after the call means basicAPIRequest must be done
        // reading it by then.
        InboxMessageIdBody body = Pools.obtain(InboxMessageIdBody.class);
        body.setMessageId(messageId);
        basicAPIRequest("read", "POST", body, StatusDataModel.class, callback);
        Pools.free(body);
    }

    public interface CreateRequestCallback {
        void onRequestReady(Net.HttpRequest request);
    }
}
