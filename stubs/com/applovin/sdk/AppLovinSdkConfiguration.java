// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration (AppLovin MAX SDK, AAR only): what the
// SDK's initialization yields; the project reads none of it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
	AppLovinSdkConfiguration() {
	}
}
