/*
 * Carries the same payload as the offered-reward event but describes a granted reward. Each fire()
 * overload mirrors the parent's version, and both set() overrides run the parent logic first and
 * then replace the action with "reward".
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventModule;

public class TimedOfferRewardGrantedEvent extends TimedOfferOfferedRewardEvent {

    public static void fire(int counter, String placement) {
        TimedOfferRewardGrantedEvent e = API.get(EventModule.class).obtainFreeEvent(TimedOfferRewardGrantedEvent.class);
        e.set(counter);
        e.setPlacement(placement);
        API.get(EventModule.class).fireEvent(e);
    }

    public static void fire(BigNumber amount, String placement) {
        TimedOfferRewardGrantedEvent e = API.get(EventModule.class).obtainFreeEvent(TimedOfferRewardGrantedEvent.class);
        e.set(amount);
        e.setPlacement(placement);
        API.get(EventModule.class).fireEvent(e);
    }

    @Override
    protected void set(int hcValue) {
        // Order matters here: the parent set() writes the action "click", so the override must
        // come after it or "reward" would be overwritten.
        super.set(hcValue);
        this.action = "reward";
    }

    @Override
    protected void set(BigNumber payValue) {
        super.set(payValue);
        this.action = "reward";
    }

}
