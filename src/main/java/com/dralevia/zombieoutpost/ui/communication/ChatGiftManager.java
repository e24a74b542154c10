/*
 * Keeps an ordered set of the chat gifts the user can claim right now, in step with chat client
 * callbacks and game ticks, and fires a registered or unregistered event when a gift joins or
 * leaves that set. A gift is added when ChatManager reports it READY_TO_CLAIM and removed once its
 * state changes, its message is deleted, it is claimed, or it expires. claimGift and claimAll
 * store currentClaimAttemptId before asking the client to claim. This lets onGiftClaimed open the
 * claim dialog only for the gift the user tried, and lets onFailedToClaimGift refresh that gift's
 * widget. One HCPayload is reused for every grant, and its gem count comes from a remote config
 * integer read once in the constructor.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.chat.ChatEventAdapter;
import com.dralevia.engine.chat.protobuf.ChatProtocol;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.events.chat.ChatGiftRegisteredEvent;
import com.dralevia.zombieoutpost.events.chat.ChatGiftUnregisteredEvent;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ChatGiftClaimedDialog;

public class ChatGiftManager extends ChatEventAdapter implements EventListener, Disposable {

    /**
     * UIDs the user has claimed, filled from onGiftInfoUpdated and onGiftClaimed and never cleared
     * here, so onGameTick keeps dropping such a gift if it is listed again.
     */
    private final ObjectSet<String> claimedGiftUIDs = new ObjectSet<>();
    /**
     * Insertion order is kept, so claimAll's first entry is the earliest gift still registered.
     */
    private final OrderedSet<ChatClient.GiftLocalData> currentClaimableGifts;
    /**
     * Shared by every grant and by the claim dialog; its source actor is set by
     * setClaimSourceActor and cleared after a grant or a failed claim.
     */
    private HCPayload reusableHCPayload;
    /**
     * UID of the gift the user is claiming, or null; incoming callbacks compare against it to
     * choose between showing the dialog and refreshing the chat widget.
     */
    private String currentClaimAttemptId;
    private final int rewardGemAmount;


    public OrderedSet<ChatClient.GiftLocalData> getCurrentClaimableGifts() {
        return currentClaimableGifts;
    }

    public ChatGiftManager() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        currentClaimableGifts = new OrderedSet<>();

        loadRewards();

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        int rewardGemAmount = platformUtils.Firebase().getRCInt("chat_activity_gem_amount");
        // A zero or negative config value still grants one gem: 0 or -5 becomes 1, while 20 stays
        // 20.
        rewardGemAmount = Math.max(1, rewardGemAmount);
        this.rewardGemAmount = rewardGemAmount;
    }

    public ObjectSet<String> getClaimedGiftUIDs() {
        return claimedGiftUIDs;
    }

    public int getRewardGemAmount() {
        return rewardGemAmount;
    }

    @EventHandler
    public void onGameTick(GameTickEvent event) {
        // Removing through the iterator lets gifts leave the set mid-walk; the unregister event
        // fires after removal, so listeners see the set without that gift.
        OrderedSet.OrderedSetIterator<ChatClient.GiftLocalData> it = currentClaimableGifts.iterator();
        while (it.hasNext()) {
            ChatClient.GiftLocalData localData = it.next();

            final boolean isClaimedByUser = claimedGiftUIDs.contains(localData.getGiftId());
            // Expiry is in milliseconds against the platform clock; a gift whose expiry equals the
            // current time stays until a later tick.
            final boolean expired = localData.getExpiryTime() < API.get(PlatformUtils.class).Misc().currentTimeMillis();

            if (isClaimedByUser || expired) { // remove from gift list
                it.remove();

                unregisterClaimableGift(localData);
            }
        }
    }

    private void loadRewards() {
        reusableHCPayload = new HCPayload();
        reusableHCPayload.setOrigin("chat_gift_claim");
        reusableHCPayload.setOriginType("reward");
    }

    /**
     * The count is written on every use because the same payload object is handed out each time.
     */
    private HCPayload getUpdatedRewardPayload() {
        reusableHCPayload.setHcCount(rewardGemAmount);
        return reusableHCPayload;
    }

    @Override
    public void onGiftInfoUpdated(String giftUid) {
        ChatManager chatManager = API.get(ChatManager.class);
        ChatClient.GiftLocalData giftLocalData = chatManager.getGiftLocalData(giftUid);
        // UIDs that ChatManager has no local data for are ignored.
        if (giftLocalData == null) return;

        if (giftLocalData.isClaimedByUser()) {
            claimedGiftUIDs.add(giftUid);
        }

        ChatManager.GiftState giftState = chatManager.getGiftState(giftLocalData);
        // registerClaimableGift does nothing for a gift already in the set, so repeated updates
        // fire ChatGiftRegisteredEvent only once.
        if (giftState == ChatManager.GiftState.READY_TO_CLAIM) {
            registerClaimableGift(giftLocalData);
        } else if (currentClaimableGifts.remove(giftLocalData)) { // It was removed
            unregisterClaimableGift(giftLocalData);
        }

        // The widget of the gift being claimed is left to the claim callbacks.
        if (!giftUid.equals(currentClaimAttemptId)) {
            ChatDialog chatDialog = DialogManager.get(ChatDialog.class);
            chatDialog.refreshGiftWidget(giftUid);
        }

        // If gift reward dialog is shown, update it
        ChatGiftClaimedDialog chatGiftClaimDialog = DialogManager.get(ChatGiftClaimedDialog.class);
        if (chatGiftClaimDialog.isShown() && giftUid.equals(chatGiftClaimDialog.getCurrentShowingGiftId())) {
            chatGiftClaimDialog.refreshCurrentInfo();
        }
    }

    @Override
    public void onGiftClaimed(String giftUid) {
        // Recorded first, so a later tick also drops the gift if it is listed again.
        claimedGiftUIDs.add(giftUid);

        unregisterClaimableGiftById(giftUid);

        HCPayload popupPayload = getUpdatedRewardPayload();
        popupPayload.silentGrant();

        RewardClaimEvent.fire(
                "chat_gift_claim",
                reusableHCPayload.getPayloadName(),
                "none"
        );

        // one time effect only
        if (popupPayload.getSourceActor() != null) {
            // The actor is cleared in the grant callback, so a later claim made without a new
            // setClaimSourceActor call doesn't reuse the old actor.
            popupPayload.grantReward(() -> {
                popupPayload.setSourceActor(null);
            });
        }

        // Only the gift the user tried opens the dialog; during claimAll that is the first listed
        // gift, so other successes grant gems without a dialog.
        if (currentClaimAttemptId != null && currentClaimAttemptId.equals(giftUid)) {
            showGiftClaimDialog(giftUid);
        }

        currentClaimAttemptId = null;
    }

    /**
     * The actor applies to the next grant in onGiftClaimed and is cleared once that grant finishes
     * or the claim fails.
     */
    public void setClaimSourceActor(Actor sourceActor) {
        reusableHCPayload.setSourceActor(sourceActor);
    }

    /**
     * Opens the dialog with the shared payload; when info for this UID next arrives,
     * onGiftInfoUpdated refreshes the open dialog.
     */
    public void showGiftClaimDialog(String giftUid) {
        HCPayload updatedRewardPayload = getUpdatedRewardPayload();

        ChatGiftClaimedDialog chatGiftClaimedDialog = DialogManager.get(ChatGiftClaimedDialog.class);
        chatGiftClaimedDialog.setGiftId(giftUid);
        chatGiftClaimedDialog.setReward(updatedRewardPayload);

        DialogManager.show(ChatGiftClaimedDialog.class);

        // request the full gift data for the shown dialog
        ChatManager chatManager = API.get(ChatManager.class);
        chatManager.getClient().requestGiftFullData(giftUid);
    }

    public void claimGift(String giftUid) {
        // Stored before the request so the success or failure callback can match it.
        this.currentClaimAttemptId = giftUid;

        ChatManager chatManager = API.get(ChatManager.class);
        chatManager.getClient().claimGift(giftUid);
    }

    @Override
    public void onFailedToClaimGift(ChatProtocol.Error error) {
        super.onFailedToClaimGift(error);

        ChatDialog chatDialog = DialogManager.get(ChatDialog.class);
        // Done before the attempt id is cleared, so the failed gift's widget is the one redrawn.
        chatDialog.refreshGiftWidget(currentClaimAttemptId);

        currentClaimAttemptId = null;

        reusableHCPayload.setSourceActor(null);

        // The error carries no gift UID here, so every listed gift's state is checked again.
        reEvaluateList();
    }

    // drops every gift that is no longer ready to claim
    private void reEvaluateList() {
        OrderedSet.OrderedSetIterator<ChatClient.GiftLocalData> iterator = currentClaimableGifts.iterator();
        ChatManager manager = API.get(ChatManager.class);
        while (iterator.hasNext()) {
            ChatClient.GiftLocalData localGiftData = iterator.next();
            ChatManager.GiftState giftState = manager.getGiftState(localGiftData);
            if (giftState != ChatManager.GiftState.READY_TO_CLAIM) {
                iterator.remove();

                unregisterClaimableGift(localGiftData);

                ChatClient.logger.info("Removed gift, id: {}", localGiftData.getGiftId());
            }
        }
    }

    private int getClosestExpirySeconds() {
        long min = Long.MAX_VALUE;

        for (ChatClient.GiftLocalData localData : currentClaimableGifts.orderedItems()) {
            long expiryTime = localData.getExpiryTime();
            if (expiryTime < min) {
                min = expiryTime;
            }
        }

        return Math.max(0, (int) ((min - System.currentTimeMillis()) / 1000f));
    }


    /**
     * Callers remove the gift from the set first; this only redraws its widget and fires the
     * event.
     */
    private void unregisterClaimableGift(ChatClient.GiftLocalData localData) {
        // The gift isn't claimable anymore, re-render the chat
        DialogManager.get(ChatDialog.class).refreshGiftWidget(localData.getGiftId());

        ChatGiftUnregisteredEvent.fire(localData);
    }

    /**
     * Matches on gift id, since onGiftClaimed only has the UID, and stops at the first match.
     */
    private void unregisterClaimableGiftById(String giftUid) {
        if (giftUid == null) {
            return;
        }

        OrderedSet.OrderedSetIterator<ChatClient.GiftLocalData> iterator = currentClaimableGifts.iterator();
        while (iterator.hasNext()) {
            ChatClient.GiftLocalData localData = iterator.next();
            if (giftUid.equals(localData.getGiftId())) {
                iterator.remove();

                unregisterClaimableGift(localData);
                break;
            }
        }
    }

    private void registerClaimableGift(ChatClient.GiftLocalData localData) {
        boolean added = currentClaimableGifts.add(localData);
        if (!added) return;
        ChatGiftRegisteredEvent.fire(localData);
    }

    @Override
    public void onMessageDeleted(String messageUid) {
        ChatManager chatManager = API.get(ChatManager.class);
        // Unknown messages, messages without data and non-gift messages are ignored.
        ChatMessageInfo messageInfo = chatManager.getMessageInfoByUid(messageUid);
        if (messageInfo == null) return;

        ChatClient.MessageData messageData = messageInfo.getMessageData();
        if (messageData == null) return;
        if (!messageData.isGift()) return;

        ChatClient.GiftLocalData localData = chatManager.getGiftLocalData(messageData.getGiftId());
        // If no local data exists, remove finds nothing and returns false, so no event fires.
        boolean wasRegistered = currentClaimableGifts.remove(localData);

        if (wasRegistered) {
            unregisterClaimableGift(localData);
        }
    }

    /**
     * Sends one claim request per listed gift without waiting; the first gift becomes the claim
     * attempt, so only its success shows the dialog.
     */
    public void claimAll() {
        if (currentClaimableGifts.isEmpty()) return;

        currentClaimAttemptId = currentClaimableGifts.first().getGiftId();

        ChatManager chatManager = API.get(ChatManager.class);
        for (ChatClient.GiftLocalData localData : currentClaimableGifts) {
            chatManager.getClient().claimGift(localData.getGiftId());
        }
    }

    @Override
    public void dispose() {

    }

}
