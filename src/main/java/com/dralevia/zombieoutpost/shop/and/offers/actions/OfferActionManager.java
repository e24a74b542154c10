/*
 * Holds the current set of named offer actions and runs them through its own handler registry. Ids
 * map to parsed action data: find gives the data for an id, execute dispatches data, and
 * replaceRegisteredActions swaps the whole set at once.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.badlogic.gdx.utils.ObjectMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferActionManager {

    private static final Logger log = LoggerFactory.getLogger(OfferActionManager.class);

    private final OfferActionHandlerRegistry handlerRegistry = new OfferActionHandlerRegistry();
    private final ObjectMap<String, IOfferActionData> actionsById = new ObjectMap<>();

    public void execute(IOfferActionData actionData) {
        handlerRegistry.execute(actionData);
    }

    public IOfferActionData find(String id) {
        if (id == null || id.isEmpty()) return null;
        return actionsById.get(id);
    }

    public void register(String id, IOfferActionData actionData) {
        if (id == null || id.isEmpty()) {
            log.warn("Attempted to register offer action with empty id.");
            return;
        }
        if (actionData == null) {
            log.warn("Attempted to register null offer action data for id: {}", id);
            return;
        }
        // Duplicates are allowed: the new data wins and only a warning is logged.
        if (actionsById.containsKey(id)) {
            log.warn("Overwriting existing offer action id: {}", id);
        }
        actionsById.put(id, actionData);
    }

    public void clearRegisteredActions() {
        actionsById.clear();
    }

    /**
     * Clearing comes first, so a null map leaves no actions registered; each entry then goes
     * through register's id and null checks.
     */
    public void replaceRegisteredActions(ObjectMap<String, IOfferActionData> actionsById) {
        clearRegisteredActions();
        if (actionsById == null) return;

        for (ObjectMap.Entry<String, IOfferActionData> entry : actionsById) {
            register(entry.key, entry.value);
        }
    }
}
