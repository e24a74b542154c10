/*
 * Gives every CostListener callback an empty body, so a subclass overrides only the callbacks it
 * needs.
 */
package com.dralevia.engine.data;

public class CostListenerAdapter implements CostListener {
    @Override
    public void onAdReady() {
    }

    @Override
    public void onAdNotReady() {
    }

    @Override
    public void onCantAfford() {
    }

    @Override
    public void onCanAfford() {
    }

    @Override
    public void onSubCostStateChanged() {
    }
}
