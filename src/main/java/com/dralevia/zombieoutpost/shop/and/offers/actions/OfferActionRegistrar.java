/*
 * Wires the offer action services into the API registry and reloads the named actions from XML.
 * registerAll must run before refreshRegisteredActions, which otherwise finds no
 * OfferActionManager and skips with a warning.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.OffersManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferActionRegistrar {

    private static final Logger log = LoggerFactory.getLogger(OfferActionRegistrar.class);

    private OfferActionRegistrar() {
    }

    public static void registerAll(OffersManager offersManager) {
        API.Instance().register(new OfferActionManager());
        // Constructing the executor also installs it as the trigger action executor on the
        // OffersManager singleton.
        API.Instance().register(new OfferTriggerActionExecutor());
    }

    public static void refreshRegisteredActions(XmlReader.Element actionsElement) {
        OfferActionManager manager = API.get(OfferActionManager.class);
        if (manager == null) {
            log.warn("OfferActionManager is unavailable, skipping root offer action registration.");
            return;
        }

        // A fresh map is passed because parseActions clears whatever map it is given.
        ObjectMap<String, IOfferActionData> actionsById = OfferActionReader.parseActions(actionsElement, new ObjectMap<>());
        manager.replaceRegisteredActions(actionsById);
    }
}
