/*
 * A pooled one-shot visual effect: the static block registers a factory for this class with the
 * entity pool, and play obtains an instance from the entity system and starts it at the given
 * point.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;

public class MortarShootEffect extends GenericVFXEntity {
    static {
        Pooling.ENTITY_POOL.addPool(MortarShootEffect::new, MortarShootEffect.class);
    }
    public MortarShootEffect() {
        super("mortar-explosion");
    }


    public static MortarShootEffect play(float x, float y) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        MortarShootEffect entity = entitySystem.createEntity(MortarShootEffect.class);
        entity.start(x, y);
        return entity;
    }
}
