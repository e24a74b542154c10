/*
 * Enum-like, open-ended set of offer types that are created only through register. register stores
 * each type under a normalized form of its name and returns the existing instance when a name
 * normalizes to a key already present. fromString and valueOf resolve names through the same
 * normalization, and values lists the types in registration order.
 */
package com.dralevia.engine.offers.campaigns;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.offers.campaigns.internal.EnumNameNormalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class OfferType {

    /**
     * Must be declared before SIMPLE: static fields initialize in order, so otherwise register
     * would find these collections still null.
     */
    private static final ObjectMap<String, OfferType> REGISTRY = new ObjectMap<>();
    private static final List<OfferType> VALUES = new ArrayList<>();

    public static final OfferType SIMPLE = register("SIMPLE");

    private final String id;
    private final String normalizedId;

    public String getId() {
        return id;
    }

    private OfferType(String id, String normalizedId) {
        this.id = Objects.requireNonNull(id, "id");
        this.normalizedId = Objects.requireNonNull(normalizedId, "normalizedId");
    }

    /**
     * When a later name normalizes to an existing key, the first instance is returned and keeps
     * its original id.
     */
    public static OfferType register(String id) {
        String normalizedId = EnumNameNormalizer.normalizeEnumName(id);
        OfferType existing = REGISTRY.get(normalizedId);
        if (existing != null) {
            return existing;
        }

        OfferType type = new OfferType(id, normalizedId);
        REGISTRY.put(normalizedId, type);
        VALUES.add(type);
        return type;
    }

    public static OfferType fromString(String value) {
        if (value == null) {
            return null;
        }

        String normalized = EnumNameNormalizer.normalizeEnumName(value);
        OfferType offerType = REGISTRY.get(normalized);
        if (offerType != null) {
            return offerType;
        }

        // Fallback when the exact normalized key is absent: scans the stored normalized ids and
        // compares them ignoring case.
        for (OfferType candidate : VALUES) {
            if (candidate.normalizedId.equalsIgnoreCase(normalized)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Behaves like Enum.valueOf: unknown or null input throws IllegalArgumentException instead of
     * returning null.
     */
    public static OfferType valueOf(String value) {
        OfferType resolved = fromString(value);
        if (resolved != null) {
            return resolved;
        }

        throw new IllegalArgumentException("No enum constant " + OfferType.class.getCanonicalName() + "." + value);
    }

    /**
     * Builds a new array on each call, so callers cannot change VALUES through it.
     */
    public static OfferType[] values() {
        return VALUES.toArray(new OfferType[0]);
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        OfferType other = (OfferType) obj;
        // Equality and hashing use the raw id, not the normalized id.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
