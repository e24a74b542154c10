/*
 * Lombok @Data holder describing one slot: its stations, name, main and item locations with linked
 * scene objects, and settings for self-service, work animation and bubble hiding.
 */
package com.dralevia.zombieoutpost.game.data;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.lorbenia.talos.runtime.scene.GameObject;
import lombok.Data;

@Data
public class SlotData {


	private Array<StationData> stations = new Array<>();
	private String name;
	private LocationWithFloat mainLocation;
	private LocationWithFloat asmItemLocation;

	private GameObject mainLocationGameObject;
	private GameObject setHitBoxGameObject;
	private boolean selfService = false;
	private String workAnimation;
	private boolean hideBubble;
}
