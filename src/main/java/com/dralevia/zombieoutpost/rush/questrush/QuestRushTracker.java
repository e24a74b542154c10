/*
 * Turns one XML tracker definition into an event listener that counts quest-rush progress. The
 * constructor reads the display attributes and resolves an event class name, first from a shared
 * static alias registry and then by searching package prefixes. It also parses a value strategy
 * and a list of field filters bound to that class. Once registered with the EventModule, each
 * delivered event must pass every filter. The strategy then computes an amount, and a positive
 * amount is reported to the controller under trackingName. setController must be called before a
 * matching event yields a positive amount, because reporting goes through it.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.GenericEventListener;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.engine.events.aq.GetHardEvent;
import com.dralevia.engine.events.aq.ItemGetEvent;
import com.dralevia.engine.events.aq.SpendHardEvent;
import com.dralevia.engine.events.aq.SpinnerEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.FreeChestOpenedEvent;
import com.dralevia.zombieoutpost.events.GraveyardEvent;
import com.dralevia.zombieoutpost.events.MetroRunEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.TipCollectedEvent;
import com.dralevia.zombieoutpost.events.TradeChestOpenedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMLteChestOpenedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMLteManagerUpgrade;
import com.dralevia.zombieoutpost.events.awesome.ASMUpgradeCurrencyEvent;
import com.dralevia.zombieoutpost.events.fund.HarborPassQuestCompletedEvent;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.TinderPointsGrantedEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ForwardTicketEvent;
import com.dralevia.zombieoutpost.events.othercurrency.RewindTicketEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.farm.events.FarmPlantEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMCardAddedEvent;

import java.lang.reflect.Field;

public class QuestRushTracker implements GenericEventListener {

    /**
     * Shared by all trackers and filled by the static initializer; registerTrackerEvent(Class)
     * adds each class under both its simple and fully qualified name, and fetchEventClazz checks
     * it before any package search.
     */
    private static final ObjectMap<String, Class<? extends Event>> trackerEventRegistry = new ObjectMap<>();
    /**
     * Suffixes appended to EngineGlobal.getPackageName() when an event name is not registered;
     * they are tried in this order, and the first hit that is an Event subclass wins.
     */
    private static final Array<String> classPaths = new Array<>();
    /**
     * Suffixes appended to the engine root package; these are tried only after every game package
     * has failed.
     */
    private static final Array<String> engineClassPaths = new Array<>();

    public String getTrackingName() {
        return trackingName;
    }

    static {
        // Game-specific event packages (resolved relative to engine root package).
        classPaths.add(".events.");
        classPaths.add(".events.missions.");
        classPaths.add(".events.awesome.");
        classPaths.add(".logic.lte.awesome.");

        // Engine-shared event packages.
        engineClassPaths.add(".events.");
        engineClassPaths.add(".events.list.");
        engineClassPaths.add(".events.aq.");
        engineClassPaths.add(".events.payments.");

        // Tracker-only aliases.
        registerTrackerEvent(FreeChestOpenedEvent.class);
        registerTrackerEvent(ChestOpenEvent.class);
        registerTrackerEvent(TradeChestOpenedEvent.class);
        registerTrackerEvent(SlotUnlocked.class);
        registerTrackerEvent(SlotUpgraded.class);
        registerTrackerEvent(ASMCardAddedEvent.class);
        registerTrackerEvent(AdRewardGrantedEvent.class);
        registerTrackerEvent(SpinnerEvent.class);
        registerTrackerEvent(PetEnhancedEvent.class);
        registerTrackerEvent(HerbEnhancedEvent.class);
        registerTrackerEvent(TacticalEnhancedEvent.class);
        registerTrackerEvent(BookEnhancedEvent.class);

        registerTrackerEvent(BookDrawFinishedEvent.class);
        registerTrackerEvent(PetDrawFinishedEvent.class);

        registerTrackerEvent(TacticalDrawFinishedEvent.class);

        registerTrackerEvent(GetHardEvent.class);
        registerTrackerEvent(ItemGetEvent.class);
        registerTrackerEvent(SpendHardEvent.class);
        registerTrackerEvent(ASMUpgradeCurrencyEvent.class);
        registerTrackerEvent(ASMLteChestOpenedEvent.class);
        registerTrackerEvent(ASMLteManagerUpgrade.class);

        registerTrackerEvent(HarborPassQuestCompletedEvent.class);
        registerTrackerEvent(TipCollectedEvent.class);

        registerTrackerEvent(MetroRunEvent.class);
        registerTrackerEvent(PetRunEvent.class);
        registerTrackerEvent(GraveyardEvent.class);
        registerTrackerEvent(LibraryRunEvent.class);
        registerTrackerEvent(ArenaFightEvent.class);
        registerTrackerEvent(DronePartEnhancedEvent.class);
        registerTrackerEvent(FarmPlantEvent.class);
        registerTrackerEvent(ForwardTicketEvent.class);
        registerTrackerEvent(RewindTicketEvent.class);
        registerTrackerEvent(TinderPointsGrantedEvent.class);
    }

    /**
     * Used only by handleEvent to read current progression in MAX mode and to report increments.
     */
    private QuestRushController controller;

    /**
     * Scratch value reused for every event; handleEvent resets it to zero before the strategy adds
     * to it.
     */
    private final BigNumber returnValue = new BigNumber();

    private final String trackingName;
    private final String title;
    private final String gotoTarget;
    private final String navigatorId;
    private final Array<Filter> filters = new Array<>();
    private final IncrementStrategy incrementStrategy;
    /**
     * Null when the name cannot be resolved; getEvents then returns an empty array, so the tracker
     * subscribes to nothing.
     */
    private final Class<? extends Event> eventClazz;

    public String getTitle() {
        return title;
    }

    public String getNavigatorId() {
        return navigatorId;
    }

    public String getGotoTarget() {
        return gotoTarget;
    }

    public void setController(QuestRushController controller) {
        this.controller = controller;
    }

    private enum AggregationMode {
        SUM,
        MAX;

        /**
         * Only "max", in any letter case, selects MAX; a missing attribute (null) or any other
         * text falls back to SUM.
         */
        private static AggregationMode fromXml(String value) {
            if ("max".equalsIgnoreCase(value)) {
                return MAX;
            }
            return SUM;
        }
    }

    /**
     * Parsed from the <value> element; it decides how much a matching event adds, either a
     * constant or a number read from a field of the event.
     */
    private class IncrementStrategy {

        /**
         * Reused parse target for string fields, so a new BigNumber is not built for every event.
         */
        private final BigNumber stringToBigNumberTmp = BigNumber.make(0);
        private final AggregationMode aggregationMode;
        BigNumber staticValue;
        String fetchField;
        boolean round;

        public IncrementStrategy(XmlReader.Element element) {
            final String type = element.getAttribute("type");
            // Rounding is on unless the XML sets round="false"; it affects float fields only.
            round = element.getBooleanAttribute("round", true);
            aggregationMode = AggregationMode.fromXml(element.getAttribute("aggregation", null));

            // "static" makes the element text a constant amount; any other type makes the text a
            // field name read from each event.
            if (type.equals("static")) {
                this.staticValue = new BigNumber(element.getText());
            } else {
                this.fetchField = element.getText();
            }
        }

        public boolean isMaxAggregation() {
            return aggregationMode == AggregationMode.MAX;
        }

        /**
         * Adds to bigNumber instead of overwriting it, so the caller must zero it first. int,
         * float, BigNumber and String fields are supported; a field of any other type adds
         * nothing. Example: a float field holding 2.6 with rounding on adds 3.
         */
        public void apply(Object event, BigNumber bigNumber) throws IllegalAccessException, NoSuchFieldException {
            if (staticValue != null) {
                bigNumber.add(staticValue);
            } else {
                final Class<?> eventClass = event.getClass();
                final Field field = resolveEventField(eventClass, fetchField);
                final Class<?> type = field.getType();
                if (type == int.class) {
                    bigNumber.add(field.getInt(event));
                } else if (type == float.class) {
                    float value = field.getFloat(event);
                    if (round) {
                        // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
                        value = Math.round(value);
                    }
                    bigNumber.add(value);
                } else if (type == BigNumber.class) {
                    bigNumber.add((BigNumber) field.get(event));
                } else if (type == String.class) {
                    final String stringValue = (String) field.get(event);
                    // Null or empty strings add nothing, and a string that fails to parse is
                    // swallowed by the catch, so it also adds nothing.
                    if (stringValue != null && !stringValue.isEmpty()) {
                        try {
                            stringToBigNumberTmp.set(stringValue);
                            bigNumber.add(stringToBigNumberTmp);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Filters are built last because each one needs the resolved event class to find its field and
     * pre-parse its compare value.
     */
    public QuestRushTracker(XmlReader.Element child) {
        trackingName = child.getAttribute("name");
        title = child.getAttribute("title");
        gotoTarget = child.getAttribute("goto", null);
        navigatorId = child.getAttribute("navigatorId", null);

        final XmlReader.Element element = child.getChildByName("event");
        final String eventClass = element.getText();

        final XmlReader.Element aggregation = child.getChildByName("value");
        incrementStrategy = new IncrementStrategy(aggregation);

        eventClazz = fetchEventClazz(eventClass);

        final Array<XmlReader.Element> elements = child.getChildrenByName("filter");
        for (final XmlReader.Element e : elements) {
            final Filter filter = new Filter(e);
            filter.setEvent(eventClazz);
            filters.add(filter);
        }
    }

    /**
     * A null or empty alias or a null class is ignored; an existing alias is overwritten by put.
     */
    public static void registerTrackerEvent(final String alias, final Class<? extends Event> eventClass) {
        if (alias == null || alias.isEmpty()) {
            return;
        }
        if (eventClass == null) {
            return;
        }
        trackerEventRegistry.put(alias, eventClass);
    }

    public static void registerTrackerEvent(final Class<? extends Event> eventClass) {
        if (eventClass == null) {
            return;
        }
        registerTrackerEvent(eventClass.getSimpleName(), eventClass);
        registerTrackerEvent(eventClass.getName(), eventClass);
    }

    /**
     * Tries, in order: the alias registry, the name as a full class name, each game package, and
     * then each engine package. Example: "Foo" is tried as "Foo", then root + ".events.Foo", then
     * root + ".events.missions.Foo", and so on. A name resolved by search is not added to the
     * registry.
     */
    private Class<? extends Event> fetchEventClazz(final String eventClass) {
        Class<? extends Event> clazz = trackerEventRegistry.get(eventClass);
        if (clazz != null) {
            return clazz;
        }

        clazz = resolveEventClass(eventClass, eventClass);
        if (clazz != null) {
            return clazz;
        }

        for (String classPath : classPaths) {
            final String rootPackage = EngineGlobal.getPackageName();

            clazz = resolveEventClass(rootPackage + classPath + eventClass, eventClass);
            if (clazz != null) {
                return clazz;
            }
        }

        for (String classPath : engineClassPaths) {
            final String rootPackage = "com.dralevia.engine";

            clazz = resolveEventClass(rootPackage + classPath + eventClass, eventClass);
            if (clazz != null) {
                return clazz;
            }
        }

        // Logs and returns null; the tracker is still built, but it receives no events.
        System.out.println("Event class not found: " + eventClass);

        return null;
    }

    /**
     * Returns null when the class cannot be loaded (the exception is swallowed) or when it loads
     * but does not extend Event, in which case the mismatch is logged.
     */
    private Class<? extends Event> resolveEventClass(final String candidateClassName, final String originalEventName) {
        try {
            final Class<Event> eventClass = Event.class;
            final Class<?> candidateClass = ClassReflection.forName(candidateClassName);
            if (eventClass.isAssignableFrom(candidateClass)) {
                return (Class<? extends Event>) candidateClass;
            }
            System.out.println("Resolved non-event class for tracker: " + originalEventName + " -> " + candidateClassName);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Walks up the superclass chain, so fields inherited from a parent event are found.
     * setAccessible lets private fields be read. It throws only after every class up to Object has
     * been checked.
     */
    private static Field resolveEventField(final Class<?> clazz, final String fieldName) throws NoSuchFieldException {
        Class<?> current = clazz;
        while (current != null) {
            try {
                final Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * One <filter field=... value=... compare=...> condition. The compare value is parsed once, in
     * setEvent, into the slot that matches the field's type, so check does no parsing per event.
     */
    private class Filter {
        final private String compareValue;
        String fieldName;
        CompareType compareType;
        FieldType fieldType;
        Field eventField;
        int compareIntValue;
        float compareFloatValue;
        String compareStringValue;
        Enum<?> compareEnumValue;
        Boolean compareBooleanValue;

        public Filter(XmlReader.Element element) {
            this.fieldName = element.getAttribute("field");
            this.compareValue = element.getAttribute("value");
            final String type = element.getAttribute("compare", CompareType.EQUALS.name());
            // Defaults to EQUALS. valueOf is case-sensitive, so the attribute must match a
            // CompareType constant exactly, e.g. "GREATER_OR_EQUAL".
            this.compareType = CompareType.valueOf(type);
        }

        /**
         * Any failure here leaves the filter as OTHER, which check treats as never passing. A
         * missing field, or a bad int, float or enum value (NumberFormatException is an
         * IllegalArgumentException), therefore stops the whole tracker from counting.
         */
        public void setEvent(Class<? extends Event> event) {
            if (event == null) {
                fieldType = FieldType.OTHER;
                return;
            }
            try {
                eventField = resolveEventField(event, fieldName);
                final Class<?> type = eventField.getType();

                if (type == int.class) {
                    fieldType = FieldType.INT;
                    compareIntValue = Integer.parseInt(compareValue);
                } else if (type == float.class) {
                    fieldType = FieldType.FLOAT;
                    compareFloatValue = Float.parseFloat(compareValue);
                } else if (type == String.class) {
                    fieldType = FieldType.STRING;
                    compareStringValue = compareValue;
                } else if (type == boolean.class) {
                    fieldType = FieldType.BOOLEAN;
                    // Any text other than "true", in any case, parses to false.
                    compareBooleanValue = Boolean.parseBoolean(compareValue);
                } else if (type.isEnum()) {
                    fieldType = FieldType.ENUM;
                    // The value must be the exact name of a constant of the field's enum type.
                    compareEnumValue = Enum.valueOf((Class<Enum>) type, compareValue);
                } else {
                    fieldType = FieldType.OTHER;
                }
            } catch (NoSuchFieldException | IllegalArgumentException e) {
                fieldType = FieldType.OTHER;
            }
        }

        /**
         * Reads the bound field from the event and compares it with the pre-parsed value. A null
         * string, enum or boolean value fails the filter, as does an OTHER filter or a reflection
         * access error.
         */
        public boolean check(Event event) {
            try {
                switch (fieldType) {
                    case INT:
                        return compareInt(eventField.getInt(event), compareIntValue);
                    case FLOAT:
                        return compareFloat(eventField.getFloat(event), compareFloatValue);
                    case STRING:
                        final String stringValue = (String) eventField.get(event);
                        if (stringValue == null) return false;
                        return compareString(stringValue, compareStringValue);
                    case ENUM:
                        final Enum<?> enumValue = (Enum<?>) eventField.get(event);
                        if (enumValue == null) return false;
                        return compareEnum(enumValue, compareEnumValue);
                    case BOOLEAN:
                        final Boolean booleanValue = (Boolean) eventField.get(event);
                        if (booleanValue == null) return false;
                        return compareBoolean(booleanValue, compareBooleanValue);
                    default:
                        return false;
                }
            } catch (IllegalAccessException e) {
                return false;
            }
        }

        private boolean compareInt(int actualValue, int filterValue) {
            switch (compareType) {
                case EQUALS:
                    return actualValue == filterValue;
                case NOT_EQUAL:
                    return actualValue != filterValue;
                case GREATER:
                    return actualValue > filterValue;
                case GREATER_OR_EQUAL:
                    return actualValue >= filterValue;
                case LESS:
                    return actualValue < filterValue;
                case LESS_OR_EQUAL:
                    return actualValue <= filterValue;
            }
            return false;
        }

        private boolean compareFloat(float actualValue, float filterValue) {
            switch (compareType) {
                case EQUALS:
                    return actualValue == filterValue;
                case NOT_EQUAL:
                    return actualValue != filterValue;
                case GREATER:
                    return actualValue > filterValue;
                case GREATER_OR_EQUAL:
                    return actualValue >= filterValue;
                case LESS:
                    return actualValue < filterValue;
                case LESS_OR_EQUAL:
                    return actualValue <= filterValue;
            }
            return false;
        }

        /**
         * Ordering uses lexicographic compareTo, so "b" is GREATER than "a" and "10" is LESS than
         * "9".
         */
        private boolean compareString(String actualValue, String filterValue) {
            switch (compareType) {
                case EQUALS:
                    return actualValue.equals(filterValue);
                case NOT_EQUAL:
                    return !actualValue.equals(filterValue);
                case GREATER:
                    return actualValue.compareTo(filterValue) > 0;
                case GREATER_OR_EQUAL:
                    return actualValue.compareTo(filterValue) >= 0;
                case LESS:
                    return actualValue.compareTo(filterValue) < 0;
                case LESS_OR_EQUAL:
                    return actualValue.compareTo(filterValue) <= 0;
            }
            return false;
        }

        /**
         * Equality uses identity, while ordering follows declaration order through the ordinals.
         * Example: with constants A, B, C, the compare GREATER than A matches B and C.
         */
        private boolean compareEnum(Enum<?> actualValue, Enum<?> filterValue) {
            final int actualOrdinal = actualValue.ordinal();
            final int filterOrdinal = filterValue.ordinal();
            switch (compareType) {
                case EQUALS:
                    return actualValue == filterValue;
                case NOT_EQUAL:
                    return actualValue != filterValue;
                case GREATER:
                    return actualOrdinal > filterOrdinal;
                case GREATER_OR_EQUAL:
                    return actualOrdinal >= filterOrdinal;
                case LESS:
                    return actualOrdinal < filterOrdinal;
                case LESS_OR_EQUAL:
                    return actualOrdinal <= filterOrdinal;
            }
            return false;
        }

        /**
         * Only EQUALS can match; every other compare type returns false for booleans.
         */
        private boolean compareBoolean(Boolean actualValue, Boolean filterValue) {
            switch (compareType) {
                case EQUALS:
                    return actualValue == filterValue;
                default:
                    return false;
            }
        }
    }

    /**
     * Constant names double as the exact text accepted by the compare attribute.
     */
    private enum CompareType {
        EQUALS,
        GREATER,
        LESS,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL,
        NOT_EQUAL
    }

    /**
     * OTHER marks a filter whose field could not be bound or has an unsupported type; such a
     * filter never passes.
     */
    private enum FieldType {
        INT,
        FLOAT,
        STRING,
        ENUM,
        BOOLEAN,
        OTHER
    }

    public void registerAsEventListener() {
        final EventModule module = API.get(EventModule.class);
        module.registerGenericEventListener(this);
    }

    /**
     * Removal goes through deferredDisable on the same module that registerAsEventListener used.
     */
    public void unRegisterAsEventListener() {
        final EventModule module = API.get(EventModule.class);
        module.deferredDisable(this);
    }

    /**
     * Filters are checked in order and stop at the first failure; with no filters, every event
     * passes. In SUM mode the strategy result is reported as is, e.g. static 1 reports 1 per
     * matching event. In MAX mode the field value is treated as a new best. Example: value 120
     * with current progression 100 reports 20, while a value of 90 reports nothing. Zero or
     * negative results are never reported, so progress cannot go down here.
     */
    @Override
    public void handleEvent(Event event) {
        boolean allFiltersPass = true;
        for (Filter filter : filters) {
            if (!filter.check(event)) {
                allFiltersPass = false;
                break;
            }
        }

        // Reset before the filter result is used, so a failed filter leaves zero and nothing is
        // reported.
        returnValue.set(BigNumber.ZERO);

        if (allFiltersPass) {
            try {
                incrementStrategy.apply(event, returnValue);
            } catch (IllegalAccessException e) {
                // A missing field or a denied read is turned into an unchecked exception and
                // propagates out of the event dispatch.
                throw new RuntimeException(e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }

        // Returning early on a null controller or a null progression skips reporting entirely in
        // MAX mode.
        if (allFiltersPass && incrementStrategy.isMaxAggregation()) {
            if (controller == null) {
                return;
            }

            BigNumber currentProgression = controller.getTrackingProgression(trackingName);

            if (currentProgression == null) {
                return;
            }

            if (returnValue.compareTo(currentProgression) <= 0) {
                return;
            }

            // Converts the absolute value into the increment above the stored best, because the
            // controller receives amounts to add.
            returnValue.sub(currentProgression);
        }

        if (returnValue.compareTo(BigNumber.ZERO) > 0) {
            controller.reportTrackingValueChange(trackingName, returnValue);
        }
    }

    @Override
    public Array<Class<? extends Event>> getEvents() {
        final Array<Class<? extends Event>> events = new Array<>();
        if (eventClazz != null) {
            events.add(eventClazz);
        }
        return events;
    }
}
