/*
 * Keeps one bookkeeping pool for each fight entity class and one for each named particle effect,
 * so entities and effect instances are reused instead of rebuilt. Entities go out through obtain
 * with their class and come back through free, which finds the pool from the entity's runtime
 * class. Particle instances go out and come back by effect name. The instance initializer
 * registers the eight built-in entity types as the object is built, and register can add or
 * replace a type later. A particle pool is created on the first obtain for a name, and only after
 * the asset has been found loadable.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.resources.Resources;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FightEntityPools  {

    private static final Logger log = LoggerFactory.getLogger(FightEntityPools.class);
    /**
     * Keyed by exact class, so a subclass of a registered type has no pool until it is registered
     * itself.
     */
    private final ObjectMap<Class<? extends LiveFightWorldEntity>, PoolWithBookkeeping<? extends LiveFightWorldEntity>> pools = new ObjectMap<>();
    /**
     * One pool for each distinct effect name, filled on demand by obtainParticleInstance.
     */
    private final ObjectMap<String, PoolWithBookkeeping<ParticleEffectInstance>> particleEffectPool = new ObjectMap<>();

    /**
     * Returns the live map, so changes made through it affect obtain and free directly.
     */
    public ObjectMap<Class<? extends LiveFightWorldEntity>, PoolWithBookkeeping<? extends LiveFightWorldEntity>> getPools() {
        return pools;
    }

    public ObjectMap<String, PoolWithBookkeeping<ParticleEffectInstance>> getParticleEffectPool() {
        return particleEffectPool;
    }

    {
        // Runs before any constructor body, so every instance starts with these pools; each
        // anonymous pool supplies the newObject factory for its own type.
        register(LiveFighterCharacterEntity.class, new PoolWithBookkeeping<>("lf-chars") {
            @Override
            protected LiveFighterCharacterEntity newObject() {
                return new LiveFighterCharacterEntity();
            }
        });

        register(LiveFighterPetEntity.class, new PoolWithBookkeeping<>("lf-pets") {
            @Override
            protected LiveFighterPetEntity newObject() {
                return new LiveFighterPetEntity();
            }
        });

        register(LiveFightProjectileEntity.class, new PoolWithBookkeeping<>("lf-projectiles") {
            @Override
            protected LiveFightProjectileEntity newObject() {
                return new LiveFightProjectileEntity();
            }
        });

        register(LiveFightDroneEntity.class, new PoolWithBookkeeping<>("lf-drones") {
            @Override
            protected LiveFightDroneEntity newObject() {
                return new LiveFightDroneEntity();
            }
        });

        register(LiveFightParticleEntity.class, new PoolWithBookkeeping<>("lf-particles") {
            @Override
            protected LiveFightParticleEntity newObject() {
                return new LiveFightParticleEntity();
            }
        });

        register(LiveFightTacticalSpineEntity.class, new PoolWithBookkeeping<>("lf-tac-spines") {
            @Override
            protected LiveFightTacticalSpineEntity newObject() {
                return new LiveFightTacticalSpineEntity();
            }
        });

        register(LiveFightPetSmokeEntity.class, new PoolWithBookkeeping<>("lf-tac-pet-smoke") {
            @Override
            protected LiveFightPetSmokeEntity newObject() {
                return new LiveFightPetSmokeEntity();
            }
        });

        register(LiveFightTacticalParticleEntity.class, new PoolWithBookkeeping<>("lf-tac-vfx") {
            @Override
            protected LiveFightTacticalParticleEntity newObject() {
                return new LiveFightTacticalParticleEntity();
            }
        });
    }

    /**
     * Registering the same class again replaces its earlier pool in the map.
     */
    public <T extends LiveFightWorldEntity> void register(Class<T> type, PoolWithBookkeeping<T> pool) {
        pools.put(type, pool);
    }

    public <T extends LiveFightWorldEntity> T obtain(Class<T> type) {
        // The unchecked cast holds only because register ties each key class to a pool of that
        // same type.
        PoolWithBookkeeping<T> pool = (PoolWithBookkeeping<T>) pools.get(type);
        if (pool == null) {
            // An unregistered class fails at once instead of returning null.
            throw new IllegalArgumentException("No pool registered for type: " + type.getSimpleName());
        }
        return pool.obtain();
    }

    public void free(LiveFightWorldEntity entity) {
        if (entity == null) return;

        // pools are looked up by the exact runtime class
        Class<? extends LiveFightWorldEntity> type = entity.getClass();

        // raw type so the entity can be freed without a generic cast
        PoolWithBookkeeping pool = pools.get(type);
        // An entity whose exact class has no pool is dropped without being returned to any pool.
        if (pool != null) {
            pool.free(entity);
        }
    }

    public ParticleEffectInstance obtainParticleInstance(String effectName) {
        // The asset is checked first, so an unknown effect returns null and no pool is created for
        // that name.
        Resources resources = API.get(Resources.class);
        GameAsset assetOrLoadSync = resources.getAssetOrLoadSync(effectName, GameAssetType.VFX);
        if (assetOrLoadSync == null) {
            return null;
        }

        if(!particleEffectPool.containsKey(effectName)) {
            // The pool name is built from the effect name. newObject looks the asset up again
            // whenever it must build a new instance, and it logs an error and returns null if the
            // asset cannot be loaded.
            particleEffectPool.put(effectName, new PoolWithBookkeeping<>("lf_particle_" + effectName) {
                @Override
                protected ParticleEffectInstance newObject() {
                    Resources resources = API.get(Resources.class);
                    GameAsset assetOrLoadSync = resources.getAssetOrLoadSync(effectName, GameAssetType.VFX);
                    if (assetOrLoadSync == null) {
                        log.error("Failed to load particle effect: {}", effectName);
                        return null;
                    }
                    ExportData effect = (ExportData) assetOrLoadSync.getResource();
                    // Each new instance is a fresh effect built from the exported descriptor.
                    return effect.getDescriptorSupplier().get().createEffectInstance();
                }
            });
        }
        return particleEffectPool.get(effectName).obtain();
    }

    public void freeParticleEffectInstance(String effectName, ParticleEffectInstance particleEffectInstance) {
        if (particleEffectInstance == null) {
            return;
        }
        // The instance is reset before it is freed, so the next obtain gets a cleared one. The
        // name must already have a pool from an earlier obtain, because the lookup is not checked.
        particleEffectInstance.reset();
        particleEffectPool.get(effectName).free(particleEffectInstance);
    }
}
