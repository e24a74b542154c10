package com.dralevia.engine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.scene2d.CustomActions;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyType;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiscUtils {

	public static class WeightedItemPool extends Pool<WeightedEntry<String>> {
		@Override
		protected WeightedEntry<String> newObject () {
			return new WeightedEntry<>();
		}
	}

	/**
	 * The pool is created here on first use, so freeWeightedItem works only after this has run at
	 * least once.
	 */
	public static WeightedEntry<String> obtainWeightedItem() {
		if(weightedItemPool == null) {
			weightedItemPool = new WeightedItemPool();
		}

		return weightedItemPool.obtain();
	}
	public static void freeWeightedItem(WeightedEntry<String> item) {
		weightedItemPool.free(item);
	}

	private static final Logger log = LoggerFactory.getLogger(MiscUtils.class);
	private static final String URL_REGEX = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]+[-a-zA-Z0-9+&@#/%=~_|]$";
	private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);
	private static final Pattern DURATION_TOKEN_PATTERN = Pattern.compile("(\\d+)\\s*([dhms])");
	private static final float BOTTOM_SAFE_INSET_REDUCTION = 30;
	private static final float TOP_SAFE_INSET_REDUCTION = 15;
	/**
	 * Shared scratch buffers. Methods that return builder, builder2 or builderNTA hand back the
	 * same instance, so its contents change on the next call that uses that buffer. Call
	 * toString() to keep a result.
	 */
	public static final CharArray builder = new CharArray();

	public static final CharArray builder2 = new CharArray();

	public static final CharArray builder3 = new CharArray();

	public static final JsonReader jsonReader = new JsonReader();

	public static final Json json = new Json(JsonWriter.OutputType.json);

	public static final XmlReader xmlReader = new XmlReader();

	public static final CharArray EMPTY_CHAR_SEQUENCE_OBJ = new CharArray();

	/**
	 * Returns the single shared instance cleared to length 0, and text appended to it is wiped on
	 * the next call.
	 */
	public static CharArray EMPTY_CHAR_SEQUENCE() {
		final CharArray chars = EMPTY_CHAR_SEQUENCE_OBJ;
		chars.setLength(0);
		return chars;
	}

	/**
	 * Indexed by magnitude − 1 in numberToAbbreviationThreeDigits.
	 */
	public static char[] units = {'k', 'M', 'B'};
	public static Viewport gameViewport;
	public static Viewport uiViewport;
	/**
	 * Shared scratch vectors: getGlobalCenter returns vec and quadraticBezier overwrites v1–v3.
	 */
	public static Vector2 vec = new Vector2();
	public static Vector2 v1 = new Vector2();
	public static Vector2 v2 = new Vector2();
	public static Vector2 v3 = new Vector2();

	/**
	 * Returned by getTimeArray and overwritten by the next call.
	 */
	private static int[] timeArray = new int[3];

	public static WeightedItemPool weightedItemPool;

	private static final Map<Locale, NumberFormat> FORMATTERS = new HashMap<>();

	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final Date TMP_DATE = new Date();

	private static final Json prefabCopyJson = new Json();

	/**
	 * Second of the day in America/Los_Angeles time, shifted by the platform's extra time and
	 * wrapped into [0, 86400). For example, 23:59:00 (86340) plus a 120 s offset gives 86460,
	 * which wraps to 60.
	 */
	public static float getCurrentSecondDay () {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);

		float secondDay = h * 3600f + m * 60 + s;

		secondDay += API.get(PlatformUtils.class).Misc().extraTimeMillis() / 1000L;

		// Java's % keeps the dividend's sign, so a negative offset can leave a negative value; the
		// check below brings it back into range.
		secondDay = secondDay%(24 * 60 * 60f);

		if(secondDay < 0) {
			secondDay += 24 * 60 * 60f;
		}

		return secondDay;
	}


	/**
	 * Returns 1–12, since Calendar.MONTH is 0-based. The shift is applied as whole seconds
	 * truncated to an int.
	 */
	public static int getMonth () {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));

		calendar.add(Calendar.SECOND, (int)(API.get(PlatformUtils.class).Misc().extraTimeMillis() / 1000L));
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static int getMonthDay () {

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));

		calendar.add(Calendar.SECOND, (int)(API.get(PlatformUtils.class).Misc().extraTimeMillis() / 1000L));

		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Sunday 00:00:00 is 0 and Saturday 23:59:59 is 604799. For example, Monday 01:00:00 is 86400
	 * + 3600 = 90000.
	 */
	public static float getCurrentSecondOfWeek() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 1 (Sunday) to 7 (Saturday)
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		float secondOfWeek = ((dayOfWeek - 1) * 24 * 60 * 60) + hour * 3600f + minute * 60 + second;

		secondOfWeek += API.get(PlatformUtils.class).Misc().extraTimeMillis() / 1000L;

		secondOfWeek = secondOfWeek % (7 * 24 * 60 * 60f);

		// Ensure the result is non-negative
		if (secondOfWeek < 0) {
			secondOfWeek += 7 * 24 * 60 * 60f;
		}

		return secondOfWeek;
	}

	/**
	 * Uses the platform clock in the device time zone, not the Los Angeles zone used above. The
	 * result is 23:59:59.000 of that day.
	 */
	public static long getUpcomingMidnightTime() {
		// Get a Calendar instance
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());

		// Set the time to the end of the current day (23:59:59)
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);

		// Get the time in milliseconds and return it
		return calendar.getTimeInMillis();
	}

	public static long getPreviousMidnightTime() {
		// Get a Calendar instance
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());

		// Set the time to the start of the day (00:00:00)
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Get the time in milliseconds and return it
		return calendar.getTimeInMillis();
	}

	/**
	 * Milliseconds from now until the given day and hour of the current year.
	 *
	 * @param month starting from 1 to 12
	 */
	public static long getMilliSecondsUntilDay (int month, int day, float hour) {
		// Year, minute, second and millisecond come from the device clock at call time, and the
		// hour is truncated (9.5 becomes 9). A date already past this year gives a negative
		// result.
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, (int) hour);

		return calendar.getTimeInMillis() - API.get(PlatformUtils.class).Misc().currentTimeMillis();
	}

	/**
	 * Returns the time in milliseconds until the end of the current day.
	 *
	 * @return The time in milliseconds until the end of the current day.
	 */
	public static long getTimeUntilEndOfDay() {
		// Get the time in milliseconds until the end of the current day
		long endOfDayMillis = getUpcomingMidnightTime();

		// Calculate the time in milliseconds until the end of the current day
		return endOfDayMillis - API.get(PlatformUtils.class).Misc().currentTimeMillis();
	}

	/**
	 * Moves to the locale's first day of the week, then 6 days forward to its last day at
	 * 23:59:59.
	 */
	public static long getTimeUntilEndOfWeek() {
		// Create a calendar object to get the end of the current week
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		calendar.add(Calendar.DAY_OF_WEEK, 6);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);

		// Get the time in milliseconds until the end of the current week
		long endOfWeekMillis = calendar.getTimeInMillis();

		// Calculate the time in milliseconds until the end of the current week
		return endOfWeekMillis - API.get(PlatformUtils.class).Misc().currentTimeMillis();
	}

	/**
	 * The first day of next month minus one day is the last day of this month, whatever its
	 * length. For example, Jan 31 goes to Feb 28, then Feb 1, then Jan 31.
	 */
	public static long getTimeUntilEndOfMonth() {
		// Create a calendar object to get the end of the current month
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);

		// Get the time in milliseconds until the end of the current month
		long endOfMonthMillis = calendar.getTimeInMillis();

		// Calculate the time in milliseconds until the end of the current month
		return endOfMonthMillis - API.get(PlatformUtils.class).Misc().currentTimeMillis();
	}


	/**
	 * Inclusive of both ends, from 00:00:00.000 to 23:59:59.000 local time.
	 */
	public static boolean isToday(long time) {
		long midnight = getPreviousMidnightTime();
		long midnightNexy = getUpcomingMidnightTime();

		return time >= midnight && time <= midnightNexy;
	}

	/**
	 * Converts the time remaining until the given timestamp to an array of hours, minutes, and seconds.
	 *
	 * @param time The timestamp in milliseconds.
	 * @return An array containing hours, minutes, and seconds. The array follows this format: [hours, minutes, seconds].
	 */
	public static int[] getTimeTillArray(long time) {
		// Negative when time has already passed; the components then come out negative.
		return getTimeArray(time - API.get(PlatformUtils.class).Misc().currentTimeMillis());
	}

	/**
	 * Converts the given time in milliseconds to an array of hours, minutes, and seconds.
	 *
	 * @param time The time in milliseconds.
	 * @return An array containing hours, minutes, and seconds. The array follows this format: [hours, minutes, seconds].
	 */
	public static int[] getTimeArray(long time) {
		// Convert milliseconds to seconds
		long seconds = time / 1000;

		// Calculate time components
		long minutes = seconds / 60;
		// Hours wrap at 24, so whole days are dropped. For example, 90,061,000 ms gives [1, 1, 1].
		long hours = minutes / 60;

		seconds %= 60;
		minutes %= 60;
		hours %= 24;

		// Create the result array
		timeArray[0] = (int) hours;
		timeArray[1] = (int) minutes;
		timeArray[2] = (int) seconds;

		return timeArray;
	}

	/**
	 * Formats a given number in a locale-specific way, trimming any trailing zeros.
	 * The formatted number will have a maximum of two decimal places.
	 *
	 * @param number The number to be formatted.
	 * @param locale The locale to be used for formatting.
	 * @return The formatted number as a string, with trailing zeros removed.
	 */
	public static String formatLocalizedNumberTrimTrailingZeros(double number, Locale locale) {
		// One formatter per locale is created on first use and reused. For example, in Locale.US
		// 3.10 gives "3.1" and 1234.567 gives "1,234.57".
		NumberFormat format = FORMATTERS.get(locale);
		if (format == null) {
			// If a NumberFormat for the locale doesn't exist, create a new one and format the number
			format = NumberFormat.getNumberInstance(locale);
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(0);
			FORMATTERS.put(locale, format);
		}
		return format.format(number);
	}

	/**
	 * Escapes the five XML special characters. A null builder or value leaves sb untouched.
	 */
	public static void appendXmlEscaped(StringBuilder sb, String value) {
        if(sb == null || value == null) {
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(ch);
					break;
			}
		}

    }

	/**
	 * Writes ` name="value"` with a leading space. The name is not escaped, and nothing is written
	 * for a null or empty name or a null value.
	 */
	public static void appendXmlAttribute(StringBuilder sb, String name, String value) {
		if(sb == null || name == null || name.isEmpty() || value == null) {
			return;
		}
		sb.append(' ').append(name).append("=\"");
		appendXmlEscaped(sb, value);
		sb.append('"');

	}

	/**
	 * Formats a given number using the default locale, trimming any trailing zeros.
	 * The formatted number will have a maximum of two decimal places.
	 *
	 * @param number The number to be formatted.
	 * @return The formatted number as a string, with trailing zeros removed.
	 */
	public static String formatLocalizedNumberTrimTrailingZeros(double number) {
		// Format the number with the default locale
		return formatLocalizedNumberTrimTrailingZeros(number, Locale.getDefault());
	}

	/**
	 * Parses duration like {@code 72h}, {@code 3d 2h}, or {@code 1d12h15m} into milliseconds.
	 *
	 * @return Parsed duration in milliseconds or {@code -1} when input is invalid.
	 */
	public static long parseDurationMillis(String text) {
		// Tokens are a number plus d, h, m or s, with only whitespace allowed between, before or
		// after them. For example, "3d 2h" gives 266,400 s, which is 266,400,000 ms. Any other
		// text, a zero total, or overflow of a long at any step returns -1.
		if (text == null) {
			return -1L;
		}

		final String normalized = text.trim().toLowerCase(Locale.ROOT);
		if (normalized.isEmpty()) {
			return -1L;
		}

		Matcher matcher = DURATION_TOKEN_PATTERN.matcher(normalized);
		int endIndex = 0;
		boolean foundAnyToken = false;
		long totalSeconds = 0L;

		while (matcher.find()) {
			// Text between tokens rejects the input, for example the comma in "3d,2h".
			String gap = normalized.substring(endIndex, matcher.start()).trim();
			if (!gap.isEmpty()) {
				return -1L;
			}
			foundAnyToken = true;
			endIndex = matcher.end();

			long amount;
			try {
				// A digit run too long for a long ends up here.
				amount = Long.parseLong(matcher.group(1));
			} catch (NumberFormatException ignored) {
				return -1L;
			}

			String unit = matcher.group(2);
			long multiplier;
			if ("d".equals(unit)) {
				multiplier = 24L * 60L * 60L;
			} else if ("h".equals(unit)) {
				multiplier = 60L * 60L;
			} else if ("m".equals(unit)) {
				multiplier = 60L;
			} else if ("s".equals(unit)) {
				multiplier = 1L;
			} else {
				return -1L;
			}

			// Checked before multiplying so the product cannot wrap.
			if (amount > Long.MAX_VALUE / multiplier) {
				return -1L;
			}
			long amountSeconds = amount * multiplier;
			if (totalSeconds > Long.MAX_VALUE - amountSeconds) {
				return -1L;
			}
			totalSeconds += amountSeconds;
		}

		if (!foundAnyToken) {
			return -1L;
		}

		String trailing = normalized.substring(endIndex).trim();
		if (!trailing.isEmpty()) {
			return -1L;
		}

		if (totalSeconds <= 0L) {
			return -1L;
		}
		if (totalSeconds > Long.MAX_VALUE / 1000L) {
			return -1L;
		}
		return totalSeconds * 1000L;
	}

	/**
	 * project gives y up from the bottom while unproject expects y down from the top, hence the
	 * flip. The passed vector is changed and returned. Both viewports must be set.
	 */
	public static Vector2 gameToUI(Vector2 vector) {
		gameViewport.project(vector);
		vector.y = Gdx.graphics.getHeight() - vector.y;
		uiViewport.unproject(vector);

		return vector;
	}

	public static Vector2 uiToGame(Vector2 vector) {
		uiViewport.project(vector);
		vector.y = Gdx.graphics.getHeight() - vector.y;
		gameViewport.unproject(vector);

		return vector;
	}
	/**
	 * The result is the mapped x of (length, 0), measured from the UI camera's x position.
	 */
	public static float gameToUIFloat(float length) {
		Vector2 vector2 = Pools.obtain(Vector2.class);
		vector2.set(length, 0);
		gameToUI(vector2);
		float trueResult = vector2.x - uiViewport.getCamera().position.x;

		return trueResult;
	}

	/**
	 * Pulls mainVector toward zero by at most speed·dt.
	 */
	public static void dampenVector (Vector2 mainVector, float dt, float speed) {
		Vector2 vector2 = Pools.obtain(Vector2.class);
		vector2.setZero();
		followVector(mainVector, vector2, dt, speed);
		Pools.free(vector2);
	}

	/**
	 * Moves mainVector toward `to` by speed·dt, clamped per axis so it never passes the target.
	 * For example, from (0,0) toward (3,4) with a step of 10, the step (6,8) is clamped to (3,4).
	 */
	public static void followVector (Vector2 mainVector, Vector2 to, float dt, float speed) {
		if(mainVector.dst(to) > 0) {
			Vector2 normal = Pools.obtain(Vector2.class);
			normal.set(to).sub(mainVector).nor().scl(speed * dt);

			if(mainVector.x > to.x && mainVector.x + normal.x  < to.x) {
				normal.x = to.x - mainVector.x;
			}

			if(mainVector.y > to.y && mainVector.y + normal.y  < to.y) {
				normal.y = to.y - mainVector.y;
			}

			if(mainVector.x < to.x && mainVector.x + normal.x  > to.x) {
				normal.x = to.x - mainVector.x;
			}

			if(mainVector.y < to.y && mainVector.y + normal.y  > to.y) {
				normal.y = to.y - mainVector.y;
			}

			if(mainVector.y < to.y && mainVector.y + normal.y  > to.y) {
				normal.y = to.y - mainVector.y;
			}
			mainVector.add(normal);
			Pools.free(normal);
		}
	}

	/**
	 * The actor itself counts as a match. actor must not be null.
	 */
	static public boolean recursiveParentSearch(Actor actor, Actor search) {
		if(actor == search) return true;
		if(actor.getParent() != null) {
			return recursiveParentSearch(actor.getParent(), search);
		}

		return false;
	}

	public static void pulseActor(Group actor, final float strength, final float duration) {
		pulseActor(actor, strength, duration, 0.1f, Interpolation.pow2);
	}

	/**
	 * Up phase takes duration·(0.5 + skew) and down phase takes duration·(0.5 − skew). Duration 1
	 * with the default skew 0.1 gives 0.6 s up and 0.4 s down. Skew must stay within ±0.5 for both
	 * phases to be non-negative.
	 */
	public static void pulseActor(Group actor, final float strength, final float duration, final float skew, Interpolation curve) {
		actor.getColor().a = 1f;
		// Existing actions are cleared first so a second call does not stack another forever
		// action.
		actor.clearActions();
		actor.setScale(1);
		actor.setTransform(true);
		actor.setOrigin(Align.center);
		float targetScale = 1 + strength;

		actor.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(targetScale, targetScale, duration * (0.5f+skew), curve),
				Actions.scaleTo(1, 1, duration * (0.5f - skew), curve)
		)));
	}

	public static void boinkActor(Actor actor) {
		boinkActor(actor, 1.0f, 0);

	}

	public static void boinkActor(Actor actor, float strength, float delay) {
		boinkActor(actor, strength, delay, true);
	}

	public static void boinkActor(Actor actor, float strength, float delay, boolean fade) {
		boinkActor(actor, strength, delay, 0.2f, fade);
	}

	public static void boinkActor(Actor actor, float strength, float delay, float time, boolean fade) {
		boinkActor(actor, strength, delay, time, fade, null);
	}

	public static void boinkActor(Actor actor, float strength, float delay, float time, boolean fade, Runnable finishCallback) {
		boinkActor(actor, strength, delay, time, fade, finishCallback, Interpolation.swingOut);
	}

	/**
	 * Peak scale is 1 + 0.2·strength, so strength 1 reaches 1.2. The first half uses curve and the
	 * second half is linear. Only Groups get transform switched off and their origin restored at
	 * the end; other actors keep the centered origin.
	 */
	public static void boinkActor(Actor actor, float strength, float delay, float time, boolean fade, Runnable finishCallback, Interpolation curve) {
		final float originalOriginX = actor.getOriginX();
		final float originalOriginY = actor.getOriginY();
		final Actor finalActor = actor;
		if(fade) {
			actor.getColor().a = 0;
		}
		actor.setScale(1);
		actor.clearActions();
		actor.setOrigin(Align.center);
		if(actor instanceof Group) {
			((Group) actor).setTransform(true);
		}
		DelayAction delayAction = Actions.delay(delay);
		// Visibility is switched on only when the delay ends, so a caller may hide the actor
		// beforehand.
		RunnableAction makeVisible = Actions.run(() -> finalActor.setVisible(true));
		float targetScale = 1.0f + 0.2f * strength;
		actor.addAction(Actions.sequence(
			delayAction,
			makeVisible,
			Actions.scaleTo(targetScale, targetScale, time / 2f, curve),
			Actions.scaleTo(1, 1, time / 2f),
			Actions.run(() -> {
				if (finalActor instanceof Group) {
					((Group) finalActor).setTransform(false);
					finalActor.setOrigin(originalOriginX, originalOriginY);
				}
				if (finishCallback != null) {
					finishCallback.run();
				}
			})
		));
		// The fade is a separate action, so it starts at once instead of after delay. With the
		// default time 0.2 it lasts 0.15 s.
		if (fade)
			actor.addAction(CustomActions.fadeIn(time * 0.75f));
	}

	public static ParallelAction getBoinkAction(float strength, float delay, boolean fade) {
		return getBoinkAction(strength, delay, 0.2f, fade, Interpolation.swingOut);
	}

	public static ParallelAction getBoinkAction(float strength, float delay, boolean fade, Interpolation curve) {
		return getBoinkAction(strength, delay, 0.2f, fade, curve);
	}

	public static ParallelAction getBoinkAction(float strength, float delay, float time, boolean fade) {
		return getBoinkAction(strength, delay, time, fade, Interpolation.swingOut);
	}

	/**
	 * The returned action sets no origin or transform; the caller must. The fade runs alongside
	 * the delay, so it lasts delay + 0.75·time, for example 0.1 + 0.15 = 0.25 s.
	 */
	public static ParallelAction getBoinkAction(float strength, float delay, float time, boolean fade, Interpolation curve) {
		DelayAction delayAction = Actions.delay(delay);
		float targetScale = 1.0f + 0.2f * strength;
		ParallelAction parallelAction = Actions.parallel(
				Actions.sequence(
						delayAction,
						Actions.scaleTo(targetScale, targetScale, time / 2f, curve),
						Actions.scaleTo(1, 1, time / 2f)
				)
		);
		if (fade)
			parallelAction.addAction(CustomActions.fadeIn(delay+time * 0.75f));
		return parallelAction;
	}

	public static void boinkChildren(Group group, float strength, float delay, float delayStep, float time, boolean fade) {
		float d = 0;
		SnapshotArray<Actor> children = group.getChildren();
		for (Actor child : children) {
			boinkActor(child, strength, delay + d, time, fade);
			d += delayStep;
		}
	}

	/**
	 * The first call stores the child's resting x in its userObject, and later calls reset to that
	 * stored x. This way a slide started mid-animation does not take a displaced x as home.
	 * userObject must be null or a Float, or the cast throws. toIndex is exclusive.
	 */
	public static void slideChildrenInFromLeft(Group group, float slideFarDist, float overShoot, float delayStep, float time, int fromIndex, int toIndex) {
		float d = 0;
		SnapshotArray<Actor> children = group.getChildren();
		for (int i = fromIndex; i < toIndex; i++) {
			Actor child = children.get(i);
			if (child.getUserObject() == null)
				child.setUserObject(child.getX());

			float x = (float) child.getUserObject();
			child.setX(x);
			slideActorIn(child, slideFarDist, overShoot, d, time);
			d += delayStep;
		}
	}

	public static void slideChildrenInFromLeft(Group group, float slideFarDist, float overShoot, float delayStep, float time) {
		slideChildrenInFromLeft(group, slideFarDist, overShoot, delayStep, time, 0, group.getChildren().size);
	}

	/**
	 * The actor stays hidden until the first run step, then jumps left by slideFarDist and waits
	 * out the delay at that spot. It overshoots by overShoot in 60% of time and settles in 40%. Y
	 * is captured at call time.
	 */
	public static void slideActorIn(Actor actor, float slideFarDist, float overShoot, float delay, float time) {
		actor.clearActions();
		final float x = actor.getX();
		actor.setVisible(false);
		actor.addAction(Actions.sequence(
				Actions.run(() -> {
					actor.setVisible(true);
					actor.setX(x - slideFarDist);
				}),
				Actions.delay(delay),
				Actions.moveTo(x + overShoot, actor.getY(), 0.6f * time, Interpolation.sineOut),
				Actions.moveTo(x, actor.getY(), time * 0.4f, Interpolation.sineIn)
		));
	}

	/**
	 * A Group's rotation only renders with transform enabled.
	 */
	public static void wiggleRotateActor (Group group, float angle, float time, float delay, int repeatCount, Interpolation curve) {
		group.setTransform(true);

		wiggleRotateActor((Actor) group, angle, time, delay, repeatCount, curve);
	}

	/**
	 * Each swing lasts time / repeatCount, so repeatCount must be at least 1. One cycle is
	 * 2·repeatCount swings plus a return to 0, then delay, repeated forever. For example, time 1
	 * and repeatCount 2 give five 0.5 s moves.
	 */
	public static void wiggleRotateActor(Actor actor, float angle, float time, float delay, int repeatCount, Interpolation curve) {
		actor.clearActions();
		actor.setOrigin(Align.center);
		float partialTime = time / repeatCount;
		SequenceAction sequenceAction = Actions.sequence();
		for (int i = 0; i < repeatCount; i++) {
			sequenceAction.addAction(Actions.rotateTo(angle, partialTime, curve));
			sequenceAction.addAction(Actions.rotateTo(-angle, partialTime, curve));
		}
		sequenceAction.addAction(Actions.rotateTo(0, partialTime, curve));



		actor.addAction(Actions.forever(Actions.sequence(sequenceAction, Actions.delay(delay))));
	}


	public static void shakeActor(Group actor) {
		shakeActor(actor, 5, 0);
	}

	public static void shakeActor(Group actor, final float distance, final float delay) {
		shakeActor(actor, distance, delay, 0.4f, 4, null);
	}

	public static void shakeActor(Group actor, final float distance, final float delay, final float duration) {
		shakeActor(actor, distance, delay,duration, 4, null);
	}

	public static void shakeActor(Group actor, final float distance, final float delay,final float duration, final int iterations) {
		shakeActor(actor, distance, delay, duration, iterations, null);
	}

	/**
	 * A parent Layout is disabled during the shake so relayout cannot move the actor
	 * mid-animation. The final run step re-enables it and invalidates the hierarchy. The home
	 * position is stored as a Vector2 userObject on the first call and reused, so a shake
	 * restarted mid-shake returns to the original spot.
	 */
	public static void shakeActor(Group actor, final float distance, final float delay,final float duration, final int iterations, final Runnable finishedCallback) {
		Layout layout = null;
		if(actor.getParent() instanceof Layout) {
			layout = ((Layout)actor.getParent());
		}
		boolean wasEnabled = (layout != null);
		if(layout != null) {
			layout.setLayoutEnabled(false);
		}
		float startPositionX;
		float startPositionY;
		if(actor.getUserObject() instanceof  Vector2) {
			startPositionX = ((Vector2)actor.getUserObject()).x;
			startPositionY = ((Vector2)actor.getUserObject()).y;
		} else {
			startPositionX = actor.getX();
			startPositionY = actor.getY();
			actor.setUserObject(new Vector2(startPositionX, startPositionY));
		}
		actor.setPosition(startPositionX, startPositionY);
		actor.clearActions();
		actor.setVisible(true);
		actor.setScale(1);
		actor.setOrigin(Align.center);
		actor.setTransform(true);
		// Each iteration moves right by distance in 1/4 of its share, left by 2·distance in 1/2,
		// and back in 1/4. For example, 0.4 s over 4 iterations gives 0.025 s, 0.05 s and 0.025 s.
		float iterationTimeLeft = duration / 4 / iterations;
		float iterationTimeRight = duration / 2 / iterations;
		float iterationTimeBack = duration / 4 / iterations;
		SequenceAction shakeAction = Actions.sequence(
				Actions.moveTo(startPositionX + distance, startPositionY, iterationTimeLeft, Interpolation.fade),
				Actions.moveTo(startPositionX - distance, startPositionY, iterationTimeRight, Interpolation.fade),
				Actions.moveTo(startPositionX, startPositionY, iterationTimeBack, Interpolation.fade));
		Layout finalLayout = layout;
		boolean finalWasEnabled = wasEnabled;
		actor.addAction(Actions.sequence(Actions.delay(delay), Actions.repeat(iterations, shakeAction), Actions.run(() -> {
			actor.setTransform(false);
			if(finalLayout != null) {
				finalLayout.setLayoutEnabled(finalWasEnabled);
				if(finalWasEnabled) {
					finalLayout.invalidateHierarchy();
				}
			}
			if(finishedCallback != null) {
				finishedCallback.run();
			}
		})));
	}

	public static void screenToGame(Vector2 vector2) {
		gameViewport.unproject(vector2);
	}


	/**
	 * Takes a fraction, so 0.1234 gives "+12.34%" and 0.5 gives "+50%". Zero gets a '+' too, and
	 * negatives carry their own '-'.
	 */
	public static String formatPercent(float percent) {
		return formatPercent(percent, true, true);
	}

	public static String formatPercent(float percent, boolean appendPercentSign, boolean prependPlusSign, int precision) {
		if (precision > 6) {
			log.warn("The precision should be less than 7.");
			precision = 6;
		}

		float percentage = percent * 100f;  // Convert fraction to percent

		float factor = (float) Math.pow(10, precision);

		builderNTA.setLength(0);

		if (prependPlusSign && percentage >= 0) {
			builderNTA.append('+');
		}

		// If percent is close enough to being a round number, round it.
		if (precision == 0 || Math.abs(percentage - Math.round(percentage)) < 1 / (factor * 10)) {
			int roundedPercent = Math.round(percent * 100);
			builderNTA.append(roundedPercent);
		} else {
			// Round to 'precision' decimal digits
			float truncatedPercentage = (float) Math.round(percentage * factor) / factor;
			builderNTA.append(truncatedPercentage);
		}

		if (appendPercentSign) {
			builderNTA.append('%');
		}

		return builderNTA.toString();
	}
	public static String formatPercent(float percent, boolean appendPercentSign, boolean prependPlusSign) {
		return formatPercent(percent, appendPercentSign, prependPlusSign, 2);
	}

	public static CharSequence formatSeconds(int seconds, int maxUnits) {
		return formatSeconds(seconds, maxUnits, true);
	}

	/**
	 * Largest units come first. Zero units are skipped and not counted, and at most maxUnits
	 * (clamped to 0–4) appear. For example, 90061 with maxUnits 2 gives "1d 1h", and 3605 gives
	 * "1h 5s". Without days, 90061 gives "25h 1m". Zero, negative input or maxUnits 0 gives "0s".
	 */
	public static CharSequence formatSeconds(int seconds, int maxUnits, boolean includeDays) {
		builder.setLength(0);

		int unitCount = 0;
		maxUnits = MathUtils.clamp(maxUnits, 0, 4);

		// Calculate components
		int days = includeDays ? seconds / 86400 : 0;
		int remainder = includeDays ? seconds % 86400 : seconds;  // Remainder after extracting days

		int hours = remainder / 3600;
		remainder %= 3600;

		int minutes = remainder / 60;
		int secondsLeft = remainder % 60;

		if (includeDays && days > 0 && maxUnits > 0) {
			builder.append(days).append('d').append(' ');
			unitCount++;
		}

		if (hours > 0 && unitCount < maxUnits) {
			builder.append(hours).append('h').append(' ');
			unitCount++;
		}

		if (minutes > 0 && unitCount < maxUnits) {
			builder.append(minutes).append('m').append(' ');
			unitCount++;
		}

		if (secondsLeft > 0 && unitCount < maxUnits) {
			builder.append(secondsLeft).append('s').append(' ');
		}

		if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
			builder.setLength(builder.length() - 1);
		}

		if(builder.length() == 0) {
			builder.append("0s");
		}

		return builder;
	}

	public static CharSequence formatSeconds(int seconds) {
		return formatSeconds(seconds, false);
	}

	/**
	 * Shows the first non-zero unit and at most the next unit down, omitting it when zero. For
	 * example, 90061 gives "1d 1h" and 86460 gives "1d". Long names apply only to counts above 1
	 * and have no space, as in "2days 3hours". Zero gives "0s".
	 */
	public static CharSequence formatSeconds(int seconds, boolean useExtendedNames) {
		builder.setLength(0);

		int days = seconds / 86400;
		seconds %= 86400;
		int hours = seconds / 3600;
		seconds %= 3600;
		int minutes = seconds / 60;
		seconds %= 60;
		int remainingSeconds = seconds;

		if (days > 0) {
			if (days > 1 && useExtendedNames) {
				builder.append(days).append("days");
			} else {
				builder.append(days).append('d');
			}
			if (hours > 0) {
				builder.append(' ');
				if (hours > 1 && useExtendedNames) {
					builder.append(hours).append("hours");
				} else {
					builder.append(hours).append('h');
				}
			}
		} else if (hours > 0) {
			if (hours > 1 && useExtendedNames) {
				builder.append(hours).append("hours");
			} else {
				builder.append(hours).append('h');
			}
			if (minutes > 0) {
				builder.append(' ');
				if (minutes > 1 && useExtendedNames) {
					builder.append(minutes).append("minutes");
				} else {
					builder.append(minutes).append('m');
				}
			}
		} else if (minutes > 0) {
			if (minutes > 1 && useExtendedNames) {
				builder.append(minutes).append("minutes");
			} else {
				builder.append(minutes).append('m');
			}
			if (remainingSeconds > 0) {
				builder.append(' ');
				if (remainingSeconds > 1 && useExtendedNames) {
					builder.append(remainingSeconds).append("seconds");
				} else {
					builder.append(remainingSeconds).append('s');
				}
			}
		} else {
			if (remainingSeconds > 1 && useExtendedNames) {
				builder.append(remainingSeconds).append("seconds");
			} else {
				builder.append(remainingSeconds).append('s');
			}
		}

		return builder;
	}

	/**
	 * Formats in the device time zone using one shared formatter and Date.
	 */
	public static String formatDate(long time) {
		TMP_DATE.setTime(time);
		return SIMPLE_DATE_FORMAT.format(TMP_DATE);
	}


	/**
	 * Leading zero units are left out and days imply hours. The last field is the tenths digit
	 * from getMilliseconds, padded to 2. For example, 65.5 gives "01:05:05" and 0.5 gives "05".
	 */
	public static CharSequence formatMillisecondsColon (float seconds) {
		builder.setLength(0);

		int wholeSeconds = (int)seconds;
		int milliseconds = getMilliseconds(seconds);

		int days = wholeSeconds / 86400;
		wholeSeconds %= 86400;
		int hours = wholeSeconds / 3600;
		wholeSeconds %= 3600;
		int minutes = wholeSeconds / 60;
		wholeSeconds %= 60;
		int remainingSeconds = wholeSeconds;

		if (days > 0) {
			builder.append(fillFrontZeros(days, 2)).append(':');
		}

		if (hours > 0 || days > 0) {
			builder.append(fillFrontZeros(hours, 2)).append(':');
		}


		if (minutes > 0 || hours > 0 || days > 0) {
			builder.append(fillFrontZeros(minutes, 2)).append(':');
		}

		if (minutes > 0 || hours > 0 || days > 0 || remainingSeconds > 0) {
			builder.append(fillFrontZeros(remainingSeconds, 2)).append(':');
		}


		builder.append(fillFrontZeros(milliseconds, 2));

		return builder;
	}

	static private final Pattern encodedTimePattern =
		Pattern.compile("(\\d+)([hms])", Pattern.CASE_INSENSITIVE); // matches a single time unit token

	/**
	 * The whole string must be digit+unit tokens with no spaces, and case does not matter. Days
	 * are not accepted. For example, "1h30m" gives 5,400,000. A value too large for an int returns
	 * -1. Unlike parseDurationMillis, "0s" returns 0. A null input throws.
	 */
	public static long parseTimeToMillis (String encoded) {
		// validate overall format (at least one token, only valid tokens)
		if (!encoded.matches("(?i)^((\\d+)([hms]))+$")) {
			return -1; // invalid overall format
		}

		Matcher m = encodedTimePattern.matcher(encoded);

		long totalMillis = 0;
		boolean parsedAny = false;

		while (m.find()) {
			parsedAny = true;
			int value;
			char unit;

			try {
				value = Integer.parseInt(m.group(1));
				unit = Character.toLowerCase(m.group(2).charAt(0));
			} catch (Exception ex) {
				return -1;
			}

			switch (unit) {
				case 'h': totalMillis += value * 3_600_000L; break; // hours
				case 'm': totalMillis += value * 60_000L; break;    // minutes
				case 's': totalMillis += value * 1_000L; break;      // seconds
			}
		}

		if (!parsedAny) {
			return -1;
		}

		return totalMillis;
	}

	/**
	 * Returns the tenths digit 0–9, not milliseconds. For example, 1.25 gives 250, then 2.
	 */
	public static int getMilliseconds (float seconds) {
		int milliseconds = (int) (seconds*1000) % 1000;

		return milliseconds / 100;
	}



	/**
	 * (5, 2) gives "05". Longer numbers are not cut, so (123, 2) gives "123".
	 */
	public static String fillFrontZeros (int number, int maxLength) {
		return String.format("%0" + maxLength + "d", number);
	}


	public static CharArray numberToAbbreviation(int value) {
		return numberToAbbreviation(value, false);
	}

	public static CharArray builderNTA = new CharArray();

	/**
	 * Digits after the point are truncated, not rounded, and trailing zeros are dropped. For
	 * example, 1234 gives "1.23k", 12345 gives "12.3k", 123456 gives "123k", 1500000 gives "1.5m"
	 * and 1000 gives "1k". Suffixes are lowercase.
	 */
	public static CharArray numberToAbbreviation(int value, boolean shouldBePositive) {
		builderNTA.setLength(0);
		if (value < 0) {
			builderNTA.append("-");
		} else if (shouldBePositive) {
			builderNTA.append("+");
		}

		int digits = Math.abs(value);
		if (digits < 1000) {
			// Keep the number as is if less than 1000
			builderNTA.append(digits);
		} else {
			// For numbers greater than or equal to 1000, apply shortening logic
			int exponent = digits < 1_000_000 ? 1000 : 1_000_000; // 'k' for thousand, 'm' for million
			if (digits >= 1_000_000 && digits < 1_000_000_000) {
				exponent = 1_000_000;
			} else if (digits >= 1_000_000_000) {
				exponent = 1_000_000_000;
			}

			double basePart = (double) digits / exponent;
			int integerPart = (int) basePart;
			double fractionalPart = basePart - integerPart;

			// Append integer part
			builderNTA.append(integerPart);

			// Decimals fill up to three digits in total: a 1-digit integer part gets 2 decimals, a
			// 2-digit part 1, and a 3-digit part none.
			int precision = 3 - (integerPart < 100 ? (integerPart < 10 ? 1 : 2) : 3);

			if (precision > 0) {
				boolean addedDot = false;
				// Zeros are held back and written only if a non-zero digit follows. So 1050 gives
				// "1.05k" while 1000 gives "1k".
				int zerosToAdd = 0;

				for (int i = 0; i < precision; i++) {
					// Get the digit by shifting the decimal point
					int decimalDigit = (digits % exponent) / (exponent / (int) Math.pow(10, i + 1)) % 10;

					if (decimalDigit > 0) {
						if (!addedDot) {
							builderNTA.append(".");
							addedDot = true;
						}
						if (zerosToAdd > 0) {
							for (int j = 0; j < zerosToAdd; j++) {
								builderNTA.append(0);
							}
							zerosToAdd = 0;
						}
						builderNTA.append(decimalDigit);
					} else {
						zerosToAdd++;
					}
				}
			}

			// Append the appropriate suffix based on the original number's size
			if (digits < 1_000_000) {
				builderNTA.append("k");
			} else if (digits < 1_000_000_000) {
				builderNTA.append("m");
			} else {
				builderNTA.append("b");
			}
		}

		return builderNTA;
	}

	/**
	 * Rounded to three significant digits, with trailing zeros kept. For example, 1234 gives
	 * "1.23k" and 1500000 gives "1.50M". Locale.US fixes the decimal point. Numbers below 1000,
	 * including all negatives, are returned as plain integers.
	 */
	public static String numberToAbbreviationThreeDigits(int number) {

		if (number < 1000) {
			return Integer.toString(number);
		}

		int magnitude = (int) (Math.log10(number) / 3);

		double abbreviation = number / Math.pow(10, magnitude * 3);
		if (abbreviation >= 999.5) {
			magnitude++;
			abbreviation = number / Math.pow(10, magnitude * 3);
		}

		String formattedAbbreviation = String.format(Locale.US,"%.3g", abbreviation);


		builder.setLength(0);
		builder.append(formattedAbbreviation);
		builder.append(units[magnitude - 1]);

		return builder.toString();
	}

	public static Vector2 getGlobalCenter(Actor actor) {
		vec.set(actor.getWidth() / 2f, actor.getHeight() / 2f);
		actor.localToStageCoordinates(vec);
		return vec;
	}

	/**
	 * Scratch list shared by pickRandom with exclusions.
	 */
	private static Array temp = new Array();

	/**
	 * source must not be empty.
	 */
	public static <T> T pickRandom ( Array<T> source) {
		return source.get(MathUtils.random(0, source.size - 1));
	}

	/**
	 * removeValue uses equals and removes one match per excluded item, so extra duplicates in
	 * source stay pickable. At least one item must remain.
	 */
	public static <T> T pickRandom (Array<T> source, ObjectSet<T> excluded) {
		temp.clear();
		temp.addAll(source);

		for (T t : excluded) {
			temp.removeValue(t, false);
		}

		return (T) temp.get(MathUtils.random(0, temp.size - 1));
	}

	/**
	 * Chance is proportional to weight: weights [1, 3] give index 0 25% of the time and index 1
	 * 75%. Because the test is <=, an entry whose cumulative sum is 0 is returned when the random
	 * value is exactly 0. An empty input throws.
	 */
	public static <T> int pickWeighted (float[] weights) {

		float sum = 0;
		for (float weight : weights) {
			sum += weight;
		}

		float value = MathUtils.random() * sum;

		float cumulative = 0;
		for (int i = 0; i < weights.length; i++) {
			cumulative += weights[i];
			if (value <= cumulative) {
				return i;
			}
		}

		throw new GdxRuntimeException("Could not select a random item with weight");
	}

	public static int pickWeighted (FloatArray weights) {

		float sum = 0;
		for (int i = 0; i < weights.size; i++) {
			sum += weights.get(i);
		}

		float value = MathUtils.random() * sum;

		float cumulative = 0;
		for (int i = 0; i < weights.size; i++) {
			cumulative += weights.get(i);
			if (value <= cumulative) {
				return i;
			}
		}

		throw new GdxRuntimeException("Could not select a random item with weight");
	}

	/**
	 * Both loops walk the map in the same internal order, which keeps the proportions correct.
	 */
	public static <T> T pickWeighted (ObjectFloatMap<T> weights) {

		float sum = 0;
		for (ObjectFloatMap.Entry<T> weight : weights) {
			sum += weight.value;
		}

		float value = MathUtils.random() * sum;

		float cumulative = 0;
		for (ObjectFloatMap.Entry<T> weight : weights) {
			cumulative += weight.value;
			if (value <= cumulative) {
				return weight.key;
			}
		}

		throw new GdxRuntimeException("Could not select a random item with weight");
	}

	public static <T> T pickWeighted (Array<WeightedEntry<T>> weights) {

		float sum = 0;
		for (WeightedEntry<T> weight : weights) {
			sum += weight.getWeight();
		}

		float value = MathUtils.random() * sum;

		float cumulative = 0;
		for (WeightedEntry<T> weight : weights) {
			cumulative += weight.getWeight();
			if (value <= cumulative) {
				return weight.getEntry();
			}
		}

		throw new GdxRuntimeException("Could not select a random item with weight");
	}

	public static void boinkIn(Group actor) {
		boinkIn(actor, 0);
	}

	public static void boinkIn(Group groupActor, float delay) {

		groupActor.clearActions();
		groupActor.setTransform(true);
		groupActor.setOrigin(Align.center);

		groupActor.getColor().a = 0f;
		groupActor.setScale(0);

		groupActor.addAction(Actions.sequence(
			Actions.delay(delay),
			Actions.parallel(
				CustomActions.fadeIn(0.2f),
				Actions.sequence(
					Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							groupActor.setTransform(false);
						}
					})
				)
			)
		));

	}

	/**
	 * When the value has an integer part, the fraction is rounded to precision digits and
	 * zero-padded, or dropped when it rounds to 0. For example, (3.05, 2) gives "3.05" and (2.0,
	 * 1) gives "2". With precision 1 a fraction rounding up to 10 carries, so 9.96 gives "10".
	 */
	public static String simplifyFloat (float value, int precision) {
		MiscUtils.builder.setLength(0);

		// Separate integer and fractional part
		int integerPart = (int) value;
		float fractionalPart = value - integerPart;

		// Handle numbers with significant integer part
		if (integerPart != 0) {
			int rounded = Math.round(Math.abs(fractionalPart) * (float)Math.pow(10, precision));

			// Handle rounding overflow
			if (rounded == (int) Math.pow(10, precision)) {  // e.g., 9.96 -> 10
				integerPart += integerPart < 0 ? -1 : 1;
				return MiscUtils.builder.append(integerPart).toString();
			}

			MiscUtils.builder.append(integerPart);

			if (rounded != 0) {
				MiscUtils.builder.append('.');
				int digitCount = 0;
				int tempRounded = rounded;
				while (tempRounded > 0) {
					digitCount++;
					tempRounded /= 10;
				}
				// Append leading zeros if needed.
				int zerosToAppend = precision - digitCount;
				for (int i = 0; i < zerosToAppend; i++) {
					MiscUtils.builder.append('0');
				}

				MiscUtils.builder.append(rounded);
			}

			return MiscUtils.builder.toString();
		} else {
			// Handle numbers less than 1 (i.e., only fractional part)
			if (value < 0) MiscUtils.builder.append('-');
			int round = Math.round(Math.abs(value) * 100);
			if (round == 100) {
				return MiscUtils.builder.append('1').toString();
			}

			int first = round / 10;  // Get the first digit after the decimal point
			int second = round % 10; // Get the second digit after the decimal point

			return MiscUtils.builder.append("0").append(".").append(first).append(second).toString();
		}
	}

	private static final int[] POW10 = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

	/**
	 * Prints value·100 with the fewest decimals (up to 8) that represent it. For example, 0.00125
	 * gives "0.125" and 0.0005 gives "0.05". Zero gives "0", and negatives get a leading '-'.
	 */
	public static CharSequence formatVerySmallFloat (float value) {
		builderNTA.setLength(0);

		if (value == 0f) {
			builderNTA.append('0');
			return builderNTA;
		}

		if (value < 0) {
			builderNTA.append('-');
			value = -value;
		}

		int power = POW10.length - 1;
		int printZeros = 0;

		float scaledValue = value * 100;

		int firstTwoDigits = (int)scaledValue; // To append the first 2 digits

		builderNTA.append(firstTwoDigits);

		// Find the minimum power of 10 that keeps the value almost integer.
		long roundedValue;
		for (int i = 1; i <= power; i++) {
			float scaled = scaledValue * POW10[i];
			roundedValue = Math.round(scaled);
			if (Math.abs(scaled - roundedValue) < 0.00001f) {
				power = i;
				break;
			}
		}

		// If no such power was found, print to the max available
		roundedValue = Math.round(scaledValue * POW10[power]);

		roundedValue -= (long) firstTwoDigits * POW10[power];

		if (roundedValue == 0) {
			return builderNTA;
		}

		builderNTA.append('.');

		// Restores zeros lost when roundedValue became a number: 5 at power 2 is written as "05"
		// after the point.
		printZeros = power - (int)(Math.log10(roundedValue) + 1);

		for (int currentZero = 0; currentZero < printZeros; currentZero++){
			builderNTA.append('0');
		}
		builderNTA.append(roundedValue);

		return builderNTA;
	}

	public static String simplifyFloat (float value) {

		int typicalPrecision = 1;

		return simplifyFloat(value, typicalPrecision);
	}


	/**
	 * Values below 999 keep one decimal through simplifyFloat. Larger ones are truncated and
	 * US-grouped, so 1234.7 gives "1,234".
	 */
	public static String formatNumber (float number) {
		if (number < 999) {
			return simplifyFloat(number);
		} else {
			return formatNumber((int) number);
		}
	}

	@Deprecated
	public static String formatNumber (int number) {
		// Always formatted with US grouping separators
		return NumberFormat.getInstance(Locale.US).format(number);
	}

	/**
	 * Expects "x, y, width, height". Fewer parts throw ArrayIndexOutOfBoundsException, and
	 * non-numbers throw NumberFormatException.
	 */
	public static Rectangle readRectFromString (String string) {
		Rectangle rectangle = new Rectangle();
		String[] split = string.split(",");
		rectangle.set(Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim()), Float.parseFloat(split[2].trim()), Float.parseFloat(split[3].trim()));
		return rectangle;
	}

	public static Vector2 readVectorFromString (String string) {
		Vector2 vector2 = new Vector2();
		String[] split = string.split(",");
		vector2.set(Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim()));
		return vector2;
	}

	public static String getStringFromDataComponent(DataComponent dataComponent, String searchString) {
		var properties = dataComponent.getProperties();
		return getStringFromProperties(properties, searchString);
	}

	/**
	 * Returns the first STRING property with that exact name. A missing property gives "", which
	 * cannot be told apart from an empty value.
	 */
	public static String getStringFromProperties(Array<PropertyWrapper<?>> properties, String searchString) {
		for(PropertyWrapper<?> property : properties) {
			if(property.getType() == PropertyType.STRING) {
				if(property.propertyName.equals(searchString)) {
					PropertyWrapper<String> stringPropertyWrapper = (PropertyWrapper<String>)property;
					return stringPropertyWrapper.getValue();
				}
			}
		}

		return "";
	}

	/**
	 * null when missing, so callers must not unbox the result directly.
	 */
	public static Boolean getBooleanFromProperties(Array<PropertyWrapper<?>> properties, String searchString) {
		for(PropertyWrapper<?> property : properties) {
			if(property.getType() == PropertyType.BOOLEAN) {
				if(property.propertyName.equals(searchString)) {
					PropertyWrapper<Boolean> propertyWrapper = (PropertyWrapper<Boolean>)property;
					return propertyWrapper.getValue();
				}
			}
		}

		return null;
	}

	public static GameObject getGoFromProperties(Array<PropertyWrapper<?>> properties, String searchString) {
		for(PropertyWrapper<?> property : properties) {
			if(property.getType() == PropertyType.GAME_OBJECT) {
				if(property.propertyName.equals(searchString)) {
					PropertyWrapper<GameObject> propertyWrapper = (PropertyWrapper<GameObject>)property;
					return propertyWrapper.getValue();
				}
			}
		}

		return null;
	}

	/**
	 * booster is already in percent units and is truncated to one decimal, not rounded. For
	 * example, 12.37 gives "+12.3%" and 5.0 gives "+5%". Whole values use grouping, so 1500 gives
	 * "+1,500%".
	 */
	public static CharArray getPercentBuilder (float booster) {
		builder.setLength(0);

		float value = (int)(booster*10)/10f;
		builder.append("+");

		// override on int, so we don't show 0.0% etc
		if (Math.abs(value - Math.round(value)) < 0.0001f) {
			builder.append(formatNumber((int) value));
		} else {
			builder.append(value);
		}

		builder.append("%");

		return builder;
	}

	/**
	 * It takes a string, finds the last character that is not a digit, and returns the substring up to
	 * and including that character
	 *
	 * @param input The string to be split.
	 * @return The string without its trailing digits.
	 */
	public static String getStringBeforeNumber (String input) {
		if (input == null) {
			return null;
		}

		int lastIndex = input.length() - 1;

		// Iterate from the end of the string until we hit a non-digit character
		while (lastIndex >= 0 && Character.isDigit(input.charAt(lastIndex))) {
			lastIndex--;
		}

		// If there is no change, there are no trailing digits, return the original string
		if (lastIndex == input.length() - 1) {
			return input;
		}

		// Return the substring up to and including the last non-digit character
		return input.substring(0, lastIndex + 1);
	}

	/**
	 * Converts the given key to uppercase based on the user's selected language locale.
	 *
	 * @param key The key to be converted to uppercase.
	 * @return The uppercase version of the key based on the user's selected language locale.
	 */
	public static String keyToUpperCase(String key) {
		// Uppercasing uses the user's selected language locale, so language-specific case rules
		// apply.
		Localization localization = API.get(Localization.class);
		UserPreferences userPreferences = API.get(UserPreferences.class);

		CharSequence localizedText = localization.getTranslatedKey(key);

		Locale locale = userPreferences.getUserPrefData().getUserSelectedLanguage().getLocale();
		return localizedText.toString().toUpperCase(locale);
	}

	/**
	 * Converts a given string to uppercase using the locale specified by the user's language preference.
	 *
	 * @param str The input string to be converted.
	 * @return The uppercase version of the input string.
	 */
	public static String uppercaseWithLocale(String str) {
		UserPreferences userPreferences = API.get(UserPreferences.class);

		String upperCaseString = str.toUpperCase(userPreferences.getUserPrefData().getUserSelectedLanguage().getLocale());

		return upperCaseString;
	}

	/**
	 * Range is [min, max).
	 */
	public static float random(Random random, float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * 0 never returns true; 1 always does, since nextFloat is below 1.
	 */
	public static boolean randomBoolean(Random random, float chanceOfTrue) {
		return random.nextFloat() < chanceOfTrue;
	}

	/**
	 * Inclusive: random(r, 5) returns 0–5.
	 */
	public static int random(Random random, int max) {
		return random.nextInt(max + 1);
	}

	/**
	 * Fisher–Yates over the first size items. The swap index ranges over [0, i] inclusive, which a
	 * uniform shuffle needs.
	 */
	public static <T> void shuffle(Random random, Array<T> array)
	{
		T[] items = array.items;
		for (int i = array.size - 1; i >= 0; i--)
		{
			int ii = random(random, i);
			T temp = items[i];
			items[i] = items[ii];
			items[ii] = temp;
		}
	}

	/**
	 * Inclusive of both min and max.
	 */
	public static int random(Random random, int min, int max) {
		return min + random.nextInt((max-min) + 1);
	}

	public static float random(Random random, float max) {
		return random.nextFloat() * max;
	}

	/**
	 * The cached root JSON is parsed again on every call, so each copy is an independent object
	 * tree. Unknown fields are ignored so extra keys in the cached JSON do not throw. The
	 * talosIdentifier is added before deserialization so the copy reads it.
	 */
	public static GameObject copyPrefab(Prefab prefab) {
		var json = MiscUtils.prefabCopyJson;

		json.setIgnoreUnknownFields(true);

		JsonValue jsonValue = MiscUtils.jsonReader.parse(prefab.cachedRootGoJson);

		jsonValue.addChild("talosIdentifier", new JsonValue(prefab.getTalosIdentifier()));

		GameObject gameObject = json.readValue(GameObject.class, jsonValue);
		// A fresh UUID, also appended to the name as "-<uuid>", keeps copies of the same prefab
		// distinct.
		gameObject.uuid = UUID.randomUUID();
		// toString() is required because append returns the shared builder2.
		gameObject.setName(MiscUtils.append(gameObject.getName(), "-", gameObject.uuid.toString()).toString());

		return gameObject;
	}


	/**
	 * Parts are compared as integers, so "1.10" is after "1.9". Parts with identical text are
	 * skipped without parsing.
	 */
	public static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");

		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String p1 = i < parts1.length ? parts1[i] : "0";
			String p2 = i < parts2.length ? parts2[i] : "0";
			if (p1.equals(p2)) continue;
			else return Integer.compare(Integer.parseInt(p1), Integer.parseInt(p2));
		}
		return 0;
	}

	/**
	 * Lombok generates getters, setters, equals, hashCode and toString.
	 */
	@Data
	public  static class ExtractedMethodData {
		private String name;
		private List<Float> args = new ArrayList<>();
	}

	/**
	 * "name(1, 2.5)" gives name "name" and args [1.0, 2.5]; "name()" gives no args. The name must
	 * be word characters. Arguments cannot contain ')', and an empty or non-numeric argument
	 * throws IllegalArgumentException.
	 */
	public static ExtractedMethodData extractMethodFormat(String methodName) {
		ExtractedMethodData methodData = new ExtractedMethodData();

		// Define a pattern that captures methodName and its arguments
		String pattern = "^(\\w+)\\(([^)]*)\\)$";

		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(methodName);

		if (matcher.find()) {
			String extractedName = matcher.group(1);
			String rawArgs = matcher.group(2);

			List<Float> extractedArgs = new ArrayList<>();
			if (!rawArgs.isEmpty()) {
				for (String arg : rawArgs.split(",")) {
					try {
						extractedArgs.add(Float.parseFloat(arg.trim()));
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException("Error parsing argument: " + arg);
					}
				}
			}

			methodData.setName(extractedName);
			methodData.getArgs().addAll(extractedArgs);
		} else {
			throw new IllegalArgumentException("Invalid method format: " + methodName);
		}

		return methodData;
	}

	/**
	 * Every type a Skin entry may be registered under for one region name.
	 */
	static Array<Class<?>> types = new Array<>();

	static {
		types.add(NinePatch.class);
		types.add(TextureRegion.class);
		types.add(Drawable.class);
		types.add(Sprite.class);
		types.add(TextureRegionDrawable.class);
		types.add(SpriteDrawable.class);
		types.add(TransformDrawable.class);
		types.add(TiledDrawable.class);
		types.add(NinePatchDrawable.class);
	}



	/**
	 * Tries every type in turn and swallows exceptions, so a missing entry does not stop removal
	 * of the rest.
	 */
	public static void fuckPotentialDrawableOutOfSkin(Skin skin, final TextureAtlas.AtlasRegion region) {
		for (Class<?> type : types) {
			try {
				skin.remove(region.name, type);
			} catch (Exception ignored) {

			}
		}
	}

	public static String wrapWithX (CharSequence text) {
		builder2.setLength(0);
		builder2.append("x");

		builder2.append(text);

		return builder2.toString();
	}

	public static String wrapWithPlus(int number) {
		builder2.setLength(0);
		builder2.append("+");

		builder2.append(number);

		return builder2.toString();
	}

	/**
	 * Every append overload clears builder2 and returns that same instance, so a result is
	 * overwritten by the next append, wrapWithX, wrapWithPlus or toJson call. Never pass an
	 * earlier append result back in as an argument: setLength(0) empties it before it is read.
	 */
	public static CharSequence append(CharSequence c1, CharSequence c2) {
		builder2.setLength(0);

		builder2.append(c1);
		builder2.append(c2);

		return builder2;
	}

	public static CharSequence append(CharSequence c1, float f) {
		builder2.setLength(0);

		builder2.append(c1);
		builder2.append(f);

		return builder2;
	}

	public static CharSequence append(CharSequence c1, CharSequence c2, int i, CharSequence c3, CharSequence c4, int i2, CharSequence c5, CharSequence c6, CharSequence c7, CharSequence c8, int i3) {
		builder2.setLength(0);

		builder2.append(c1);
		builder2.append(c2);
		builder2.append(i);
		builder2.append(c3);
		builder2.append(c4);
		builder2.append(i2);
		builder2.append(c5);
		builder2.append(c6);
		builder2.append(c7);
		builder2.append(c8);
		builder2.append(i3);

		return builder2;
	}

	// Sequence with integers
	public static CharSequence append(CharSequence c1, int i1, CharSequence c2, int i2, CharSequence c3) {
		builder2.setLength(0);

		builder2.append(c1);
		builder2.append(i1);
		builder2.append(c2);
		builder2.append(i2);
		builder2.append(c3);

		return builder2;
	}

	public static CharSequence append(CharSequence c1, CharSequence c2, int i, CharSequence c3, CharSequence c4, int i2, CharSequence c5, CharSequence c6) {
		builder2.setLength(0);

		builder2.append(c1);
		builder2.append(c2);
		builder2.append(i);
		builder2.append(c3);
		builder2.append(c4);
		builder2.append(i2);
		builder2.append(c5);
		builder2.append(c6);

		return builder2;
	}

	public static CharSequence append(CharSequence c1, CharSequence c2, CharSequence c3, int i,
									  CharSequence c4, CharSequence c5, int i2,
									  CharSequence c6, CharSequence c7, CharSequence c8, CharSequence c9, int i3) {
		builder2.setLength(0);

		builder2.append(c1);
		builder2.append(c2);
		builder2.append(c3);
		builder2.append(i);
		builder2.append(c4);
		builder2.append(c5);
		builder2.append(i2);
		builder2.append(c6);
		builder2.append(c7);
		builder2.append(c8);
		builder2.append(c9);
		builder2.append(i3);

		return builder2;
	}

	// Sequence with three CharSequences
	public static CharSequence append(CharSequence c1, CharSequence c2, CharSequence c3) {
		builder2.setLength(0);
		builder2.append(c1).append(c2).append(c3);
		return builder2;
	}

	// Sequence with two integers and a CharSequence
	public static CharSequence append(int i1, CharSequence c, int i2) {
		builder2.setLength(0);
		builder2.append(i1).append(c).append(i2);
		return builder2;
	}

	// Sequence with two CharSequences and a String
	public static CharSequence append(CharSequence c1, CharSequence c2, String s, CharSequence c3) {
		builder2.setLength(0);
		builder2.append(c1).append(c2).append(s).append(c3);
		return builder2;
	}

	// Sequence with five CharSequences
	public static CharSequence append(CharSequence c1, CharSequence c2, CharSequence c3, CharSequence c4, CharSequence c5) {
		builder2.setLength(0);
		builder2.append(c1).append(c2).append(c3).append(c4).append(c5);
		return builder2;
	}

	// Sequence with seven CharSequences
	public static CharSequence append(CharSequence c1, CharSequence c2, CharSequence c3, CharSequence c4, CharSequence c5, CharSequence c6, CharSequence c7) {
		builder2.setLength(0);
		builder2.append(c1).append(c2).append(c3).append(c4).append(c5).append(c6).append(c7);
		return builder2;
	}

	// CharSequence with Integer pair
	public static CharSequence append(CharSequence c1, CharSequence c2, int i1, CharSequence c3, int i2) {
		builder2.setLength(0);
		builder2.append(c1).append(c2).append(i1).append(c3).append(i2);
		return builder2;
	}

	// Sequence with CharSequence, Integer pairs
	public static CharSequence append(CharSequence c1, CharSequence c2, int i1, CharSequence c3, int i2, CharSequence c4, int i3) {
		builder2.setLength(0);
		builder2.append(c1).append(c2).append(i1).append(c3).append(i2).append(c4).append(i3);
		return builder2;
	}

	// Sequence with three CharSequences and Integers
	public static CharSequence append(CharSequence c1, CharSequence c2, CharSequence c3, int i1, CharSequence c4, CharSequence c5, CharSequence c6, int i2) {
		builder2.setLength(0);
		builder2.append(c1).append(c2).append(c3).append(i1).append(c4).append(c5).append(c6).append(i2);
		return builder2;
	}

	// Handling integers with CharSequence
	public static CharSequence append(CharSequence c1, int i, CharSequence c2, CharSequence c3, int i1) {
		builder2.setLength(0);
		builder2.append(c1).append(i).append(c2).append(c3).append(i1);
		return builder2;
	}

	public static CharSequence append(CharSequence c1, CharSequence c2, int i, CharSequence c3, CharSequence c4) {
		builder2.setLength(0);
		builder2.append(c1);
		builder2.append(c2);
		builder2.append(i);
		builder2.append(c3);
		builder2.append(c4);
		return builder2;
	}

	public static CharSequence append(int i, CharSequence c1) {
		builder2.setLength(0);
		builder2.append(i);
		builder2.append(c1);
		return builder2;
	}

	public static CharSequence append(float f, CharSequence c1) {
		builder2.setLength(0);
		builder2.append(f);
		builder2.append(c1);
		return builder2;
	}

	public static CharSequence append(float f, CharSequence c1, int i) {
		builder2.setLength(0);
		builder2.append(f);
		builder2.append(c1);
		builder2.append(i);
		return builder2;
	}

	public static CharSequence append(int i, CharSequence c1, CharSequence c2) {
		builder2.setLength(0);
		builder2.append(i);
		builder2.append(c1);
		builder2.append(c2);
		return builder2;
	}

	public static CharSequence append(CharSequence c1, int i1) {
		builder2.setLength(0);
		builder2.append(c1);
		builder2.append(i1);
		return builder2;
	}




	public static CharSequence append(CharSequence c1, CharSequence c2, float f) {
		builder2.setLength(0);
		builder2.append(c1);
		builder2.append(c2);
		builder2.append(f);
		return builder2;
	}

	public static CharSequence append(CharSequence c1, int i, CharSequence c2) {
		builder2.setLength(0);
		builder2.append(c1);
		builder2.append(i);
		builder2.append(c2);
		return builder2;
	}

	public static boolean isValidURL(String url) {
		if (url == null) {
			return false;
		}
		Matcher matcher = URL_PATTERN.matcher(url);
		return matcher.matches();
	}



	public static CharSequence append(CharSequence c1, CharSequence c2, int i) {
		builder2.setLength(0);
		builder2.append(c1);
		builder2.append(c2);
		builder2.append(i);
		return builder2;
	}

	public static CharSequence append(CharSequence c1, int i1, int i2) {
		builder2.setLength(0);
		builder2.append(c1);
		builder2.append(i1);
		builder2.append(i2);
		return builder2;
	}

	public static CharSequence append(CharSequence c1, int i, CharSequence c2, int i1) {
		builder2.setLength(0);
		builder2.append(c1);
		builder2.append(i);
		builder2.append(c2);
		builder2.append(i1);
		return builder2;
	}

	/**
	 * Converts a JsonValue object to its JSON string representation.
	 *
	 * @param jsonValue The JsonValue object to be converted.
	 * @return The JSON string representation of the given JsonValue object.
	 */
	public static String toJson(JsonValue jsonValue) {
		// If the JsonValue is just a simple string, return it directly.
		if (jsonValue.isValue()) {
			return jsonValue.asString();
		}

		builder2.setLength(0);
		MiscUtils.json(jsonValue, builder2, JsonWriter.OutputType.json);

		return builder2.toString();
	}

	/**
	 * Recursively generates a JSON string representation of the given JsonValue object.
	 *
	 * @param value   The JsonValue object to be converted.
	 * @param output  The CharArray used to build the JSON string.
	 * @param outputType The JsonWriter.OutputType used to format the JSON string.
	 */
	private static void json (JsonValue value, CharArray output, JsonWriter.OutputType outputType) {
		if (value.isObject()) {
			if (value.child == null) {
				output.append("{}");
			} else {
				// Append the opening brace.
				output.append('{');
				for (JsonValue child = value.child; child != null; child = child.next) {
					// Append the quoted name and the colon.
					output.append(outputType.quoteName(child.name));
					output.append(':');
					// Recursively call json() for the child value.
					json(child, output, outputType);
					// If there is a next child, append a comma.
					if (child.next != null) output.append(',');
				}
				// Append the closing brace.
				output.append('}');
			}
		} else if (value.isArray()) {
			if (value.child == null) {
				output.append("[]");
			} else {
				// Append the opening bracket.
				output.append('[');
				for (JsonValue child = value.child; child != null; child = child.next) {
					// Recursively call json() for the child value.
					json(child, output, outputType);
					// If there is a next child, append a comma.
					if (child.next != null) output.append(',');
				}
				// Append the closing bracket.
				output.append(']');
			}
		} else if (value.isString()) {
			// Append the quoted string value.
			output.append(outputType.quoteValue(value.asString()));
		} else if (value.isDouble()) {
			double doubleValue = value.asDouble();
			double longValue = value.asLong();
			// Use the long-converted value when it equals the double value,
			// otherwise append the double value.
			output.append(doubleValue == longValue ? longValue : doubleValue);
		} else if (value.isLong()) {
			// Append the long value.
			output.append(value.asLong());
		} else if (value.isBoolean()) {
			// Append the boolean value.
			output.append(value.asBoolean());
		} else if (value.isNull()) {
			// Append "null".
			output.append("null");
		} else {
			// Throw an exception if the value is of an unknown type.
			throw new SerializationException("Unknown object type: " + value);
		}
	}


    /**
     * Parses an array of integers from a JsonValue object.
     *
     * @param value The JsonValue object representing the array.
     * @return An integer array containing the parsed values.
     */
    public static int[] parseIntArray(JsonValue value) {
        int[] result = new int[value.size];
        int index = 0;

        for (JsonValue child : value) {
            result[index++] = child.asInt();
        }

        return result;
    }

	/**
	 * Input is Base64 of a 16-byte IV followed by AES-CBC ciphertext with PKCS5 padding. The key
	 * is the SHA-256 of the UTF-8 key string, so it is always 32 bytes (AES-256). Any failure
	 * returns null, including a wrong key, which shows up as a padding error, and input shorter
	 * than 16 bytes.
	 */
	public static String decryptFromAES(String keyString, String encryptedTextBase64) {
		try {
			// Generate the secret key using the SHA-256 hash of the given key string
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] keyBytes = sha.digest(keyString.getBytes("UTF-8"));

			// Decode the base64 encoded text to a byte array
			byte[] encryptedTextBytes = base64Decode(encryptedTextBase64);

			// Extract the IV from the start of the encrypted text
			byte[] iv = new byte[16];
			byte[] cipherText = new byte[encryptedTextBytes.length - iv.length];
			System.arraycopy(encryptedTextBytes, 0, iv, 0, iv.length);
			System.arraycopy(encryptedTextBytes, iv.length, cipherText, 0, cipherText.length);

			// Initialize the cipher for decryption
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

			// Decrypt the ciphertext
			byte[] decryptedBytes = cipher.doFinal(cipherText);
			return new String(decryptedBytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the standard Base64 alphabet. '=' padding is stripped and any other character
	 * outside the alphabet, such as whitespace or line breaks, is skipped. Every 4 kept characters
	 * give 3 bytes, and 2 leftover characters give 1.
	 */
	public static byte[] base64Decode(String data) {
		String base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		data = data.replaceAll("=", "");
		// Sized from the character count before skipping, so the array is trimmed to the real byte
		// count on return.
		byte[] decodedBytes = new byte[(data.length() * 3) / 4];
		int buffer = 0, bitsCollected = 0, index = 0;
		for (int i = 0; i < data.length(); i++) {
			int value = base64Chars.indexOf(data.charAt(i));
			if (value >= 0) {
				// Older bits shift off the top of the int. This does not matter, because each
				// output byte reads only the low bits at offset bitsCollected, which is at most 6
				// after the subtraction.
				buffer = (buffer << 6) | value;
				bitsCollected += 6;
				if (bitsCollected >= 8) {
					bitsCollected -= 8;
					decodedBytes[index++] = (byte) (buffer >> bitsCollected & 0xFF);
				}
			}
		}
		// Resize the byte array to the actual number of decoded bytes
		return java.util.Arrays.copyOf(decodedBytes, index);
	}

	/**
	 * Channels are truncated, not rounded, so 0.5 gives 0x7F. Output is RGBA, for example
	 * "#FFFFFFFF" for opaque white.
	 */
	public static String colorToHex(Color color) {
		int r = (int) (color.r * 255);
		int g = (int) (color.g * 255);
		int b = (int) (color.b * 255);
		int a = (int) (color.a * 255);

		return String.format("#%02X%02X%02X%02X", r, g, b, a);
	}


	/**
	 * The task's execute time is treated as milliseconds on the System.nanoTime clock, so it is
	 * converted to nanoseconds before subtracting. The result is truncated to whole seconds (2.9 s
	 * gives 2) and is 0 once due.
	 */
	public static int getSecondsRemainingForTimerTask(Timer.Task task) {
		long runAt = task.getExecuteTimeMillis();

		long now = System.nanoTime();

		long diff = runAt * 1000L * 1000L - now;

		return (int)Math.max(0, diff / 1_000_000_000.0);
	}

	/**
	 * -1 means not yet computed. Once computed, the value is kept, so later viewport changes do
	 * not affect it.
	 */
	private static float topSafeInset = -1;
	private static float bottomSafeInset = -1;

	/**
	 * Returns 0 without caching when the platform has no top inset. Otherwise the pixel inset in
	 * UI units minus 15, floored at 0: 44 px at scale 0.5 gives 22, then 7.
	 */
	public static float getTopSafeInset() {
		if (!API.get(PlatformUtils.class).Misc().hasTopSafeInset())
			return 0;
		if (topSafeInset >= 0)
			return topSafeInset;
		float inset = MiscUtils.calculateUITopSafeInsetOffset();
		topSafeInset = Math.max(0, inset - TOP_SAFE_INSET_REDUCTION);
		return topSafeInset;
	}

	public static float getBottomSafeInset() {
		if (!API.get(PlatformUtils.class).Misc().hasBottomSafeInset())
			return 0;
		if (bottomSafeInset >= 0)
			return bottomSafeInset;
		float inset = calculateUIBottomSafeInsetOffset();
		bottomSafeInset = Math.max(0, inset - BOTTOM_SAFE_INSET_REDUCTION);
		return bottomSafeInset;
	}

	/**
	 * Viewport units per screen pixel along x, taken from unprojecting x = 1 and x = 0. The
	 * safe-inset offsets use it for vertical pixels too.
	 */
	public static float screenToViewportScaleX(Viewport viewport) {
		Vector2 vec = Pools.obtain(Vector2.class);

		vec.set(1, 0);

		float x1 = viewport.unproject(vec).x;

		vec.set(0, 0);

		float x2 = viewport.unproject(vec).x;

		Pools.free(vec);
		return x1 - x2;
	}

	private static float calculateUITopSafeInsetOffset() {
		IPlatformGeneral platformGeneral = API.get(PlatformUtils.class).Misc();
		if (!platformGeneral.hasTopSafeInset()) {
			return 0;
		}
		return calculateSafeZoneOffset(uiViewport, platformGeneral.getTopSafeInset(), 0);
	}

	private static float calculateUIBottomSafeInsetOffset() {
		IPlatformGeneral platformGeneral = API.get(PlatformUtils.class).Misc();
		if (!platformGeneral.hasBottomSafeInset()) {
			return 0;
		}
		return calculateSafeZoneOffset(uiViewport, platformGeneral.getBottomSafeInset(), 0);
	}

	// Converts screen pixels to viewport units and adds the given offset
	private static float calculateSafeZoneOffset(Viewport viewport, int pixels, int viewportDefault) {
		return screenToViewportScaleX(viewport) * pixels + viewportDefault;
	}

	/**
	 * Counts epoch days in UTC, inclusive of both ends: the same UTC day gives 1 and the previous
	 * day gives 2.
	 */
	public static int getPassedDaysFromTimestamp(long friendSinceTimestamp) {

		long currentTimestamp = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		long millisPerDay = 1000L * 60 * 60 * 24;

		long lastDay = currentTimestamp / millisPerDay;

		long firstDay = friendSinceTimestamp / millisPerDay;

		return (int)(lastDay - firstDay) + 1;
	}

    /**
     * Public method to calculate a point at a specified parameter t along the Bezier curve
     * defined by the given start, control, and end points.
     *
     * @param startPoint     The starting point of the curve.
     * @param controlPoint   The control point that influences the curve's shape.
     * @param endPoint       The ending point of the curve.
     * @param t              A value between 0 and 1 representing the position along the curve.
     * @param outputVector   A vector to store the resulting point on the curve.
     */
	public static void quadraticBezier(Vector2 startPoint, Vector2 controlPoint, Vector2 endPoint, float t, Vector2 outputVector) {
        Vector2 term1 = v1.set(startPoint).scl((float) Math.pow(1 - t, 2));
        Vector2 term2 = v2.set(controlPoint).scl(2 * (1 - t) * t);
        Vector2 term3 = v3.set(endPoint).scl(t * t);

        outputVector.set(term1.add(term2).add(term3));
    }

	public static int[] readIntArray(JsonValue value) {
		if (value != null && value.isArray()) {
			return value.asIntArray(); // Directly converts to int[]
		}
		return null;
	}


	public static float[] readFloatArray(JsonValue value) {
		if (value != null && value.isArray()) {
			return value.asFloatArray(); // Directly converts to float[]
		}
		return null;
	}


	/**
	 * Each child must itself be an array, and rows may differ in length.
	 */
	public static float[][] readFloat2D(JsonValue value) {
		if (value != null && value.isArray()) {
			float[][] result = new float[value.size][]; // Initialize a 2D array with the size of the JSON array

			JsonValue child = value.child; // Start with the first child element
			int i = 0;
			while (child != null) {
				result[i] = child.asFloatArray(); // Convert each child to a float array and store it in the result
				child = child.next; // Move to the next sibling in the JSON array
				i++;
			}

			return result;
		} else {
			// Return null if the value is null or not an array
			return null;
		}
	}

	public static int[][] readInt2D(JsonValue value) {
		if (value != null && value.isArray()) {
			int[][] result = new int[value.size][]; // Initialize a 2D array with the size of the JSON array

			JsonValue child = value.child; // Start with the first child element
			int i = 0;
			while (child != null) {
				result[i] = child.asIntArray(); // Convert each child to a int array and store it in the result
				child = child.next; // Move to the next sibling in the JSON array
				i++;
			}

			return result;
		} else {
			// Return null if the value is null or not an array
			return null;
		}
	}
	/**
	 * Whole values print without ".0": 3.0 gives "3" and 3.5 gives "3.5".
	 */
	public static String floatToString(float floatValue){
		int intValue = (int) floatValue;
		return (floatValue == intValue) ? Integer.toString(intValue) : Float.toString(floatValue);
	}
    /**
     * Calculates the modulo of an integer value, ensuring the result is always positive.
     *
     * @param value  The dividend.
     * @param modulo The divisor.
     * @return The result of the modulo operation, always a positive integer.
     */
    public static int mod(int value, int modulo) {
        int result = value % modulo;
        if (result < 0) result += modulo;
        return result;
    }

	/**
	 * Adds a listener to an {@link AnimationState} that will be notified when a specified animation finishes playing.
	 * Optionally, the listener can be removed after being triggered once.
	 *
	 * @param state The {@link AnimationState} to which the listener should be added.
	 * @param animation The name of the animation that the listener should be notified about.
	 * @param removeAfterListening Whether the listener should be removed after it has been triggered once.
	 * @param runnable The code to be executed when the specified animation finishes playing.
	 */
	public static void setOnAnimFinish(AnimationState state, String animation, boolean removeAfterListening, Runnable runnable) {
		// The listener is removed through postRunnable rather than inside the callback, which runs
		// while the state is notifying its listeners. Until the posted removal runs, a second
		// matching end in the same frame fires runnable again.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void end(AnimationState.TrackEntry entry) {
				if (animation.equals(entry.getAnimation().getName())) {
					runnable.run();
					if (removeAfterListening) {
						Gdx.app.postRunnable(() -> state.removeListener(this));
					}
				}
			}
		});
	}

	public static void setOnEvent(AnimationState state, String event, boolean removeAfterListening, Runnable runnable) {
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event e) {
				super.event(entry, e);
				if (event.equals(e.getData().getName())) {
					runnable.run();
					if (removeAfterListening) {
						Gdx.app.postRunnable(() -> state.removeListener(this));
					}
				}
			}
		});
	}

	public static void setOnAnimStart(AnimationState state, String animation, boolean removeAfterListening, Runnable runnable) {
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void start(AnimationState.TrackEntry entry) {
				if (animation.equals(entry.getAnimation().getName())) {
					runnable.run();
					if (removeAfterListening) {
						Gdx.app.postRunnable(() -> state.removeListener(this));
					}
				}
			}
		});
	}

	/**
	 * Strips only one trailing digit: "item12" gives "item1".
	 */
	public static String removeEndingNumber(String originalString) {
		if (originalString != null && !originalString.isEmpty()) {
			int lastIndex = originalString.length() - 1;
			char lastChar = originalString.charAt(lastIndex);

			if (Character.isDigit(lastChar)) {
				// Return substring without the last character
				return originalString.substring(0, lastIndex);
			}
		}
		return originalString;
	}
}
