/*
 * Declares read-only queries over owned pets: lookup and existence by id, owned counts, conversion
 * between owned amount and level, and the stat bonus for a rarity at an amount.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.Pet;

/**
 * Minimal, read-only view over the player's pet collection.
 */
public interface PetInventoryView {
    Pet get(String petId);
    boolean has(String petId);
    int getOwnedAmount(String petId);

    int getOwnedAmountFromLevel(int level);

    int  getLevelFromOwnedAmount(int amount);

    float getOwnedStatBonus(DrawRarity rarity, int amount);

}
