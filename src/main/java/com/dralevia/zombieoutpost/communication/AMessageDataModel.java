/*
 * Base for chat message models, which are created and recycled through one pool per model class
 * chosen by ChatMessageType. make reads the type string, maps it to a model class, obtains an
 * instance from that class's pool (creating the pool on first use) and loads the JSON into it;
 * free hands the instance back to the pool keyed by its type's model class. Writing emits only the
 * type here, and reading delegates to load.
 */
package com.dralevia.zombieoutpost.communication;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.PoolWithBookkeeping;

public abstract class AMessageDataModel extends ADataModel implements Json.Serializable {

    /**
     * Shared by all subclasses and keyed by concrete model class; entries are added lazily by
     * getPool and never removed.
     */
    public static final ObjectMap<Class<? extends AMessageDataModel>, PoolWithBookkeeping<AMessageDataModel>> pool = new ObjectMap<>();


    public abstract ChatMessageType getType();

    @Override
    public void read(Json json, JsonValue jsonData) {
        load(jsonData);
    }

    @Override
    public void write(Json json) {
        json.writeValue("type", getType().getValue());
    }

    public void free() {
        // The key comes from the type's model class, the same key make used when obtaining the
        // instance, so it returns to the pool it came from.
        final PoolWithBookkeeping<AMessageDataModel> pool = getPool(getType().getModelClass());
        pool.free(this);
    }

    public static AMessageDataModel make(JsonValue jsonValue) {
        // The JSON must have a type field; a type string unknown to ChatMessageType makes
        // fromString return null, and the following getModelClass call then throws a
        // NullPointerException.
        final AMessageDataModel model = make(jsonValue.getString("type"));
        model.load(jsonValue);
        return model;
    }

    public static <T extends AMessageDataModel>T make(ChatMessageType chatMessageType) {
        // Unchecked cast: the caller chooses T, so a T that does not match the type's model class
        // fails with ClassCastException at the caller, not here.
        return (T) make(chatMessageType.getValue());
    }

    public static AMessageDataModel make(String type) {
        return getPool(ChatMessageType.fromString(type).getModelClass()).obtain();
    }


    private static PoolWithBookkeeping<AMessageDataModel> getPool(Class<? extends AMessageDataModel> modelClass) {
        if(!pool.containsKey(modelClass)) {
            // New instances come from the model class's no-argument constructor via reflection; a
            // reflection failure is rethrown unchecked, so obtain throws instead of returning
            // null.
            PoolWithBookkeeping<AMessageDataModel> modelPool = new PoolWithBookkeeping<AMessageDataModel>(modelClass.getSimpleName() + "-pool") {
                @Override
                protected AMessageDataModel newObject() {
                    try {
                        return ClassReflection.newInstance(modelClass);
                    } catch (ReflectionException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            modelPool.setCustomThreshold(400);

            pool.put(modelClass, modelPool);
        }
        return pool.get(modelClass);
    }
}
