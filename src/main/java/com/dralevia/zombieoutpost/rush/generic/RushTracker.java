/*
 * Keeps a running BigNumber total driven by one event class. The constructor reads an XML element
 * (name, title, goto target, event name, filters and increment strategy) and resolves the event
 * class by reflection. After registerAsEventListener, the event module delivers events of the
 * class listed by getEvents to handleEvent. handleEvent checks the filters, lets the increment
 * strategy add to the total in place, and reports any real change to the owning controller by
 * tracking name.
 */
package com.dralevia.zombieoutpost.rush.generic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.GenericEventListener;

import java.lang.reflect.Field;

public class RushTracker implements GenericEventListener {

    /**
     * Running total, changed in place by the increment strategy; getValue hands out this same
     * object.
     */
    private BigNumber currentValue = new BigNumber();

    private enum CompareType {
        EQUALS,
        GREATER,
        LESS,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL,
        NOT_EQUAL
    }

    private class Filter {
        String fieldName;
        String compareValue;
        CompareType compareType;

        public Filter(XmlReader.Element element) {

            fieldName = element.getAttribute("field");
            compareValue = element.getAttribute("value");
            // A missing compare attribute defaults to EQUALS; any other text must match a constant
            // name exactly, because valueOf throws IllegalArgumentException otherwise.
            compareType = CompareType.valueOf(element.getAttribute("compare", CompareType.EQUALS.name()));

        }
        public boolean check(Event event) {
            return false;
        }
    }

    /**
     * Decides how much each accepted event adds: either a fixed amount or the value of a named
     * field on the event object.
     */
    private class IncrementStrategy {

        BigNumber staticValue;
        String fetchField;

        public IncrementStrategy(XmlReader.Element element) {

            String type = element.getAttribute("type");

            // Any type other than "static" selects the field-fetch path, and the element text is
            // then taken as a field name.
            if (type.equals("static")) {
                // fixed amount added on every accepted event
                staticValue = new BigNumber(element.getText());

            } else {
                // name of the event field whose value is added, read via reflection
                fetchField = element.getText();
            }
        }

        /**
         * Adds to toSet in place. getDeclaredField only sees fields declared on the event's
         * runtime class itself, so a field inherited from a superclass raises
         * NoSuchFieldException.
         */
        public void apply(Object event , BigNumber toSet) throws IllegalAccessException, NoSuchFieldException {
            if (staticValue != null) {
                toSet.add(staticValue);
            } else {
                // in this case use reflection

                Field field = event.getClass().getDeclaredField(fetchField);

                Class fieldType = field.getType();

                // Needed so private event fields can be read.
                field.setAccessible(true);

                // Only int, float and BigNumber fields are added; for any other type toSet is left
                // unchanged, which handleEvent treats as no change. Example: an int field holding
                // 5 with a total of 10 gives 15.
                if (fieldType == int.class) {
                    toSet.add((int) field.get(event));
                } else if (fieldType == float.class) {
                    toSet.add((float) field.get(event));
                } else if (fieldType == BigNumber.class) {
                    toSet.add((BigNumber) field.get(event));
                }
            }
        }
    }

    public String getTrackingName() {
        return trackingName;
    }

    private final GenericRushController controller;

    private final Class eventClazz;
    private final String title;
    private final String gotoTarget;
    private final Array<Filter> filters = new Array<>();
    private final String trackingName; // id of this specific tracker to be used by the view / controller
    private final String eventName; // event to listen to
    private final IncrementStrategy incrementStrategy;

    /**
     * The increment strategy reads its type attribute and text from this same tracker element, not
     * from a child.
     */
    public RushTracker(GenericRushController controller, XmlReader.Element element) {
        this.controller = controller;

        trackingName = element.getAttribute("name");
        title = element.getAttribute("title");
        gotoTarget = element.getAttribute("goto");

        XmlReader.Element eventTag = element.getChildByName("event");
        // getChildByName returns null when there is no event child, so construction fails here in
        // that case.
        eventName = eventTag.getText();

        for (XmlReader.Element child : element.getChildrenByName("filter")) {
            // parse a filter here
            filters.add(new Filter(child));
        }

        // we need also an increment strategy
        incrementStrategy = new IncrementStrategy(element);

        // fetch reflection class of event
        try {
            // For example, if the package name is "com.dralevia" and the event text is
            // "LevelStartedEvent", this loads com.dralevia.zombieoutpost.events.LevelStartedEvent.
            // An unknown class fails construction with a RuntimeException.
            eventClazz = ClassReflection.forName(EngineGlobal.getPackageName() + ".zombieoutpost.events." + eventName);
        } catch (ReflectionException e) {
            // An unknown event class makes the tracker fail to construct, rather than exist
            // without a class.
            throw new RuntimeException(e);
        }
    }

    /**
     * GenericRushController calls this for each tracker in onControllerInitialized, after
     * onDataLoaded has filled its tracker array.
     */
    public void registerAsEventListener() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerGenericEventListener(this);
    }

    /**
     * Goes through deferredDisable, so when delivery actually stops is decided by the event
     * module.
     */
    public void unRegisterAsEventListener() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.deferredDisable(this);
    }

    /**
     * Returns the live total, not a copy; the controller reads it after a change report.
     */
    public BigNumber getValue() {
        return currentValue;
    }

    @Override
    public void handleEvent(Event event) {

        // here we have some basic filtering
        boolean allValid = true;
        // Stops at the first filter that rejects the event; with no filters, every event is
        // accepted.
        for (Filter filter : filters) {
            if (!filter.check(event)) {
                allValid = false;
                break;
            }
        }

        boolean canApply = allValid;


        // A pooled BigNumber keeps a snapshot of the old total so it can be compared after the
        // increment, and it is returned to the pool once the comparison is done.
        BigNumber previousValue = BigNumber.pool();

        previousValue.set(currentValue);

        if (canApply) {

            try {
                // A bad field name only surfaces here, on the first accepted event, as a
                // RuntimeException.
                incrementStrategy.apply(event, currentValue);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }

        // Compares values, so adding zero or reading an unhandled field type sends no report.
        // Example: 10 before, static 5 added, 15 after, so changed is true.
        boolean changed = currentValue.compareTo(previousValue) != 0;

        previousValue.free();

        // the value of this tracker was updated, notify controller
        if (changed) {
            // The controller looks this name up in its map; trackers sharing a name leave only the
            // last one indexed.
            controller.reportTrackingValueChange(trackingName);
        }
    }

    @Override
    public Array<Class<? extends Event>> getEvents() {
        // ClassReflection.forName throws rather than returning a missing class, so in practice
        // this array holds the one resolved event class.
        Array array = new Array<>();

        if (eventClazz != null) {
            array.add(eventClazz);
        }

        return array;
    }
}
