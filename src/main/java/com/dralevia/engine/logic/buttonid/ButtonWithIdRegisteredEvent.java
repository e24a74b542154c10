/*
 * Event carrying the identifier and actor just registered; Lombok @Data generates its accessors.
 */
package com.dralevia.engine.logic.buttonid;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.events.Event;

import lombok.Data;

@Data
public class ButtonWithIdRegisteredEvent extends Event {

	private String identifier;
	private Actor actor;
}
