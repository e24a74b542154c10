/*
 * Element whose descendants can be looked up by id or collected into a map; the typed get only
 * casts the untyped result.
 */
package com.dralevia.engine.sceneuix;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;

public interface UIXParentElement<T extends Actor> extends UIXElement<T> {
    default <P extends UIXElement> P get(String id, Class<P> type) {
        return (P)get(id);
    }
    <P extends UIXElement> P get(String id);

    void reportChildren(ObjectMap<String, UIXElement> collection);
}
