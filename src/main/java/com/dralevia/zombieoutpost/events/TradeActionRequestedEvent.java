/*
 * Asks listeners to perform a trade action and carries no tracking annotations. Four public fire
 * methods each fix the ActionType and go through one private fire, passing a slot id only for
 * station unlocks and upgrades.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TradeActionRequestedEvent extends Event {

    private ActionType actionType;

    private String slotId;

    public ActionType getActionType() {
        return actionType;
    }

    public String getSlotId() {
        return slotId;
    }

    public static void fireCollectTips() {
        // Tips and perk purchases are not tied to a station, so slotId is null.
        fire(ActionType.COLLECT_TIPS, null);
    }

    public static void fireBuyNextPerk() {
        fire(ActionType.BUY_NEXT_PERK, null);
    }

    public static void fireUnlockStation(String slotId) {
        fire(ActionType.UNLOCK_STATION, slotId);
    }

    public static void fireUpgradeStation(String slotId) {
        fire(ActionType.UPGRADE_STATION, slotId);
    }

    /**
     * Both fields are overwritten on every call, so a null slot id replaces any earlier one.
     */
    private static void fire(ActionType actionType, String slotId) {
        TradeActionRequestedEvent event = API.get(EventModule.class).obtainFreeEvent(TradeActionRequestedEvent.class);

        event.actionType = actionType;
        event.slotId = slotId;

        API.get(EventModule.class).fireEvent(event);
    }

    public enum ActionType {
        COLLECT_TIPS, BUY_NEXT_PERK, UNLOCK_STATION, UPGRADE_STATION
    }
}
