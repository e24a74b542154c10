/*
 * Turns a selector JSON block into a new selector object. A static table maps each selector type
 * to a constructor. readSelector resolves the block's name through LFSelectorType, builds a fresh
 * selector and lets it read its own args.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFBroadSelector;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFMainTargetSelector;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFPetsSelector;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFPositionSelector;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFSelector;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFSelfSelector;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFStatSelector;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFStatusSelector;

public final class SelectorDataFactory {
    private static final ObjectMap<LFSelectorType, Supplier<? extends LFSelector>> SELECTOR_SUPPLIERS =
            new ObjectMap<>();

    static {
        // Every LFSelectorType constant has an entry here; a constant added without one makes
        // readSelector throw IllegalStateException.
        SELECTOR_SUPPLIERS.put(LFSelectorType.SELF, LFSelfSelector::new);
        SELECTOR_SUPPLIERS.put(LFSelectorType.TARGET, LFMainTargetSelector::new);
        SELECTOR_SUPPLIERS.put(LFSelectorType.BROAD, LFBroadSelector::new);
        SELECTOR_SUPPLIERS.put(LFSelectorType.POSITION, LFPositionSelector::new);
        SELECTOR_SUPPLIERS.put(LFSelectorType.PETS, LFPetsSelector::new);
        SELECTOR_SUPPLIERS.put(LFSelectorType.STAT, LFStatSelector::new);
        SELECTOR_SUPPLIERS.put(LFSelectorType.STATUS, LFStatusSelector::new);
    }

    private SelectorDataFactory() {

    }

    /**
     * Failure modes in order: no block, no name, or an unrecognised name each throw
     * IllegalArgumentException, and a type with no registered supplier throws
     * IllegalStateException.
     */
    public static LFSelector readSelector(Json json, JsonValue selectorValue) {
        if (selectorValue == null) {
            throw new IllegalArgumentException("Selector json block is required");
        }

        // The lookup is case-sensitive beyond the lowercase form, so "Broad" is rejected as
        // unknown.
        String selectorName = selectorValue.getString("name", null);
        if (selectorName == null) {
            throw new IllegalArgumentException("Selector name is missing");
        }

        LFSelectorType selectorType = LFSelectorType.fromName(selectorName);
        if (selectorType == null) {
            throw new IllegalArgumentException("Unknown selector type: " + selectorName);
        }

        Supplier<? extends LFSelector> supplier = SELECTOR_SUPPLIERS.get(selectorType);
        if (supplier == null) {
            throw new IllegalStateException("No supplier registered for selector type: " + selectorName);
        }

        JsonValue args = selectorValue.get("args");

        // A new instance per call, so selectors read from different blocks never share state.
        LFSelector selectorData = supplier.get();
        // Args are optional: a block such as {"name":"self"} with no args returns the selector
        // with only its constructor defaults.
        if (args != null) {
            selectorData.read(json, args);
        }

        return selectorData;
    }
}
