/*
 * Carries the location identifier that providers use both as a folder name and as their map key.
 */
package com.dralevia.zombieoutpost.resources.fight;

public class FightLocationModel {
    private String locationIdentifier;

    public void setLocationIdentifier(String locationIdentifier) {
        this.locationIdentifier = locationIdentifier;
    }

    public String getLocationIdentifier() {
        return locationIdentifier;
    }
}
