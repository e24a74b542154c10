/*
 * Supplies pooled widgets to leaderboard code by name. When the pool needs a new instance, it maps
 * the name to a tag and the tag to a class through the scene, then instantiates that class by
 * reflection. obtain re-initialises every instance, whether new or reused, from the named XML
 * template before handing it out. free returns actors to the same pool.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ILeaderboardWidgetConstructor;

public class UIXLeaderboardWidgetConstructor<T extends UIXTable> implements ILeaderboardWidgetConstructor<T> {
    private final UIXScene container;
    private final String widgetName;

    private final PoolWithBookkeeping<T> widgetPool;

    public UIXLeaderboardWidgetConstructor(UIXScene container, String widgetName) {
        this.container = container;
        this.widgetName = widgetName;

        this.widgetPool = new PoolWithBookkeeping<T>(widgetName) {
            @Override
            protected T newObject() {
                // If the scene has a template with this name, that element's tag is used;
                // otherwise the name itself is the tag. For example, "defaultLeaderboardRowWidget"
                // with no template resolves straight to DefaultLeaderboardRowWidget through the
                // tag map.
                XmlReader.Element widgetXml = container.getXML(widgetName);
                String widgetTagName;
                if(widgetXml == null) {
                    widgetTagName = widgetName;
                } else {
                    widgetTagName = widgetXml.getName();
                }
                Class widgetClass = container.getWidgetClass(widgetTagName);
                try {
                    return (T) ClassReflection.newInstance(widgetClass);
                } catch (ReflectionException e) {
                    // The reflection failure is wrapped with the widget name, tag and container so
                    // the message identifies which template failed.
                    throw new RuntimeException(String.format("Failed to create a new instance of widget '%s' with tag name '%s' in container '%s'.", widgetName, widgetTagName, container), e);
                }
            }
        };
    }

    @Override
    public T obtain() {
        // The pool may hand back a reused widget, so configuration from the template happens on
        // every obtain, not once at creation.
        UIXTable row = widgetPool.obtain();

        try {
            XmlReader.Element widgetXml = container.getXML(widgetName);
            // When no template exists under widgetName, null is what gets passed to initFromXML.
            row.initFromXML(container, widgetXml);
            return (T) row;
        } catch (UIXException e) {
            // Wrapped in an unchecked exception because obtain declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void free(Actor actor) {
        // The actor is cast to T, so only actors produced by obtain belong here.
        widgetPool.free((T) actor);
    }
}
