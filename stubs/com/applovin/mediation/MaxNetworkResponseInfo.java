// Stand-in for com.applovin.mediation.MaxNetworkResponseInfo (AppLovin MAX SDK, AAR only).
package com.applovin.mediation;

public class MaxNetworkResponseInfo {
	public enum AdLoadState {
		AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD
	}

	private final AdLoadState adLoadState;
	private final MaxMediatedNetworkInfo mediatedNetwork;

	public MaxNetworkResponseInfo(AdLoadState adLoadState, MaxMediatedNetworkInfo mediatedNetwork) {
		this.adLoadState = adLoadState;
		this.mediatedNetwork = mediatedNetwork;
	}

	public AdLoadState getAdLoadState() {
		return adLoadState;
	}

	public MaxMediatedNetworkInfo getMediatedNetwork() {
		return mediatedNetwork;
	}
}
