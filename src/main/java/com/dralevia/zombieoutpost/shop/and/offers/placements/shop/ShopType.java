package com.dralevia.zombieoutpost.shop.and.offers.placements.shop;

import java.util.Locale;

public enum ShopType {
    /**
     * The base shop page
     */
    BASE("base"),
    /**
     * The ASM shop page
     */
    ASM("asm"),
    /**
     * Separate popup - not attached to any shop page
     */
    POPUP("popup"),
    /**
     * Fallback shop type that is not relevant for the handler
     */
    UNKNOWN("unknown");

    private final String id;

    public String getId() {
        return id;
    }

    ShopType(String id) {
        this.id = id;
    }

    /**
     * Returns null for null or blank input and UNKNOWN for unmatched text. Matching ignores case
     * and surrounding spaces, so " ASM " and "Popup" both resolve.
     */
    public static ShopType fromString(String raw) {
        if (raw == null) {
            return null;
        }
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        String normalized = normalize(trimmed);
        for (ShopType type : values()) {
            if (type.id.equals(normalized)) {
                return type;
            }
            if (type.name().equalsIgnoreCase(normalized)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    private static String normalize(String value) {
        // Locale.US keeps lowercasing the same whatever the device locale.
        return value.toLowerCase(Locale.US).replace('_', '-').replace(' ', '-');
    }
}
