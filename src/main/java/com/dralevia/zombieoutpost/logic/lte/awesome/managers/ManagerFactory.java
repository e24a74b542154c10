/*
 * Creates a manager for a data object: it looks up the class registered for the data's type,
 * instantiates it through libGDX reflection and attaches the data.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;

public class ManagerFactory {
    private static ObjectMap<ManagerType, Class<? extends Manager>> map;

    /**
     * The class needs an accessible no-argument constructor; a reflection failure is rethrown
     * unchecked.
     */
    public static Manager make(ManagerData data) {
        Class<? extends Manager> clazz = getMap().get(data.getType());

        try {
            Manager manager = ClassReflection.newInstance(clazz);
            manager.setData(data);
            return manager;
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The type-to-class table is built on first use and reused afterwards, so a new manager type
     * has to be registered here.
     */
    private static ObjectMap<ManagerType, Class<? extends Manager>> getMap() {
        if(map == null) {
            map = new ObjectMap<>();

            map.put(ManagerType.GLOBAL, GlobalManager.class);
            map.put(ManagerType.CARD, CardManager.class);
            map.put(ManagerType.STATION, StationManager.class);
            map.put(ManagerType.CURRENCY, CurrencyManager.class);
            map.put(ManagerType.SPEED, SpeedManager.class);
        }

        return map;
    }
}
