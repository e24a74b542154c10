/*
 * Holds the rarity tied to one pet upgrade point and writes it to libGDX JSON under the key "r",
 * reading it back from that key.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class PetUpgradePoint implements Json.Serializable {


	@Setter
	@Getter
	private int rarityForPoint;


	@Override public void write(Json json) {
		json.writeValue("r", rarityForPoint);
	}

	@Override public void read(Json json, JsonValue jsonData) {
		rarityForPoint = jsonData.getInt("r");
	}
}
