/*
 * Reads a trigger's cooldown from the XML attribute cooldownGlobal, whose timestamps are kept in
 * saved data, or cooldownSession, whose timestamps are kept for the session only. Setting both, a
 * malformed value or a zero total logs an error and yields no cooldown; setting neither yields
 * none without a log. Values are runs of number-and-unit segments such as "1d 12h", summed into
 * milliseconds.
 */
package com.dralevia.engine.offers.campaigns.triggers;

import com.badlogic.gdx.utils.XmlReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferTriggerCooldownReader {

	private static final Logger log = LoggerFactory.getLogger(OfferTriggerCooldownReader.class);
	private static final String COOLDOWN_GLOBAL_ATTRIBUTE = "cooldownGlobal";
	private static final String COOLDOWN_SESSION_ATTRIBUTE = "cooldownSession";
	/**
	 * One segment: digits, optional whitespace, then a day, hour or minute unit in either case.
	 */
	private static final Pattern COOLDOWN_PATTERN = Pattern.compile("(\\d+)\\s*([dDhHmM])");

	private OfferTriggerCooldownReader() {
	}

	/**
	 * Parses trigger cooldown from a trigger XML element.
	 * Returns null when no valid cooldown attribute is specified.
	 */
	public static OfferTriggerCooldownData readCooldown(XmlReader.Element triggerElement, String typeId) {
		if (triggerElement == null) {
			return null;
		}

		String cooldownGlobalRaw = triggerElement.getAttribute(COOLDOWN_GLOBAL_ATTRIBUTE, null);
		String cooldownSessionRaw = triggerElement.getAttribute(COOLDOWN_SESSION_ATTRIBUTE, null);

		boolean hasGlobal = hasValue(cooldownGlobalRaw);
		boolean hasSession = hasValue(cooldownSessionRaw);

		if (hasGlobal && hasSession) {
			log.error("Trigger cooldown cannot use both '{}' and '{}'. type='{}'",
					COOLDOWN_GLOBAL_ATTRIBUTE, COOLDOWN_SESSION_ATTRIBUTE, typeId);
			return null;
		}

		if (hasGlobal) {
			long cooldownMillis = parseAndValidateCooldown(cooldownGlobalRaw, typeId, COOLDOWN_GLOBAL_ATTRIBUTE);
			// The parse step has already logged and returned 0, so only the null result remains.
			if (cooldownMillis <= 0L) {
				return null;
			}
			return new OfferTriggerCooldownData(cooldownMillis, false);
		}

		if (hasSession) {
			long cooldownMillis = parseAndValidateCooldown(cooldownSessionRaw, typeId, COOLDOWN_SESSION_ATTRIBUTE);
			if (cooldownMillis <= 0L) {
				return null;
			}
			return new OfferTriggerCooldownData(cooldownMillis, true);
		}

		return null;
	}

	private static long parseAndValidateCooldown(String raw, String typeId, String attributeName) {
		long cooldownMillis = parseCooldownMillis(raw);
		if (cooldownMillis <= 0L) {
			log.error("Invalid cooldown format for trigger type {}. {}='{}'", typeId, attributeName, raw);
			return 0L;
		}
		return cooldownMillis;
	}

	private static boolean hasValue(String value) {
		// Whitespace-only values count as absent, so they neither log nor conflict with the other
		// attribute.
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * Parses one or more cooldown segments in any order with `d`, `h` and `m` units.
	 * Returns 0 for invalid input.
	 */
	private static long parseCooldownMillis(String cooldown) {
		String input = cooldown.trim();
		if (input.isEmpty()) {
			return 0L;
		}

		Matcher matcher = COOLDOWN_PATTERN.matcher(input);
		long totalCooldownMillis = 0L;
		boolean foundSegment = false;
		int currentIndex = 0;

		while (matcher.find()) {
			// Non-blank text between the previous segment and this match makes the whole value
			// invalid; for example, "2h x 5m" fails on "x".
			String bridge = input.substring(currentIndex, matcher.start()).trim();
			if (!bridge.isEmpty()) {
				return 0L;
			}

			foundSegment = true;

			long amount;
			try {
				// A digit run too large for a long throws here and makes the value invalid.
				amount = Long.parseLong(matcher.group(1));
			} catch (NumberFormatException e) {
				return 0L;
			}

			char unit = Character.toLowerCase(matcher.group(2).charAt(0));
			long unitMultiplier;
			if (unit == 'd') {
				unitMultiplier = 24L * 60L * 60L * 1000L;
			} else if (unit == 'h') {
				unitMultiplier = 60L * 60L * 1000L;
			} else if (unit == 'm') {
				unitMultiplier = 60L * 1000L;
			} else {
				return 0L;
			}

			// Segments add up in any order, and repeats count too; for example, "1d 30m" gives
			// 86,400,000 + 1,800,000 = 88,200,000 ms.
			totalCooldownMillis += amount * unitMultiplier;
			currentIndex = matcher.end();
		}

		// A value with no unit segment, such as "90", is invalid.
		if (!foundSegment) {
			return 0L;
		}

		// Text after the last segment also fails; for example, "5ms" is rejected because of the
		// trailing "s".
		String trailing = input.substring(currentIndex).trim();
		if (!trailing.isEmpty()) {
			return 0L;
		}

		return totalCooldownMillis;
	}
}
