/*
 * Counts progress toward one clan war quest by listening for a single configured event type and
 * reporting whole-number increments to the quest manager. The constructor resolves the event class
 * from its configured name. It first checks a name registry, then tries the name as given, then
 * the game and engine event packages. It then binds each configured field filter to that class and
 * picks an increment strategy: either a fixed amount or a value read from an event field. For each
 * event, every filter must pass; the strategy then adds into a reused BigNumber, which must be a
 * positive near-integer and is clamped to int range before reportQuestProgress. Event fields are
 * read by reflection, searching up the superclass chain and forcing access.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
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
import com.dralevia.engine.utils.MathCompatUtils;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.FreeChestOpenedEvent;
import com.dralevia.zombieoutpost.events.GearEvent;
import com.dralevia.zombieoutpost.events.GraveyardEvent;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.MetroRunEvent;
import com.dralevia.zombieoutpost.events.PermanentPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.PermanentPerkUpgradedEvent;
import com.dralevia.zombieoutpost.events.ScavengerRewardClaimEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.TipCollectedEvent;
import com.dralevia.zombieoutpost.events.TradeChestOpenedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMLteChestOpenedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMLteManagerUpgrade;
import com.dralevia.zombieoutpost.events.awesome.ASMManagerAutomatedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMUpgradeCurrencyEvent;
import com.dralevia.zombieoutpost.events.fund.HarborPassQuestCompletedEvent;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunEvent;
import com.dralevia.zombieoutpost.events.missions.InGameLootEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeStartEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartFoundEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetTinderBundlePickedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetTinderFlawlessEvent;
import com.dralevia.zombieoutpost.events.missions.pets.TinderPointsGrantedEvent;
import com.dralevia.zombieoutpost.events.othercurrency.ForwardTicketEvent;
import com.dralevia.zombieoutpost.events.othercurrency.RewindTicketEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.farm.events.FarmHarvestEvent;
import com.dralevia.zombieoutpost.farm.events.FarmPlantEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMCardAddedEvent;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance tracks one quest; the static registry and package lists below are shared by every
 * instance.
 */
public class ClanWarQuestTracker implements GenericEventListener {

    /**
     * Tolerance for treating a double increment as a whole number: 3.00005 is accepted as 3, while
     * 3.001 is rejected and logged.
     */
    private static final double INTEGER_EPSILON = 0.0001d;
    private static final Logger log = LoggerFactory.getLogger(ClanWarQuestTracker.class);

    /**
     * Maps both simple and fully qualified class names to event classes; fetchEventClazz consults
     * it before any reflective lookup.
     */
    private static final ObjectMap<String, Class<? extends Event>> TRACKER_EVENT_REGISTRY = new ObjectMap<>();
    /**
     * Package suffixes appended to EngineGlobal.getPackageName() for unregistered names; they are
     * tried in this order and the first match wins, so order decides between classes sharing a
     * simple name.
     */
    private static final Array<String> CLASS_PATHS = new Array<>();
    /**
     * Suffixes appended to the fixed engine prefix; tried only after every game package has
     * failed.
     */
    private static final Array<String> ENGINE_CLASS_PATHS = new Array<>();

    static {
        CLASS_PATHS.add(".events.");
        CLASS_PATHS.add(".events.missions.");
        CLASS_PATHS.add(".events.missions.books.");
        CLASS_PATHS.add(".events.missions.drones.");
        CLASS_PATHS.add(".events.missions.pets.");
        CLASS_PATHS.add(".events.awesome.");
        CLASS_PATHS.add(".events.trade.herbs.");
        CLASS_PATHS.add(".farm.events.");
        CLASS_PATHS.add(".logic.lte.awesome.");

        ENGINE_CLASS_PATHS.add(".events.");
        ENGINE_CLASS_PATHS.add(".events.list.");
        ENGINE_CLASS_PATHS.add(".events.aq.");
        ENGINE_CLASS_PATHS.add(".events.payments.");

        // Each call stores two keys, so a quest may name either "ChestOpenEvent" or its full
        // package-qualified name.
        registerTrackerEvent(FreeChestOpenedEvent.class);
        registerTrackerEvent(ChestOpenEvent.class);
        registerTrackerEvent(TradeChestOpenedEvent.class);
        registerTrackerEvent(SlotUnlocked.class);
        registerTrackerEvent(SlotUpgraded.class);
        registerTrackerEvent(ASMCardAddedEvent.class);
        registerTrackerEvent(AdRewardGrantedEvent.class);
        registerTrackerEvent(SpinnerEvent.class);
        registerTrackerEvent(InGameLootEvent.class);
        registerTrackerEvent(TacticalAddedEvent.class);
        registerTrackerEvent(PetEnhancedEvent.class);
        registerTrackerEvent(PetAddedEvent.class);
        registerTrackerEvent(PetTinderBundlePickedEvent.class);
        registerTrackerEvent(PetTinderFlawlessEvent.class);
        registerTrackerEvent(HerbAddedEvent.class);
        registerTrackerEvent(HerbEnhancedEvent.class);
        registerTrackerEvent(TacticalEnhancedEvent.class);
        registerTrackerEvent(BookAddedEvent.class);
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
        registerTrackerEvent(ASMManagerAutomatedEvent.class);
        registerTrackerEvent(HarborPassQuestCompletedEvent.class);
        registerTrackerEvent(TipCollectedEvent.class);
        registerTrackerEvent(ScavengerRewardClaimEvent.class);
        registerTrackerEvent(MetroRunEvent.class);
        registerTrackerEvent(PetRunEvent.class);
        registerTrackerEvent(GraveyardEvent.class);
        registerTrackerEvent(LibraryRunEvent.class);
        registerTrackerEvent(ArenaFightEvent.class);
        registerTrackerEvent(DronePartEnhancedEvent.class);
        registerTrackerEvent(DronePartFoundEvent.class);
        registerTrackerEvent(FarmHarvestEvent.class);
        registerTrackerEvent(FarmPlantEvent.class);
        registerTrackerEvent(ForwardTicketEvent.class);
        registerTrackerEvent(RewindTicketEvent.class);
        registerTrackerEvent(ShovelUpgradeStartEvent.class);
        registerTrackerEvent(ShovelUpgradeEndEvent.class);
        registerTrackerEvent(GearEvent.class);
        registerTrackerEvent(TinderPointsGrantedEvent.class);
        registerTrackerEvent(LevelPerkUnlockedEvent.class);
        registerTrackerEvent(PermanentPerkUnlockedEvent.class);
        registerTrackerEvent(PermanentPerkUpgradedEvent.class);
    }

    /**
     * Reused for every event: handleEvent zeroes it, and the strategy then adds into it, so each
     * call overwrites the previous result.
     */
    private final BigNumber returnValue = new BigNumber();
    /**
     * Filters are combined with AND; an empty list lets every event of the tracked type through.
     */
    private final Array<Filter> filters = new Array<>();

    private final ClanWarQuestData questData;
    private final ClanWarQuestManager manager;
    private final String questId;
    private final IncrementStrategy incrementStrategy;
    private final Class<? extends Event> eventClazz;

    public ClanWarQuestData getQuestData() {
        return questData;
    }

    public String getQuestId() {
        return questId;
    }

    /**
     * A null questData is accepted and yields an invalid tracker: questId and eventClazz stay
     * null, so registerAsEventListener does nothing.
     */
    public ClanWarQuestTracker (ClanWarQuestData questData, ClanWarQuestManager manager) {
        this.questData = questData;
        this.manager = manager;
        // questId is assigned first because fetchEventClazz and the IncrementStrategy constructor
        // both include it in their error logs.
        this.questId = questData == null ? null : questData.getId();
        this.incrementStrategy = new IncrementStrategy(questData == null ? null : questData.getValue());
        // The class must be resolved before the filters are built, because each filter looks up
        // its field on this class.
        this.eventClazz = fetchEventClazz(questData == null ? null : questData.getEvent());

        if (questData != null) {
            // When eventClazz is null, each filter ends up as OTHER and rejects every event, but
            // such a tracker never registers anyway.
            for (int i = 0; i < questData.getFilters().size; i++) {
                Filter filter = new Filter(questData.getFilters().get(i));
                filter.setEvent(eventClazz);
                this.filters.add(filter);
            }
        }
    }

    /**
     * Null or empty keys and null classes are ignored silently; a second put with the same key
     * replaces the earlier class.
     */
    public static void registerTrackerEvent (String key, Class<? extends Event> eventClass) {
        if (key == null || key.isEmpty() || eventClass == null) return;
        TRACKER_EVENT_REGISTRY.put(key, eventClass);
    }

    /**
     * If two registered classes share a simple name, the one registered later owns that
     * simple-name key.
     */
    public static void registerTrackerEvent (Class<? extends Event> eventClass) {
        if (eventClass == null) return;
        registerTrackerEvent(eventClass.getSimpleName(), eventClass);
        registerTrackerEvent(eventClass.getName(), eventClass);
    }

    /**
     * Only the id and event class matter here; broken filters or value settings do not make a
     * tracker invalid.
     */
    public boolean isValid () {
        return questId != null && !questId.isEmpty() && eventClazz != null;
    }

    public void registerAsEventListener () {
        if (!isValid()) return;
        API.get(EventModule.class).registerGenericEventListener(this);
    }

    /**
     * Has no validity check, unlike registration; removal is handed to the module's
     * deferredDisable.
     */
    public void unRegisterAsEventListener () {
        API.get(EventModule.class).deferredDisable(this);
    }

    @Override
    public void handleEvent (Event event) {
        // Filters run first, so the increment field is never read for rejected events.
        if (!filtersPass(event)) return;

        // Zeroing is required because apply adds to the number instead of setting it.
        returnValue.set(BigNumber.ZERO);
        try {
            incrementStrategy.apply(event, returnValue);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            log.error("Failed to apply clan war quest value for quest {}", questId, e);
            return;
        }

        // Example: a float field holding 2.6 is rounded to 3 by the strategy, giving increment 3;
        // a static value of "0.5" fails the integer check and gives 0.
        int increment = toPositiveIntIncrement(returnValue);
        if (increment <= 0) return;

        manager.reportQuestProgress(questData, increment);
    }

    @Override
    public Array<Class<? extends Event>> getEvents () {
        Array<Class<? extends Event>> events = new Array<>();
        if (eventClazz != null) {
            events.add(eventClazz);
        }
        return events;
    }

    private boolean filtersPass (Event event) {
        for (int i = 0; i < filters.size; i++) {
            // Stops at the first failing filter.
            if (!filters.get(i).check(event)) {
                return false;
            }
        }
        return true;
    }

    private int toPositiveIntIncrement (BigNumber number) {
        // Zero or negative totals are dropped without logging.
        if (number.compareTo(BigNumber.ZERO) <= 0) return 0;
        double value = number.toNativeDouble();
        // NaN or infinite doubles are logged and dropped.
        if (!MathCompatUtils.isFinite(value) || value <= 0d) {
            log.error("Clan war quest {} produced invalid increment {}", questId, value);
            return 0;
        }

        long roundedValue = Math.round(value);
        // Rejects fractional totals, such as those from static values like "1.5" or BigNumber
        // fields.
        if (Math.abs(value - roundedValue) > INTEGER_EPSILON) {
            log.error("Clan war quest {} produced non-integer increment {}", questId, value);
            return 0;
        }

        // A tiny positive value such as 0.00005 passes the epsilon check but rounds to 0, so it is
        // dropped here.
        if (roundedValue <= 0L) return 0;
        // Large totals are clamped: 3e9 rounds to 3000000000 and is reported as 2147483647.
        if (roundedValue > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) roundedValue;
    }

    // Looks up the registry first, then tries the name as given, then the game and engine event packages
    private Class<? extends Event> fetchEventClazz (String eventNameInput) {
        // A missing name leaves eventClazz null, which makes isValid false.
        if (eventNameInput == null || eventNameInput.isEmpty()) {
            log.error("Clan war quest {} has no event configured", questId);
            return null;
        }

        Class<? extends Event> registeredClazz = TRACKER_EVENT_REGISTRY.get(eventNameInput);
        if (registeredClazz != null) return registeredClazz;

        // Trying the raw name first lets a quest give the fully qualified name of an unregistered
        // class.
        Class<? extends Event> resolved = resolveEventClass(eventNameInput, eventNameInput);
        if (resolved != null) return resolved;

        for (int i = 0; i < CLASS_PATHS.size; i++) {
            // For example, the package name plus ".events.missions." plus the configured name.
            String className = EngineGlobal.getPackageName() + CLASS_PATHS.get(i) + eventNameInput;
            resolved = resolveEventClass(className, eventNameInput);
            if (resolved != null) return resolved;
        }

        for (int i = 0; i < ENGINE_CLASS_PATHS.size; i++) {
            String className = "com.dralevia.engine" + ENGINE_CLASS_PATHS.get(i) + eventNameInput;
            resolved = resolveEventClass(className, eventNameInput);
            if (resolved != null) return resolved;
        }

        log.error("Event class not found for clan war quest {}: {}", questId, eventNameInput);
        return null;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Event> resolveEventClass (String className, String originalName) {
        try {
            // Any exception from forName, such as a missing class, returns null quietly so the
            // caller moves on to the next candidate; a class that exists but is not an Event is
            // logged instead.
            Class<?> clazz = ClassReflection.forName(className);
            if (!Event.class.isAssignableFrom(clazz)) {
                log.error("Resolved non-event class for clan war quest {}: {} -> {}", questId, originalName, className);
                return null;
            }
            return (Class<? extends Event>) clazz;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Walks from the given class up through its superclasses, so inherited private fields are
     * found; the first declaration found wins, so a subclass field shadows one with the same name
     * higher up. Throws only when no class in the chain declares the name.
     */
    private static Field resolveEventField (Class<?> eventClazz, String fieldName) throws NoSuchFieldException {
        Class<?> current = eventClazz;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                // Access is forced so private and protected event fields can be read.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * One comparison of an event field against a configured value. setEvent resolves the field and
     * parses the target once; check reads the field from each event.
     */
    private class Filter {

        private final String fieldName;
        private final String compareValue;
        private final CompareType compareType;

        private Field eventField;
        private FieldType fieldType;

        /**
         * Only the member that matches fieldType is ever set.
         */
        private int compareIntValue;
        private float compareFloatValue;
        private String compareStringValue;
        private Enum<?> compareEnumValue;
        private Boolean compareBooleanValue;

        Filter (ClanWarQuestFilterData filterData) {
            this.fieldName = filterData == null ? null : filterData.getField();
            this.compareValue = filterData == null ? null : filterData.getValue();
            this.compareType = parseCompareType(filterData == null ? null : filterData.getCompare());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void setEvent (Class<? extends Event> eventClass) {
            // A missing field name or value marks the filter OTHER, which rejects every event, so
            // a broken filter blocks all progress instead of being skipped.
            if (eventClass == null || fieldName == null || fieldName.isEmpty() || compareValue == null) {
                fieldType = FieldType.OTHER;
                return;
            }

            try {
                // NumberFormatException from the int and float parses, and Enum.valueOf on an
                // unknown constant, are both IllegalArgumentException, so a value such as "abc" on
                // an int field lands in the catch as OTHER.
                eventField = resolveEventField(eventClass, fieldName);
                Class<?> clazz = eventField.getType();
                if (clazz == int.class) {
                    fieldType = FieldType.INT;
                    compareIntValue = Integer.parseInt(compareValue);
                } else if (clazz == float.class) {
                    fieldType = FieldType.FLOAT;
                    compareFloatValue = Float.parseFloat(compareValue);
                } else if (clazz == String.class) {
                    fieldType = FieldType.STRING;
                    compareStringValue = compareValue;
                } else if (clazz == boolean.class) {
                    fieldType = FieldType.BOOLEAN;
                    // parseBoolean never throws: any text other than "true", ignoring case,
                    // becomes false.
                    compareBooleanValue = Boolean.parseBoolean(compareValue);
                } else if (clazz.isEnum()) {
                    fieldType = FieldType.ENUM;
                    compareEnumValue = Enum.valueOf((Class) clazz, compareValue);
                } else {
                    fieldType = FieldType.OTHER;
                }
            } catch (NoSuchFieldException | IllegalArgumentException e) {
                log.error("Invalid clan war quest filter for quest {} field {}", questId, fieldName, e);
                fieldType = FieldType.OTHER;
            }
        }

        /**
         * The event value is the left operand and the configured value the right; a failed field
         * read also returns false.
         */
        boolean check (Event event) {
            try {
                switch (fieldType) {
                    case INT -> {
                        int value = eventField.getInt(event);
                        return compareInt(value, compareIntValue);
                    }
                    case FLOAT -> {
                        float value = eventField.getFloat(event);
                        return compareFloat(value, compareFloatValue);
                    }
                    case STRING -> {
                        String value = (String) eventField.get(event);
                        // A null field value fails even under NOT_EQUAL.
                        return value != null && compareString(value, compareStringValue);
                    }
                    case ENUM -> {
                        Enum<?> value = (Enum<?>) eventField.get(event);
                        return value != null && compareEnum(value, compareEnumValue);
                    }
                    case BOOLEAN -> {
                        Boolean value = (Boolean) eventField.get(event);
                        // Booleans support only EQUALS; compareBoolean returns false for every
                        // other compare type.
                        return value != null && compareBoolean(value, compareBooleanValue);
                    }
                    case OTHER -> {
                        return false;
                    }
                }
            } catch (IllegalAccessException e) {
                log.error("Failed to read clan war quest filter field {} for quest {}", fieldName, questId, e);
                return false;
            }
            // Needed because a switch statement on an enum is not required to cover every
            // constant.
            return false;
        }

        /**
         * The name must match a CompareType constant exactly, including case; anything else falls
         * back to EQUALS.
         */
        private CompareType parseCompareType (String compareTypeString) {
            if (compareTypeString == null || compareTypeString.isEmpty()) return CompareType.EQUALS;
            try {
                return CompareType.valueOf(compareTypeString);
            } catch (IllegalArgumentException e) {
                return CompareType.EQUALS;
            }
        }

        /**
         * Example: with GREATER and a target of 5, the value 6 passes and 5 fails.
         */
        private boolean compareInt (int value, int target) {
            switch (compareType) {
                case EQUALS -> {
                    return value == target;
                }
                case NOT_EQUAL -> {
                    return value != target;
                }
                case GREATER -> {
                    return value > target;
                }
                case GREATER_OR_EQUAL -> {
                    return value >= target;
                }
                case LESS -> {
                    return value < target;
                }
                case LESS_OR_EQUAL -> {
                    return value <= target;
                }
            }
            return false;
        }

        /**
         * Uses exact float equality; the target is parsed with Float.parseFloat, so "0.1" matches
         * a field holding 0.1f.
         */
        private boolean compareFloat (float value, float target) {
            switch (compareType) {
                case EQUALS -> {
                    return value == target;
                }
                case NOT_EQUAL -> {
                    return value != target;
                }
                case GREATER -> {
                    return value > target;
                }
                case GREATER_OR_EQUAL -> {
                    return value >= target;
                }
                case LESS -> {
                    return value < target;
                }
                case LESS_OR_EQUAL -> {
                    return value <= target;
                }
            }
            return false;
        }

        /**
         * Ordering is by String.compareTo on UTF-16 code units, so "10" sorts before "9".
         */
        private boolean compareString (String value, String target) {
            switch (compareType) {
                case EQUALS -> {
                    return value.equals(target);
                }
                case NOT_EQUAL -> {
                    return !value.equals(target);
                }
                case GREATER -> {
                    return value.compareTo(target) > 0;
                }
                case GREATER_OR_EQUAL -> {
                    return value.compareTo(target) >= 0;
                }
                case LESS -> {
                    return value.compareTo(target) < 0;
                }
                case LESS_OR_EQUAL -> {
                    return value.compareTo(target) <= 0;
                }
            }
            return false;
        }

        /**
         * Ordering comparisons use the declaration order of the enum's constants.
         */
        private boolean compareEnum (Enum<?> enum1, Enum<?> enum2) {
            int ordinal1 = enum1.ordinal();
            int ordinal2 = enum2.ordinal();
            switch (compareType) {
                case EQUALS -> {
                    return enum1 == enum2;
                }
                case NOT_EQUAL -> {
                    return enum1 != enum2;
                }
                case GREATER -> {
                    return ordinal1 > ordinal2;
                }
                case GREATER_OR_EQUAL -> {
                    return ordinal1 >= ordinal2;
                }
                case LESS -> {
                    return ordinal1 < ordinal2;
                }
                case LESS_OR_EQUAL -> {
                    return ordinal1 <= ordinal2;
                }
            }
            return false;
        }

        private boolean compareBoolean (Boolean value1, Boolean value2) {
            switch (compareType) {
                case EQUALS -> {
                    return value1 == value2;
                }
            }
            return false;
        }
    }

    /**
     * Holds either a fixed amount or a field name; a missing type or "static" means a fixed
     * amount, and "field" means reading the event.
     */
    private class IncrementStrategy {

        /**
         * Scratch number reused to parse string fields without allocating a new one per event.
         */
        private final BigNumber stringToBigNumberTmp = BigNumber.make(0);
        private final BigNumber staticValue;
        private final String fetchField;

        IncrementStrategy (ClanWarQuestValueData valueData) {
            String type = valueData == null ? null : valueData.getType();
            String value = valueData == null ? null : valueData.getValue();

            if (type == null || type.isEmpty() || "static".equals(type)) {
                staticValue = parseStaticValue(value);
                fetchField = null;
                return;
            }

            if ("field".equals(type)) {
                staticValue = null;
                fetchField = value;
                return;
            }

            log.error("Unsupported clan war quest value type {} for quest {}", type, questId);
            // A non-null zero makes apply add nothing, so events of an unsupported type never
            // count.
            staticValue = BigNumber.ZERO;
            fetchField = null;
        }

        private BigNumber parseStaticValue (String value) {
            try {
                // An empty value defaults to "1", so each passing event counts once; an unparsable
                // value becomes zero and the quest never progresses.
                return new BigNumber(value == null || value.isEmpty() ? "1" : value);
            } catch (Exception e) {
                log.error("Invalid static clan war quest value {} for quest {}", value, questId, e);
                return BigNumber.ZERO;
            }
        }

        /**
         * Adds into outBigNumber; the caller must zero it first. A fixed amount takes precedence
         * over any field.
         */
        void apply (Object event, BigNumber outBigNumber) throws IllegalAccessException, NoSuchFieldException {
            if (staticValue != null) {
                outBigNumber.add(staticValue);
                return;
            }

            // A "field" type with no field name adds nothing, leaving the total at zero.
            if (fetchField == null || fetchField.isEmpty()) return;

            // Resolves on the event's runtime class, not eventClazz, so fields declared only on a
            // subclass are found too; the lookup is repeated for every event.
            Field field = resolveEventField(event.getClass(), fetchField);
            Class<?> type = field.getType();
            if (type == int.class) {
                outBigNumber.add(field.getInt(event));
            } else if (type == float.class) {
                // Floats are rounded to the nearest whole number before adding: 2.5 becomes 3 and
                // 2.4 becomes 2.
                outBigNumber.add(Math.round(field.getFloat(event)));
            } else if (type == BigNumber.class) {
                outBigNumber.add((BigNumber) field.get(event));
            } else if (type == String.class) {
                String value = (String) field.get(event);
                // An empty or unparsable string adds nothing; the parse failure is swallowed.
                if (value != null && !value.isEmpty()) {
                    try {
                        stringToBigNumberTmp.set(value);
                        outBigNumber.add(stringToBigNumberTmp);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * OTHER marks a filter that could not be bound and therefore fails every check.
     */
    private enum FieldType {
        INT,
        FLOAT,
        STRING,
        ENUM,
        BOOLEAN,
        OTHER
    }

    /**
     * Constant names must match the quest's compare strings exactly, as parseCompareType uses
     * valueOf.
     */
    private enum CompareType {
        EQUALS,
        GREATER,
        LESS,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL,
        NOT_EQUAL
    }
}
