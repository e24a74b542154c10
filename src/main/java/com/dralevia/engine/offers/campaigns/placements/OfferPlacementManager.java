/*
 * Two maps share the work: registerData files placement configs by id for getData, and
 * registerHandler files handlers by data class. place, remove and onTrigger each resolve a handler
 * from the data's runtime class and pass it the campaign id, the data and the presenter. When no
 * handler is found they log and do nothing.
 */
package com.dralevia.engine.offers.campaigns.placements;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps placement configs by id and routes each to the handler registered for its data class or
 * the nearest registered superclass (handlers are registered for abstract bases such as a shop
 * placement).
 */
public class OfferPlacementManager {

    private static final Logger log = LoggerFactory.getLogger(OfferPlacementManager.class);

    private final ObjectMap<String, AOfferPlacementData> placements = new ObjectMap<>();
    /**
     * Keyed by the exact class given at registration, not by the handler's placement type.
     */
    private final ObjectMap<Class<? extends AOfferPlacementData>, AOfferPlacementHandler<?, ?>> handlers = new ObjectMap<>();

    /**
     * The bound "? super D" lets a handler written for a base data class be registered under one
     * of its subclasses.
     */
    public <D extends AOfferPlacementData> void registerHandler(AOfferPlacementHandler<? super D, ?> handler, Class<D> placementDataClass) {
        if (handler == null || placementDataClass == null) {
            return;
        }
        // One handler per data class: registering another for the same class replaces it.
        handlers.put(placementDataClass, handler);
    }

    /**
     * A later config with the same id replaces the earlier one.
     */
    public void registerData(AOfferPlacementData placementData) {
        if (placementData == null) {
            return;
        }
        String id = placementData.getId();
        if (id == null || id.isEmpty()) {
            log.error("Offer placement has invalid id.");
            return;
        }
        placements.put(id, placementData);
    }

    public AOfferPlacementData getData(String placementId) {
        if (placementId == null) {
            return null;
        }
        return placements.get(placementId);
    }

    public void place(String campaignId, AOfferPlacementData placementData, IOfferPresenter presenter) {
        // A null handler means resolveHandler has already logged the missing data or handler, and
        // the call is skipped.
        AOfferPlacementHandler<AOfferPlacementData, IOfferPresenter> handler = resolveHandler(campaignId, placementData);
        if (handler != null) {
            handler.place(campaignId, placementData, presenter);
        }
    }

    public void remove(String campaignId, AOfferPlacementData placementData, IOfferPresenter presenter) {
        AOfferPlacementHandler<AOfferPlacementData, IOfferPresenter> handler = resolveHandler(campaignId, placementData);
        if (handler != null) {
            handler.remove(campaignId, placementData, presenter);
        }
    }

    public void onTrigger(String campaignId, AOfferPlacementData placementData, IOfferPresenter presenter) {
        AOfferPlacementHandler<AOfferPlacementData, IOfferPresenter> handler = resolveHandler(campaignId, placementData);
        if (handler != null) {
            handler.onTrigger(campaignId, placementData, presenter);
        }
    }

    /**
     * Registration pairs a data class with a handler taking that class (or a supertype), and the
     * lookup walks up from the data's own class, so the cast holds for the data passed in.
     */
    @SuppressWarnings("unchecked")
    private AOfferPlacementHandler<AOfferPlacementData, IOfferPresenter> resolveHandler(String campaignId, AOfferPlacementData placementData) {
        if (placementData == null) {
            log.error("Missing placement data for campaign: {}", campaignId);
            return null;
        }

        // The walk starts at the runtime class, so a handler registered for the exact class wins
        // over one registered for a superclass.
        Class<?> type = placementData.getClass();
        while (type != null && AOfferPlacementData.class.isAssignableFrom(type)) {
            AOfferPlacementHandler<?, ?> handler = handlers.get((Class<? extends AOfferPlacementData>) type);
            if (handler != null) {
                return (AOfferPlacementHandler<AOfferPlacementData, IOfferPresenter>) handler;
            }
            // Example: for data whose class extends an abstract shop placement that has a
            // registered handler, the first lookup misses and the superclass finds it. Once the
            // walk passes AOfferPlacementData itself, the loop condition fails.
            type = type.getSuperclass();
        }

        // Reached when no class from the data's own class up to AOfferPlacementData has a handler.
        log.error("Missing offer placement handler for type: {} (campaign {})", placementData.getClass().getSimpleName(), campaignId);
        return null;
    }
}
