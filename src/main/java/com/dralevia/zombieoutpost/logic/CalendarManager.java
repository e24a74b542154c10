/*
 * Keeps an in-memory copy of the scheduler's calendar entries, rebuilt whenever a
 * CalendarUpdatedEvent arrives, both as an event-id map and as a list in scheduler order. Instance
 * methods answer timing and lookup queries against that copy. Static helpers join entries with
 * realm config payload JSON, keyed by scheduler entry id, to decide event type, visibility,
 * titles, icons and upcoming lists. Lookups find nothing until the first update has run
 * populateData. Several methods write into shared scratch arrays or the MiscUtils builders, so a
 * returned array or CharSequence is overwritten by the next call that uses the same buffer.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.scheduler.CalendarUpdatedEvent;
import com.dralevia.engine.scheduler.SchedulerClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.events.awesome.CalendarManagerDataPopulatedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ASMEventFeature;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.calendar.CalendarDialog;
import com.dralevia.zombieoutpost.ui.calendar.CalendarUtils;
import com.dralevia.zombieoutpost.ui.calendar.CustomDateFormatter;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(CalendarManager.class);
    /**
     * Static scratch buffers: tempEntries is used by getNextUpcomingOrNull and
     * getUpcomingEventIdList, temporaryFutureEventsArray by getOnlyFutureEvents, and
     * tempAddedSchedulerEntry tracks scheduler ids already emitted in getUpcomingEventIdList.
     */
    private static final Array<CalendarEntry> tempEntries = new Array<>();
    private static final Array<CalendarEntry> temporaryFutureEventsArray = new Array<>();
    private static final Array<String> tempAddedSchedulerEntry = new Array<>();

    /**
     * Reusable buffer returned directly by findAllBySchedulerId, so a caller holding that result
     * sees it cleared by the next lookup that uses tmpArray.
     */
    public final Array<CalendarEntry> tmpArray = new Array<>();
    /**
     * Keyed by event id; if two entries share an event id, the later one in scheduler order
     * replaces the earlier.
     */
    private final ObjectMap<String, CalendarEntry> eventIdCalendarMap;
    /**
     * Unlike the map, this list keeps every entry, including duplicates of an event id, in the
     * order the scheduler returned them.
     */
    private final Array<CalendarEntry> currentScheduledEvents;

    /**
     * Returns the live list rather than a copy; it is cleared and refilled on every calendar
     * update.
     */
    public Array<CalendarEntry> getCurrentScheduledEvents() {
        return currentScheduledEvents;
    }

    public CalendarManager() {
        // Registration lets the @EventHandler methods below receive events; both containers stay
        // empty until the first calendar update.
        API.get(EventModule.class).registerEventListener(this);
        this.eventIdCalendarMap = new ObjectMap<>();
        this.currentScheduledEvents = new Array<>();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCalendarUpdated(CalendarUpdatedEvent event) {
        this.populateData();
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        if (tutorialFeatureManager.getFeature(ASMEventFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            CalendarDialog calendarDialog = DialogManager.get(CalendarDialog.class);
            calendarDialog.update();
        }
    }

    @EventHandler
    public void onRushUnlocked(FeatureUnlockedEvent event) {
        if (event.getFeature() == UnlockFeaturePayload.Feature.RUSH_EVENTS) {
            CalendarDialog calendarDialog = DialogManager.get(CalendarDialog.class);
            calendarDialog.update();
        }
    }

    private void populateData() {
        // Both containers are cleared before refilling so entries removed by the scheduler
        // disappear, and the populated event fires only after both are complete.
        this.eventIdCalendarMap.clear();
        this.currentScheduledEvents.clear();
        for (CalendarEntry entry : API.get(SchedulerClient.class).getCalendarEntries()) {
            this.eventIdCalendarMap.put(entry.getEventId(), entry);
            this.currentScheduledEvents.add(entry);
        }
        API.get(EventModule.class).quickFire(CalendarManagerDataPopulatedEvent.class);
    }

    /**
     * Negative once the event has ended, and 0 for an unknown id, which reads the same as an event
     * ending now; e.g. end 10000 and now 4000 gives 6000.
     */
    public long getTimeLeftMillis(String eventId) {
        CalendarEntry eventCalendarEntry = this.eventIdCalendarMap.get(eventId);

        if (eventCalendarEntry == null) return 0L;

        return eventCalendarEntry.getEndTimestamp() - API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    /**
     * Same scheme as getTimeLeftMillis against the start time, so the value is negative once the
     * event has begun.
     */
    public long getTimeLeftUntilStartMillis(String eventId) {
        CalendarEntry eventCalendarEntry = this.eventIdCalendarMap.get(eventId);
        if (eventCalendarEntry == null) return 0L;

        return eventCalendarEntry.getStartTimestamp() - API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    /**
     * The containsKey check separates a missing id, which is logged and returns null, from a
     * present one.
     */
    public CalendarEntry getEntryFromEventId(String eventId) {
        if (this.eventIdCalendarMap.containsKey(eventId)) {
            return this.eventIdCalendarMap.get(eventId);
        }
        log.error("Failed to retrieve calendar entry with event id {}", eventId);
        return null;
    }

    /**
     * An unknown id falls back to the current time, so callers treat it as an event ending right
     * now.
     */
    public long getEndTimestamp(String eventId) {
        if (this.getEntryFromEventId(eventId) != null) {
            return this.getEntryFromEventId(eventId).getEndTimestamp();
        }
        return API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    public long getStartTimeStamp(String eventId) {
        // An unknown id is logged twice, here and in getEntryFromEventId, before falling back to
        // the current time.
        CalendarEntry entry = this.getEntryFromEventId(eventId);
        if (entry != null) {
            return entry.getStartTimestamp();
        }
        log.error("Calendar entry with event id {} was not found", eventId);
        return API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    public boolean isActive(String eventId) {
        // Example: start 1000, end 200000, now 100000 gives 200000 > 160000 and 1000 < 100000, so
        // the event is active. For an unknown id both timestamps fall back to earlier clock reads,
        // so the end check fails and the result is false; any exception is logged and also yields
        // false.
        try {
            long endTimestamp = this.getEndTimestamp(eventId);
            long startTimeStamp = this.getStartTimeStamp(eventId);

            // Events ending within the next minute are not treated as active
            long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            return (endTimestamp > currentTime + TimeUnit.MINUTES.toMillis(1) && startTimeStamp < currentTime);
        } catch (Exception e) {
            log.error("Failed to check if event is active for id: {}", eventId, e);
        }
        return false;
    }

    public boolean isScheduledToStart(String eventId) {
        // For an unknown id the fallback start is an earlier read of the same clock, so the result
        // is false unless the clock moves backward.
        return this.getStartTimeStamp(eventId) > API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }

    public void findBySchedulerEntryId(String schedulerEntryId, Array<CalendarEntry> entries) {
        // Appends matches in list order without clearing the target, so callers can accumulate
        // results across several ids.
        for (CalendarEntry entry : this.currentScheduledEvents) {
            if (entry.getSchedulerEntryId().equals(schedulerEntryId)) {
                entries.add(entry);
            }
        }
    }

    public CalendarEntry findClosestNotFinishedEvent(String schedulerEntryId) {
        // Returns the first entry in list order whose end is after now and whose scheduler id
        // matches, not necessarily the one ending soonest. It uses System.currentTimeMillis rather
        // than the platform clock, and returns null for a null id or no match.
        if (schedulerEntryId == null) return null;

        long currentTimeMillis = System.currentTimeMillis();
        for (CalendarEntry entry : currentScheduledEvents) {
            long endTimestamp = entry.getEndTimestamp();
            if (endTimestamp <= currentTimeMillis) continue;

            String entrySchedulerEntryId = entry.getSchedulerEntryId();
            if (entrySchedulerEntryId == null) continue;

            if (entrySchedulerEntryId.equals(schedulerEntryId)) {
                return entry;
            }
        }

        return null;
    }

    public Array<CalendarEntry> findAllBySchedulerId(String schedulerEntryId) {
        this.tmpArray.clear();
        for (CalendarEntry entry : this.currentScheduledEvents) {
            // Calling equals on the argument tolerates entries whose scheduler id is null.
            if (schedulerEntryId.equals(entry.getSchedulerEntryId())) {
                tmpArray.add(entry);
            }
        }

        return this.tmpArray;
    }

    public CalendarEntry findRelevantCalendarEntryBySchedulerEntryId(String schedulerEntryId) {
        // Collects all matches, drops those CalendarUtils deems not relevant, sorts by
        // CalendarEntry's own ordering and returns the first, or null if none survive.
        this.tmpArray.clear();
        this.findBySchedulerEntryId(schedulerEntryId, this.tmpArray);
        CalendarUtils.removeNonRelevantEntries(this.tmpArray);
        this.tmpArray.sort();
        if (this.tmpArray.isEmpty()) {
            return null;
        }
        return this.tmpArray.first();
    }

    public void findRelevantCalendarEntriesBySchedulerEntryIds(Array<String> schedulerEntryIds, Array<CalendarEntry> entries) {
        // The target is not cleared, so the relevance filter also applies to anything the caller
        // already put in it.
        findCalendarEntriesBySchedulerEntryIds(schedulerEntryIds, entries);
        CalendarUtils.removeNonRelevantEntries(entries);
    }

    public void findCalendarEntriesBySchedulerEntryIds(Array<String> schedulerEntryIds, Array<CalendarEntry> entries) {
        for (String schedulerEntryId : schedulerEntryIds) {
            findBySchedulerEntryId(schedulerEntryId, entries);
        }
        // The sort covers the whole target array, including entries the caller added beforehand.
        entries.sort();
    }

    public void findByType(String type, Array<CalendarEntry> entries) {
        // Entries with no payload for their scheduler id are skipped. A payload without "type"
        // reads as "", so it matches only when the requested type is "".
        ObjectMap<String, JsonValue> objectMap = API.get(RealmClient.class).getRealmConfigCache().getEntryIdPayloadJsonMap();
        for (CalendarEntry entry : this.currentScheduledEvents) {
            JsonValue payloadJson = objectMap.get(entry.getSchedulerEntryId());
            if (payloadJson != null && payloadJson.getString("type", "").equals(type)) entries.add(entry);
        }
    }

    public void findByType(Array<String> types, Array<CalendarEntry> entries) {
        ObjectMap<String, JsonValue> objectMap = API.get(RealmClient.class).getRealmConfigCache().getEntryIdPayloadJsonMap();
        for (CalendarEntry entry : this.currentScheduledEvents) {
            JsonValue payloadJson = objectMap.get(entry.getSchedulerEntryId());
            // contains with identity false compares by equals, so type strings need not be the
            // same instances.
            if (payloadJson != null && types.contains(payloadJson.getString("type", ""), false)) entries.add(entry);
        }
    }

    public static Drawable getEventBigIcon(String iconName) {
        // A missing drawable surfaces as GdxRuntimeException, which is swallowed, so callers get
        // null instead.
        Drawable drawable = null;
        try {
            drawable = Resources.getDrawable("global/ui-chat-" + iconName + "-icon");
        } catch (GdxRuntimeException e) {}
        return drawable;
    }

    public static boolean shouldShowInfo(CalendarEntry calendarEntry) {
        // ASM entries are always disclosed; RUSH entries only when they start within two days of
        // server time. FLAGSHIP, unknown or missing types and missing payloads return false.
        // Example: now 0 and a start 3 days away exceeds the 2-day limit, so the result is false.
        JsonValue jsonData = getPayloadJsonFromEntry(calendarEntry);
        if (jsonData == null) return false;

        CalendarManager.EntryEventType entryEventType = EntryEventType.fromString(jsonData.getString("type", null));

        if (entryEventType == EntryEventType.ASM) {
            return true;
        } else if (entryEventType == EntryEventType.RUSH) {
            final long timeLimit = CalendarUtils.currentServerTimeMillis() + TimeUnit.DAYS.toMillis(2);

            if (calendarEntry.getStartTimestamp() <= timeLimit) { // If start date is in more than 2 days, undisclose
                return true;
            }
        }

        return false;
    }

    public EntryEventType getEventType(String schedulerEntryId) {
        // Returns null when the payload or its "type" is missing, and fromString also gives null
        // for an unrecognised type string.
        JsonValue jsonValue = getPayloadJsonFromSchedulerId(schedulerEntryId);
        if (jsonValue == null) return null;

        String type = jsonValue.getString("type", null);
        if (type == null) {
            log.error("Failed to retrieve subtype from event id {}, bad data from backend", schedulerEntryId);
            return null;
        }
        return CalendarManager.EntryEventType.fromString(type);
    }

    public RushSubType getRushEventSubType(String schedulerEntryId) {
        // Once a subtype string is present, anything not starting with "spinner-" maps to QUEST.
        JsonValue jsonValue = getPayloadJsonFromSchedulerId(schedulerEntryId);
        if (jsonValue == null) return null;
        String subtype = jsonValue.getString("eventSubtype", null);

        if (subtype == null) {
            log.error("Failed to retrieve eventSubtype from event id {}, bad data from backend", schedulerEntryId);
            return null;
        }

        return RushSubType.fromString(subtype);
    }

    /**
     * Return descriptor text, start hour and realm zone representable in the UI
     */
    public static CharSequence getEventInformation(CalendarEntry calendarEntry) {
        // The text is built in the shared MiscUtils.builder2; getRealmZoneFormatted writes to the
        // separate MiscUtils.builder, so appending its result here does not clobber the buffer
        // being built. Undisclosed entries get the placeholder key instead of details.
        if (shouldShowInfo(calendarEntry)) {
            CharArray sb = MiscUtils.builder2;
            sb.setLength(0);

            sb.append(CalendarManager.getDescriptorText(calendarEntry));
            sb.append(" ");
            sb.append(CustomDateFormatter.formatHoursAndMinutes(calendarEntry.getStartTimestamp()));
            sb.append(" ");
            sb.append(getRealmZoneFormatted());

            return sb;
        }
        return I18NKeys.UNDISCLOSED_RUSH.getKey();
    }

    public static long getRealmOffsetSeconds() {
        // The cached offset is negated, so a cached -3600 is reported as +3600.
        RealmClient realmClient = API.get(RealmClient.class);
        return realmClient.getRealmConfigCache().getOffsetSeconds() * -1L;
    }

    public static CharSequence getRealmZoneFormatted() {
        // Uses the shared MiscUtils.builder. A zero offset gets "+", and the signed offset itself
        // is passed to formatSeconds.
        final CharArray sb = MiscUtils.builder;
        sb.setLength(0);
        sb.append("(GMT ");
        long currentOffset = getRealmOffsetSeconds();
        if (currentOffset >= 0) {
            sb.append("+");
        } else {
            sb.append("-");
        }
        sb.append(CustomDateFormatter.formatSeconds(currentOffset));
        sb.append(")");
        return sb;
    }

    public static CharSequence getTitleFromSchedulerId(String schedulerEntryId) {
        RealmClient realm = API.get(RealmClient.class);
        // Reads the payload through RealmClient directly, not through this class's logging helper.
        // ASM titles come from "mapName" and RUSH and FLAGSHIP titles from "viewId", turned into a
        // key by getTitleFromName and then translated. libGDX getString without a default throws
        // when the field is absent.
        JsonValue jsonValue = realm.getPayloadJsonFromSchedulerId(schedulerEntryId);
        if (jsonValue == null) {
            log.error("Failed to get title from scheduler id {}", schedulerEntryId);
            return null;
        }
        EntryEventType type = EntryEventType.fromString(jsonValue.getString("type", ""));
        if (type == null) {
            log.error("Failed to get title from scheduler id {}", schedulerEntryId);
            return null;
        }
        switch (type) {
            case ASM: {
                String viewId = jsonValue.getString("mapName");
                return API.get(Localization.class).getTranslatedKey(getTitleFromName(viewId));
            }
            case RUSH:
            case FLAGSHIP: {
                String viewId = jsonValue.getString("viewId");
                return API.get(Localization.class).getTranslatedKey(getTitleFromName(viewId));
            }
        }
        log.error("Failed to get title from scheduler id {}", schedulerEntryId);
        return null;
    }

    public static CharSequence getDescriptorText(CalendarEntry calendarEntry) {
        // shouldShowInfo runs before the switch and returns false for a null type, which keeps a
        // null type out of the switch; FLAGSHIP entries that pass it return null.
        JsonValue jsonValue = getPayloadJsonFromEntry(calendarEntry);
        if (jsonValue == null) return null;

        EntryEventType type = EntryEventType.fromString(jsonValue.getString("type", null));

        if (!shouldShowInfo(calendarEntry)) {
            return I18NKeys.UNDISCLOSED_RUSH.getKey();
        }
        switch (type) {
            case ASM: {
                String viewId = jsonValue.getString(ASMEventPayloadStructure.MAP_NAME.jsonName);
                return API.get(Localization.class).getTranslatedKey(getTitleFromName(viewId));
            }
            case RUSH:{
                String viewId = jsonValue.getString(RushEventPayloadStructure.RUSH_NAME.jsonName);
                return API.get(Localization.class).getTranslatedKey(getTitleFromName(viewId));
            }
        }
        return null;
    }

    public static String getASMIconPathFromSchedulerId(String schedulerId) {
        // Returns null when the payload or "mapName" is missing; otherwise the path prefix plus
        // the map name.
        JsonValue jsonValue = getPayloadJsonFromSchedulerId(schedulerId);
        if (jsonValue == null) return null;
        String textureId = jsonValue.getString("mapName", null);
        if (textureId == null) return null;
        return "global/ui-rush-event-asm-" + textureId;
    }

    public static String getSpinnerCurrencyIconPathFromSchedulerId(String schedulerId) {
        // The DEFAULT subtype uses the spinner ticket icon, and every other subtype uses the
        // legendary ticket icon.
        JsonValue jsonValue = getPayloadJsonFromSchedulerId(schedulerId);
        if (jsonValue == null) return null;
        String subtype = jsonValue.getString("eventSubtype", null);
        if (subtype == null) return null;

        FlagshipRushController.EventSubtype eventSubType = FlagshipRushController.EventSubtype.fromIdentifier(subtype);

        if (eventSubType == FlagshipRushController.EventSubtype.DEFAULT) {
            return "global/ui-spinner-ticket-currency";
        } else {
            return "global/ui-legendary-ticket-currency";
        }
    }

    public static JsonValue getPayloadJsonFromSchedulerId(String schedulerId) {
        // The containsKey check lets a missing key be logged separately from a present one.
        ObjectMap<String, JsonValue> objectMap = API.get(RealmClient.class).getRealmConfigCache().getEntryIdPayloadJsonMap();
        if (objectMap.containsKey(schedulerId)) {
            return objectMap.get(schedulerId);
        }
        log.error("Failed to retrieve payload json from scheduler id {}", schedulerId);
        return null;
    }

    public static JsonValue getPayloadJsonFromEntry(CalendarEntry calendarEntry) {
        return getPayloadJsonFromSchedulerId(calendarEntry.getSchedulerEntryId());
    }

    public static CalendarEntry getLatestFinishingEvent(Array<CalendarEntry> eventIds) {
        // Ties keep the earlier entry because the comparison is strict; an empty array gives null.
        if (eventIds.isEmpty()) return null;
        CalendarEntry latestFinisher = eventIds.first();
        for (CalendarEntry entry : eventIds) {
            if (entry.getEndTimestamp() > latestFinisher.getEndTimestamp()) {
                latestFinisher = entry;
            }
        }
        return latestFinisher;
    }

    public static String getNextUpcomingOrNull(long beginVisibilityMillis) {
        // Scans "asm" entries in sorted order and returns the first event id that starts strictly
        // after now, no later than beginVisibilityMillis, and has no rush controller yet. It
        // returns null otherwise and reuses tempEntries.
        CalendarManager calendarManager = API.get(CalendarManager.class);
        GlobalRushSystem rushSystem = API.get(GlobalRushSystem.class);
        ObjectMap<String, ARushController> rushMap = rushSystem.getControllersMap();

        final Array<CalendarEntry> result = tempEntries;
        result.clear();

        calendarManager.findByType("asm", result);
        result.sort();

        for (CalendarEntry entry : result) {
            long startTimestamp = entry.getStartTimestamp();

            if (System.currentTimeMillis() < startTimestamp && startTimestamp <= beginVisibilityMillis && !rushMap.containsKey(entry.getEventId())) {
                return entry.getEventId();
            }
        }

        return null;
    }

    public static Array<String> getOnlyFutureEvents(Array<String> result, String type, int maxSize, long beginVisibilityMillis) {
        // Appends to result without clearing it. The loop breaks at the first entry in sorted
        // order that has already started, or when result.size equals maxSize. Since the size check
        // happens after each add, a maxSize of 0, or one already passed by the caller's contents,
        // never stops the loop early.
        CalendarManager calendarManager = API.get(CalendarManager.class);
        GlobalRushSystem rushSystem = API.get(GlobalRushSystem.class);
        ObjectMap<String, ARushController> rushMap = rushSystem.getControllersMap();

        final Array<CalendarEntry> eventArray = temporaryFutureEventsArray;
        eventArray.clear();
        tempAddedSchedulerEntry.clear();

        calendarManager.findByType(type, eventArray);
        eventArray.sort();

        for (CalendarEntry entry : eventArray) {
            long startTimestamp = entry.getStartTimestamp();

            if (API.get(PlatformUtils.class).Misc().currentTimeMillis() < startTimestamp) {
                if (startTimestamp <= beginVisibilityMillis && !rushMap.containsKey(entry.getEventId())) {
                    result.add(entry.getEventId());
                    if (result.size == maxSize) {
                        break;
                    }
                }
            } else {
                break;
            }
        }

        return result;
    }

    public static Array<String> getUpcomingEventIdList(Array<String> result, String type, int maxSize, long beginVisibilityMillis) {
        // Unlike getOnlyFutureEvents, started entries are skipped rather than ending the scan, and
        // only the first event id per scheduler entry is kept; e.g. events e1 and e2 both under
        // scheduler id A yield only e1. It uses the System clock and shares tempEntries with
        // getNextUpcomingOrNull.
        CalendarManager calendarManager = API.get(CalendarManager.class);
        GlobalRushSystem rushSystem = API.get(GlobalRushSystem.class);
        ObjectMap<String, ARushController> rushMap = rushSystem.getControllersMap();

        final Array<CalendarEntry> eventArray = tempEntries;
        eventArray.clear();
        tempAddedSchedulerEntry.clear();

        calendarManager.findByType(type, eventArray);
        eventArray.sort();

        for (CalendarEntry entry : eventArray) {
            long startTimestamp = entry.getStartTimestamp();

            if (System.currentTimeMillis() < startTimestamp) {
                if (startTimestamp <= beginVisibilityMillis && !rushMap.containsKey(entry.getEventId())) {
                    if (!tempAddedSchedulerEntry.contains(entry.getSchedulerEntryId(), false)) {
                        result.add(entry.getEventId());
                        tempAddedSchedulerEntry.add(entry.getSchedulerEntryId());
                        if (result.size == maxSize) {
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    public long getRealmAgeMillis() {
        // Age is measured from the later of the realm and namespace start times using the System
        // clock.
        GameAccount gameAccount = API.get(SaveData.class).getCurrentGameAccount();
        long startTime = Math.max(gameAccount.getRealmStartTime(), gameAccount.getNamespaceStartTime());
        return System.currentTimeMillis() - startTime;
    }

    public static long getEndTimeStamp(String eventId) {
        // Static shortcut to the instance method, with the same fallback to the current time for
        // unknown ids.
        CalendarManager calendarManager = API.get(CalendarManager.class);
        return calendarManager.getEndTimestamp(eventId);
    }

    /**
     * Maps ASM payload fields to their JSON key names.
     */
    private enum ASMEventPayloadStructure {
        MAP_NAME("mapName")
        ;

        final String jsonName;

        ASMEventPayloadStructure(String jsonName) {
            this.jsonName = jsonName;
        }
    }

    /**
     * Maps rush payload fields to their JSON key names; public so other classes can read them
     * through getJsonName.
     */
    public enum RushEventPayloadStructure {
        RUSH_NAME("viewId")
        ;

        final String jsonName;

        RushEventPayloadStructure(String jsonName) {
            this.jsonName = jsonName;
        }

        public String getJsonName() {
            return jsonName;
        }
    }

    public static String getTitleFromName(String name) {
        // Example: "city-night" becomes "CITY_NIGHT_TITLE". Locale.ENGLISH keeps upper-casing
        // independent of the device locale, for example the Turkish dotted i.
        return name.replace("-","_").toUpperCase(Locale.ENGLISH) + "_TITLE";
    }

    /**
     * groupName holds the string used in the payload "type" field.
     */
    public enum EntryEventType {
        ASM("asm"),
        RUSH("rush"),
        FLAGSHIP("flagship");

        final String groupName;

        public String getGroupName() {
            return groupName;
        }

        EntryEventType(String groupName) {
            this.groupName = groupName;
        }

        public static CalendarManager.EntryEventType fromString(String groupName) {
            // Matching is exact and case-sensitive; null or any other string gives null.
            if (groupName == null) return null;

            switch (groupName) {
                case "rush": {
                    return CalendarManager.EntryEventType.RUSH;
                }
                case "asm": {
                    return CalendarManager.EntryEventType.ASM;
                }
                case "flagship": {
                    return CalendarManager.EntryEventType.FLAGSHIP;
                }
            }
            return null;
        }
    }

    public enum RushSubType {
        QUEST,
        SPINNER;

        public static RushSubType fromString(String groupName) {
            // A null argument would throw here; getRushEventSubType checks for null before calling
            // it.
            if (groupName.startsWith("spinner-")) {
                return SPINNER;
            }
            return QUEST;
        }
    }
}
