/*
 * Lets items expose rarity as an ordinal for sorting.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.sorter;

public interface HasRarity {
    int getRarityOrdinal();
}
