/*
 * Combines real and decoy bundles into one shuffled deck, then reorders it so each decoy sits next
 * to a real bundle. Decoys are recognised by isConstraintViolated. After the shuffle, bundles are
 * paired first come, first served, and unpaired bundles of the surplus kind are spread between the
 * pairs. Two final swaps add noise without touching the first two positions. All scratch arrays
 * are instance fields that are cleared on each call.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;

public class DeckAssemblerService {
    /**
     * Number of swaps applyLateDeckNoise performs.
     */
    private static final int FRIENDLY_POST_SHUFFLE_RANDOM_SWAPS = 2;

    private final Array<Bundle> tmpInitialOrder = new Array<>();
    private final Array<Bundle> tmpWaitingRealBundles = new Array<>();
    private final Array<Bundle> tmpWaitingDecoyBundles = new Array<>();
    private final Array<Bundle> tmpPairedBundles = new Array<>();
    private final IntArray tmpLeftoverCountsBySlot = new IntArray();
    private final IntArray tmpAvailableInternalSlots = new IntArray();

    public void buildDeck(Array<Bundle> realBundles, Array<Bundle> decoyBundles, Array<Bundle> outDeck) {
        outDeck.clear();
        outDeck.addAll(realBundles);
        outDeck.addAll(decoyBundles);

        for (Bundle bundle : outDeck) {
            bundle.recalculateBestCardRarity();
        }

        // Pairing reads this shuffled order, so which bundles pair up and which are left over is
        // randomised before regrouping.
        outDeck.shuffle();
        applyFriendlyPostShuffle(outDeck);
    }

    /**
     * Decks of fewer than two cards, or with only one kind of bundle, keep the plain shuffled
     * order.
     */
    private void applyFriendlyPostShuffle(Array<Bundle> finalDeck) {
        if (finalDeck.size < 2) {
            return;
        }

        tmpInitialOrder.clear();
        tmpInitialOrder.addAll(finalDeck);

        tmpWaitingRealBundles.clear();
        tmpWaitingDecoyBundles.clear();
        tmpPairedBundles.clear();
        tmpLeftoverCountsBySlot.clear();
        tmpAvailableInternalSlots.clear();

        // Match each decoy with a real bundle so the two end up adjacent in the deck
        for (Bundle bundle : tmpInitialOrder) {
            // Each bundle pairs with the oldest waiting bundle of the other kind via
            // removeIndex(0), or else it waits. Only one waiting list can be non-empty at any
            // time.
            if (bundle.isConstraintViolated()) {
                if (tmpWaitingRealBundles.notEmpty()) {
                    addPair(tmpWaitingRealBundles.removeIndex(0), bundle);
                } else {
                    tmpWaitingDecoyBundles.add(bundle);
                }
            } else {
                if (tmpWaitingDecoyBundles.notEmpty()) {
                    addPair(tmpWaitingDecoyBundles.removeIndex(0), bundle);
                } else {
                    tmpWaitingRealBundles.add(bundle);
                }
            }
        }

        if (tmpPairedBundles.size == 0) {
            return;
        }

        // Since only one waiting list can be non-empty, the leftovers are all real or all decoy.
        Array<Bundle> leftovers = tmpWaitingRealBundles.notEmpty() ? tmpWaitingRealBundles : tmpWaitingDecoyBundles;
        // Pairs are stored flat, with pair k at indices 2k and 2k+1.
        int pairCount = tmpPairedBundles.size / 2;

        initializeLeftoverSlots(pairCount);
        // Example with 3 pairs and 4 leftovers: the first two leftovers go to internal slots 0 and
        // 1 in random order. The other two go to any of slots 0 to 2.
        for (int i = 0; i < leftovers.size; i++) {
            int slot = pickLeftoverSlot(pairCount);
            tmpLeftoverCountsBySlot.set(slot, tmpLeftoverCountsBySlot.get(slot) + 1);
        }

        finalDeck.clear();
        int leftoverIndex = 0;
        // Each slot emits its pair followed by its leftovers, which keep their shuffled relative
        // order. The deck therefore always starts with a real and decoy pair.
        for (int slot = 0; slot < pairCount; slot++) {
            int pairStart = slot * 2;
            finalDeck.add(tmpPairedBundles.get(pairStart));
            finalDeck.add(tmpPairedBundles.get(pairStart + 1));

            int leftoverCount = tmpLeftoverCountsBySlot.get(slot);
            for (int i = 0; i < leftoverCount; i++) {
                finalDeck.add(leftovers.get(leftoverIndex++));
            }
        }

        applyLateDeckNoise(finalDeck);
    }

    private void addPair(Bundle realBundle, Bundle decoyBundle) {
        // Randomises order within a pair, so the real bundle is not always first.
        if (MathUtils.randomBoolean()) {
            tmpPairedBundles.add(realBundle);
            tmpPairedBundles.add(decoyBundle);
        } else {
            tmpPairedBundles.add(decoyBundle);
            tmpPairedBundles.add(realBundle);
        }
    }

    /**
     * Slots 0 to pairCount-2 sit between two pairs; the last slot comes after the final pair and
     * is not in the internal list.
     */
    private void initializeLeftoverSlots(int pairCount) {
        for (int i = 0; i < pairCount; i++) {
            tmpLeftoverCountsBySlot.add(0);
        }

        for (int i = 0; i < pairCount - 1; i++) {
            tmpAvailableInternalSlots.add(i);
        }
    }

    /**
     * Uses each internal slot once, without replacement, before any slot, including the last, can
     * repeat. With a single pair, every leftover goes after it.
     */
    private int pickLeftoverSlot(int pairCount) {
        if (pairCount <= 1) {
            return 0;
        }

        if (tmpAvailableInternalSlots.size > 0) {
            int idx = MathUtils.random(tmpAvailableInternalSlots.size - 1);
            return tmpAvailableInternalSlots.removeIndex(idx);
        }

        return MathUtils.random(0, pairCount - 1);
    }

    private void applyLateDeckNoise(Array<Bundle> finalDeck) {
        // Needs at least two positions from index 2 onward to swap.
        if (finalDeck.size <= 3) {
            return;
        }

        // The first two cards stay in place; only later positions are swapped
        for (int i = 0; i < FRIENDLY_POST_SHUFFLE_RANDOM_SWAPS; i++) {
            int a = MathUtils.random(2, finalDeck.size - 1);
            int b = MathUtils.random(2, finalDeck.size - 1);
            // On a collision, b moves to the last index when a is 2, otherwise one lower, so every
            // swap exchanges two distinct cards at index 2 or beyond. In a 4-card deck, a=b=2
            // gives b=3, and a=b=3 gives b=2.
            if (b == a) {
                b = a == 2 ? finalDeck.size - 1 : a - 1;
            }
            finalDeck.swap(a, b);
        }
    }
}
