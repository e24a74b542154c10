/*
 * registerData files each description under its own id in one map, and getData looks it up in the
 * same map.
 */
package com.dralevia.engine.offers.campaigns.descriptors;

import com.badlogic.gdx.utils.ObjectMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps offer descriptions by id; campaigns name them by their offer id.
 */
public class OfferDescriptorManager {

    private static final Logger log = LoggerFactory.getLogger(OfferDescriptorManager.class);

    private final ObjectMap<String, AOfferDescriptionData> descriptions = new ObjectMap<>();

    /**
     * A later description with the same id replaces the earlier one.
     */
    public void registerData(AOfferDescriptionData descriptionData) {
        if (descriptionData == null) {
            // A null description is dropped silently, unlike a bad id, which is logged.
            return;
        }
        String id = descriptionData.getId();
        // Empty ids are refused as well, so getData("") always gives null.
        if (id == null || id.isEmpty()) {
            log.error("Offer description has invalid id.");
            return;
        }
        descriptions.put(id, descriptionData);
    }

    /**
     * A null or unknown id gives null.
     */
    public AOfferDescriptionData getData(String descriptionId) {
        if (descriptionId == null) {
            return null;
        }
        return descriptions.get(descriptionId);
    }
}
