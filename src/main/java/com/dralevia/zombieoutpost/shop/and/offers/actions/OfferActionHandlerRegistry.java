/*
 * Dispatches parsed offer action data to the handler registered for its class. The constructor
 * installs handlers for the three built-in data types, and register can add or replace entries
 * later. execute looks the handler up by the data object's exact runtime class, so a subclass of a
 * registered data class finds no handler and only a warning is logged.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.shop.and.offers.actions.hud.HighlightHudButtonActionData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.hud.HighlightHudButtonActionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferActionHandlerRegistry {

    private static final Logger log = LoggerFactory.getLogger(OfferActionHandlerRegistry.class);

    /**
     * Keyed by data class; the wildcard handler type is why execute needs an unchecked cast.
     */
    private final ObjectMap<Class<? extends IOfferActionData>, IOfferActionHandler<?>> handlers = new ObjectMap<>();

    public OfferActionHandlerRegistry() {
        registerDefaults();
    }

    /**
     * A second registration for the same class replaces the first; null arguments are ignored
     * without a log.
     */
    public <T extends IOfferActionData> void register(Class<T> actionDataClass, IOfferActionHandler<T> handler) {
        if (actionDataClass == null || handler == null) return;
        handlers.put(actionDataClass, handler);
    }

    @SuppressWarnings("unchecked")
    public void execute(IOfferActionData actionData) {
        if (actionData == null) {
            log.warn("Missing offer action data.");
            return;
        }

        // The cast holds because register pairs each class with a handler of the same type
        // parameter.
        IOfferActionHandler<IOfferActionData> handler =
            (IOfferActionHandler<IOfferActionData>) handlers.get(actionData.getClass());

        if (handler == null) {
            log.warn("No offer action handler registered for type: {}", actionData.getClass().getSimpleName());
            return;
        }

        handler.execute(actionData);
    }

    private void registerDefaults() {
        register(ShowPopupCampaignActionData.class, new ShowPopupCampaignActionHandler());
        register(ShowDialogActionData.class, new ShowDialogActionHandler());
        register(HighlightHudButtonActionData.class, new HighlightHudButtonActionHandler());
    }
}
