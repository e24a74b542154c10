/*
 * Describes where one item comes from: its name, the event and scheduler it belongs to, and
 * whether that event is past. load checks that all four keys exist before reading any of them.
 * copy hands out a pooled duplicate through setFrom, and reset returns every field to its empty
 * value.
 */
package com.dralevia.engine.scheduler;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.network.ADataModel;

import lombok.Getter;

public class ItemOriginDataModel extends ADataModel {

    @Getter
    private String itemName;
    @Getter
    private String eventId;
    @Getter
    private String schedulerId;
    @Getter
    private boolean isPastEvent;

    @Override
    public void load(JsonValue jsonValue) throws IllegalArgumentException{
        // validate
        if (!jsonValue.has("itemName")) {
            throw new IllegalArgumentException("Missing key: itemName");
        }
        if (!jsonValue.has("eventId")) {
            throw new IllegalArgumentException("Missing key: eventId");
        }
        if (!jsonValue.has("schedulerId")) {
            throw new IllegalArgumentException("Missing key: schedulerId");
        }
        if (!jsonValue.has("isPastEvent")) {
            throw new IllegalArgumentException("Missing key: isPastEvent");
        }

        // Every key was checked first, so a missing one throws before any field changes, and the
        // previous values stay in place.
        itemName = jsonValue.getString("itemName");
        eventId = jsonValue.getString("eventId");
        schedulerId = jsonValue.getString("schedulerId");
        isPastEvent = jsonValue.getBoolean("isPastEvent");
    }

    public ItemOriginDataModel copy() {
        ItemOriginDataModel model = Pools.obtain(ItemOriginDataModel.class);
        model.setFrom(this);
        return model;
    }

    public void setFrom(ItemOriginDataModel model) {
        // Resetting first also runs ADataModel's reset before the four fields are overwritten from
        // the source.
        reset();
        this.itemName = model.getItemName();
        this.eventId = model.getEventId();
        this.schedulerId = model.getSchedulerId();
        this.isPastEvent = model.isPastEvent();
    }

    @Override
    public void reset() {
        super.reset();
        this.itemName = null;
        this.eventId = null;
        this.schedulerId = null;
        this.isPastEvent = false;
    }
}
