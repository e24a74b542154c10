/*
 * Keeps a local index of scheduler calendar entries and derives display data for them. Each
 * CalendarUpdatedEvent rebuilds the event-id map and the entry list from SchedulerClient, then
 * refreshes the calendar dialog while the rush event tutorial feature is active. The static
 * helpers look up an entry's JSON payload in the realm config cache by scheduler entry id and read
 * its "type" to choose ASM or rush handling when building icons, titles and text. Rush details
 * stay hidden until shortly before the start, decided by shouldShowInfo. Several helpers write
 * into shared builders and scratch arrays, so the next call overwrites their results.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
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
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.scheduler.CalendarUpdatedEvent;
import com.dralevia.engine.scheduler.SchedulerClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.calendar.CalendarDialog;
import com.dralevia.zombieoutpost.ui.calendar.CalendarUtils;
import com.dralevia.zombieoutpost.ui.calendar.CustomDateFormatter;

import java.util.Locale;

public class CalendarSystem implements EventListener {

    /**
     * Maps the payload "type" string to a handling branch; getFromString returns null for any
     * other string, and callers must handle that.
     */
    public enum EntryEventType {
        ASM("asm"), RUSH("rush");
        final String groupName;

        EntryEventType(String groupName) {
            this.groupName = groupName;
        }

        static EntryEventType getFromString(String string) {
            return switch (string) {
                case "asm" -> EntryEventType.ASM;
                case "rush" -> EntryEventType.RUSH;
                default -> null;
            };
        }

        public String getGroupName() {
            return groupName;
        }
    }

    /**
     * Payload key holding the map name of an ASM entry, used for both its icon name and its title
     * key.
     */
    private enum ASMEventPayloadStructure {
        MAP_NAME("mapName");

        final String jsonName;

        ASMEventPayloadStructure(String jsonName) {
            this.jsonName = jsonName;
        }
    }

    /**
     * Payload key naming a rush, whose value is turned into the rush's title key.
     */
    public enum RushEventPayloadStructure {
        RUSH_NAME("viewId");

        final String jsonName;

        RushEventPayloadStructure(String jsonName) {
            this.jsonName = jsonName;
        }

        public String getJsonName() {
            return jsonName;
        }
    }

    /**
     * Scratch list reused by findRelevantCalendarEntryBySchedulerEntryId; every call replaces its
     * contents.
     */
    public final Array<CalendarEntry> tmpArray = new Array<>();

    /**
     * Event id to entry, rebuilt on each calendar update; if two entries share an event id, the
     * later one in the scheduler list wins.
     */
    private final ObjectMap<String, CalendarEntry> eventIdCalendarMap;

    /**
     * Every entry from the last calendar update in scheduler order; the find methods scan this
     * list.
     */
    private final Array<CalendarEntry> currentScheduledEvents;
    public CalendarSystem() {
        API.get(EventModule.class).registerEventListener(this);
        eventIdCalendarMap = new ObjectMap<>();
        currentScheduledEvents = new Array<>();
    }

    public Array<CalendarEntry> getCurrentScheduledEvents() {
        return currentScheduledEvents;
    }

    /**
     * Returns null when the entry has no payload or an unknown type. ASM icons are named after the
     * map; rush icons use a generic calendar icon until shouldShowInfo allows details, then an
     * icon named after the rush name taken from the event id.
     */
    public static Drawable getDescriptorDrawable(CalendarEntry calendarEntry) {
        JsonValue payloadJson = getPayloadJsonFromEntry(calendarEntry);

        if(payloadJson == null) {
            System.err.println("payload not found in realmconfig model");
            return null;
        }

        EntryEventType entryType = EntryEventType.getFromString(payloadJson.getString("type"));
        if(entryType == null) return null;

        switch (entryType) {
            case ASM: {
                String mapName = payloadJson.getString(ASMEventPayloadStructure.MAP_NAME.jsonName);
                // For a mapName of "desert" this asks for "global/ui-rush-event-asm-desert".
                return Resources.getDrawable("global/" + "ui-rush-event-asm-" + mapName);
            }
            case RUSH: {
                if(!shouldShowInfo(calendarEntry)) {
                    return Resources.getDrawable("ui/rush/ui-rush-event-calendar-icon");
                }

                String title = QuestRushController.getRushNameFromEventId(calendarEntry.getEventId());
                return Resources.getDrawable("global/" + "ui-calendar-" + title + "-icon");
            }
        }

        return null;
    }

    public static CharSequence getDescriptorText(CalendarEntry calendarEntry) {
        JsonValue payloadJson = getPayloadJsonFromEntry(calendarEntry);
        if(payloadJson == null) return null;

        EntryEventType entryType = EntryEventType.getFromString(payloadJson.getString("type"));

        // This check also covers an unknown type, because shouldShowInfo returns false for it, so
        // the switch below only sees ASM or RUSH.
        if(!shouldShowInfo(calendarEntry)) {
            return I18NKeys.UNDISCLOSED_RUSH.getKey();
        }

        switch (entryType) {
            case ASM -> {
                String mapName = payloadJson.getString(ASMEventPayloadStructure.MAP_NAME.jsonName);
                String titleKey = getTitleFromName(mapName);
                return API.get(Localization.class).getTranslatedKey(titleKey);
            }
            case RUSH -> {
                String rushNameKey = payloadJson.getString(RushEventPayloadStructure.RUSH_NAME.jsonName);
                String titleKey = getTitleFromName(rushNameKey);
                return API.get(Localization.class).getTranslatedKey(titleKey);
            }
        }

        return null;
    }

    /**
     * Static shortcut to the registered instance's getEndTimestamp.
     */
    public static long getEndTimeStamp(String eventID){
        return API.get(CalendarSystem.class).getEndTimestamp(eventID);
    }

    /**
     * If the drawable lookup throws GdxRuntimeException, the caller gets null instead.
     */
    public static Drawable getEventBigIcon(String eventId){
        try {
            return Resources.getDrawable("global/ui-chat-" + eventId + "-icon");
        } catch (GdxRuntimeException exception) {
            return null;
        }
    }

    /**
     * Joins the title, the formatted start time and the realm zone with spaces in the shared
     * builder2 and returns that builder, so the next use of builder2 overwrites the result. The
     * zone text comes from MiscUtils.builder, a different builder, so appending it here does not
     * clobber itself.
     */
    public static CharSequence getEventInformation(CalendarEntry entry){
        if(!shouldShowInfo(entry)) {
            return I18NKeys.UNDISCLOSED_RUSH.getKey();
        }

        CharArray builder = MiscUtils.builder2;

        builder.setLength(0);

        return builder.append(getDescriptorText(entry)).append(" ")
                .append(CustomDateFormatter.formatHoursAndMinutes(entry.getStartTimestamp()))
                .append(" ")
                .append(getRealmZoneFormatted());
    }

    /**
     * Payloads are keyed by scheduler entry id, not event id; the result is null when the realm
     * config has none for this entry.
     */
    public static JsonValue getPayloadJsonFromEntry(CalendarEntry calendarEntry) {
        String schedulerEntryId = calendarEntry.getSchedulerEntryId();

        ObjectMap<String, JsonValue> schedulerEntryIdJsonPayloadMap =
                API.get(RealmClient.class).getRealmConfigCache().getEntryIdPayloadJsonMap();

        return schedulerEntryIdJsonPayloadMap.get(schedulerEntryId);
    }

    public static long getRealmOffsetSeconds() {
        // Negates the cached offset, so a stored -3600 becomes 3600 here.
        return API.get(RealmClient.class).getRealmConfigCache().getOffsetSeconds() * -1L;
    }

    public static CharSequence getRealmZoneFormatted(){
        CharArray realmZoneTextBuilder = MiscUtils.builder;
        realmZoneTextBuilder.setLength(0);

        realmZoneTextBuilder.append("(GMT ");
        long realmOffsetSeconds = getRealmOffsetSeconds();

        // Zero counts as non-negative and gets a plus sign, so an offset of 0 reads "(GMT +"
        // followed by the formatted seconds.
        if(realmOffsetSeconds >= 0) {
            realmZoneTextBuilder.append("+");
        } else {
            realmZoneTextBuilder.append("-");
        }

        return realmZoneTextBuilder.append(CustomDateFormatter.formatSeconds(realmOffsetSeconds)).append(")");
    }

    /**
     * For example, "zombie-rush" becomes "ZOMBIE_RUSH_TITLE"; the English locale keeps uppercasing
     * independent of the device locale.
     */
    public static String getTitleFromName(String eventTitleName) {
        return eventTitleName.replace("-", "_").toUpperCase(Locale.ENGLISH) + "_TITLE";
    }

    /**
     * Collects ids of future events of one type that start no later than maxStartTimestamp, in
     * CalendarEntry's natural sort order. It skips events that already have a rush controller and
     * keeps only the first event per scheduler entry id. It appends without clearing
     * eventArrayToFill, so ids already in it count toward maxEvents.
     */
    public static Array<String> getUpcomingEventIdList(final Array<String> eventArrayToFill,
                                                          final String requestedEventType,
                                                          final int maxEvents,
                                                          final long maxStartTimestamp) {
        CalendarSystem calendarSystem = API.get(CalendarSystem.class);
        ObjectMap<String, ARushController> currentEventIdRushControllerMap =
                API.get(GlobalRushSystem.class).getControllersMap();

        // The scratch arrays are static and still hold the previous call's data, so they are
        // cleared first.
        tempEntries.clear();
        tempAddedSchedulerEntry.clear();

        final Array<CalendarEntry> entries = tempEntries;
        calendarSystem.findByType(requestedEventType, entries);

        entries.sort();

        for(CalendarEntry calendarEntry : entries) {
            if(calendarEntry.getStartTimestamp() > System.currentTimeMillis()) {
                if(calendarEntry.getStartTimestamp() <= maxStartTimestamp) {
                    if(currentEventIdRushControllerMap.containsKey(calendarEntry.getEventId())) {
                        continue;
                    }
                    // Repeated occurrences of one scheduled entry contribute only the earliest id
                    // reached in sorted order.
                    if(tempAddedSchedulerEntry.contains(calendarEntry.getSchedulerEntryId(), false)) {
                        continue;
                    }

                    eventArrayToFill.add(calendarEntry.getEventId());
                    tempAddedSchedulerEntry.add(calendarEntry.getSchedulerEntryId());

                    if(eventArrayToFill.size == maxEvents) {
                        break;
                    }
                }
            }
        }

        return eventArrayToFill;
    }

    private static final Array<CalendarEntry> tempEntries = new Array<>();
    private static final Array<String> tempAddedSchedulerEntry = new Array<>();
    /**
     * Replaces both collections with the scheduler client's current entries, keeping the map and
     * the list in step.
     */
    private void populateData() {
        eventIdCalendarMap.clear();
        currentScheduledEvents.clear();

        Array<CalendarEntry> calendarEntries = API.get(SchedulerClient.class).getCalendarEntries();

        for(CalendarEntry entry : calendarEntries) {
            long currentUTCTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            long eventEndTimestamp = entry.getEndTimestamp();
            eventIdCalendarMap.put(entry.getEventId(), entry);
            currentScheduledEvents.add(entry);
        }
    }

    /**
     * A missing payload or an unknown type gives false. For example, with server time T, a rush
     * starting at T + 172800000 ms is shown and one starting a millisecond later is not; a rush
     * that has already started also passes.
     */
    public static boolean shouldShowInfo(CalendarEntry calendarEntry) {
        JsonValue payloadJson = getPayloadJsonFromEntry(calendarEntry);
        if(payloadJson == null) return false;

        EntryEventType entryType = EntryEventType.getFromString(payloadJson.getString("type"));

        if(entryType == EntryEventType.ASM) {
            return true;
        }

        if(entryType == EntryEventType.RUSH) {
            // rush details are revealed only within 48 hours of the start
            long maxDate = CalendarUtils.currentServerTimeMillis() + 172800_000L;

            return !(calendarEntry.getStartTimestamp() > maxDate);
        }

        return false;
    }

    /**
     * Linear scan; several entries can share a scheduler entry id, and all of them are appended.
     */
    public void findBySchedulerEntryId(String schedulerEntryId, Array<CalendarEntry> arrayToFill) {
        for(CalendarEntry calendarEntry : currentScheduledEvents) {
            if(calendarEntry.getSchedulerEntryId().equals(schedulerEntryId)) {
                arrayToFill.add(calendarEntry);
            }
        }
    }

    /**
     * Entries without a payload are skipped, and each type is compared with equals.
     */
    public void findByType(Array<String> typeList, Array<CalendarEntry> arrayToFill) {
        ObjectMap<String, JsonValue> schedulerEntryIdJsonPayloadMap =
                API.get(RealmClient.class).getRealmConfigCache().getEntryIdPayloadJsonMap();

        for(CalendarEntry calendarEntry : currentScheduledEvents) {
            JsonValue jsonValue = schedulerEntryIdJsonPayloadMap.get(calendarEntry.getSchedulerEntryId());
            if(jsonValue != null && typeList.contains(jsonValue.getString("type", ""), false)) {
                arrayToFill.add(calendarEntry);
            }
        }
    }

    /**
     * Single-type form of the lookup above, with the same skipping of entries that have no
     * payload.
     */
    public void findByType(String type, Array<CalendarEntry> arrayToFill) {
        ObjectMap<String, JsonValue> schedulerEntryIdJsonPayloadMap =
                API.get(RealmClient.class).getRealmConfigCache().getEntryIdPayloadJsonMap();

        for(CalendarEntry calendarEntry : currentScheduledEvents) {
            JsonValue jsonValue = schedulerEntryIdJsonPayloadMap.get(calendarEntry.getSchedulerEntryId());
            if(jsonValue != null && jsonValue.getString("type", "").equals(type)) {
                arrayToFill.add(calendarEntry);
            }
        }
    }

    /**
     * Returns the first entry left after CalendarUtils removes those it judges not relevant and
     * the rest are sorted, or null if none remain. It works in tmpArray, so anything holding
     * tmpArray sees it overwritten.
     */
    public CalendarEntry findRelevantCalendarEntryBySchedulerEntryId(String schedulerEntryId) {
        tmpArray.clear();

        findBySchedulerEntryId(schedulerEntryId, tmpArray);

        CalendarUtils.removeNonRelevantEntries(tmpArray);

        tmpArray.sort();

        if(tmpArray.isEmpty()) {
            return null;
        }

        return tmpArray.first();
    }

    /**
     * For an unknown event id it returns the current time, so time-left arithmetic based on it
     * comes out near zero.
     */
    public long getEndTimestamp(String eventId){

        if(getEntryFromEventId(eventId) != null)
            return getEntryFromEventId(eventId).getEndTimestamp();
        else{
            System.out.println("ACHTUNG, this should not happen");
            return API.get(PlatformUtils.class).Misc().currentTimeMillis();
        }
    }

    public CalendarEntry getEntryFromEventId(String eventID){
        return eventIdCalendarMap.get(eventID);
    }

    /**
     * Measured on the device clock from the later of the realm start time and the namespace start
     * time.
     */
    public long getRealmAgeMillis() {
        GameAccount gameAccount = API.get(SaveData.class).getCurrentGameAccount();
        long realmStartTime = Math.max(gameAccount.getRealmStartTime(), gameAccount.getNamespaceStartTime());
        return (System.currentTimeMillis() - realmStartTime);
    }

    /**
     * Returns 0 for an unknown id; the value turns negative once the event's end has passed.
     */
    public long getTimeLeftMillis(String eventID){
        CalendarEntry currentCalendarEntry = eventIdCalendarMap.get(eventID);
        if(currentCalendarEntry == null) return 0;

        long timeLeft = currentCalendarEntry.getEndTimestamp() -
                API.get(PlatformUtils.class).Misc().currentTimeMillis();

        return timeLeft;
    }

    /**
     * Rebuilds the index on every calendar update, and refreshes the dialog only while the rush
     * event tutorial feature is ACTIVE.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCalendarUpdated(CalendarUpdatedEvent event) {
        populateData();
        if(API.get(TutorialFeatureManager.class).getFeature(RushEventFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            GameUI.getDialog(CalendarDialog.class).update();
        }
    }

    /**
     * Refreshes the calendar dialog when the unlocked feature is RUSH_EVENTS; all other unlocks
     * are ignored.
     */
    @EventHandler
    public void onRushUnlocked(FeatureUnlockedEvent event) {
        if(event.getFeature() == UnlockFeaturePayload.Feature.RUSH_EVENTS) {
            GameUI.getDialog(CalendarDialog.class).update();
        }
    }
}
