package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.machine.PetsDrawMachine;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetsGameData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for drawing pets using the progressive draw machine.
 * Handles chest level progression and draw tracking.
 */
public class PetDrawService {

    private static final Logger log = LoggerFactory.getLogger(PetDrawService.class);

    private final PetsDrawMachine drawMachine;
    private final PetsGameData config;

    /**
     * Scratch collections reused by enforceCapPerRarity on every call to avoid allocation.
     * Overlapping calls on one instance would share and corrupt them.
     */
    private final ObjectMap<DrawRarity, ObjectMap<String, Integer>> tmpCountsByRarity = new ObjectMap<>();
    private final ObjectMap<DrawRarity, Integer> tmpTotalByRarity = new ObjectMap<>();
    private final Array<String> tmpUniqueIds = new Array<>();


    public PetsDrawMachine getDrawMachine() {
        return drawMachine;
    }

    public PetDrawService(PetsDrawMachine drawMachine, PetsGameData config) {
        this.drawMachine = drawMachine;
        this.config = config;
    }

    /**
     * Draws multiple pets using the progressive draw machine that respects
     * chest level scaling and tracks draws.
     *
     * @param amount the number of pets to draw
     * @return array of drawn pet item data
     */
    public Array<PetItemData> draw(int amount) {
        // Use a mutable holder for total draws since progressive draw needs dynamic chest levels
        final int[] drawsHolder = {PetsManager.getDraws()};
        // The draw counter is a local copy starting at PetsManager.getDraws(), so later draws in a
        // batch see earlier ones. For example, with 10 prior draws and amount 3, the levels are
        // computed from 10, 11 and 12. PetsManager's own count is not changed here.
        return drawMachine.drawProgressive(
            amount,
            () -> PetsManager.calculateChestLevel(drawsHolder[0]),
            result -> {
                // A null result does not advance the counter, so the next draw reuses the same
                // chest level.
                if (result != null) {
                    drawsHolder[0]++;
                }
            }
        );
    }

    /**
     * Draws multiple pets with a per-rarity cap on unique items.
     * If the cap is exceeded, the drawn amount of that rarity is spread
     * across a random selection of its unique items.
     */
    public Array<PetItemData> drawWithRarityCap(int amount, int perRarityCap) {
        Array<PetItemData> drawn = draw(amount);
        enforceCapPerRarity(drawn, perRarityCap);
        return drawn;
    }

    private void enforceCapPerRarity(Array<PetItemData> items, int perRarityCap) {
        // A null array or a cap of zero or less leaves the drawn items untouched.
        if (items == null || perRarityCap <= 0) return;

        // Reset tmp buckets
        for (ObjectMap.Entry<DrawRarity, ObjectMap<String, Integer>> e : tmpCountsByRarity) {
            e.value.clear();
        }
        tmpTotalByRarity.clear();

        // Tally counts by rarity and identity
        for (PetItemData pid : items) {
            DrawRarity r = pid.getRarity();
            ObjectMap<String, Integer> identityToCount = tmpCountsByRarity.get(r);
            if (identityToCount == null) {
                identityToCount = new ObjectMap<>();
                tmpCountsByRarity.put(r, identityToCount);
            }
            String name = pid.getName();
            identityToCount.put(name, identityToCount.get(name, 0) + 1);
            tmpTotalByRarity.put(r, tmpTotalByRarity.get(r, 0) + 1);
        }

        // Rebuild the array applying caps per rarity
        items.clear();
        for (ObjectMap.Entry<DrawRarity, ObjectMap<String, Integer>> rarityEntry : tmpCountsByRarity) {
            DrawRarity rarity = rarityEntry.key;
            ObjectMap<String, Integer> identityCounts = rarityEntry.value;

            // Collect unique identities in this rarity
            tmpUniqueIds.clear();
            for (ObjectMap.Entry<String, Integer> idEntry : identityCounts) {
                tmpUniqueIds.add(idEntry.key);
            }

            int total = tmpTotalByRarity.get(rarity, 0);
            int uniqueCount = tmpUniqueIds.size;

            if (uniqueCount <= perRarityCap) {
                // No capping needed: rebuild from counts exactly
                for (ObjectMap.Entry<String, Integer> idEntry : identityCounts) {
                    // Items are re-fetched from config by name, not reused from the drawn array.
                    PetItemData itemData = config.getItemData(idEntry.key);
                    int count = idEntry.value;
                    for (int i = 0; i < count; i++) {
                        items.add(itemData);
                    }
                }
            } else {
                // Cap is exceeded: spread duplicates across the first N unique items of this rarity (random selection)
                tmpUniqueIds.shuffle();

                int uniquesToUse = Math.min(perRarityCap, tmpUniqueIds.size);
                // The total count is preserved. For example, 7 copies with cap 3 gives shares 3, 2
                // and 2. Division by zero cannot happen because the cap is above zero here.
                int base = total / uniquesToUse;
                int rem = total % uniquesToUse;

                for (int i = 0; i < uniquesToUse; i++) {
                    PetItemData itemData = config.getItemData(tmpUniqueIds.get(i));
                    int share = base + (i < rem ? 1 : 0);
                    for (int k = 0; k < share; k++) {
                        items.add(itemData);
                    }
                }
            }
        }
    }


    /**
     * Gets a random pet of a specific rarity using the draw machine.
     *
     * @param filterRarity the rarity to filter by
     * @return a random pet, or null if the rarity is null
     */
    public PetItemData getRandomPetOfRarity(DrawRarity filterRarity) {
        if (filterRarity == null) {
            log.error("Can't get random pet of rarity because the rarity is null");
            return null;
        }

        return drawMachine.drawFromRarity(filterRarity);
    }
}
