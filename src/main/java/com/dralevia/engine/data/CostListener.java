/*
 * Callbacks for changes in ad readiness, affordability and sub-cost state.
 */
package com.dralevia.engine.data;

public interface CostListener {
    void onAdReady();

    void onAdNotReady();

    void onCantAfford();

    void onCanAfford();

    void onSubCostStateChanged();
}
