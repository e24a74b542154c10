/*
 * Activity recorded when a player reaches a location. It serializes the location under
 * "location_name" and has a static helper that queues a new report.
 */
package com.dralevia.zombieoutpost.communication.activity.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.communication.activity.GameActivityModel;
import com.dralevia.zombieoutpost.communication.activity.GameActivityType;
import com.dralevia.zombieoutpost.communication.activity.GlobalActivityClient;

public class ReachedLocationActivityModel extends GameActivityModel {

    private String locationName;

    public ReachedLocationActivityModel() {
    }

    @Override
    public GameActivityType getActivityType() {
        return GameActivityType.REACHED_LOCATION;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public void load(JsonValue jsonData) {
        // getString with no default throws when "location_name" is missing; a JSON null value
        // loads as null.
        this.locationName = jsonData.getString("location_name");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        // super.write runs first and adds the "name" key with "location_reach", then the location
        // is written beside it.
        json.writeValue("location_name", this.locationName);
    }

    /**
     * The argument is stored as the location name unchanged, so whatever identifier the caller
     * passes is what gets published.
     */
    public static void report(String locationId) {
        ReachedLocationActivityModel activityModel = new ReachedLocationActivityModel();
        activityModel.setLocationName(locationId);
        API.get(GlobalActivityClient.class).report(activityModel);
    }
}
