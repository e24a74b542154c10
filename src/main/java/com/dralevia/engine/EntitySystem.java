/*
 * Keeps the list of live pooled entities: it creates them from the entity pool, and on each tick
 * returns entities marked for removal to the pool before updating the rest. It registers itself
 * with the event module on construction.
 */
package com.dralevia.engine;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;

public class EntitySystem implements EventListener {

    private final Array<SimpleEntity> entities;


    public EntitySystem() {
        entities = new Array<>();
        API.get(EventModule.class).registerEventListener(this);
    }

    //----------------------------- ENTITY MANAGEMENT

    public <T extends SimpleEntity> T createEntity(Class<T> entityClass) {
        // The cast on return is unchecked and assumes the pool hands back an instance of
        // entityClass.
        SimpleEntity entity = Pooling.ENTITY_POOL.obtain(entityClass);
        entity.create();
        entities.add(entity);
        return (T) entity;
    }

    public void removeEntity(SimpleEntity entity) {
        entity.remove();
        entities.removeValue(entity, false);
    }

    /**
     * Entities stay in the list here; tickEntities later frees and drops those whose
     * isMarkedForRemoval() is true.
     */
    public void clearAllEntities() {
        for (SimpleEntity entity : entities) {
            entity.remove();
        }
    }

    public void tickEntities(float delta) {
        Array.ArrayIterator<SimpleEntity> iterator = entities.iterator();
        while (iterator.hasNext()) {
            SimpleEntity next = iterator.next();
            if (next.isMarkedForRemoval()) {
                Pooling.ENTITY_POOL.free(next);
                iterator.remove();
            }
        }
        // Removal runs first, so freed entities are never updated; size is re-read on every pass,
        // so entities created during an update are also updated this tick.
        for (int i = 0; i < entities.size; i++) {
            SimpleEntity entity = entities.get(i);
            entity.update(delta);
        }
    }
}
