/*
 * Runs trio offers: each trio has sub-offers at indexes 0 to TRIO_OFFER_COUNT-1. Each sub-offer,
 * once bought, hands out day rewards numbered from 1 that are claimed one at a time. A purchase
 * starts in startPurchase. Success comes back through an IAP processor registered beforehand, or
 * for other currencies through the transaction callback, and both reach onPurchaseSuccess, which
 * records the purchase and asks the backend for a scheduled offer holding the unclaimed rewards. A
 * claim goes claimNextDay, claimTrioOfferDay, optional scheduled offer creation,
 * updateScheduledOfferForClaim, then onTrioOfferClaimUpdated, so a day is marked and granted only
 * after the backend update succeeds; inFlightClaims blocks overlapping claims on one sub-offer.
 * HUD buttons are bound to per-campaign notification providers, and daily resets are passed on to
 * save data.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.offer.TrioOffersSaveData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.TrioOfferClaimNotificationProvider;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.trio.TrioOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.events.HudOfferButtonPlacementChangedEvent;
import com.dralevia.zombieoutpost.shop.and.offers.events.TrioOffersStateChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrioOffersManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(TrioOffersManager.class);
    /**
     * Valid offer indexes run from 0 to this value minus one; isValidInput enforces the range and
     * hasClaimableDay iterates it.
     */
    public static final int TRIO_OFFER_COUNT = 3;
    /**
     * Days are numbered 1 to this value; buildTrioRemainingRewardsXml walks that range, and
     * claimNextDay treats a day of 0 or less as nothing to claim.
     */
    public static final int TRIO_DAY_PAYLOAD_COUNT = 3;

    /**
     * Maps each HUD button table to the campaign id whose provider currently drives it, so a table
     * is bound to at most one campaign and can be detached from its old provider when moved.
     */
    private final ObjectMap<Table, String> trioNotificationButtons = new ObjectMap<>();
    /**
     * Filled lazily by getTrioOfferNotificationProvider so every button of one campaign shares one
     * provider; nothing here removes entries.
     */
    private final ObjectMap<String, TrioOfferClaimNotificationProvider> trioNotificationProvidersByCampaign = new ObjectMap<>();
    /**
     * Holds scheduled offer client ids (one per trio and sub-offer) of claims waiting on the
     * backend; an id is added in claimTrioOfferDay and removed on early exits and in the backend
     * failure and success callbacks.
     */
    private final ObjectSet<String> inFlightClaims = new ObjectSet<>();

    public TrioOffersManager() {
        // Handlers are live from construction on; nothing here unregisters the listener.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onHudOfferButtonPlacementChangedEvent(HudOfferButtonPlacementChangedEvent event) {
        if (event == null) {
            return;
        }
        Table buttonTable = event.getButtonTable();
        if (buttonTable == null) {
            return;
        }
        // Placing binds the table to the event's campaign; removal finds the campaign through
        // trioNotificationButtons, so it does not use the event's campaign id.
        if (event.isPlaced()) {
            registerTrioNotificationButton(event.getCampaignId(), buttonTable);
        } else {
            unregisterTrioNotificationButton(buttonTable);
        }
    }

    private void registerTrioNotificationButton(String campaignId, Table buttonTable) {
        if (buttonTable == null) {
            return;
        }
        // Buttons of non-trio campaigns never enter the map, so a later removal event for them
        // does nothing.
        if (!isTrioCampaignId(campaignId)) {
            return;
        }
        TrioOfferClaimNotificationProvider provider = getTrioOfferNotificationProvider(campaignId);
        if (provider == null) {
            return;
        }
        String previousCampaignId = trioNotificationButtons.get(buttonTable);
        // Re-placing a button for the campaign it already shows is a no-op, avoiding a second
        // registration with the same provider.
        if (campaignId.equals(previousCampaignId)) {
            return;
        }
        // A table moved from another trio campaign is first unregistered from the old provider and
        // that provider refreshed, so the old campaign stops driving this button.
        if (previousCampaignId != null) {
            TrioOfferClaimNotificationProvider previousProvider = trioNotificationProvidersByCampaign.get(previousCampaignId);
            if (previousProvider != null) {
                NotificationsManager.unregisterButton(previousProvider, buttonTable);
                NotificationsManager.forceUpdateNotificationState(previousProvider);
            }
        }

        // The table is registered, recorded, then the provider is force-updated so the button
        // shows the current claimable state right away instead of waiting for the next change.
        NotificationsManager.registerButton(provider, buttonTable);
        trioNotificationButtons.put(buttonTable, campaignId);
        NotificationsManager.forceUpdateNotificationState(provider);
    }

    private void unregisterTrioNotificationButton(Table buttonTable) {
        if (buttonTable == null) {
            return;
        }
        // remove returns the bound campaign, so unregistering a table that was never registered
        // ends here with null.
        String previousCampaignId = trioNotificationButtons.remove(buttonTable);
        if (previousCampaignId == null || previousCampaignId.isEmpty()) {
            return;
        }
        TrioOfferClaimNotificationProvider provider = trioNotificationProvidersByCampaign.get(previousCampaignId);
        if (provider == null) {
            return;
        }
        NotificationsManager.unregisterButton(provider, buttonTable);
        NotificationsManager.forceUpdateNotificationState(provider);
    }

    /**
     * True only when the campaign exists, resolves to a trio description, is activated, and at
     * least one sub-offer has a next claimable day above 0; for example next days of -1, 2 and -1
     * for indexes 0, 1 and 2 give true.
     */
    public boolean isTrioCampaignClaimable(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return false;
        }
        OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
        if (!isTrioCampaign(campaignData)) {
            return false;
        }
        if (!OffersManager.get().getCampaignManager().isActivated(campaignData)) {
            return false;
        }
        String offerId = campaignData.getOfferId();
        if (offerId == null || offerId.isEmpty()) {
            return false;
        }
        // The description is looked up again from the offer id so it can be cast and handed to
        // hasClaimableDay.
        AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(offerId);
        if (!(descriptionData instanceof TrioOfferDescriptionData)) {
            return false;
        }
        return hasClaimableDay((TrioOfferDescriptionData) descriptionData);
    }

    /**
     * These query methods share one shape: validate the description and index, then ask
     * TrioOffersSaveData by trio id; invalid input or missing save data yields a neutral answer of
     * false, 0 or -1.
     */
    public boolean canPurchase(TrioOfferDescriptionData data, int offerIndex) {
        if (!isValidInput(data, offerIndex)) return false;
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null) return false;
        return saveData.canPurchase(data.getId(), offerIndex);
    }

    public boolean isPurchased(TrioOfferDescriptionData data, int offerIndex) {
        if (!isValidInput(data, offerIndex)) return false;
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null) return false;
        return saveData.isPurchased(data.getId(), offerIndex);
    }

    public int getUnlockedDayCount(TrioOfferDescriptionData data, int offerIndex) {
        if (!isValidInput(data, offerIndex)) return 0;
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null) return 0;
        return saveData.getUnlockedDayCount(data.getId(), offerIndex);
    }

    /**
     * -1 signals that no day can be claimed; callers here treat any value of 0 or less that way.
     */
    public int getNextClaimableDay(TrioOfferDescriptionData data, int offerIndex) {
        if (!isValidInput(data, offerIndex)) return -1;
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null) return -1;
        return saveData.getNextClaimableDay(data.getId(), offerIndex);
    }

    public boolean isClaimed(TrioOfferDescriptionData data, int offerIndex, int day) {
        if (!isValidInput(data, offerIndex)) return false;
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null) return false;
        return saveData.isClaimed(data.getId(), offerIndex, day);
    }

    /**
     * Returns true once the transaction has been started, not when payment succeeds; onComplete
     * runs later from onPurchaseSuccess, and only if the purchase is recorded.
     */
    public boolean startPurchase(TrioOfferDescriptionData descriptionData,
                                 int offerIndex,
                                 String campaignId,
                                 Actor sourceActor,
                                 Runnable onComplete) {
        if (!isValidInput(descriptionData, offerIndex)) {
            return false;
        }
        if (!canPurchase(descriptionData, offerIndex)) {
            return false;
        }
        TrioOfferDescriptionData.TrioSingleOfferData singleOfferData = getSingleOfferData(descriptionData, offerIndex);
        if (singleOfferData == null) {
            return false;
        }
        final Cost cost = singleOfferData.getCost();
        if (cost == null) {
            return false;
        }
        // For IAP the payload and processor are registered before the transaction begins, so they
        // are in place before the store reports the purchase.
        if (cost.getCurrency() == Currency.IAP) {
            registerIapHandlers(descriptionData, offerIndex, campaignId, cost, sourceActor, onComplete);
        }

        // Quantity 1 with tags "iap" and "offer"; for IAP the callback returns at once because
        // success is handled by the processor registered above.
        API.get(ASaveData.class).performTransaction(cost, "iap", "offer", new Runnable() {
            @Override
            public void run() {
                if (cost.getCurrency() == Currency.IAP) {
                    return;
                }
                onPurchaseSuccess(descriptionData, offerIndex, campaignId, cost.getSku(), cost.getCurrency(), onComplete);
            }
        }, 1);
        return true;
    }

    public void claimNextDay(TrioOfferDescriptionData data,
                             int offerIndex,
                             String campaignId,
                             Actor sourceActor,
                             Runnable onComplete) {
        if (!isValidInput(data, offerIndex)) {
            return;
        }
        // The day comes from save data, so the caller cannot pick which day to claim.
        int day = getNextClaimableDay(data, offerIndex);
        if (day <= 0) {
            return;
        }

        TrioOfferDescriptionData.TrioSingleOfferData singleOfferData = getSingleOfferData(data, offerIndex);
        if (singleOfferData == null) {
            return;
        }
        IntMap<RewardPayload> rewardPayloads = singleOfferData.getRewardPayloads();
        if (rewardPayloads == null) {
            return;
        }
        // Reward payloads are keyed by day number, so day 2 reads key 2.
        RewardPayload payload = rewardPayloads.get(day);
        if (payload == null) {
            return;
        }


        String trioId = data.getId();
        TrioOffersSaveData saveData = getTrioSaveData();
        // canClaim is checked before the payload is touched, because the payload is the object
        // stored in the description's map and the setters below change it in place.
        if (saveData == null || !saveData.canClaim(trioId, offerIndex, day)) {
            return;
        }
        // With trio id "t", index 0 and day 2 the origin is "t_offer_1_day_2"; the sub-offer
        // number is the index plus one.
        payload.setOrigin(buildClaimOrigin(trioId, offerIndex, day));
        payload.setOriginType("reward");
        if (sourceActor != null) {
            payload.setSourceActor(sourceActor);
        }

        // Nothing is granted here; the reward is granted only after the backend scheduled offer
        // has been updated.
        claimTrioOfferDay(data, offerIndex, campaignId, day, payload, onComplete);

    }

    @EventHandler
    public void onDailyReset(DailyResetEvent event) {
        // With no save data the reset is ignored completely: no save and no event.
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null) {
            return;
        }
        saveData.onDailyReset();
        API.get(SaveData.class).forceSave();
        // A null trio id is passed, unlike the single trio id fired after purchases and claims.
        TrioOffersStateChangedEvent.fire(null);
    }

    private void registerIapHandlers(final TrioOfferDescriptionData descriptionData,
                                     final int offerIndex,
                                     final String campaignId,
                                     final Cost<ICurrency> cost,
                                     Actor actor,
                                     final Runnable onComplete) {
        ATransactionManager transactionManager = API.get(ATransactionManager.class);
        // If a batch is already open this method joins it and leaves closing it to whoever opened
        // it; otherwise it opens and closes its own, so both registrations below fall in one
        // batch.
        boolean batchWasOpen = transactionManager.isBatchRegistering();
        if (!batchWasOpen) {
            transactionManager.beginBatchRegister();
        }

        RewardPayload payload = new RewardPayload();
        // The purchase origin takes the form "trioId_offer_N_purchase", with N as the index plus
        // one.
        payload.setOrigin(buildPurchaseOrigin(descriptionData.getId(), offerIndex));
        payload.setOriginType("iap");
        if (actor != null) {
            payload.setSourceActor(actor);
        }

        // A custom payload SKU selects the keyed overload; the processor below makes the same
        // choice, so payload and processor are registered under the same key.
        if (cost.getCustomPayloadSKU() != null) {
            transactionManager.registerDynamicPayload(cost.getSku(), cost.getCustomPayloadSKU(), payload);
        } else {
            transactionManager.registerDynamicPayload(cost.getSku(), payload);
        }

        ATransactionManager.DynamicIAPProcessor processor = new ATransactionManager.DynamicIAPProcessor() {
            @Override
            public void processPurchase(int quantity) {
                // The quantity is ignored; each processed purchase records the sub-offer once
                // through onPurchaseSuccess.
                onPurchaseSuccess(descriptionData, offerIndex, campaignId, cost.getSku(), cost.getCurrency(), onComplete);
            }
        };

        if (cost.getCustomPayloadSKU() != null) {
            transactionManager.registerDynamicIAPProcessor(cost.getSku(), cost.getCustomPayloadSKU(), processor);
        } else {
            transactionManager.registerDynamicIAPProcessor(cost.getSku(), processor);
        }

        if (!batchWasOpen) {
            transactionManager.endBatchRegister();
        }
    }

    private void onPurchaseSuccess(TrioOfferDescriptionData descriptionData,
                                   int offerIndex,
                                   String campaignId,
                                   String sku,
                                   ICurrency currency,
                                   Runnable onComplete) {
        if (!isValidInput(descriptionData, offerIndex)) {
            return;
        }
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null) {
            return;
        }
        String trioId = descriptionData.getId();
        // Rechecking canPurchase makes a repeated success call for a sub-offer that cannot be
        // bought again do nothing, so the purchase is not recorded twice.
        if (!saveData.canPurchase(trioId, offerIndex)) {
            return;
        }

        // The purchase must be recorded before createScheduledOfferOnPurchase runs, because that
        // method returns early unless isPurchased is already true.
        saveData.registerPurchase(trioId, offerIndex);
        API.get(SaveData.class).save();
        TrioOffersStateChangedEvent.fire(trioId);

        // A null SKU is reported as an empty string.
        String values = sku != null ? sku : "";
        OffersManager.get().getPurchaseManager().onOfferPurchasedByCurrency(trioId, values, currency);

        createScheduledOfferOnPurchase(descriptionData, offerIndex, campaignId);

        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Asks the backend for a scheduled offer holding every unclaimed day reward of a bought
     * sub-offer; it gives up when the campaign id is empty, the sub-offer is not purchased or a
     * backend id is already saved.
     */
    private void createScheduledOfferOnPurchase(TrioOfferDescriptionData descriptionData,
                                                int offerIndex,
                                                String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            log.error("Failed to create trio scheduled offer on purchase with empty campaign id. trioId={} offerIndex={}",
                    descriptionData.getId(), offerIndex);
            return;
        }
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null || !saveData.isPurchased(descriptionData.getId(), offerIndex)) {
            return;
        }
        String existingBackendId = saveData.getScheduledOfferBackendId(descriptionData.getId(), offerIndex);
        // A saved backend id means a scheduled offer already exists for this sub-offer, so no
        // second one is created.
        if (existingBackendId != null && !existingBackendId.isEmpty()) {
            return;
        }

        // excludedDay -1 matches no day, so every unclaimed day goes into the payload.
        String rewardsXml = buildTrioRemainingRewardsXml(descriptionData, saveData, offerIndex, -1);
        if (rewardsXml == null) {
            return;
        }
        // An empty string means no rewards remain; the backend call then gets null instead of an
        // empty payload.
        if (rewardsXml.isEmpty()) {
            rewardsXml = null;
        }

        API.get(ExpiredOffersManager.class).createScheduledOffer(
                buildScheduledOfferClientId(descriptionData.getId(), offerIndex),
                campaignId,
                rewardsXml,
                null,
                value -> {
                    TrioOffersSaveData currentSaveData = getTrioSaveData();
                    if (currentSaveData != null && currentSaveData.updateScheduledOfferBackendId(descriptionData.getId(), offerIndex, value)) {
                        API.get(SaveData.class).save();
                    }
                });
    }

    private void claimTrioOfferDay(TrioOfferDescriptionData descriptionData,
                                   int offerIndex,
                                   String campaignId,
                                   int day,
                                   RewardPayload payload,
                                   Runnable onComplete) {
        if (campaignId == null || campaignId.isEmpty()) {
            log.error("Failed to claim trio offer with empty campaign id. trioId={} offerIndex={} day={}",
                    descriptionData.getId(), offerIndex, day);
            return;
        }
        String trioId = descriptionData.getId();
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null || !saveData.canClaim(trioId, offerIndex, day)) {
            return;
        }
        // The lock key is per sub-offer, not per day, so a second claim on any day of the same
        // sub-offer is ignored while one is pending.
        String clientId = buildScheduledOfferClientId(trioId, offerIndex);
        if (inFlightClaims.contains(clientId)) {
            return;
        }
        inFlightClaims.add(clientId);

        String backendId = saveData.getScheduledOfferBackendId(trioId, offerIndex);
        // With a backend id already saved, creation is skipped and the existing scheduled offer is
        // updated directly.
        if (backendId != null && !backendId.isEmpty()) {
            updateScheduledOfferForClaim(descriptionData, offerIndex, day, payload, onComplete, clientId, backendId);
            return;
        }

        // The new scheduled offer includes the day being claimed; the following update removes it,
        // after which the claim is applied.
        String rewardsXml = buildTrioRemainingRewardsXml(descriptionData, saveData, offerIndex, -1);
        if (rewardsXml == null) {
            inFlightClaims.remove(clientId);
            return;
        }
        if (rewardsXml.isEmpty()) {
            rewardsXml = null;
        }
        API.get(ExpiredOffersManager.class).createScheduledOffer(
                clientId,
                campaignId,
                rewardsXml,
                new Runnable() {
                    @Override
                    public void run() {
                        inFlightClaims.remove(clientId);
                    }
                },
                value -> {
                    TrioOffersSaveData currentSaveData = getTrioSaveData();
                    if (currentSaveData != null && currentSaveData.updateScheduledOfferBackendId(trioId, offerIndex, value)) {
                        API.get(SaveData.class).save();
                    }
                    updateScheduledOfferForClaim(descriptionData, offerIndex, day, payload, onComplete, clientId, value);
                });
    }

    private void updateScheduledOfferForClaim(TrioOfferDescriptionData descriptionData,
                                              int offerIndex,
                                              int day,
                                              RewardPayload payload,
                                              Runnable onComplete,
                                              String clientId,
                                              String backendId) {
        // Claimability is checked again because save data may have changed while the backend call
        // was pending; any stop here releases the lock.
        TrioOffersSaveData saveData = getTrioSaveData();
        if (saveData == null || !saveData.canClaim(descriptionData.getId(), offerIndex, day)) {
            inFlightClaims.remove(clientId);
            return;
        }
        // The claimed day is excluded along with already claimed days; with 3 days and day 1
        // claimed, claiming day 2 leaves only day 3 in the payload.
        String rewardsXml = buildTrioRemainingRewardsXml(descriptionData, saveData, offerIndex, day);
        if (rewardsXml == null) {
            inFlightClaims.remove(clientId);
            return;
        }
        if (rewardsXml.isEmpty()) {
            rewardsXml = null;
        }
        // The first callback handles failure and only releases the lock; the second handles
        // success, releasing the lock and then applying the claim.
        API.get(ExpiredOffersManager.class).updateScheduledOffer(
                backendId,
                rewardsXml,
                new Runnable() {
                    @Override
                    public void run() {
                        inFlightClaims.remove(clientId);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        inFlightClaims.remove(clientId);
                        onTrioOfferClaimUpdated(descriptionData, offerIndex, day, payload, onComplete);
                    }
                });
    }

    private void onTrioOfferClaimUpdated(TrioOfferDescriptionData descriptionData,
                                         int offerIndex,
                                         int day,
                                         RewardPayload payload,
                                         Runnable onComplete) {
        TrioOffersSaveData saveData = getTrioSaveData();
        // markClaimed returning false stops the grant, so a claim that was already applied is
        // never granted twice.
        if (saveData == null || !saveData.markClaimed(descriptionData.getId(), offerIndex, day)) {
            return;
        }
        // onComplete runs from the grant callback, while the save and state event below follow
        // right after the grant is requested.
        API.get(TransactionManager.class).grantReward(payload, new Runnable() {
            @Override
            public void run() {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        API.get(SaveData.class).forceSave();
        TrioOffersStateChangedEvent.fire(descriptionData.getId());
    }

    /**
     * Returns null when data is missing or a payload fails to serialize, an empty string when no
     * rewards remain, and otherwise the children of each remaining day wrapped in a payload
     * element.
     */
    private String buildTrioRemainingRewardsXml(TrioOfferDescriptionData descriptionData,
                                                TrioOffersSaveData saveData,
                                                int offerIndex,
                                                int excludedDay) {
        if (saveData == null) {
            log.error("Failed to build trio scheduled reward payload with missing save data. trioId={} offerIndex={}",
                    descriptionData.getId(), offerIndex);
            return null;
        }
        TrioOfferDescriptionData.TrioSingleOfferData singleOfferData = getSingleOfferData(descriptionData, offerIndex);
        if (singleOfferData == null || singleOfferData.getRewardPayloads() == null) {
            log.error("Failed to build trio scheduled reward payload with missing reward payloads. trioId={} offerIndex={}",
                    descriptionData.getId(), offerIndex);
            return null;
        }
        String trioId = descriptionData.getId();
        StringBuilder builder = new StringBuilder(256);
        for (int day = 1; day <= TRIO_DAY_PAYLOAD_COUNT; day++) {
            // Skips the excluded day and any day already claimed in save data.
            if (day == excludedDay || saveData.isClaimed(trioId, offerIndex, day)) {
                continue;
            }
            RewardPayload payload = singleOfferData.getRewardPayloads().get(day);
            // Days with no payload or no reward list are skipped silently rather than failing the
            // whole build.
            if (payload == null || payload.getRewards() == null) {
                continue;
            }
            // One day that fails to serialize aborts the build, so a partial reward list is never
            // sent.
            if (!appendTrioRewardPayloadXml(builder, payload, trioId, offerIndex, day)) {
                return null;
            }
        }
        if (builder.length() == 0) {
            return "";
        }
        // The wrapper is added only after the loop, once something has been appended.
        builder.insert(0, "<payload>");
        builder.append("</payload>");
        return builder.toString();
    }

    private boolean appendTrioRewardPayloadXml(StringBuilder builder,
                                               RewardPayload payload,
                                               String trioId,
                                               int offerIndex,
                                               int day) {
        // Only UnsupportedOperationException is turned into false with a log entry; any other
        // exception propagates to the caller.
        try {
            payload.appendPayloadChildrenXml(builder);
            return true;
        } catch (UnsupportedOperationException ex) {
            log.error("Failed to serialize trio scheduled reward payload. trioId={} offerIndex={} day={}",
                    trioId, offerIndex, day, ex);
            return false;
        }
    }

    private TrioOfferDescriptionData.TrioSingleOfferData getSingleOfferData(TrioOfferDescriptionData descriptionData,
                                                                       int offerIndex) {
        if (descriptionData == null) {
            return null;
        }
        Array<TrioOfferDescriptionData.TrioSingleOfferData> offers = descriptionData.getOffers();
        if (offers == null) {
            return null;
        }
        // The bounds come from the actual offers array, separate from the TRIO_OFFER_COUNT range
        // that isValidInput enforces.
        if (offerIndex < 0 || offerIndex >= offers.size) {
            return null;
        }
        return offers.get(offerIndex);
    }

    private boolean isValidInput(TrioOfferDescriptionData descriptionData, int offerIndex) {
        if (descriptionData == null) {
            return false;
        }
        String trioId = descriptionData.getId();
        // An id made only of whitespace is rejected like an empty one.
        if (trioId == null || trioId.trim().isEmpty()) {
            log.warn("Trio description has empty id");
            return false;
        }
        return offerIndex >= 0 && offerIndex < TRIO_OFFER_COUNT;
    }

    /**
     * Returns null when the SaveData service or its loaded data is absent; each caller here treats
     * that as a reason to do nothing.
     */
    private TrioOffersSaveData getTrioSaveData() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.get() == null) {
            return null;
        }
        return saveData.get().getTrioOffersSaveData();
    }

    private boolean isTrioCampaignId(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return false;
        }
        return isTrioCampaign(OffersManager.getCampaignData(campaignId));
    }

    /**
     * Creates a provider for a campaign the first time it is asked for and returns the cached one
     * after that.
     */
    private TrioOfferClaimNotificationProvider getTrioOfferNotificationProvider(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return null;
        }
        TrioOfferClaimNotificationProvider provider = trioNotificationProvidersByCampaign.get(campaignId);
        if (provider == null) {
            provider = new TrioOfferClaimNotificationProvider(campaignId);
            trioNotificationProvidersByCampaign.put(campaignId, provider);
        }
        return provider;
    }

    /**
     * Stops at the first sub-offer whose next claimable day is above 0; for example -1, -1 and 1
     * returns true on the third index.
     */
    private boolean hasClaimableDay(TrioOfferDescriptionData descriptionData) {
        for (int offerIndex = 0; offerIndex < TRIO_OFFER_COUNT; offerIndex++) {
            if (getNextClaimableDay(descriptionData, offerIndex) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A campaign counts as trio when its offer id resolves to a TrioOfferDescriptionData.
     */
    private boolean isTrioCampaign(OfferCampaignData campaignData) {
        if (campaignData == null) {
            return false;
        }
        String offerId = campaignData.getOfferId();
        if (offerId == null || offerId.isEmpty()) {
            return false;
        }
        return OffersManager.getDescriptionData(offerId) instanceof TrioOfferDescriptionData;
    }

    private String buildPurchaseOrigin(String trioId, int offerIndex) {
        // For trio id "t" and index 1 this yields "t_offer_2_purchase".
        return MiscUtils.append(trioId, "_offer_", offerIndex + 1, "_", "purchase").toString();
    }

    private String buildClaimOrigin(String trioId, int offerIndex, int day) {
        return MiscUtils.append(MiscUtils.append(trioId, "_offer_", offerIndex + 1, "_day_", "").toString(), day)
                .toString();
    }

    /**
     * For trio id "t" and index 0 this yields "t_offer_1"; the same id names the scheduled offer
     * and serves as the inFlightClaims key.
     */
    private String buildScheduledOfferClientId(String trioId, int offerIndex) {
        return MiscUtils.append(trioId, "_offer_", offerIndex + 1).toString();
    }
}
