/*
 * Holds presenter configs by id and handlers by presenter type in two independent maps that only
 * getPresenter joins. A caller looks up a config with getData and passes it to getPresenter, which
 * picks the handler for the config's type and delegates to it. Handlers and configs may therefore
 * be registered in either order, as long as both are in place before getPresenter runs. Each call
 * builds a fresh presenter and nothing is cached.
 */
package com.dralevia.engine.offers.campaigns.presenters;

import com.badlogic.gdx.utils.ObjectMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps presenter configs by id and one handler per presenter type, and builds a presenter for a
 * config through the handler of its type.
 */
public class OfferPresenterManager {

    private static final Logger log = LoggerFactory.getLogger(OfferPresenterManager.class);

    private final ObjectMap<String, AOfferPresenterData> presenters = new ObjectMap<>();
    /**
     * Keyed by OfferPresenterType, whose equals and hashCode use the raw id, so the handler's type
     * and the config's type must carry the same id.
     */
    private final ObjectMap<OfferPresenterType, AOfferPresenterHandler<? extends AOfferPresenterData>> handlers = new ObjectMap<>();

    /**
     * A later handler for the same type replaces the earlier one.
     */
    public void registerHandler(AOfferPresenterHandler<? extends AOfferPresenterData> handler) {
        if (handler == null) {
            return;
        }
        handlers.put(handler.getPresenterType(), handler);
    }

    /**
     * A later config with the same id replaces the earlier one.
     */
    public void registerPresenter(AOfferPresenterData presenterData) {
        if (presenterData == null) {
            return;
        }
        String id = presenterData.getId();
        // Both null and empty ids are refused, so every stored key is a non-empty string.
        if (id == null || id.isEmpty()) {
            log.error("Offer presenter has invalid id.");
            return;
        }
        presenters.put(id, presenterData);
    }

    /**
     * A null or unknown id gives null.
     */
    public AOfferPresenterData getData(String presenterId) {
        if (presenterId == null) {
            return null;
        }
        return presenters.get(presenterId);
    }

    /**
     * Builds a new presenter for the config. Null data, or a type with no handler, gives null.
     */
    public IOfferPresenter<?> getPresenter(AOfferPresenterData presenterData) {
        if (presenterData == null) {
            log.error("Missing presenter data.");
            return null;
        }

        AOfferPresenterHandler<? extends AOfferPresenterData> handler = handlers.get(presenterData.getPresenterType());
        if (handler == null) {
            log.error("Missing offer presenter handler for type: {} (presenter {})", presenterData.getPresenterType(), presenterData.getId());
            return null;
        }

        // The private generic helper lets the wildcard-typed handler be called with the config
        // cast to its parameter type.
        return instantiate(handler, presenterData);
    }

    /**
     * Each handler is stored under its own type, and data of that type is built for that
     * handler, so the cast holds.
     */
    @SuppressWarnings("unchecked")
    private <P extends AOfferPresenterData> IOfferPresenter<P> instantiate(AOfferPresenterHandler<P> handler, AOfferPresenterData presenterData) {
        return handler.instantiate((P) presenterData);
    }
}
