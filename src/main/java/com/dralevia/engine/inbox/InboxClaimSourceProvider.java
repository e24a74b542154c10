/*
 * Maps type strings to InboxClaimSource subclasses and hands out pooled instances of them. make
 * looks up the item's metadata type and falls back to the "default" registration when that type is
 * null or unregistered. It obtains an instance from a per-class pool, which is created lazily and
 * fills itself by reflection, then applies the item data to it. free returns an instance to the
 * pool keyed by the class registered under its type().
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.pooling.PoolWithBookkeeping;

public class InboxClaimSourceProvider {

    private final ObjectMap<String, Class<? extends InboxClaimSource>> sourceMap = new ObjectMap<>();
    private final ObjectMap<Class<? extends InboxClaimSource>, PoolWithBookkeeping<InboxClaimSource>> pool = new ObjectMap<>();

    public void register(String type, Class<? extends InboxClaimSource> sourceClass) {
        sourceMap.put(type, sourceClass);
    }

    public InboxClaimSource make(InboxItemDataModel dataModel) {
        InboxClaimSource claimSource = make(dataModel.getMetadataType());
        claimSource.apply(dataModel);

        return claimSource;
    }

    private InboxClaimSource make(String type) {
        String requestedType = type;

        if (type == null || !sourceMap.containsKey(type)) {
            requestedType = "default";
        }

        // Requires a class registered under "default"; otherwise an unknown type reaches getPool
        // with a null class.
        return getPool(sourceMap.get(requestedType)).obtain();
    }

    public void free(InboxClaimSource claimSource) {
        // type() must match the string its class was registered under, or the instance is freed
        // into another pool.
        getPool(sourceMap.get(claimSource.type())).free(claimSource);
    }

    private PoolWithBookkeeping<InboxClaimSource> getPool(Class<? extends InboxClaimSource> aClass) {
        if (!pool.containsKey(aClass)) {
            PoolWithBookkeeping<InboxClaimSource> pool = new PoolWithBookkeeping<InboxClaimSource>(aClass.getSimpleName() + "-pool") {
                @Override
                protected InboxClaimSource newObject() {
                    try {
                        return ClassReflection.newInstance(aClass);
                    } catch (ReflectionException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            pool.setCustomThreshold(100);
            this.pool.put(aClass, pool);
        }
        return pool.get(aClass);
    }

}
