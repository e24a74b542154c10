// Stand-in for com.appsflyer.api.Store (AppsFlyer purchase connector, AAR only).
package com.appsflyer.api;

public enum Store {
	GOOGLE
}
