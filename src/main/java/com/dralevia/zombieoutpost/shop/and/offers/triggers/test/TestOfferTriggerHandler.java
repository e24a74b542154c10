/*
 * Debug trigger: on every game tick it polls libGDX input and calls evaluateTriggers once per T
 * press. It relies on the base class requirement check, since it overrides none.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;

public class TestOfferTriggerHandler extends AOfferTriggerHandler {

    @EventHandler
    public void onTicky(GameTickEvent tickEvent) {
        // The T key fires the test trigger manually
        if (Gdx.app.getInput().isKeyJustPressed(Input.Keys.T)) {
            evaluateTriggers();
        }
    }
}
