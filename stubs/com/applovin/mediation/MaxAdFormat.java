// Stand-in for com.applovin.mediation.MaxAdFormat (AppLovin MAX SDK, AAR only).
package com.applovin.mediation;

/**
 * Only these two formats exist here; the SDK also defines banner, MREC and others.
 */
public final class MaxAdFormat {
	public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
	public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

	private final String label;

	private MaxAdFormat(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
