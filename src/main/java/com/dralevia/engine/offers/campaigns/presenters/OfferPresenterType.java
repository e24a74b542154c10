/*
 * Registry of presenter types keyed by normalized name, like the placement type but without an
 * ordered list or a lookup by string, so callers must keep the instance that register returned.
 * SHOP_WIDGET is registered during class initialization. The map only deduplicates: a second
 * register with a name that normalizes the same returns the existing instance.
 */
package com.dralevia.engine.offers.campaigns.presenters;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.offers.campaigns.internal.EnumNameNormalizer;

import java.util.Objects;

/**
 * Extensible enum-like type. Instances exist only through register, one per normalized id.
 */
public final class OfferPresenterType {

    /**
     * REGISTRY must be declared before SHOP_WIDGET. Static initializers run in order, and
     * register would otherwise see a null map.
     */
    private static final ObjectMap<String, OfferPresenterType> REGISTRY = new ObjectMap<>();

    public static final OfferPresenterType SHOP_WIDGET = register("SHOP_WIDGET");

    /**
     * The name as first passed to register; equals, hashCode and toString use it, and the
     * normalized key is not kept on the instance.
     */
    private final String id;

    public String getId() {
        return id;
    }

    private OfferPresenterType(String id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    /**
     * Names that normalize to the same value return the first registered instance, keeping its
     * original id.
     */
    public static OfferPresenterType register(String id) {
        String normalizedId = EnumNameNormalizer.normalizeEnumName(id);
        OfferPresenterType existing = REGISTRY.get(normalizedId);
        if (existing != null) {
            return existing;
        }

        // Put into the map right after construction so that a repeated register finds it.
        OfferPresenterType type = new OfferPresenterType(id);
        REGISTRY.put(normalizedId, type);
        return type;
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

        OfferPresenterType other = (OfferPresenterType) obj;
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
