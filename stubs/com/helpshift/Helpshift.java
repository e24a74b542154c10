// Stand-in for com.helpshift.Helpshift (Helpshift support SDK, served only as an AAR). No support
// service is reachable: the support screens are not drawn (each opening is logged), no agent can
// write, so the unread count is zero; events reach the listener once one is set.
package com.helpshift;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Helpshift {
	private static final String TAG = "Helpshift";

	private static HelpshiftEventsListener listener;
	private static final List<Object[]> pendingEvents = new ArrayList<>();
	private static Map<String, String> user;
	private static String language;
	private static boolean clearAnonymousUserOnLogin;
	private static int unreadCount;

	private Helpshift() {
	}

	public static synchronized void setLanguage(String locale) {
		language = locale;
	}

	public static synchronized void login(Map<String, String> userData) {
		user = new HashMap<>(userData);
	}

	public static synchronized void clearAnonymousUserOnLogin(boolean shouldClear) {
		clearAnonymousUserOnLogin = shouldClear;
	}

	/**
	 * No server is ever asked, whatever the flag; the count is the local one, which only open()
	 * changes, always to zero.
	 */
	public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
		Map<String, Object> data = new HashMap<>();
		synchronized (Helpshift.class) {
			data.put("count", unreadCount);
		}
		data.put("fromCache", !shouldFetchFromServer);
		fire("receivedUnreadMessageCount", data);
	}

	public static void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
		List<Object[]> events;
		synchronized (Helpshift.class) {
			listener = eventsListener;
			events = new ArrayList<>(pendingEvents);
			pendingEvents.clear();
		}
		for (Object[] event : events) {
			deliver(eventsListener, event);
		}
	}

	/**
	 * Like the other show methods, this ignores the activity and opens no screen, only logging;
	 * the Helpshift SDK shows its support screen over that activity.
	 */
	public static void showFAQs(Activity activity, Map<String, Object> config) {
		open("FAQs", config);
	}

	public static void showConversation(Activity activity, Map<String, Object> config) {
		open("conversation", config);
	}

	public static void showSingleFAQ(Activity activity, String faqId, Map<String, Object> config) {
		open("FAQ " + faqId, config);
	}

	/** Opening the support screens reads the messages. */
	private static void open(String screen, Map<String, Object> config) {
		synchronized (Helpshift.class) {
			unreadCount = 0;
			Log.i(TAG, "open " + screen + " for " + (user != null ? user : clearAnonymousUserOnLogin ? "a new anonymous user" : "the anonymous user")
				+ " in " + language + " with " + config);
		}
	}

	private static void fire(String name, Map<String, Object> data) {
		HelpshiftEventsListener current;
		Object[] event = {name, data};
		synchronized (Helpshift.class) {
			current = listener;
			if (current == null) {
				pendingEvents.add(event);
				return;
			}
		}
		deliver(current, event);
	}

	@SuppressWarnings("unchecked")
	private static void deliver(HelpshiftEventsListener eventsListener, Object[] event) {
		eventsListener.onEventOccurred((String) event[0], (Map<String, Object>) event[1]);
	}
}
