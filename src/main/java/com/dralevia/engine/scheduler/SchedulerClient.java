/*
 * Fetches calendar, item origin, realm config and event data from the scheduler service, and keeps
 * the latest calendar as a list sorted by start time. It registers itself for events on
 * construction, so once core data is ready it loads the calendar for the current game account's
 * realm. requestReEvaluation repeats that load with a callback. A successful calendar load posts a
 * CalendarUpdatedEvent to the application thread.
 */
package com.dralevia.engine.scheduler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;

public class SchedulerClient extends ABasicAPIClient implements EventListener {


    /**
     * getCalendarEntries returns this live list as-is, so callers see later reloads, and any
     * change they make alters the client's own list.
     */
    private Array<CalendarEntry> calendarEntries = new Array<>();

    public SchedulerClient() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public Array<CalendarEntry> getCalendarEntries() {
        return calendarEntries;
    }

    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getSchedulerServiceUrl();
    }

    public void getCalendar(String realm, APICallback<CalendarResponseModel> callback) {
        // Cleared at request time, so the list reads empty until the response arrives, and stays
        // empty if the response is null.
        calendarEntries.clear();
        basicAPIRequest("calendar/" + realm, "GET", null, CalendarResponseModel.class, (object, b) -> {
            // On a null response, the update event does not fire; the callback receives the null response.
            if(object == null) {
                if(callback != null) {
                    callback.handle(object, b);
                }
                return;
            }
            // Cleared again so that a result from an overlapping request is replaced rather than
            // appended to.
            calendarEntries.clear();
            calendarEntries.addAll(object.getCalendarEntries());

            // Sorts by CalendarEntry.compareTo, so entries starting at 5000 and 1000 end up in the
            // order 1000, 5000.
            calendarEntries.sort();

            notifyUpdate();

            if(callback != null) {
                callback.handle(object, b);
            }
        });
    }

    public void getItemOrigins(String realm, APICallback<ItemOriginsDataModel> callback) {
        basicAPIRequest("calendar/" + realm + "/items", "GET", null, ItemOriginsDataModel.class, (object, b) -> {
            if(object == null) {
                // Unlike in getCalendar, a null response is dropped here and the callback is never
                // called.
                return;
            }
            if (callback != null) {
                callback.handle(object, b);
            }
        });
    }

    private void notifyUpdate() {
        // postRunnable defers the fire to the libGDX application thread, so listeners receive the
        // event there whatever thread delivered the response.
        Gdx.app.postRunnable(() -> {
            API.get(EventModule.class).quickFire(CalendarUpdatedEvent.class);
        });
    }

    public void getRealmConfig(String realm, APICallback<RealmConfigResponseModel> callback) {
        basicAPIRequest("config/" + realm, "GET", null, RealmConfigResponseModel.class, (object, b) -> {
            if(callback != null) {
                callback.handle(object, b);
            }
        });
    }

    public <T extends ADataModel> void getEventsByEventId(FutureEventsPayload payload, Class<T> modelClazz, String realmId, APICallback<T> callback) {
        basicAPIRequest("calendar/" + realmId + "/events", "POST", payload, modelClazz, new APICallback<T>() {
            @Override
            public void handle(T object, boolean b) {
                if(callback != null) {
                    callback.handle(object, b);
                }
            }
        });
    }

    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        ASaveData saveData = API.get(ASaveData.class);
        final String currentGameAccountId = saveData.getUniversalAccount().getCurrentGameAccountId();

        // Passes no callback, so completion is signalled only through CalendarUpdatedEvent.
        getCalendar(saveData.getUniversalAccount().findCurrentGameAccount(currentGameAccountId).getRealmId(), null);
    }

    public void requestReEvaluation(APICallback<CalendarResponseModel> callback) {
        ASaveData saveData = API.get(ASaveData.class);
        final String currentGameAccountId = saveData.getUniversalAccount().getCurrentGameAccountId();

        getCalendar(saveData.getUniversalAccount().findCurrentGameAccount(currentGameAccountId).getRealmId(), callback);
    }

    public static class FutureEventsPayload {
        private Array<String> eventIds = new Array<>();

        public void put(String eventId) {
            eventIds.add(eventId);
        }
    }

}
