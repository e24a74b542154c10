/*
 * Holds only the sku of a daily item to consume, set through setSku.
 */
package com.dralevia.engine.gameauth.payloads.subs;

public class GameAuthConsumeDailyPayload {

    private String sku;
    public void setSku(String sku) {
        this.sku = sku;
    }
}
