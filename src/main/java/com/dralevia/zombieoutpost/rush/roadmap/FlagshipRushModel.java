/*
 * Adds a descriptor id and an event subtype to the base rush model, both filled in during load
 * after the base fields are read.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.rush.ARushModel;

public class FlagshipRushModel extends ARushModel {

	private String descriptorId;
	private FlagshipRushController.EventSubtype subType;

	public String getDescriptorId() {
		return descriptorId;
	}

	public FlagshipRushController.EventSubtype getSubType() {
		return subType;
	}

	@Override
	public void load(JsonValue jsonData) {
		super.load(jsonData);

		// Falls back to "data", which the resource provider turns into the file name data.xml.
		descriptorId = getPayload().getString("descriptorId", "data");

		// A top-level eventSubtype takes precedence over the one inside the payload.
		if (jsonData.has("eventSubtype")) {
			subType = FlagshipRushController.EventSubtype.fromData(jsonData, "eventSubtype");
		} else {
			subType = FlagshipRushController.EventSubtype.fromData(getPayload(), "eventSubtype");
		}
	}
}
