/*
 * Six currency rarity tiers, each tied to a number and a RarityStyle; fromNumber resolves stored
 * numbers back to tiers through ID_MAP.
 */
package com.dralevia.zombieoutpost.data.rarity;

import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public enum CurrencyRarity {
    /**
     * Styles are passed as suppliers, so RarityStyle constants are only touched when getStyle or
     * getTitle is called, not while this enum initialises.
     */
    COMMON(0, () -> RarityStyle.COMMON),
    RARE(1, () -> RarityStyle.RARE),
    EPIC(2, () -> RarityStyle.EPIC),
    LEGENDARY(3, () -> RarityStyle.LEGENDARY),
    EXOTIC(4, () -> RarityStyle.EXOTIC),
    OBLIVION(5, () -> RarityStyle.OBLIVION);

    private static final IntMap<CurrencyRarity> ID_MAP = new IntMap<>();

    static {
        for (CurrencyRarity rarity : values()) {
            ID_MAP.put(rarity.rarityNumber, rarity);
        }
    }

    public static final CurrencyRarity[] CACHE = values();
    private final int rarityNumber;
    public int getRarityNumber() {
        return rarityNumber;
    }

    private final Supplier<RarityStyle> styleSupplier;
    CurrencyRarity(int rarityNumber, Supplier<RarityStyle> styleSupplier) {
        this.rarityNumber = rarityNumber;
        this.styleSupplier = styleSupplier;
    }

    public RarityStyle getStyle() {
        return styleSupplier.get();
    }

    public String getTitle() {
        return getStyle().getTitle();
    }

    public static CurrencyRarity fromNumber(int rarityResource) {
        // Unknown numbers fall back to COMMON. For example, fromNumber(6) or fromNumber(-1)
        // returns COMMON rather than null.
        return ID_MAP.get(rarityResource, COMMON);
    }
}
