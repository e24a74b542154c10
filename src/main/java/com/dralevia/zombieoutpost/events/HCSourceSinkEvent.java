/*
 * Tracking event "hc" that logs one change in hard currency. A positive change is marked "source"
 * and anything else "sink". The SKU is sent as the origin. Null origin-type and limited-time-event
 * values are replaced by defaults before the event fires.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "hc")
public class HCSourceSinkEvent extends Event {

	@TrackingField(fieldName = "trans_type")
	private String type;

	@TrackingField(fieldName = "value")
	private int hcDiff;

	/**
	 * The SKU passed to fire is sent under the field name "origin".
	 */
	@TrackingField(fieldName = "origin")
	private String sku;

	@TrackingField(fieldName = "origin_type")
	private String originType;

	@TrackingField(fieldName = "bucket_id")
	private String bucketId;

	@TrackingField(fieldName = "lte_id")
	private String lteId;

	@TrackingField(fieldName = "lte_name")
	private String lteName;

	/**
	 * Uses the "main" context and empty limited-time-event fields.
	 */
	public static void fire(String sku, int hcDiff, String originType) {
		fire(sku, hcDiff, originType, "main", "", "", "");
	}

	public static void fire(String sku, int hcDiff, String originType, String context, String lteId, String lteName, String bucketId) {
		HCSourceSinkEvent event = API.get(EventModule.class).obtainFreeEvent(HCSourceSinkEvent.class);
		event.set(sku, hcDiff, originType, context, lteId, lteName, bucketId);
		API.get(EventModule.class).fireEvent(event);
	}

	private void set(String sku, int hcDiff, String originType, String context, String lteId, String lteName, String bucketId) {
		setContext(context);
		this.hcDiff = hcDiff;
		this.sku = sku;
		// A null origin type becomes "unknown"; null lte and bucket values become empty strings.
		this.originType = originType == null ? "unknown" : originType;
		this.bucketId = bucketId == null ? "" : bucketId;
		this.lteId = lteId == null ? "" : lteId;
		this.lteName = lteName == null ? "" : lteName;
		// Zero counts as a sink: -50 and 0 give "sink", while 20 gives "source".
		if (hcDiff <= 0) {
			this.type = "sink";
		} else {
			this.type = "source";
		}

	}
}
