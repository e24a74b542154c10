/*
 * Kinds of person; Person.reset sets the field of this type back to null.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

public enum PersonType {
    FIGHTER,
    ZOMBIE,
    ZOMBIE_LOOT_DROPPER,
    CUSTOMER,
    SCAVENGER,
    COMBINED_WORKER,
    CASHIER,
    COOK,
    TRADING_PASS_WORKER,
    TRADING_PASS_ASM_WORKER
}
