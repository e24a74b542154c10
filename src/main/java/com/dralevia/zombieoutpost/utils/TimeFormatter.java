/*
 * Turns a past millisecond timestamp into a localised relative-time phrase, choosing the largest
 * unit below its threshold.
 */
package com.dralevia.zombieoutpost.utils;

import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class TimeFormatter {

	/**
	 * One builder is shared by all calls and is itself returned, so a result is overwritten by the
	 * next call unless it is copied.
	 */
	private static CharArray builder = new CharArray();

	public static CharSequence timeAgo(long pastTimestamp) {
		long currentTimestamp = System.currentTimeMillis();
		long difference = currentTimestamp - pastTimestamp;

		// Integer division truncates, so 119 seconds gives 1 minute and 13 days gives 1 week.
		long seconds = difference / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		long weeks = days / 7;

		builder.setLength(0);

		if (difference >= 0) {
			if (seconds < 60) {
				builder.append(API.get(Localization.class).format(I18NKeys.NOW.getKey()));
			} else if (minutes < 60) {
				builder.append(API.get(Localization.class).format(I18NKeys.MINUTES_AGO.getKey(), minutes));
			} else if (hours < 24) {
				builder.append(API.get(Localization.class).format(I18NKeys.HOURS_AGO.getKey(), hours));
			} else if (days < 7) {
				// Only days and weeks have separate singular and plural keys.
				if (days == 1) {
					builder.append(API.get(Localization.class).format(I18NKeys.DAYS_AGO.getKey(), days));
				} else {
					builder.append(API.get(Localization.class).format(I18NKeys.DAYS_AGO_PLURAL.getKey(), days));
				}
			} else {
				if (weeks == 1) {
					builder.append(API.get(Localization.class).format(I18NKeys.WEEKS_AGO.getKey(), weeks));
				} else {
					builder.append(API.get(Localization.class).format(I18NKeys.WEEKS_AGO_PLURAL.getKey(), weeks));
				}
			}
		} else {
			// A future timestamp (negative difference) is also shown as now.
			builder.append(API.get(Localization.class).format(I18NKeys.NOW.getKey()));
		}

		return builder;
	}
}
