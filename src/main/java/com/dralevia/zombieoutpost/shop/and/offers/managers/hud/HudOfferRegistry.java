/*
 * Maps id strings to factories that build HUD buttons on request. Registering an existing id
 * replaces its factory.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers.hud;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;

public class HudOfferRegistry {
    private final ObjectMap<String, Supplier<? extends IMainLayoutButton>> factoriesById;

    public HudOfferRegistry() {
        factoriesById = new ObjectMap<>();
    }

    public void register(String id, Supplier<? extends IMainLayoutButton> factory) {
        // A null id or factory is ignored, not stored.
        if (id == null || factory == null) {
            return;
        }
        factoriesById.put(id, factory);
    }

    /**
     * Returns null for an unregistered id. Otherwise it calls the factory again, so
     * constructor-reference factories give a new button on each call.
     */
    public IMainLayoutButton createButton(String id) {
        Supplier<? extends IMainLayoutButton> supplier = factoriesById.get(id);
        if (supplier == null) {
            return null;
        }
        return supplier.get();
    }
}
