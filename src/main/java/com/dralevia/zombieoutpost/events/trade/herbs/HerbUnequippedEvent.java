/*
 * Holds an unequipped herb, set through setItem since the class has no fire helper. reset nulls
 * the herb so a reused instance does not keep it.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.farm.data.Herb;

public class HerbUnequippedEvent extends Event {

    private Herb item;

    public Herb getItem() {
        return item;
    }

    public void setItem(Herb item) {
        this.item = item;
    }

    @Override
    public void reset() {
        super.reset();
        item = null;
    }
}
