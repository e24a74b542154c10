package com.dralevia.zombieoutpost.ui.buttons;

/**
 * Cost-state classification used by {@link CostOffsetButtonStateRenderer} when
 * selecting widget layout and visual treatment.
 */
public enum CostState {
    /**
     * Standard currency cost.
     */
    CURRENCY,
    /**
     * Cost is in cooldown.
     */
    COOLDOWN,
    /**
     * Cost is backed by IAP.
     */
    IAP,
    /**
     * Cost currently resolves to free.
     */
    FREE,
    /**
     * Rewarded-video cost.
     */
    RW
}
