/*
 * Eight draw rarity tiers numbered 0 to 7, each backed by a RarityStyle. They can be looked up
 * from a number through ID_MAP or from a RarityStyle through fromStyle, and there is a test for
 * the highest tier.
 */
package com.dralevia.zombieoutpost.data.rarity;

import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public enum DrawRarity {
    COMMON(0, () -> RarityStyle.COMMON),
    RARE(1, () -> RarityStyle.RARE),
    EPIC(2, () -> RarityStyle.EPIC),
    LEGENDARY(3, () -> RarityStyle.LEGENDARY),
    EXOTIC(4, () -> RarityStyle.EXOTIC),
    OBLIVION(5, () -> RarityStyle.OBLIVION),
    IMMORTAL(6, () -> RarityStyle.IMMORTAL),
    ETHEREAL(7, () -> RarityStyle.ETHEREAL);

    private static final IntMap<DrawRarity> ID_MAP = new IntMap<>();

    static {
        for (DrawRarity rarity : values()) {
            ID_MAP.put(rarity.rarityNumber, rarity);
        }
    }

    public static final DrawRarity[] CACHE = values();
    private final int rarityNumber;

    /**
     * The last tier is whichever constant is declared last, currently ETHEREAL; appending a
     * constant moves it.
     */
    public boolean isLastRarity() {
        return this == CACHE[CACHE.length - 1];
    }

    public static boolean isLastRarity(int rarity) {
        // Compares against the last constant's number, so isLastRarity(7) is true and any other
        // int, out-of-range ones included, is false.
        return rarity == CACHE[CACHE.length - 1].rarityNumber;
    }

    public int getRarityNumber() {
        return rarityNumber;
    }

    private final Supplier<RarityStyle> styleSupplier;
    DrawRarity(int rarityNumber, Supplier<RarityStyle> styleSupplier) {
        this.rarityNumber = rarityNumber;
        this.styleSupplier = styleSupplier;
    }

    public RarityStyle getStyle() {
        return styleSupplier.get();
    }

    public String getTitle() {
        return getStyle().getTitle();
    }

    public static DrawRarity fromNumber(int rarityResource) {
        // Numbers outside 0 to 7 return COMMON rather than null.
        return ID_MAP.get(rarityResource, COMMON);
    }
    public static DrawRarity fromStyle(RarityStyle rarity) {
        // Maps by matching name. Null, and any RarityStyle without a DrawRarity counterpart such
        // as RUSTED, return null, unlike fromNumber, which falls back to COMMON.
        if(rarity == null) return  null;
        return switch (rarity) {
            case COMMON -> COMMON;
            case RARE -> RARE;
            case EPIC -> EPIC;
            case LEGENDARY -> LEGENDARY;
            case EXOTIC -> EXOTIC;
            case OBLIVION -> OBLIVION;
            case IMMORTAL -> IMMORTAL;
            case ETHEREAL -> ETHEREAL;
            default -> null;
        };
    }
}
