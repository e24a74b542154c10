/*
 * Eleven military rarity tiers numbered 0 to 10, each tied to its own RarityStyle. The numbering
 * is independent of the other rarity enums, so OBLIVION is 8 here but 5 in DrawRarity.
 */
package com.dralevia.zombieoutpost.data.rarity;

import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public enum MilitaryRarity {
    /**
     * RUSTED, at 0, is also the fallback that fromNumber uses, since this enum has no COMMON tier.
     */
    RUSTED(0, () -> RarityStyle.RUSTED),
    SCRAP(1, () -> RarityStyle.SCRAP),
    HARDENED(2, () -> RarityStyle.HARDENED),
    ELITE(3, () -> RarityStyle.ELITE),
    ASCENDANT(4, () -> RarityStyle.ASCENDANT),
    NUCLEAR(5, () -> RarityStyle.NUCLEAR),
    JUGGERNAUT(6, () -> RarityStyle.JUGGERNAUT),
    DOMINION(7, () -> RarityStyle.DOMINION),
    OBLIVION(8, () -> RarityStyle.OBLIVION),
    IMMORTAL(9, () -> RarityStyle.IMMORTAL),
    ETHEREAL(10, () -> RarityStyle.ETHEREAL);

    private static final IntMap<MilitaryRarity> ID_MAP = new IntMap<>();

    static {
        for (MilitaryRarity rarity : values()) {
            ID_MAP.put(rarity.rarityNumber, rarity);
        }
    }

    public static final MilitaryRarity[] CACHE = values();
    private final int rarityNumber;
    public int getRarityNumber() {
        return rarityNumber;
    }

    private final Supplier<RarityStyle> styleSupplier;
    MilitaryRarity(int rarityNumber, Supplier<RarityStyle> styleSupplier) {
        this.rarityNumber = rarityNumber;
        this.styleSupplier = styleSupplier;
    }

    public RarityStyle getStyle() {
        return styleSupplier.get();
    }

    public String getTitle() {
        return getStyle().getTitle();
    }

    public static MilitaryRarity fromNumber(int rarityResource) {
        // For example, fromNumber(11) or fromNumber(-1) returns RUSTED.
        return ID_MAP.get(rarityResource, RUSTED);
    }
}
