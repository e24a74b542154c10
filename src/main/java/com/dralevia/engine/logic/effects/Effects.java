/*
 * Keeps the running particle effects, advancing them each frame and returning finished ones to a
 * pool per effect descriptor. showVFX looks up a descriptor by ID, takes an instance from that
 * descriptor's pool, records which descriptor it came from and adds it to the live list. update
 * ticks every live instance and passes non-continuous completed ones to removeParticleEffect,
 * which uses the recorded descriptor to free the instance into the matching pool.
 */
package com.dralevia.engine.logic.effects;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.resources.Resources;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;

public class Effects {

    private Array<ParticleEffectInstance> effects = new Array();
    /**
     * Which descriptor each live instance came from, so it goes back to the pool that made it.
     */
    private ObjectMap<ParticleEffectInstance, ParticleEffectDescriptor> descriptorMap = new ObjectMap<>();
    private ObjectMap<ParticleEffectDescriptor, Pool<ParticleEffectInstance>> vfxPools = new ObjectMap<>();

    public Effects() {

    }

    public void draw (PolygonSpriteBatchMultiTextureMULTIBIND polygonSpriteBatchMultiTextureMultibind) {
    }

    public void update (float deltaTime) {
        // Walking from the end keeps the remaining indices valid when removeParticleEffect drops
        // the current element mid-loop.
        for (int i = effects.size - 1; i >= 0; i--) {
            ParticleEffectInstance effect = effects.get(i);

            effect.update(deltaTime);

            if (!effect.isContinuous() && effect.isComplete()) {
                removeParticleEffect(effect);
            }
        }
    }

    public void removeParticleEffect(ParticleEffectInstance effectInstance) {
        // The descriptor is read before its map entry is removed below; the instance is expected
        // to have come from showVFX.
        ParticleEffectDescriptor descriptor = descriptorMap.get(effectInstance);
        effects.removeValue(effectInstance, true);

        getVFXPool(descriptor).free(effectInstance);

        descriptorMap.remove(effectInstance);

    }

    public Pool<ParticleEffectInstance> getVFXPool(ParticleEffectDescriptor descriptor) {

        Pool<ParticleEffectInstance> pool = vfxPools.get(descriptor);

        if (pool == null) {
            pool = new Pool<ParticleEffectInstance>() {
                @Override
                protected ParticleEffectInstance newObject() {
                    return descriptor.createEffectInstance();
                }
            };
            vfxPools.put(descriptor, pool);
        }

        return pool;
    }

    public ParticleEffectInstance showVFX(String vfxID, float x, float y) {
        ParticleEffectDescriptor descriptor = API.get(Resources.class).getEffectDescriptor(vfxID);
        Pool<ParticleEffectInstance> vfxPool = getVFXPool(descriptor);
        ParticleEffectInstance obtained = vfxPool.obtain();
        descriptorMap.put(obtained, descriptor);

        effects.add(obtained);

        obtained.setPosition(x, y, 0);

        return obtained;
    }
}
