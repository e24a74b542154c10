/*
 * Carries a migrate value and the subscription states of the universal account's game accounts,
 * with getters only.
 */
package com.dralevia.engine.gameauth.data;

public class UniversalAccountSubData {
    private int migrate;
    private GameAccountSubscriptionState[] gameAccountSubscriptionStates;

    public int getMigrate() {
        return migrate;
    }

    public GameAccountSubscriptionState[] getGameAccountSubscriptionStates() {
        return gameAccountSubscriptionStates;
    }
}
