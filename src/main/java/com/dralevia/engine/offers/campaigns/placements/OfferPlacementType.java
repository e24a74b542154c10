/*
 * Keeps a registry of placement types keyed by a normalized name, so that code and data can refer
 * to one placement through differently written names. register normalizes the given id and returns
 * any instance already stored under that key. Otherwise it creates an instance and stores it in
 * both the map and the ordered list. fromString uses the same normalization for its lookups, and
 * SHOP is registered while the class initializes.
 */
package com.dralevia.engine.offers.campaigns.placements;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.offers.campaigns.internal.EnumNameNormalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Extensible enum-like type. Instances exist only through register, one per normalized id.
 */
public final class OfferPlacementType {

    /**
     * REGISTRY and VALUES must be declared before SHOP. Static initializers run in order, and
     * register would otherwise see null collections.
     */
    private static final ObjectMap<String, OfferPlacementType> REGISTRY = new ObjectMap<>();
    /**
     * Holds the instances in registration order for the fallback scan in fromString.
     */
    private static final List<OfferPlacementType> VALUES = new ArrayList<>();

    public static final OfferPlacementType SHOP = register("shop");

    /**
     * The name as first passed to register, used by toString, equals and hashCode; normalizedId
     * below is the registry key.
     */
    private final String id;
    private final String normalizedId;

    public String getId() {
        return id;
    }

    private OfferPlacementType(String id, String normalizedId) {
        this.id = Objects.requireNonNull(id, "id");
        this.normalizedId = Objects.requireNonNull(normalizedId, "normalizedId");
    }

    /**
     * Names that normalize to the same value return the first registered instance, keeping its
     * original id.
     */
    public static OfferPlacementType register(String id) {
        // Every later call with a name that normalizes to this key returns the same instance, so a
        // type may be registered from several places without creating duplicates.
        String normalizedId = EnumNameNormalizer.normalizeEnumName(id);
        OfferPlacementType existing = REGISTRY.get(normalizedId);
        if (existing != null) {
            return existing;
        }

        // The map and the list are updated together so that both lookups in fromString see every
        // registered type.
        OfferPlacementType type = new OfferPlacementType(id, normalizedId);
        REGISTRY.put(normalizedId, type);
        VALUES.add(type);
        return type;
    }

    /**
     * Exact normalized lookup first, then a case-insensitive scan over VALUES. Unknown names give
     * null.
     */
    public static OfferPlacementType fromString(String value) {
        if (value == null) {
            return null;
        }

        String normalized = EnumNameNormalizer.normalizeEnumName(value);
        OfferPlacementType offerType = REGISTRY.get(normalized);
        if (offerType != null) {
            return offerType;
        }

        // Reached only when the exact key misses; it returns the first registered type whose key
        // matches when case is ignored.
        for (OfferPlacementType candidate : VALUES) {
            if (candidate.normalizedId.equalsIgnoreCase(normalized)) {
                return candidate;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Compares the raw id. Because register deduplicates by normalized id, equal types are
     * normally the same instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        OfferPlacementType other = (OfferPlacementType) obj;
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
