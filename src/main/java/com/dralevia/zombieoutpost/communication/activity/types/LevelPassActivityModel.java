/*
 * Activity recorded when a player passes a global level; it carries the level number and a static
 * helper that queues it with the GlobalActivityClient.
 */
package com.dralevia.zombieoutpost.communication.activity.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.communication.activity.GameActivityModel;
import com.dralevia.zombieoutpost.communication.activity.GameActivityType;
import com.dralevia.zombieoutpost.communication.activity.GlobalActivityClient;

public class LevelPassActivityModel extends GameActivityModel {

    private int passedGlobalLevel;

    public LevelPassActivityModel() {
    }

    public int getPassedGlobalLevel() {
        return passedGlobalLevel;
    }

    public void setPassedGlobalLevel(int passedGlobalLevel) {
        this.passedGlobalLevel = passedGlobalLevel;
    }

    @Override
    public void write(Json json) {
        super.write(json);
        // The level is written as a string, so level 12 becomes "12". load still reads it with
        // getInt, because libGDX JsonValue parses a numeric string when an int is asked for.
        json.writeValue("global_level", String.valueOf(passedGlobalLevel));
    }

    @Override
    public void load(JsonValue jsonData) {
        // getInt with no default throws if "global_level" is absent, so this model can only be
        // loaded from payloads that include the level.
        passedGlobalLevel = jsonData.getInt("global_level");
    }

    @Override
    public GameActivityType getActivityType() {
        return GameActivityType.LEVEL_PASS;
    }

    /**
     * Sets the field directly and enqueues the model. It is sent with the next
     * GameLocallySavedEvent.
     */
    public static void report(int globalLevel) {
        LevelPassActivityModel activityModel = new LevelPassActivityModel();
        activityModel.passedGlobalLevel = globalLevel;
        API.get(GlobalActivityClient.class).report(activityModel);
    }
}
