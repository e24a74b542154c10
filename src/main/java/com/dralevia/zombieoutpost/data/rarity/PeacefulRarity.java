/*
 * Five peaceful rarity tiers, COMMON to EXOTIC, numbered 0 to 4. They use the same number lookup
 * and lazily supplied RarityStyle as the other rarity enums.
 */
package com.dralevia.zombieoutpost.data.rarity;

import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public enum PeacefulRarity {
    COMMON(0, () -> RarityStyle.COMMON),
    RARE(1, () -> RarityStyle.RARE),
    EPIC(2, () -> RarityStyle.EPIC),
    LEGENDARY(3, () -> RarityStyle.LEGENDARY),
    EXOTIC(4, () -> RarityStyle.EXOTIC);

    private static final IntMap<PeacefulRarity> ID_MAP = new IntMap<>();

    static {
        for (PeacefulRarity rarity : values()) {
            ID_MAP.put(rarity.rarityNumber, rarity);
        }
    }

    /**
     * Holds values() once so callers can index tiers without a fresh array each call; here each
     * ordinal equals the tier's number.
     */
    public static final PeacefulRarity[] CACHE = values();
    private final int rarityNumber;
    public int getRarityNumber() {
        return rarityNumber;
    }

    private final Supplier<RarityStyle> styleSupplier;
    PeacefulRarity(int rarityNumber, Supplier<RarityStyle> styleSupplier) {
        this.rarityNumber = rarityNumber;
        this.styleSupplier = styleSupplier;
    }

    public RarityStyle getStyle() {
        return styleSupplier.get();
    }

    public String getTitle() {
        return getStyle().getTitle();
    }

    public static PeacefulRarity fromNumber(int rarityResource) {
        // Numbers of 5 and above, or negative ones, return COMMON.
        return ID_MAP.get(rarityResource, COMMON);
    }
}
