/*
 * Holds install attribution source, medium and campaign. Each starts at a fixed placeholder, so
 * callers can tell whether real values were ever set.
 */
package com.dralevia.engine.logic.data;

public class AttributionData {
	private static final String DEFAULT_SOURCE = "default_source";
	private static final String DEFAULT_MEDIUM = "default_medium";
	private static final String DEFAULT_CAMPAIGN = "default_campaign";

	private String source = DEFAULT_SOURCE;
	private String medium = DEFAULT_MEDIUM;
	private String campaign = DEFAULT_CAMPAIGN;

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public String getMedium() {
		return medium;
	}

	public String getCampaign() {
		return campaign;
	}

	/**
	 * True only when all three fields still equal their placeholders; setting any one of them to a
	 * different value, or to null, makes it false.
	 */
	public boolean isDefault() {
		return isDefaultCampaign() && isDefaultSource() && isDefaultMedium();
	}

	public boolean isDefaultSource() {
		return DEFAULT_SOURCE.equals(source);
	}

	public boolean isDefaultMedium() {
		return DEFAULT_MEDIUM.equals(medium);
	}

	public boolean isDefaultCampaign() {
		return DEFAULT_CAMPAIGN.equals(campaign);
	}
}
