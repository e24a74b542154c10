/*
 * Feeds rush event state from two sources into the shared GlobalRushSystem. The constructor
 * subscribes this object to the event module and to the chat manager's socket system, so socket
 * messages for a rush starting, locking or ending reach the three handlers. Each handler forwards
 * to rushSystem. queryFutureEvents asks the calendar for the next flagship event that starts
 * within 48 hours, then asks the scheduler for that event by id. queryStatus fetches the list of
 * current events. Both queries hand rushSystem a map of parsed models keyed by event id.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scheduler.SchedulerClient;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommListener;
import com.dralevia.zombieoutpost.communication.system.events.SockEventHandler;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.sock.SockRushEnded;
import com.dralevia.zombieoutpost.events.sock.SockRushLocked;
import com.dralevia.zombieoutpost.events.sock.SockRushStarted;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RushGlobalStatus implements EventListener, ISockCommListener {
	/**
	 * 1000 * 60 * 60 * 48 = 172,800,000 ms, which is 48 hours and still fits in an int.
	 */
	public static final int UPCOMING_SHOW_MAX_DATE = 1000 * 60 * 60 * 48;

	private final GlobalRushSystem rushSystem;

	private static final Logger log = LoggerFactory.getLogger(RushGlobalStatus.class);

	public RushGlobalStatus (GlobalRushSystem rushSystem) {
		this.rushSystem = rushSystem;

		// Socket handlers fire only once both registrations have run, so the rush system must
		// exist before this constructor is called.
		API.get(EventModule.class).registerEventListener(this);
		API.get(ChatManager.class).getSockCommSystem().register(this);
	}

	@SockEventHandler
	public void onSockRushStarted (SockRushStarted e) {
		// The raw socket JSON is parsed into a model here, so rushSystem receives a ready model
		// instead of the event object.
		ARushModel model = ARushModel.make(e.getJson());
		rushSystem.onRushStartedEvent(model);
	}

	@SockEventHandler
	public void onSockRushLocked (SockRushLocked e) {
		rushSystem.onRushLockedEvent(e.getEventId());
	}

	@SockEventHandler
	public void onSockRushEnded (SockRushEnded e) {
		log.info("Event ended {}", e.getEventId());
		rushSystem.onRushEndedEvent(e);
	}

	public void queryFutureEvents () {
		SchedulerClient client = API.get(SchedulerClient.class);

		String worldName = API.get(SaveData.class).getCurrentGameAccount().getRealmId();
		SchedulerClient.FutureEventsPayload payload = new SchedulerClient.FutureEventsPayload();
		long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		long max = UPCOMING_SHOW_MAX_DATE;
		// The current time is pushed 48 hours ahead and used as the calendar cutoff, so only
		// events within that window count.
		currentTime += max;
		Array<String> futureEvents = CalendarManager.getOnlyFutureEvents(new Array<>(), "flagship", 1, currentTime);
		// With no matching event, no scheduler request is sent and rushSystem is not called.
		if (futureEvents.isEmpty()) return;

		String firstFutureEvent = futureEvents.first();
		if (firstFutureEvent == null) return;

		// Only the first future event id goes into the payload, so at most one event is requested.
		payload.put(firstFutureEvent);

		client.getEventsByEventId(payload, FutureEventsModel.class, worldName, (data, error) -> {
			// A missing payload or a set error flag stops the callback, and rushSystem keeps its
			// previous future state.
			if (data == null || error) return;

			ObjectMap<String, ARushModel> map = data.getMap();

			rushSystem.onFutureRushStatusLoaded(map);
		});
	}

	public void queryStatus () {
		RushClient client = API.get(RushClient.class);
		client.getCurrentEventsList(((data, error) -> {
			// Returns early only when no payload arrived.
			if (data == null) return;

			ObjectMap<String, ARushModel> map = data.getMap();

			rushSystem.onRushStatusLoadedEvent(map);
		}));
	}

	/**
	 * Parses a realm's current event list into a map keyed by event id; if two entries share an
	 * id, the later one replaces the earlier.
	 */
	public static class RealmEventListData extends ADataModel {
		private ObjectMap<String, ARushModel> map = new ObjectMap<>();

		public ObjectMap<String, ARushModel> getMap () {
			return map;
		}

		@Override
		public void load (JsonValue json) {
			// The map is cleared first so a reused instance holds only the latest response.
			map.clear();
			for (JsonValue rushEntry : json.get("events")) {
				ARushModel model = ARushModel.make(rushEntry);
				map.put(model.getEventId(), model);
			}
		}

		static {
			// Runs when the class is loaded and registers a factory, so the data pool can create
			// instances of this type.
			Pooling.DATA_POOL.addPool(RealmEventListData::new, RealmEventListData.class);
		}
	}

	/**
	 * Parses the same "events" layout as RealmEventListData, and is used for the scheduler's
	 * future-event response.
	 */
	public static class FutureEventsModel extends ADataModel {
		private ObjectMap<String, ARushModel> map = new ObjectMap<>();

		public ObjectMap<String, ARushModel> getMap () {
			return map;
		}

		@Override
		public void load (JsonValue json) {
			map.clear();
			for (JsonValue rushEntry : json.get("events")) {
				ARushModel model = ARushModel.make(rushEntry);
				map.put(model.getEventId(), model);
			}
		}
	}
}
