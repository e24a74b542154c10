/*
 * Holds the outcome of a purchase consumption: two flags, a VIP level and a USD amount. They are
 * exposed only through getters, and nothing in the class assigns the fields.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class GameAuthConsumePurchaseResponse extends GameAuthBaseResponse {

    boolean alreadyConsumed;
    boolean consumptionSuccess;

    int vipLevel;
    float purchaseAmountUSD;

    public boolean isAlreadyConsumed () {
        return alreadyConsumed;
    }

    public boolean isConsumptionSuccess () {
        return consumptionSuccess;
    }

    public int getVipLevel () {
        return vipLevel;
    }

    public float getPurchaseAmountUSD () {
        return purchaseAmountUSD;
    }
}
