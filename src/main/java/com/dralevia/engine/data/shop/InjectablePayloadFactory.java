/*
 * A static registry maps a tag to a reward class, and ARewardPayload instances are built through
 * it from XML elements or JSON objects. Classes must be injected before parsing; an unregistered
 * tag yields null.
 */
package com.dralevia.engine.data.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public class InjectablePayloadFactory {
    private static ObjectMap<String, Class<? extends ARewardPayload>> tagToClassMap = new ObjectMap<>();

    /**
     * Injecting again for the same tag replaces the earlier class.
     */
    public static void inject(String tagName, Class<? extends ARewardPayload> clazz) {
        tagToClassMap.put(tagName, clazz);
    }

    /**
     * XML is keyed by the element's own name, so <foo/> looks up "foo"; the new instance then
     * reads its attributes through loadFrom.
     */
    public static ARewardPayload generateFor(XmlReader.Element element) {
        String tagName = element.getName();
        Class<? extends ARewardPayload> rewardPayloadClass = tagToClassMap.get(tagName);
        if (rewardPayloadClass != null) {
            try {
                ARewardPayload payload = ClassReflection.newInstance(rewardPayloadClass);
                payload.loadFrom(element);
                return payload;
            } catch (ReflectionException e) {
                // Reflection failures, such as a class with no accessible no-argument constructor,
                // are rethrown unchecked rather than treated like an unknown tag.
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    public static ARewardPayload generateFor(JsonValue element) {
        // JSON is keyed by the object's "id" value instead of a tag name.
        String tagName = element.getString("id");
        Class<? extends ARewardPayload> rewardPayloadClass = tagToClassMap.get(tagName);
        if (rewardPayloadClass != null) {
            try {
                ARewardPayload payload = ClassReflection.newInstance(rewardPayloadClass);
                payload.loadFrom(element);
                return payload;
            } catch (ReflectionException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

}
