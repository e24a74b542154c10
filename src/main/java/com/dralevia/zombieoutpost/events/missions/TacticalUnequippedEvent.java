/*
 * Event payload carrying the tactical item that was unequipped, set through setItem before firing.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;

public class TacticalUnequippedEvent extends Event {

    private MTacticalItem item;

    public MTacticalItem getItem() {
        return item;
    }

    /**
     * Drops the item reference so a reused event does not keep the previous item.
     */
    @Override
    public void reset() {
        super.reset();

        this.item = null;
    }

    public void setItem(MTacticalItem item) {
        this.item = item;
    }
}
