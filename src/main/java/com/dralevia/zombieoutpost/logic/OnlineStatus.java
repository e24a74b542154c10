/*
 * Tracks which game accounts are online by polling the chat client about a registered set of
 * account ids. Each game tick checks a timer and calls startQuery every QUERY_EVERY_SECONDS.
 * startQuery sends the ids not queried in the last 10 seconds and remembers them in requestSet.
 * processOnlineUsersList then marks returned ids online and the requested but missing ones
 * offline. Registering a new id resets the timer so the next tick queries.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class OnlineStatus implements EventListener {

	private static final float QUERY_COOLDOWN_PER_USER_SECONDS = 10f;
	/**
	 * Starts at 0, so the first tick runs a query at once.
	 */
	private long nextQueryTimestamp;

	private final ObjectSet<String> onlineUsers = new ObjectSet<>();
	private String myAccountId;
	private final OrderedSet<String> queryList = new OrderedSet<>();
	/**
	 * Milliseconds of each id's last query; a missing id reads as 0, so never-queried ids always
	 * pass the cooldown.
	 */
	private final ObjectLongMap<String> lastQueryTimeMap = new ObjectLongMap<>();


	/**
	 * Ids sent in the pending request; whichever of them a reply omits is marked offline.
	 */
	private final OrderedSet<String> requestSet = new OrderedSet<>();

	/**
	 * Defaults to 20; static, so a remote-config override set by one instance applies to all.
	 */
	private static int QUERY_EVERY_SECONDS = 20;


	public OnlineStatus () {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);

		PlatformUtils platformUtils = API.get(PlatformUtils.class);
		int rc = platformUtils.Firebase().getRCInt("online_status_query_every_seconds");
		// A zero or negative remote value keeps the current interval.
		if (rc > 0) {
			QUERY_EVERY_SECONDS = rc;
		}
	}

	@EventHandler
	public void onGameStart (GameStartEvent event) {
		SaveData saveData = API.get(SaveData.class);

		String accountId = saveData.getCurrentGameAccount().getGameAccountId();
		myAccountId = accountId;
		onlineUsers.add(accountId);
	}

	@EventHandler
	public void onGameTickEvent (GameTickEvent event) {
		if (System.currentTimeMillis() >= nextQueryTimestamp) {
			startQuery();
			// The timer advances even when startQuery returns early because nothing is registered.
			nextQueryTimestamp = System.currentTimeMillis() + (QUERY_EVERY_SECONDS * 1000L);
		}
	}

	/************
	 * Usage methods
	 **************/

	public boolean isOnline (String accountId) {
		return onlineUsers.contains(accountId);
	}

	/**
	 * Example: requestSet {A, B, C} and reply [A, D] leave A and D online and remove B and C. Ids
	 * outside requestSet, such as the own account, keep their status.
	 */
	public void processOnlineUsersList (Array<String> userIdList) {
		for (String userId : userIdList) {
			onlineUsers.add(userId);
			requestSet.remove(userId);
		}

		for (String remaining : requestSet) {
			onlineUsers.remove(remaining);
		}

		// Cleared so a second reply for the same request only adds ids and removes none.
		requestSet.clear();
	}


	/**************************************
	 * Preparation and maintenance methods
	 **************************************/

	public void debugPrintALotOfShit () {
		long currentTimeMillis = System.currentTimeMillis();

		long nextInSeconds = (nextQueryTimestamp - currentTimeMillis) / 1000;

	}

	private void startQuery () {
		if (queryList.isEmpty()) return;

		requestSet.clear();

		Array<String> allIds = queryList.orderedItems();
		for (String id : allIds) {
			long lastQueryTime = lastQueryTimeMap.get(id, 0);
			// Example: an id queried 4 seconds ago gives 4000 < 10000 and is skipped this round.
			if ((System.currentTimeMillis() - lastQueryTime) < QUERY_COOLDOWN_PER_USER_SECONDS * 1000) {
				continue;
			}

			lastQueryTimeMap.put(id, System.currentTimeMillis());
			requestSet.add(id);
		}

		ChatClient chatClient = API.get(ChatManager.class).getClient();
		if (chatClient.isSockConnected()) {
			chatClient.queryUserOnlineStatus(requestSet.orderedItems());
		} else {
			// While disconnected, everyone except the own account counts as offline, including
			// force-online accounts, until a reply arrives.
			requestSet.clear();
			onlineUsers.clear();
			if (myAccountId != null) {
				onlineUsers.add(myAccountId);
			}
		}
	}

	private void onQueryListChanged () {
		nextQueryTimestamp = System.currentTimeMillis(); // request ASAP
	}

	/********************
	 * Registration
	 ********************/

	public void registerForceOnline (String accountId) {
		onlineUsers.add(accountId);
		register(accountId);
	}

	public void register (String accountId) {
		SaveData saveData = API.get(SaveData.class);
		String myGameAccountId = saveData.getCurrentGameAccount().getGameAccountId();
		if (myGameAccountId.equals(accountId)) return;

		// add returns false for an id already present, so re-registering does not pull the next
		// query forward.
		boolean add = queryList.add(accountId);
		if (add) {
			onQueryListChanged();
		}

	}

	public void unregister (String accountId) {
		queryList.remove(accountId);
		// Dropping the cooldown lets a later re-registration be queried at once; the id's online
		// entry is left unchanged.
		lastQueryTimeMap.remove(accountId, 0);
	}
}
