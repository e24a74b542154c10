/*
 * Describes one limited-time event and is built either from an XML element or from a name and a
 * class. The XML form reads the name and class attributes, the title and icon children, an
 * optional button icon that falls back to the icon path, and a delay and duration given in hours.
 * instantiate creates an event by reflection and binds it back to this descriptor, while the icons
 * are loaded on first request and cached.
 */
package com.dralevia.engine.logic.lte;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.resources.Resources;

public class LTEDescriptor {

    private String name;
    private String title;
    private String iconPath;
    private String buttonIconPath;
    private float duration;
    private float delay;

    private Class<? extends ALimitedTimeEvent> eventClass;
    private Drawable buttonIcon;
    private Drawable icon;

    private XmlReader.Element xml;


    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public Class<? extends ALimitedTimeEvent> getEventClass() {
        return eventClass;
    }

    public XmlReader.Element getXml() {
        return xml;
    }

    /**
     * The title and icon children are required, because getChildByName returns null when a child
     * is absent and getText would then fail.
     */
    public LTEDescriptor(XmlReader.Element xmlReader) {
        this.xml = xmlReader;
        this.name = xmlReader.getAttribute("name");
        this.title = xmlReader.getChildByName("title").getText();
        this.iconPath = xmlReader.getChildByName("icon").getText();

        XmlReader.Element buttonIconEl = xmlReader.getChildByName("buttonIcon");
        this.buttonIconPath = (buttonIconEl == null) ? this.iconPath : buttonIconEl.getText();

        // hours to seconds
        this.delay = xmlReader.getFloatAttribute("delayHours", 0) * 60 * 60;
        // Example: durationHours="2.5" becomes 9000 seconds; a missing attribute gives 0.
        this.duration = xmlReader.getFloatAttribute("durationHours", 0) * 60 * 60;

        String className = xmlReader.getAttribute("class");
        try {
            // An unknown class name is rethrown unchecked, so a bad entry stops loading; the
            // generic cast itself is unchecked.
            this.eventClass = (Class<? extends ALimitedTimeEvent>) ClassReflection.forName(className);
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Leaves the title, the icon paths, the delay and the duration at their defaults.
     */
    public LTEDescriptor(String name, Class<? extends ALimitedTimeEvent> eventClass) {
        this.name = name;
        this.eventClass = eventClass;
    }

    /**
     * Returns null if reflection cannot create the instance, so callers must check the result.
     */
    public ALimitedTimeEvent instantiate() {
        try {
            ALimitedTimeEvent instance = ClassReflection.newInstance(eventClass);
            instance.setDescriptor(this);
            return instance;
        } catch (ReflectionException e) {
            return null;
        }
    }

    public Drawable getButtonIcon() {
        // Only a non-null result is cached, so the lookup repeats while it yields null.
        if(buttonIcon == null) {
            buttonIcon = Resources.getDrawable(buttonIconPath);
        }
        return buttonIcon;
    }

    public Drawable getIcon() {
        if(icon == null) {
            icon = Resources.getDrawable(iconPath);
        }
        return icon;
    }
}
