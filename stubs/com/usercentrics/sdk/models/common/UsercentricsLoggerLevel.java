// Stand-in for com.usercentrics.sdk.models.common.UsercentricsLoggerLevel (Usercentrics, AAR only).
package com.usercentrics.sdk.models.common;

public enum UsercentricsLoggerLevel {
	NONE, ERROR, WARNING, DEBUG
}
