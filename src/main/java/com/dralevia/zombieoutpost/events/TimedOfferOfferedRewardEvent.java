/*
 * Describes a timed offer's reward as either a hard-currency count or a soft-currency BigNumber.
 * Each fire() overload obtains an event, calls the matching set() to fill in the reward type, text
 * value, session counter and action, sets the placement, and then fires the event. Subclasses
 * override set() to change the action.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.game.GameLogic;

/**
 * The action defaults to "click", and the reward is reported as "hc" or "sc".
 */
public class TimedOfferOfferedRewardEvent extends TimedOfferAppearedEvent {
    @TrackingField(fieldName = "reward")
    private String reward;
    @TrackingField(fieldName = "amount")
    private String value;
    /**
     * Only one of scValue and hcValue is filled on each fire, depending on which set() overload
     * ran.
     */
    private BigNumber scValue;
    private int hcValue;

    public BigNumber getScValue() {
        return scValue;
    }

    public int getHcValue() {
        return hcValue;
    }

    public static void fire(int counter, String placement) {
        TimedOfferOfferedRewardEvent e = API.get(EventModule.class).obtainFreeEvent(TimedOfferOfferedRewardEvent.class);
        e.set(counter);
        e.setPlacement(placement);
        API.get(EventModule.class).fireEvent(e);
    }

    public static void fire(BigNumber amount, String placement) {
        TimedOfferOfferedRewardEvent e = API.get(EventModule.class).obtainFreeEvent(TimedOfferOfferedRewardEvent.class);
        e.set(amount);
        e.setPlacement(placement);
        API.get(EventModule.class).fireEvent(e);

    }

    protected void set(int hcValue) {
        this.reward = "hc";
        // The tracked amount is the integer as text, so 25 becomes "25".
        this.value = hcValue + "";
        this.hcValue = hcValue;
        this.sessionCounter = API.get(GameLogic.class).getScavengerCount();
        this.action = "click";

    }

    protected void set(BigNumber payValue) {
        this.reward = "sc";
        // The tracked amount is the BigNumber's friendly string, while scValue keeps the full
        // number for listeners.
        this.value = payValue.getFriendlyString().toString();
        this.scValue = payValue;
        this.sessionCounter = API.get(GameLogic.class).getScavengerCount();
        this.action = "click";
    }

    @Override
    public void reset() {
        super.reset();
        this.scValue = null;
    }
}
