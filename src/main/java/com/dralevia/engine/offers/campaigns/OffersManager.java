/*
 * OffersManager is a facade over eight sub-managers (trigger, descriptor, requirement, presenter,
 * placement, constraint, campaign and purchase), each created once per instance and exposed
 * through getters. Static helpers fetch the registered instance through API.get and delegate to
 * those sub-managers, adding null and empty-id guards so callers get null, false or 0 instead of a
 * lookup. A campaign refers to its requirement group, placement and presenter by id, and the
 * helpers follow those ids to the matching data. A second group of helpers tags reward payloads
 * with origin info and binds them, and a success callback, to the transaction manager, wrapping
 * IAP registrations in a batch.
 */
package com.dralevia.engine.offers.campaigns;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.offers.campaigns.constraints.OfferConstraintGroupData;
import com.dralevia.engine.offers.campaigns.constraints.OfferConstraintManager;
import com.dralevia.engine.offers.campaigns.constraints.OfferDurationConstraintData;
import com.dralevia.engine.offers.campaigns.constraints.OfferPeriodicPurchaseLimitConstraintData;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.descriptors.OfferDescriptorManager;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementManager;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.offers.campaigns.presenters.OfferPresenterManager;
import com.dralevia.engine.offers.campaigns.presenters.OfferPresenterType;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.engine.offers.campaigns.requirements.OfferRequirementGroupData;
import com.dralevia.engine.offers.campaigns.requirements.OfferRequirementManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.IOfferTriggerActionExecutor;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.SkuUtils;

public class OffersManager {
    /**
     * Static, so one value is shared by every instance; it is read only by areRequirementsMet and
     * changed only through setIgnoreShopRequirements.
     */
    private static boolean IGNORE_SHOP_REQUIREMENTS = false;

    private final OfferTriggerManager triggerManager = new OfferTriggerManager();
    private final OfferDescriptorManager descriptorManager = new OfferDescriptorManager();
    private final OfferRequirementManager requirementManager = new OfferRequirementManager();
    private final OfferPresenterManager presenterManager = new OfferPresenterManager();
    private final OfferPlacementManager placementManager = new OfferPlacementManager();
    private final OfferConstraintManager constraintManager = new OfferConstraintManager();
    private final OfferCampaignManager campaignManager = new OfferCampaignManager();
    private final OfferPurchaseManager purchaseManager = new OfferPurchaseManager();
    /**
     * Null until setTriggerActionExecutor is called; this class only stores and returns it.
     */
    private IOfferTriggerActionExecutor triggerActionExecutor;

    public OfferTriggerManager getTriggerManager() {
        return triggerManager;
    }

    public OfferDescriptorManager getDescriptorManager() {
        return descriptorManager;
    }

    public OfferRequirementManager getRequirementManager() {
        return requirementManager;
    }

    public OfferPresenterManager getPresenterManager() {
        return presenterManager;
    }

    public OfferPlacementManager getPlacementManager() {
        return placementManager;
    }

    public OfferConstraintManager getConstraintManager() {
        return constraintManager;
    }

    public OfferCampaignManager getCampaignManager() {
        return campaignManager;
    }

    public OfferPurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    public IOfferTriggerActionExecutor getTriggerActionExecutor() {
        return triggerActionExecutor;
    }

    public void setTriggerActionExecutor(IOfferTriggerActionExecutor triggerActionExecutor) {
        this.triggerActionExecutor = triggerActionExecutor;
    }

    /**
     * Every static helper below goes through this lookup, so an instance must be registered with
     * API before any of them runs.
     */
    public static OffersManager get() {
        return API.get(OffersManager.class);
    }

    /**
     * campaignData must be non-null, since its requirement group id is read on every path.
     */
    public static boolean areRequirementsMet(OfferCampaignData campaignData) {
        OffersManager offersManager = OffersManager.get();
        // The bypass needs the flag on, a placement found for the campaign and a placement type of
        // SHOP; a missing placement falls through to the normal requirement check.
        if (IGNORE_SHOP_REQUIREMENTS) {
            AOfferPlacementData offerPlacementData = getPlacementData(campaignData.getPlacementId());
            if (offerPlacementData != null && OfferPlacementType.SHOP.equals(offerPlacementData.getPlacementType())) {
                return true;
            }
        }

        String requirementGroupId = campaignData.getRequirementGroupId();
        return offersManager.requirementManager.areRequirementsMet(requirementGroupId);
    }

    public static boolean areConstraintsMet(OfferCampaignData campaignData) {
        return OffersManager.get().constraintManager.areConstraintsMet(campaignData);
    }

    public static void setIgnoreShopRequirements(boolean ignore) {
        IGNORE_SHOP_REQUIREMENTS = ignore;
    }

    public static AOfferPresenterData getPresenterData(String presenterId) {
        return get().presenterManager.getData(presenterId);
    }

    public static AOfferPlacementData getPlacementData(String placementId) {
        return get().placementManager.getData(placementId);
    }

    public static AOfferDescriptionData getDescriptionData(String descriptionId) {
        return get().descriptorManager.getData(descriptionId);
    }

    // Resolve all campaigns for the given trigger handler data.
    public static Array<OfferCampaignData> getCampaignsByTriggerHandler(Class<? extends AOfferTriggerHandler> triggerHandlerClass, Array<OfferCampaignData> outArray) {
        // The array is cleared first, so the result replaces earlier contents rather than adding
        // to them.
        outArray.clear();

        ObjectSet<AOfferTriggerData> triggers = get().triggerManager.getData(triggerHandlerClass);

        // Array keeps duplicates, so if two triggers share a group id, that group's campaigns are
        // added once per trigger.
        for (AOfferTriggerData trigger : triggers) {
            String triggerGroupId = trigger.getGroupId();
            ObjectSet<OfferCampaignData> campaigns = get().campaignManager.getCampaignsByTriggerGroup(triggerGroupId);
            // A trigger group that no campaign uses has no set.
            if (campaigns == null) continue;
            for (OfferCampaignData campaign : campaigns) {
                outArray.add(campaign);
            }
        }

        return outArray;
    }

    public static String getSkuGroup(String sku) {
        return SkuUtils.getSkuGroup(sku);
    }

    public static OfferCampaignData getCampaignData(String campaignId) {
        return get().campaignManager.getCampaigns().get(campaignId);
    }

    public static OfferRequirementGroupData getRequirementGroup(String requirementGroupId) {
        // A null or empty id returns null without asking the requirement manager.
        if (requirementGroupId == null || requirementGroupId.isEmpty()) {
            return null;
        }

        return get().requirementManager.getRequirementGroup(requirementGroupId);
    }

    public static OfferRequirementGroupData getRequirementGroup(OfferCampaignData campaignData) {
        if (campaignData == null) {
            return null;
        }

        return getRequirementGroup(campaignData.getRequirementGroupId());
    }

    /**
     * Returns the first requirement, in the group's stored order, that is an instance of
     * requirementType, so subclasses match too; with a group holding [A, B] where both match, A is
     * returned.
     */
    public static <T extends AOfferRequirementData> T getRequirement(OfferCampaignData campaignData, Class<T> requirementType) {
        if (campaignData == null || requirementType == null) {
            return null;
        }

        OfferRequirementGroupData requirementGroup = getRequirementGroup(campaignData);
        if (requirementGroup == null) {
            return null;
        }

        Array<AOfferRequirementData> requirements = requirementGroup.getRequirements();
        for (AOfferRequirementData requirement : requirements) {
            if (requirementType.isInstance(requirement)) {
                return requirementType.cast(requirement);
            }
        }

        return null;
    }

    public static <T extends AOfferRequirementData> T getRequirement(String campaignId, Class<T> requirementType) {
        if (campaignId == null || campaignId.isEmpty()) {
            return null;
        }

        // A null result from getCampaignData is handled by the overload above, which returns null.
        return getRequirement(getCampaignData(campaignId), requirementType);
    }

    public static OfferDurationConstraintData getDurationConstraint(OfferCampaignData campaignData) {
        return get().constraintManager.getDurationConstraint(campaignData);
    }

    public static OfferDurationConstraintData getDurationConstraint(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return null;
        }

        return getDurationConstraint(getCampaignData(campaignId));
    }

    public static OfferPeriodicPurchaseLimitConstraintData getPeriodicPurchaseLimitConstraint(OfferCampaignData campaignData) {
        return get().constraintManager.getPeriodicPurchaseLimitConstraint(campaignData);
    }

    public static OfferPeriodicPurchaseLimitConstraintData getPeriodicPurchaseLimitConstraint(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return null;
        }

        return getPeriodicPurchaseLimitConstraint(getCampaignData(campaignId));
    }

    public static OfferConstraintGroupData getConstraintsData(String constraintsId) {
        return get().constraintManager.getConstraintsData(constraintsId);
    }

    public static long getEndTimestampMillis(OfferDurationConstraintData durationData) {
        return get().constraintManager.getEndTimestampMillis(durationData);
    }

    /**
     * Returns 0 when the id is null or empty or no duration constraint is found; callers treat 0
     * as "no end time".
     */
    public static long getEndTimestampMillisForCampaign(String campaignId) {
        OfferDurationConstraintData durationData = getDurationConstraint(campaignId);
        if (durationData == null) {
            return 0L;
        }

        return getEndTimestampMillis(durationData);
    }

    /**
     * Returns a stored end time if one exists; otherwise it records the current time as the
     * activation, only if none is set, and reads the end time again.
     */
    public static long resolveEndTimestampMillisForCampaign(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return 0L;
        }

        long existingEndTimestampMillis = getEndTimestampMillisForCampaign(campaignId);
        // Any positive value counts as already resolved, so a campaign that already has an
        // activation is not restamped.
        if (existingEndTimestampMillis > 0L) {
            return existingEndTimestampMillis;
        }

        long currentTimestampMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        setActivationTimestampIfMissing(campaignId, currentTimestampMillis);
        // If getDurationConstraint yields null, both reads give 0, so a campaign without a
        // duration constraint still resolves to 0 after the stamp.
        return getEndTimestampMillisForCampaign(campaignId);
    }

    public static boolean isDurationInProgress(OfferDurationConstraintData durationData) {
        return get().constraintManager.isDurationInProgress(durationData);
    }

    public static boolean isDurationExpired(OfferDurationConstraintData durationData) {
        return get().constraintManager.isDurationExpired(durationData);
    }

    public static void setActivationTimestampIfMissing(OfferDurationConstraintData durationData, long activationTimestamp) {
        get().constraintManager.setActivationTimestampIfMissing(durationData, activationTimestamp);
    }

    public static void setActivationTimestampIfMissing(String campaignId, long activationTimestamp) {
        get().constraintManager.setActivationTimestampIfMissing(campaignId, activationTimestamp);
    }

    public static void clearActivationTimestamp(OfferDurationConstraintData durationData) {
        get().constraintManager.clearActivationTimestamp(durationData);
    }

    public static void clearActivationTimestamp(String campaignId) {
        get().constraintManager.clearActivationTimestamp(campaignId);
    }

    public static boolean hasShopPresenter(String campaignId) {
        OfferCampaignData campaignData = getCampaignData(campaignId);
        return hasShopPresenter(campaignData);
    }

    /**
     * True only when a presenter is found for the campaign's presenter id and its type is
     * SHOP_WIDGET; a null campaign gives false.
     */
    public static boolean hasShopPresenter(OfferCampaignData campaignData) {
        if (campaignData == null) {
            return false;
        }

        AOfferPresenterData presenterData = getPresenterData(campaignData.getPresenterId());
        return presenterData != null && OfferPresenterType.SHOP_WIDGET.equals(presenterData.getPresenterType());
    }

    public static String getShopOfferId(String campaignId) {
        OfferCampaignData campaignData = getCampaignData(campaignId);
        // hasShopPresenter returns false for a null campaign, so campaignData is non-null past
        // this check.
        if (!hasShopPresenter(campaignData)) {
            return null;
        }

        return campaignData.getOfferId();
    }

    /**
     * A null payload does nothing; the origin is set only for a non-null originId, so a null id
     * never overwrites an origin already on the payload.
     */
    public static void applyOriginAndOriginType(Cost<ICurrency> cost, RewardPayload rewardPayload, String originId) {
        if (rewardPayload == null) {
            return;
        }

        if (originId != null) {
            rewardPayload.setOrigin(originId);
        }

        // Without a cost the origin type is left as it was.
        if (cost == null) {
            return;
        }

        // Branch order decides the type: an IAP cost is tagged "iap" even if free, and any free
        // non-IAP cost becomes "reward" before its currency is checked; a currency matching no
        // branch leaves the type unchanged.
        if (cost.getCurrency() == Currency.IAP) {
            rewardPayload.setOriginType("iap");
        } else if (cost.isFree()) {
            rewardPayload.setOriginType("reward");
        } else if (cost.getCurrency() == Currency.HC) {
            // Reached only for a non-free HC cost; an HC count of 50 gives "currency", while a
            // count of zero or less gives "reward".
            if (cost.getCount().compareTo(BigNumber.ZERO) > 0) {
                rewardPayload.setOriginType("currency");
            } else {
                rewardPayload.setOriginType("reward");
            }
        } else if (cost.getCurrency() == Currency.RW) {
            rewardPayload.setOriginType("rv");
        }
    }

    /**
     * Applies the same cost and origin to every payload in the map; a null map does nothing, and a
     * null entry value returns early in the single-payload overload.
     */
    public static void applyOriginAndOriginType(Cost<ICurrency> cost, IntMap<RewardPayload> rewardPayloads, String originId) {
        if (rewardPayloads == null) {
            return;
        }

        IntMap.Entries<RewardPayload> entries = rewardPayloads.entries();
        while (entries.hasNext()) {
            IntMap.Entry<RewardPayload> next = entries.next();
            applyOriginAndOriginType(cost, next.value, originId);
        }
    }

    // Configure all reusable runtime wiring for an offer action: source actor,
    // reward origin info, and transaction-manager bindings.
    public static void configureOfferData(
            Cost<ICurrency> cost,
            RewardPayload rewardPayload,
            String originId,
            Actor sourceActor,
            Runnable successCallback
    ) {
        // Source actor and origin are applied only to a non-null payload, but the bindings call
        // still runs, and it returns early on its own null checks.
        if (rewardPayload != null) {
            rewardPayload.setSourceActor(sourceActor);
            applyOriginAndOriginType(cost, rewardPayload, originId);
        }

        configureTransactionBindings(cost, rewardPayload, successCallback);
    }

    /**
     * Returns true only when IAP bindings were registered; null inputs and non-IAP costs return
     * false, although non-IAP costs still register their payloads.
     */
    public static boolean configureTransactionBindings(
            Cost<ICurrency> cost,
            RewardPayload rewardPayload,
            Runnable successCallback
    ) {
        if (cost == null || rewardPayload == null) {
            return false;
        }

        if (cost.getCurrency() == Currency.IAP) {
            ATransactionManager transactionManager = API.get(ATransactionManager.class);
            // A batch is opened and closed here only when none is already open, so a call made
            // inside an outer batch leaves closing it to the caller that opened it.
            boolean isAlreadyRegistering = transactionManager.isBatchRegistering();
            if (!isAlreadyRegistering) {
                transactionManager.beginBatchRegister();
            }

            // A custom payload SKU selects the two-key registration; the same choice is repeated
            // for the processor below so the payload and processor are keyed alike.
            if (cost.getCustomPayloadSKU() != null) {
                transactionManager.registerDynamicPayload(cost.getSku(), cost.getCustomPayloadSKU(), rewardPayload);
            } else {
                transactionManager.registerDynamicPayload(cost.getSku(), rewardPayload);
            }

            // The purchased amount is ignored; each processed purchase just runs successCallback
            // when one was given.
            ATransactionManager.DynamicIAPProcessor iapProcessor = new ATransactionManager.DynamicIAPProcessor() {
                @Override
                public void processPurchase(int amount) {
                    if (successCallback != null) {
                        successCallback.run();
                    }
                }
            };

            if (cost.getCustomPayloadSKU() != null) {
                transactionManager.registerDynamicIAPProcessor(cost.getSku(), cost.getCustomPayloadSKU(), iapProcessor);
            } else {
                transactionManager.registerDynamicIAPProcessor(cost.getSku(), iapProcessor);
            }

            if (!isAlreadyRegistering) {
                transactionManager.endBatchRegister();
            }

            return true;
        }

        // For non-IAP costs the cost itself registers the payload with the transaction manager and
        // no processor is bound.
        ATransactionManager transactionManager = API.get(ATransactionManager.class);
        cost.registerPayloadsForTransactionManager(transactionManager, rewardPayload);
        return false;
    }

    /**
     * Delegates to the purchase manager of the registered instance, so request handling is defined
     * there.
     */
    public static void executeTransaction(OfferPurchaseRequest purchaseRequest) {
        OffersManager.get().getPurchaseManager().executeTransaction(purchaseRequest);
    }

}
