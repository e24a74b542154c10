/*
 * Seven drone rarity tiers numbered 0 to 6, each supplying its RarityStyle lazily. There is no
 * getter for the number, so it is used only to build ID_MAP for fromNumber.
 */
package com.dralevia.zombieoutpost.data.rarity;

import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public enum DroneRarity {
    COMMON(0, () -> RarityStyle.COMMON),
    RARE(1, () -> RarityStyle.RARE),
    EPIC(2, () -> RarityStyle.EPIC),
    LEGENDARY(3, () -> RarityStyle.LEGENDARY),
    EXOTIC(4, () -> RarityStyle.EXOTIC),
    OBLIVION(5, () -> RarityStyle.OBLIVION),
    IMMORTAL(6, () -> RarityStyle.IMMORTAL);

    private static final IntMap<DroneRarity> ID_MAP = new IntMap<>();

    static {
        for (DroneRarity rarity : values()) {
            ID_MAP.put(rarity.rarityNumber, rarity);
        }
    }

    public static final DroneRarity[] CACHE = values();
    private final int rarityNumber;


    private final Supplier<RarityStyle> styleSupplier;
    DroneRarity(int rarityNumber, Supplier<RarityStyle> styleSupplier) {
        this.rarityNumber = rarityNumber;
        this.styleSupplier = styleSupplier;
    }

    public RarityStyle getStyle() {
        return styleSupplier.get();
    }

    public static DroneRarity fromNumber(int rarityResource) {
        // Numbers without a tier, for example 7 or -1, return COMMON.
        return ID_MAP.get(rarityResource, COMMON);
    }
}
