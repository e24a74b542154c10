/*
 * Base data model for a rush event parsed from JSON. It holds the event type, event id, view id,
 * raw payload, status and a local lock flag. The static make picks the concrete subclass from
 * eventType and the payload's viewId, then calls load to fill the common fields. copy makes the
 * same choice and copies each field, sharing the same payload JsonValue reference.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushModel;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushModel;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushModel;

import java.util.Locale;

public abstract class ARushModel extends ADataModel {



    private ARushModelDataType eventType;
    private String eventId;
    protected String viewId;
    private JsonValue payload;
    private boolean isLocked = false;
    private Status status;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public ARushModelDataType getEventType() {
        return eventType;
    }

    public void setEventType(ARushModelDataType eventType) {
        this.eventType = eventType;
    }

    public JsonValue getPayload() {
        return payload;
    }

    public void setPayload(JsonValue payload) {
        this.payload = payload;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }



    /**
     * Needs eventType, eventId and payload. The state field defaults to "active" and is
     * upper-cased with the English locale, so "active" becomes ACTIVE, while an unlisted state
     * makes valueOf throw IllegalArgumentException.
     */
    @Override
    public void load(JsonValue data) {

        String dataType = data.getString("eventType");

        this.eventId = data.getString("eventId");

        this.payload = data.get("payload");

        this.viewId = payload.getString("viewId", null);

        this.eventType = ARushModelDataType.fromString(dataType);

        this.status = Status.valueOf(data.getString("state", "active").toUpperCase(Locale.ENGLISH));
    }

    /**
     * The subclass is chosen from the payload's viewId, while the copied viewId field is taken
     * from this object.
     */
    public ARushModel copy() {
        ARushModel copy = make(this.eventType, payload.getString("viewId", ""));

        copy.eventId = this.eventId;
        copy.viewId = this.viewId;
        copy.eventType = this.eventType;
        copy.payload = this.payload;
        copy.isLocked = this.isLocked;
        copy.status = this.status;

        return copy;
    }

    public enum Status {
        PENDING,
        ACTIVE,
        UPCOMING
    }

    /**
     * Quest events are split by view id, so a SPINNER subtype gives LuckySpinnerRushModel and
     * anything else gives QuestRushModel. Null is returned only when no case matches.
     */
    private static ARushModel make(ARushModelDataType eventType, String viewId) {
        switch (eventType) {
            case QUEST_RUSH_EVENT:
                if (CalendarManager.RushSubType.fromString(viewId) == CalendarManager.RushSubType.SPINNER) {
                    return new LuckySpinnerRushModel();
                } else {
                    return new QuestRushModel();
                }
            case ASM_RUSH_EVENT:
                return new ASMRushModel();
            case ROADMAP_RUSH_EVENT:
                return new FlagshipRushModel();
        }
        return null;
    }


    /**
     * With no payload the view id is "", so a quest event becomes a plain QuestRushModel; an
     * unknown eventType throws from fromString.
     */
    public static ARushModel make(JsonValue data) {
        String dataType = data.getString("eventType");

        final String viewId = data.hasChild("payload") ? data.get("payload").getString("viewId", "") : "";

        ARushModel event = make(ARushModelDataType.fromString(dataType), viewId);

        event.load(data);

        return event;

    }
}
