package com.dralevia.ghelpy;

import android.content.Context;

import androidx.room.Room;

import com.dralevia.ghelpy.gstat.ILocalDBManager;
import com.dralevia.ghelpy.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDbManager implements ILocalDBManager {

	private EventsDao eventsDao;

	public AndroidDbManager(Context context) {
		EventsDatabase db = Room.databaseBuilder(context, EventsDatabase.class, "events.db")
				.fallbackToDestructiveMigration().build();
		this.eventsDao = db.eventsDao();
	}

	@Override
	public void deleteDbRowById(String id) {
		eventsDao.deleteDbRowById(id);
	}

	@Override
	public void emptyDB() {
		eventsDao.emptyDB();
	}

	@Override
	public JSONObject findDbRowById(String id) {
		EventEntity eventEntity = eventsDao.findDbRowById(id);
		// A missing row and an unparseable stored string both yield an empty JSONObject rather
		// than null.
		if (eventEntity == null) {
			return new JSONObject();
		}

		JSONObject ev = null;
		try {
			ev = new JSONObject(eventEntity.eventString);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}

		return ev;
	}

	@Override
	public void insertDbRow(String eventString) {
		eventsDao.insertDbRow(eventString);
	}

	@Override
	public List<Event> readAllRows() {
		JSON json = new JSON();
		EventEntity[] allRows = eventsDao.readAllRows();
		List<Event> events = new ArrayList<>();

		for (EventEntity eventEntity : allRows) {
			int id = eventEntity.id;
			Event event = json.deserialize(eventEntity.eventString, Event.class);
			// Copies the row id into the event so it can later be passed to updateDbRowById or
			// deleteDbRowById.
			event.eventId(id);
			events.add(event);
		}
		return events;
	}

	@Override
	public List<String> readAllTokens() {
		JSON json = new JSON();
		EventEntity[] allRows = eventsDao.readAllRows();
		List<String> events = new ArrayList<>();

		for (EventEntity eventEntity : allRows) {
			int id = eventEntity.id;
			Event event = json.deserialize(eventEntity.eventString, Event.class);
			event.eventId(id);
			// Same walk as readAllRows, but only each event's token is kept, in row order.
			events.add(event.getToken());
		}
		return events;
	}

	@Override
	public List<Event> readFirstNRows(int n) {
		JSON json = new JSON();
		// Returns at most n rows; the DAO query uses LIMIT with no ORDER BY, so the rows come in
		// whatever order SQLite returns them.
		EventEntity[] allRows = eventsDao.readFirstNRows(n);
		List<Event> events = new ArrayList<>();

		for (EventEntity eventEntity : allRows) {
			int id = eventEntity.id;
			Event event = json.deserialize(eventEntity.eventString, Event.class);
			event.eventId(id);
			events.add(event);
		}
		return events;
	}

	@Override
	public void updateDbRowById(String id, String eventString) {
		eventsDao.updateDbRowById(id, eventString);
	}
}
