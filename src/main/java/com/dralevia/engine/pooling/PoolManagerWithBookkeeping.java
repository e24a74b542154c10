package com.dralevia.engine.pooling;

import com.badlogic.gdx.utils.DefaultPool;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class used as a global pooling solution,
 * keeping one bookkeeping pool per registered class.
 */
public class PoolManagerWithBookkeeping {

    private static final Logger log = LoggerFactory.getLogger(PoolManagerWithBookkeeping.class);

    protected final ObjectMap<Class<?>, com.badlogic.gdx.utils.Pool<?>> typePools = new ObjectMap<>();
    private final String poolManagerName;

    /**
     * Zero when the name-only constructor is used, so addPool(factory, clazz) then sets no custom
     * threshold.
     */
    private int maxPoolSize;

    public PoolManagerWithBookkeeping(String poolManagerName) {
        this.poolManagerName = poolManagerName;
    }

    public PoolManagerWithBookkeeping(String poolManagerName, int maxPoolSize) {
        this.poolManagerName = poolManagerName;
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * Registers a pool for the class, using the supplier to create new instances.
     * <p>
     * This version uses the manager's default pool size.
     *
     * @param factory supplier used to create a new instance
     * @param clazz   class used to store it
     * @param <T>     type to return
     */
    public <T> void addPool(DefaultPool.PoolSupplier<T> factory, Class<T> clazz) {
        addPool(factory, clazz, this.maxPoolSize);
    }

    /**
     * Registers a pool for the class, using the supplier to create new instances.
     *
     * @param factory     supplier used to create a new instance
     * @param clazz       class used to store it
     * @param customLimit the pool size, applied only when positive
     * @param <T>         type to return
     */
    public <T> void addPool(DefaultPool.PoolSupplier<T> factory, Class<T> clazz, int customLimit) {
        PoolWithBookkeeping<T> pool = new PoolWithBookkeeping<T>(poolManagerName) {
            @Override
            protected T newObject() {
                return factory.get();
            }
        };
        // Only a positive limit overrides the pool's own threshold; 0 or below leaves it
        // unchanged.
        if (customLimit > 0) pool.setCustomThreshold(customLimit);

        // A repeat registration keeps the first supplier and drops the pool built above.
        if(typePools.containsKey(clazz)) {
            log.warn("Re-registering pool for class: {} in Pool. Try guarding the registration so it happens only once", clazz);
            return;
        }

        com.badlogic.gdx.utils.Pool<?> old = typePools.put(clazz, pool);
        if (old != null) {
            //already added a pool for this class
            throw new GdxRuntimeException("Attempt to add pool with already existing class: " + clazz + ", register using PoolManager#addPool("+clazz.getSimpleName()+"::new)");
        }
    }

    /**
     * Will obtain a new object from the pool for the supplied class
     * but, if class cannot be found, it will crash the app
     *
     * @param clazz Class of the object type
     * @param <T>   return type
     * @return pooled object
     */
    @SuppressWarnings("unchecked")
    public <T> T obtain(Class<T> clazz) {
        Pool<?> pool = typePools.get(clazz);
        if (pool == null) {
            //Force a class load, which may register the pool.
            try {
                // Class.forName initializes the class, so a static initializer that calls addPool
                // runs here; an already initialized class runs nothing again and the retry fails.
                Class.forName(clazz.getName());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            //try again :D
            pool = typePools.get(clazz);
            if (pool == null) {
                throw new GdxRuntimeException("Attempt to get pooled object with unknown class: " + clazz + ", register using PoolManager#addPool("+clazz.getSimpleName()+"::new)");
            }
        }
        // The cast holds because each pool is stored under the Class<T> whose supplier produces T.
        return (T) pool.obtain();
    }


    /**
     * Will free the object back into the pool if class can be
     * acquired. If class cannot be found, it throws.
     *
     * @param obj object to be placed back into the pool
     * @param <T> object type
     */
    @SuppressWarnings("unchecked")
    public <T> void free(T obj) {
        // Lookup is by runtime class, so a subclass instance needs its own registration even when
        // its superclass has a pool.
        Pool<?> pool = typePools.get(obj.getClass());
        if (pool == null) {
            throw new GdxRuntimeException("Attempt to free pooled object with unknown class: " + obj.getClass() + ", register using PoolManager#addPool("+obj.getClass().getSimpleName()+"::new)");
        }
        ((Pool<T>) pool).free(obj);
    }

    /**
     * True when a pool is registered for exactly this class.
     */
    public boolean hasPool(Class<?> clazz) {
        return typePools.containsKey(clazz);
    }

    /**
     * Clears all the pools.
     */
    public void clear() {
        // Empties the stored free objects of each pool; registrations stay, so obtain keeps
        // working afterwards.
        for (Pool<?> pool : typePools.values()) {
            pool.clear();
        }
    }
}
