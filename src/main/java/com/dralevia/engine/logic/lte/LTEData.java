/*
 * Base saved data for a limited-time event; Lombok generates the currency accessors.
 */
package com.dralevia.engine.logic.lte;

import lombok.Data;

@Data
public abstract class LTEData {

    private int lteCurrencyCount;

    public void setLteCurrencyCount(int lteCurrencyCount, String source) {
        this.lteCurrencyCount = lteCurrencyCount;
    }
}
