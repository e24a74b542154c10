// Stand-in for com.usercentrics.sdk.v2.location.data.UsercentricsLocation (Usercentrics, AAR only).
package com.usercentrics.sdk.v2.location.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UsercentricsLocation {
	private static final Set<String> EU = new HashSet<>(Arrays.asList(
		"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
		"LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

	private final String countryCode;

	public UsercentricsLocation(String countryCode) {
		this.countryCode = countryCode;
	}

	public boolean isInEU() {
		return EU.contains(countryCode);
	}
}
