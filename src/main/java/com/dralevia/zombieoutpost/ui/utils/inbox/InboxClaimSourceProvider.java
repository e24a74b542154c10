/*
 * Hands out reusable claim-source objects, chosen by an inbox item's metadata type. A static table
 * maps type strings to classes. Each class gets its own pool, built on first use, whose new
 * objects are created by reflection. make obtains an object and applies the model to it; free
 * returns an object to the pool found through its type().
 */
package com.dralevia.zombieoutpost.ui.utils.inbox;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.inbox.InboxClaimSource;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.pooling.PoolWithBookkeeping;

public class InboxClaimSourceProvider {
    private static final ObjectMap<String, Class<? extends InboxClaimSource>> sourceMap = new ObjectMap<>();
    private static final ObjectMap<Class<? extends InboxClaimSource>, PoolWithBookkeeping<InboxClaimSource>> pool = new ObjectMap<>();

    static {
        sourceMap.put("rush", LteInboxClaimSource.RushInboxClaimSource.class);
        sourceMap.put("asm", LteInboxClaimSource.ASMInboxClaimSource.class);
        sourceMap.put("news", DefaultInboxClaimSource.NewsInboxClaimSource.class);
        sourceMap.put("default", DefaultInboxClaimSource.class);
    }

    public static InboxClaimSource make(InboxItemDataModel model) {
        // The pooled object may have served an earlier item, so apply has to set its state from
        // the new model.
        InboxClaimSource source = make(model.getMetadataType());
        source.apply(model);

        return source;
    }

    private static InboxClaimSource make(String type) {
        // A null or unregistered type falls back to "default", so the lookup below always finds a
        // class.
        if (type == null || !sourceMap.containsKey(type)) {
            type = "default";
        }

        Class<? extends InboxClaimSource> aClass = sourceMap.get(type);

        return getPool(aClass).obtain();
    }

    /**
     * type() has to return a key registered in sourceMap, since the pool is found through it.
     */
    public static void free(InboxClaimSource source) {
        Class<? extends InboxClaimSource> aClass = sourceMap.get(source.type());

        getPool(aClass).free(source);
    }

    private static PoolWithBookkeeping<InboxClaimSource> getPool(Class<? extends InboxClaimSource> aClass) {
        if (!pool.containsKey(aClass)) {
            PoolWithBookkeeping<InboxClaimSource> bookkeeping = new PoolWithBookkeeping<InboxClaimSource>(aClass.getSimpleName() + "-pool") {
                @Override
                protected InboxClaimSource newObject() {
                    try {
                        // Needs a public no-argument constructor; a reflection failure is rethrown
                        // as an unchecked exception.
                        return ClassReflection.newInstance(aClass);
                    } catch (ReflectionException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            bookkeeping.setCustomThreshold(100);

            pool.put(aClass, bookkeeping);
        }

        return pool.get(aClass);
    }
}
