/*
 * Keeps the registered constraint groups and sends each constraint to the handler registered for
 * its exact runtime class. registerConstraintGroup stores a group by id and hands each of its
 * constraints to that handler's registerConstraint. areConstraintsMet later walks the campaign's
 * group and asks each handler in turn. The three built-in handlers are also held in fields, so the
 * duration and purchase-limit helpers call them directly without a map lookup. A missing campaign,
 * group or handler counts as met rather than blocking the campaign.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferConstraintManager {

    private static final Logger log = LoggerFactory.getLogger(OfferConstraintManager.class);

    /**
     * Keyed by group id; registering a second group with the same id replaces the first.
     */
    private final ObjectMap<String, OfferConstraintGroupData> constraintGroups = new ObjectMap<>();
    /**
     * Keyed by the concrete constraint class, so a lookup only matches that exact class and never
     * a subclass of it.
     */
    private final ObjectMap<Class<? extends AOfferConstraintData>, OfferConstraintHandler<? extends AOfferConstraintData>> constraintHandlers = new ObjectMap<>();
    private final OfferDurationConstraintHandler durationConstraintHandler = new OfferDurationConstraintHandler();
    private final OfferPeriodicPurchaseLimitConstraintHandler periodicPurchaseLimitConstraintHandler = new OfferPeriodicPurchaseLimitConstraintHandler();
    /**
     * Building this handler registers it with the EventModule obtained through API, so that module
     * is looked up whenever a manager is built.
     */
    private final OfferDeactivateCooldownConstraintHandler deactivateCooldownConstraintHandler = new OfferDeactivateCooldownConstraintHandler();

    public OfferConstraintManager() {
        registerConstraintHandler(OfferDurationConstraintData.class, durationConstraintHandler);
        registerConstraintHandler(OfferPeriodicPurchaseLimitConstraintData.class, periodicPurchaseLimitConstraintHandler);
        registerConstraintHandler(OfferDeactivateCooldownConstraintData.class, deactivateCooldownConstraintHandler);
    }

    public void registerConstraintGroup(OfferConstraintGroupData data) {
        if (data == null) {
            return;
        }

        String id = data.getId();
        // A group without an id is logged and dropped, and none of its constraints reach any
        // handler.
        if (id == null || id.isEmpty()) {
            log.error("Offer constraint group has invalid id.");
            return;
        }

        // With a duplicate id the old group is replaced, but the new group's constraints are still
        // passed to the handlers again.
        constraintGroups.put(id, data);

        for (AOfferConstraintData constraint : data.getConstraints()) {
            registerConstraintData(constraint);
        }
    }

    public boolean areConstraintsMet(OfferCampaignData campaign) {
        if (campaign == null) {
            // No campaign means nothing to check, so it counts as met.
            return true;
        }

        OfferConstraintGroupData group = getConstraintGroup(campaign.getConstraintGroupId());
        // A campaign with no group id, or one naming an unknown group, has no constraints and
        // passes.
        if (group == null) {
            return true;
        }
        for (AOfferConstraintData constraint : group.getConstraints()) {
            // Stops at the first failing constraint, so later handlers in the list are not
            // consulted for that call.
            if (!isConstraintMet(constraint, campaign)) {
                return false;
            }
        }

        return true;
    }

    public OfferConstraintGroupData getConstraintGroup(String constraintGroupId) {
        // A null or empty id returns null without logging; only a non-empty id that is not
        // registered is logged.
        if (constraintGroupId == null || constraintGroupId.isEmpty()) {
            return null;
        }

        OfferConstraintGroupData data = constraintGroups.get(constraintGroupId);
        if (data == null) {
            log.error("Unknown constraint group id: {}", constraintGroupId);
        }
        return data;
    }

    /**
     * The generic signature ties each class to a handler of that same type, which is what makes
     * the cast in castConstraintHandler hold.
     */
    private <T extends AOfferConstraintData> void registerConstraintHandler(Class<T> constraintType, OfferConstraintHandler<T> handler) {
        constraintHandlers.put(constraintType, handler);
    }

    private void registerConstraintData(AOfferConstraintData data) {
        if (data == null) {
            return;
        }
        // Looks up by the object's runtime class, so it needs a handler registered for exactly
        // that class.
        OfferConstraintHandler<AOfferConstraintData> handler = resolveConstraintHandler(data.getClass());
        if (handler == null) {
            log.error("Missing offer constraint handler for type: {}", data.getClass().getSimpleName());
            return;
        }
        handler.registerConstraint(data);
    }

    private boolean isConstraintMet(AOfferConstraintData data, OfferCampaignData context) {
        if (data == null) {
            return true;
        }

        OfferConstraintHandler<AOfferConstraintData> handler = resolveConstraintHandler(data.getClass());
        // A type with no handler is logged and treated as met, so the other constraints in the
        // group decide the result.
        if (handler == null) {
            log.error("Missing offer constraint handler for type: {}", data.getClass().getSimpleName());
            return true;
        }

        // Uses the two-argument overload so handlers that override it, such as the cooldown
        // handler, receive the campaign.
        return handler.isConstraintMet(data, context);
    }

    private OfferConstraintHandler<AOfferConstraintData> resolveConstraintHandler(Class<? extends AOfferConstraintData> constraintType) {

        OfferConstraintHandler<?> handler = constraintHandlers.get(constraintType);
        if (handler == null) {
            return null;
        }

        return castConstraintHandler(handler);
    }

    /**
     * The unchecked cast holds because each map entry pairs a class with a handler for that class,
     * and every lookup uses the data object's own class.
     */
    private OfferConstraintHandler<AOfferConstraintData> castConstraintHandler(OfferConstraintHandler<? extends AOfferConstraintData> handler) {
        @SuppressWarnings("unchecked")
        OfferConstraintHandler<AOfferConstraintData> typedHandler = (OfferConstraintHandler<AOfferConstraintData>) handler;
        return typedHandler;
    }

    public OfferDurationConstraintData getDurationConstraint(OfferCampaignData campaign) {
        if (campaign == null) return null;
        return durationConstraintHandler.getDurationConstraint(campaign.getConstraintGroupId());
    }

    /**
     * Two-step lookup: the string is first tried directly as a key in the duration handler; only
     * if that finds nothing is it treated as a campaign id, and that campaign's constraint group
     * id is used as the key instead.
     */
    public OfferDurationConstraintData getDurationConstraint(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) return null;
        OfferDurationConstraintData immediate = durationConstraintHandler.getDurationConstraint(campaignId);
        if (immediate != null) return immediate;

        OfferCampaignData campaign = OffersManager.getCampaignData(campaignId);
        if (campaign == null) return null;
        return getDurationConstraint(campaign);
    }

    public OfferPeriodicPurchaseLimitConstraintData getPeriodicPurchaseLimitConstraint(OfferCampaignData campaign) {
        if (campaign == null) return null;
        return periodicPurchaseLimitConstraintHandler.getPeriodicPurchaseLimitConstraint(campaign.getConstraintGroupId());
    }

    /**
     * Same two-step lookup as getDurationConstraint(String): the string is tried directly first,
     * then resolved as a campaign id to its constraint group id.
     */
    public OfferPeriodicPurchaseLimitConstraintData getPeriodicPurchaseLimitConstraint(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) return null;
        OfferPeriodicPurchaseLimitConstraintData immediate = periodicPurchaseLimitConstraintHandler.getPeriodicPurchaseLimitConstraint(campaignId);
        if (immediate != null) return immediate;

        OfferCampaignData campaign = OffersManager.getCampaignData(campaignId);
        if (campaign == null) return null;
        return getPeriodicPurchaseLimitConstraint(campaign);
    }

    public long getEndTimestampMillis(OfferDurationConstraintData data) {
        return durationConstraintHandler.getEndTimestampMillis(data);
    }

    public boolean isDurationInProgress(OfferDurationConstraintData data) {
        return durationConstraintHandler.isDurationInProgress(data);
    }

    public boolean isDurationExpired(OfferDurationConstraintData data) {
        return durationConstraintHandler.isDurationExpired(data);
    }

    public void setActivationTimestampIfMissing(OfferDurationConstraintData data, long activationTimestampMillis) {
        durationConstraintHandler.setActivationTimestampIfMissing(data, activationTimestampMillis);
    }

    /**
     * The string goes through getDurationConstraint(String), so it is tried directly and then as a
     * campaign id; if no duration constraint is found, nothing changes.
     */
    public void setActivationTimestampIfMissing(String constraintGroupId, long activationTimestampMillis) {
        OfferDurationConstraintData data = getDurationConstraint(constraintGroupId);
        if (data == null) {
            return;
        }
        setActivationTimestampIfMissing(data, activationTimestampMillis);
    }

    public void clearActivationTimestamp(OfferDurationConstraintData data) {
        durationConstraintHandler.clearActivationTimestamp(data);
    }

    /**
     * Resolves the string the same way as the setter above and does nothing if no duration
     * constraint is found.
     */
    public void clearActivationTimestamp(String constraintGroupId) {
        OfferDurationConstraintData data = getDurationConstraint(constraintGroupId);
        if (data == null) {
            return;
        }
        clearActivationTimestamp(data);
    }

    /**
     * Unlike getConstraintGroup, this does not log unknown ids and does not special-case an empty
     * id; the cooldown handler uses it.
     */
    public OfferConstraintGroupData getConstraintsData(String constraintsId) {
        return constraintGroups.get(constraintsId, null);
    }
}
