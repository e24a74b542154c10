/*
 * Lombok @Data record for one station in a named slot, holding its locations, its scene object and
 * whether a worker is allocated. startWork and stopWork drive the station's Spine animation. They
 * find the renderer on the object itself or, failing that, on its first child, and both expect
 * gameObjectReference to be set.
 */
package com.dralevia.zombieoutpost.game.data;

import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import lombok.Data;

@Data
public class StationData {

	private String slotName;
	private int stationIndex;

	private LocationWithFloat stationLocation;
	private LocationWithFloat interactionLocation;

	private GameObject gameObjectReference;

	private boolean workerAllocated;

	public void startWork (String animation) {
		// A null animation leaves whatever animation is already playing untouched.
		if(animation == null) return;

		SpineRendererComponent spineRendererComponent = null;
		if(gameObjectReference.hasComponent(SpineRendererComponent.class)) {
			spineRendererComponent = gameObjectReference.getComponent(SpineRendererComponent.class);
		} else if(gameObjectReference.getGameObjects().size > 0){
			GameObject gameObject = gameObjectReference.getGameObjects().first();
			if(gameObject.hasComponent(SpineRendererComponent.class)) {
				spineRendererComponent = gameObject.getComponent(SpineRendererComponent.class);
			}
		}

		if(spineRendererComponent != null) {
			// The animation loops on track 0 and replaces whatever was playing there.
			spineRendererComponent.animationState.setAnimation(0, animation, true);
		}

	}

	public void stopWork () {
		SpineRendererComponent spineRendererComponent = null;
		if(gameObjectReference.hasComponent(SpineRendererComponent.class)) {
			spineRendererComponent = gameObjectReference.getComponent(SpineRendererComponent.class);
		} else if(gameObjectReference.getGameObjects().size > 0){
			GameObject gameObject = gameObjectReference.getGameObjects().first();
			if(gameObject.hasComponent(SpineRendererComponent.class)) {
				spineRendererComponent = gameObject.getComponent(SpineRendererComponent.class);
			}
		}

		if(spineRendererComponent != null) {
			// Same lookup as startWork, then loops "idle" on track 0 to end the work animation.
			spineRendererComponent.animationState.setAnimation(0, "idle", true);
		}
	}
}
