/*
 * Analytics-specific HttpResponseCallback type taken by AnalyticsAPI methods; adds no members.
 */
package com.dralevia.engine.platform.analytics;

import com.dralevia.engine.network.HttpResponseCallback;

public abstract class AnalyticsApiCallback<T> implements HttpResponseCallback<T> {
}
