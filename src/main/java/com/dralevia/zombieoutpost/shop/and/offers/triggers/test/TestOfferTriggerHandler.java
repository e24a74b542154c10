package com.dralevia.zombieoutpost.shop.and.offers.triggers.test;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;

public class TestOfferTriggerHandler extends AOfferTriggerHandler {

    @EventHandler
    public void onTicky(GameTickEvent tickEvent) {
        // Key code 48 fires the test trigger manually
        if (Gdx.app.getInput().isKeyJustPressed(48)) {
            evaluateTriggers();
        }
    }
}
