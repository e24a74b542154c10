/*
 * Carries a pet name and a bone amount to event listeners, which read them through the getters; it
 * has no tracking annotations.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetFeedEvent extends Event {

    private String petName;

    private int boneAmount;

    public String getPetName() {
        return petName;
    }

    public int getBoneAmount() {
        return boneAmount;
    }

    public static void fire(String petName, int boneAmount) {
        PetFeedEvent petFeedEvent = API.get(EventModule.class).obtainFreeEvent(PetFeedEvent.class);
        // Both fields are set before fireEvent, so listeners read the new values.
        petFeedEvent.boneAmount = boneAmount;
        petFeedEvent.petName = petName;
        API.get(EventModule.class).fireEvent(petFeedEvent);
    }
}
