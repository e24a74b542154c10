/*
 * Popup presenter data for a trio offer, holding per-day text keyed by day number in three IntMaps
 * for titles, bonuses and bottom lines.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.triotest;

import com.badlogic.gdx.utils.IntMap;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class TrioOfferPresenterData extends PopupOfferPresenterData {

    /**
     * Each map is final and owned by this object; the constructor copies entries in, so later
     * changes to the caller's maps don't reach it.
     */
    private final IntMap<String> titles = new IntMap<>();
    private final IntMap<String> bonuses = new IntMap<>();
    private final IntMap<String> bottoms = new IntMap<>();

    public TrioOfferPresenterData(String id, PopupOfferTargetType targetType, String campaignName,
                                  IntMap<String> titles, IntMap<String> bonuses, IntMap<String> bottoms,
                                  String queueGroupId) {
        super(id, targetType, campaignName, queueGroupId);

        // A null argument leaves the matching map empty instead of failing.
        if (titles != null) {
            this.titles.putAll(titles);
        }

        if (bonuses != null) {
            this.bonuses.putAll(bonuses);
        }

        if (bottoms != null) {
            this.bottoms.putAll(bottoms);
        }
    }

    /**
     * Returns the internal map itself, so changes made through it alter this object's data.
     */
    public IntMap<String> getTitles() {
        return titles;
    }

    public IntMap<String> getBonuses() {
        return bonuses;
    }

    public IntMap<String> getBottoms() {
        return bottoms;
    }
}
