/*
 * Turns a manager XML element into the matching ManagerData subclass. The type attribute selects a
 * class from a lazily built map; that class is created by reflection, given its type and then
 * filled from the element.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public abstract class ManagerDataFactory {

    private static ObjectMap<ManagerType, Class<? extends ManagerData>> map;

    public static ManagerData make (XmlReader.Element element) {
        ObjectMap<ManagerType, Class<? extends ManagerData>> map = getMap();

        // The attribute must match a constant name exactly; ManagerType.valueOf throws for
        // anything else.
        ManagerType type = ManagerType.valueOf(element.getAttribute("type"));
        Class<? extends ManagerData> aClass = map.get(type);
        try {
            ManagerData managerData = ClassReflection.newInstance(aClass);
            // The type is set before readXML because SpeedManagerData.readXML checks getType() to
            // choose its list tag.
            managerData.setType(type);
            managerData.readXML(element);
            return managerData;
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    private static ObjectMap<ManagerType, Class<? extends ManagerData>> getMap () {
        // Each of the five ManagerType constants gets an entry.
        if (map == null) {
            map = new ObjectMap<>();
            map.put(ManagerType.GLOBAL, GlobalManagerData.class);
            map.put(ManagerType.CARD, CardManagerData.class);
            map.put(ManagerType.STATION, StationManagerData.class);
            map.put(ManagerType.CURRENCY, CurrencyManagerData.class);
            map.put(ManagerType.SPEED, SpeedManagerData.class);
        }

        return map;
    }
}
