/*
 * Enumerates source kinds, each paired with a source id string, and resolves names, ids or
 * currencies to a SourceTypeSourceIdProvider. A static name index backs the name lookups; it is
 * filled from constant names when the class loads and extended by registerExternal. Source id
 * lookups scan the constants first, then fall back to that index.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.types;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.ICurrency;

public enum SourceType implements SourceTypeSourceIdProvider {

    PEACEFUL_GEAR("peaceful_gear"),
    TIER_COIN("tier_coin"),
    LEGENDARY_BLUEPRINT("legendary_bp"),
    EXOTIC_BP("exotic_bp"),
    PET_VOUCHER("pet_vouchers"),
    TACTICAL_VOUCHER("tactical_vouchers"),
    BLACK_VOUCHER("black_vouchers"),
    HC("hc"),
    MILITARY_ITEMS("military_items"),
    GOLDEN_THREAD("golden_threads"),
    LOOT_SHOVEL("shovels"),
    PET_BONES("bones"),
    FAME_POINTS("fame_points"),
    AD_TICKETS("ad_tickets"),
    RUSH_COIN("rush_event_currency"),
    DRAW_TACTICALS("draw_tacticals"),
    ZOMBIE_HUNT_VOUCHER("zombie_hunt_vouchers"),
    SEED("seed"),
    REWIND_TICKET("rewind_ticket"),
    FORWARD_TICKET("forward_ticket"),
    DIAMOND("diamonds"),
    GOLDEN_TOOTH("golden_tooth"),
    TOOTH("tooth"),
    BARN_KEY("barn_key"),
    FIGHT_VOUCHER("blue_voucher"),
    BRAVE_COIN("brave_coin"),
    CLASS_DICE("class_dice"),
    COMMON_MARBLE("common_marble"),
    EPIC_MARBLE("epic_marble"),
    GEAR_WHEEL("gearwheel"),
    GRAVEYARD_KEY("graveyard_key"),
    LEGENDARY_MARBLE("legendary_marble"),
    LIBRARY_KEY("library_key"),
    LIBRARY_TICKET("library_ticket"),
    RARE_MARBLE("rare_marble"),
    UC("uc"),
    LEGENDARY_TICKET("legendary_ticket"),
    SPINNER_TICKET("spinner_ticket"),
    TRAIN_TICKET("train_ticket");

    /**
     * Keys are constant names such as "UC", not source ids such as "uc", plus any externally
     * registered names.
     */
    private static final ObjectMap<String, SourceTypeSourceIdProvider> nameIndex =
            new ObjectMap<>();

    static {
        for (SourceType g : SourceType.values()) {
            nameIndex.put(g.name(), g);
        }
    }

    private final String sourceId;

    SourceType(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Adds a provider whose source id is the given name itself, keyed by that name. A name equal
     * to an existing key, such as "SEED", replaces that entry, so lookupByName then returns the
     * external provider. The constant's own source id scan in lookupBySourceId is unaffected.
     */
    public static void registerExternal(String externalName) {
        SourceTypeSourceIdProvider ext = new SourceTypeSourceIdProvider() {
            @Override
            public String getSourceId() {
                return externalName;
            }
        };
        nameIndex.put(externalName, ext);
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    /**
     * Exact key match; unknown names give null instead of an exception.
     */
    public static SourceTypeSourceIdProvider lookupByName(String s) {
        return nameIndex.get(s, null);
    }

    /**
     * For example, "legendary_bp" matches LEGENDARY_BLUEPRINT in the scan. "LEGENDARY_BLUEPRINT"
     * matches no source id, so it resolves through the name index instead.
     */
    public static SourceTypeSourceIdProvider lookupBySourceId(String sourceId) {
        if (sourceId == null) return null;
        for (SourceType g : SourceType.values()) {
            if (g.sourceId.equals(sourceId)) {
                return g;
            }
        }
        // fallback: matches against enum names and externally registered names (e.g. "SEED")
        return lookupByName(sourceId);
    }

    /**
     * Tries the currency's name() as an index key first, then its identifier as a source id. For
     * example, a currency whose name is not indexed but whose identifier is "diamonds" still
     * resolves to DIAMOND.
     */
    public static SourceTypeSourceIdProvider lookupByCurrency(ICurrency currency) {
        if (currency == null) return null;
        SourceTypeSourceIdProvider byName = lookupByName(currency.name());
        if (byName != null) return byName;
        return lookupBySourceId(currency.getIdentifier());
    }
}
