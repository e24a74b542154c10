/*
 * A pooled one-shot visual effect: the static block registers a factory for this class with the
 * entity pool, and play obtains an instance from the entity system and starts it at the given
 * point.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;

public class ZombieDeathEffect extends GenericVFXEntity {
    static {
        Pooling.ENTITY_POOL.addPool(ZombieDeathEffect::new, ZombieDeathEffect.class);
    }

    public ZombieDeathEffect() {
        super("zombie-death");
    }


    public static ZombieDeathEffect play(float x, float y) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        ZombieDeathEffect entity = entitySystem.createEntity(ZombieDeathEffect.class);
        entity.start(x, y);
        return entity;
    }
}
