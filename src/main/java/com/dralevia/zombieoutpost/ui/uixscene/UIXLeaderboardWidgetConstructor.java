/*
 * Supplies leaderboard widgets from a UIX scene by name, reusing them through a bookkeeping pool.
 * A new widget's class comes from the tag of the scene's XML template with that name, or from the
 * name itself when there is no template. Each obtain call, whether the widget is new or reused,
 * initialises it again from that same template, and free returns it to the pool.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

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
    /**
     * One pool per constructor instance, named after the widget it produces.
     */
    private final PoolWithBookkeeping<T> widgetPool;
    private final String widgetName;

    public UIXLeaderboardWidgetConstructor(final UIXScene container, String widgetName) {
        this.container = container;
        this.widgetName = widgetName;

        this.widgetPool = new PoolWithBookkeeping<T>(widgetName) {
            @Override
            protected T newObject() {

                // Use the tag of the named XML template if there is one, otherwise the name itself is the tag
                String actualTagName;
                XmlReader.Element xml = container.getXML(UIXLeaderboardWidgetConstructor.this.widgetName);
                if (xml == null) {
                    actualTagName = UIXLeaderboardWidgetConstructor.this.widgetName;
                }
                else {
                    actualTagName = xml.getName();
                }

                // The unchecked cast only affects generics; a class that isn't a T shows up later
                // as a ClassCastException where the widget is used.
                Class<? extends T> widgetClass = (Class<? extends T>) container.getWidgetClass(actualTagName);

                try {
                    // Creation goes through libGDX reflection; a failure is rethrown unchecked,
                    // with the widget name, resolved tag and container in the message.
                    return ClassReflection.newInstance(widgetClass);
                } catch (ReflectionException e) {
                    String msg = "Failed to create a new instance of widget '%s' with tag name '%s' in container '%s'.";
                    msg = String.format(msg, widgetName, actualTagName, container);
                    throw new RuntimeException(msg, e);
                }
            }
        };
    }

    @Override
    public T obtain() {
        // Pooled widgets get initFromXML again on every obtain, so a reused widget is reset to its
        // template; when no template exists xml is null here.
        T widget = widgetPool.obtain();
        XmlReader.Element xml = container.getXML(widgetName);
        try {
            widget.initFromXML(container, xml);
        } catch (UIXException e) {
            // The checked UIXException is wrapped because obtain comes from the interface and
            // doesn't declare it.
            throw new RuntimeException(e);
        }
        return widget;
    }

    @Override
    public void free(Actor row) {
        // The actor is cast back to T, so only widgets handed out by this constructor belong here.
        widgetPool.free((T) row);
    }
}
