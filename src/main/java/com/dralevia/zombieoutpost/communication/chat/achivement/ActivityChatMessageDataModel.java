/*
 * Chat message that wraps a GameActivityModel and an optional rank. The activity type returned by
 * getActivity fixes both the model class that is created and the chat message type. During load,
 * the same JSON object fills this wrapper and the wrapped model, so activity fields sit at the top
 * level beside "type" and "rank".
 */
package com.dralevia.zombieoutpost.communication.chat.achivement;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.activity.GameActivityModel;
import com.dralevia.zombieoutpost.communication.activity.GameActivityType;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityRankInfo;

public abstract class ActivityChatMessageDataModel<T extends GameActivityModel> extends ChatMessageDataModel {

    private String activityName;
    private final T activityModel;

    private final ActivityRankInfo activityRankInfo;

    @SuppressWarnings("unchecked")
    public ActivityChatMessageDataModel() {
        // getActivity is called here, from the base constructor, before any subclass fields are
        // initialised, so overrides must return a constant and must not read instance state.
        // Pools.obtain may hand back an instance from the pool instead of a new one.
        activityModel = (T) Pools.obtain(getActivity().getModelClass());
        activityRankInfo = new ActivityRankInfo();
    }

    public ActivityRankInfo getActivityRankInfo() {
        return activityRankInfo;
    }

    @Override
    public ChatMessageType getType() {
        // The type comes from the wrapped model's activity name. For example, LEVEL_PASS gives
        // "level_pass" to ChatMessageType.fromString.
        return ChatMessageType.fromString(activityModel.getActivityType().getName());
    }

    public T getActivityData() {
        return activityModel;
    }

    @Override
    public void load(JsonValue jsonData) {
        // The activity name is read from the "type" key, but write emits it under "name".
        this.activityName = jsonData.getString("type");
        activityModel.load(jsonData);
        // The "rank" key is optional. When it is missing, activityRankInfo keeps its current
        // place, which is 0 for a fresh instance.
        JsonValue value = jsonData.get("rank");
        if (value != null) {
            this.activityRankInfo.load(value);

        }

    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("name", this.activityName);
        // The wrapped model writes its own fields, and its "name" key, into the same JSON object
        // as this message.
        activityModel.write(json);
    }

    protected abstract GameActivityType getActivity();
}
