/*
 * Names the five manager kinds; ManagerDataFactory maps each constant to its data class.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

public enum ManagerType {
    CURRENCY,
    CARD,
    GLOBAL,
    STATION,
    SPEED
}
