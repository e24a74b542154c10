/*
 * Tracks a granted chest as chest_granted, with origin type, sku, chest type and optional LTE
 * identifiers. All four public fire overloads funnel into the private seven-argument fire, filling
 * gaps with defaults: origin type "unknown", context "main" and blank LTE fields, or values read
 * from a RushLteEventParams.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "chest_granted")
public class ChestGrantedEvent extends Event {
	@TrackingField(fieldName = "origin_type")
	private String originType;
	/**
	 * The sku is reported under chest_origin and the type under chest_name, so the field names
	 * differ from the tracked keys.
	 */
	@TrackingField(fieldName = "chest_origin")
	private String sku;
	@TrackingField(fieldName = "chest_name")
	private String type;

	@TrackingField(fieldName = "bucket_id")
	private String bucketId;
	@TrackingField(fieldName = "lte_id")
	private String lteId;
	@TrackingField(fieldName = "lte_name")
	private String lteName;



	public static void fire(String sku, String type) {
		// Example: fire(sku, type) becomes fire(sku, type, "unknown"), which then supplies context
		// "main" and blank LTE fields.
		fire(sku, type, "unknown");
	}

	public static void fire(String sku, String type, String originType) {
		fire(sku, type, originType, "main", "", "", "");
	}

	public static void fire(String sku, String type, RushLteEventParams rushLteEventParams) {
		// The params object must be non-null; it is unpacked as context, lteId, lteName, bucketId
		// to match the private fire.
		fire(sku, type, "unknown", rushLteEventParams.getContext(), rushLteEventParams.getLteId(), rushLteEventParams.getLteName(), rushLteEventParams.getBucketId());
	}

	public static void fire(String sku, String type, String originType, RushLteEventParams rushLteEventParams) {
		fire(sku, type, originType, rushLteEventParams.getContext(), rushLteEventParams.getLteId(), rushLteEventParams.getLteName(), rushLteEventParams.getBucketId());
	}

	private static void fire(String sku, String type, String originType, String context, String lteId, String lteName, String bucketId) {
		EventModule eventModule = API.get(EventModule.class);
		ChestGrantedEvent event = eventModule.obtainFreeEvent(ChestGrantedEvent.class);
		event.setContext(context);
		event.originType = originType;
		event.sku = sku;
		event.type = type;

		event.bucketId = bucketId;
		event.lteId = lteId;
		event.lteName = lteName;

		eventModule.fireEvent(event);
	}
}
