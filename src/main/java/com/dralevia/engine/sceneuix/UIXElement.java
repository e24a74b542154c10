/*
 * An element built from an XML node within a scene, exposing its scene2d actor.
 */
package com.dralevia.engine.sceneuix;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.XmlReader;

public interface UIXElement<T extends Actor> {
    void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException;

    T view();
}
