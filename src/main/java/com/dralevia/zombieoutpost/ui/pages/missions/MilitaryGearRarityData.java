package com.dralevia.zombieoutpost.ui.pages.missions;

import lombok.Data;

/**
 * Numbers up to STAR_LEVEL_UPPER_BOUND * 2 + 1 encode a style together with stars,
 * two numbers per style; higher numbers map to one style each, without stars.
 *
 * Therefore, to find how many stars an item has we say that stars are number % 2 + 1
 */
@Data
public class MilitaryGearRarityData {

    public static final int MAX_GAME_RARITY_INDEX = 15;
    /**
     * The boundary follows ASCENDANT's ordinal, so reordering the style enum moves it.
     */
    public static final int STAR_LEVEL_UPPER_BOUND = MilitaryGearRarityStyle.ASCENDANT.ordinal();

    private final int number;

    public static MilitaryGearRarityData valueOf(int index) {
        return new MilitaryGearRarityData(index);
    }

    public static MilitaryGearRarityData from(MilitaryGearRarityStyle style) {
        // With B as the bound, a style with ordinal o up to B maps to 2o. A higher style maps to o
        // - B + 2B + 1, so style B+1 becomes 2B+2, the first number past the starred range.
        int index = style.ordinal() <= MilitaryGearRarityData.STAR_LEVEL_UPPER_BOUND ? style.ordinal() * 2 : style.ordinal() - STAR_LEVEL_UPPER_BOUND + (STAR_LEVEL_UPPER_BOUND * 2 + 1);

        return new MilitaryGearRarityData(index);
    }

    public final MilitaryGearRarityStyle getMilitaryGearRarityStyle() {
        return MilitaryGearRarityStyle.CACHE[getMilitaryGearRarityDataCategoryNumber()];
    }

    public String getTitle() {
        return getMilitaryGearRarityStyle().getTitle();
    }

    public final int getMilitaryGearRarityDataCategoryNumber() {
        if (number > STAR_LEVEL_UPPER_BOUND * 2 + 1) {
            // Inverse of from: 2B+2 maps back to category B+1.
            return number - (STAR_LEVEL_UPPER_BOUND * 2 + 1) + STAR_LEVEL_UPPER_BOUND;
        } else {
            return number / 2;
        }
    }

    public final int getStars() {
        if (number <= MilitaryGearRarityStyle.ASCENDANT.ordinal() * 2 + 1) return number % 2 + 1;

        // Styles above the bound have no stars.
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {

        if (!(obj instanceof MilitaryGearRarityData)) {
            return false;
        }
        return ((MilitaryGearRarityData)obj).number == number;
    }

    @Override
    public final int hashCode() {
        return number;
    }
}
