/*
 * Carries a single consumption-state flag, read through isConsumptionState; the class itself never
 * sets it.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class GameAuthConsumptionStateResponse extends GameAuthBaseResponse {
    boolean consumptionState;

    public boolean isConsumptionState() {
        return consumptionState;
    }
}
