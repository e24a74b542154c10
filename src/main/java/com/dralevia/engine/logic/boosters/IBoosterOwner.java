/*
 * Gives a booster owner the string id used to register and scale its boosts.
 */
package com.dralevia.engine.logic.boosters;

public interface IBoosterOwner {
    String getOwnerId();
}
