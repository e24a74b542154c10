package com.dralevia.engine.logic.data;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;

/**
 * Base class for game data; registers itself as an event listener on creation.
 */
public abstract class AGameData implements EventListener {

	/**
	 * Registration happens in this constructor, so every subclass instance becomes a listener
	 * before its own fields are initialised.
	 */
	public AGameData() {
		API.get(EventModule.class).registerEventListener(this);
	}

}
