/*
 * Keeps a registry from string identifiers to lists of scene2d actors and reports activity through
 * the event module. registerButton adds an actor under its identifier, creating the list on first
 * use, then fires ButtonWithIdRegisteredEvent. onButtonPressed fires
 * ButtonWithIdentifierPressedEvent without consulting the registry. getButtonByID returns the
 * earliest actor still registered, and removeRegisteredButton takes an actor out of every list.
 */
package com.dralevia.engine.logic.buttonid;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonIDSystem {

	private static final Logger log = LoggerFactory.getLogger(ButtonIDSystem.class);

	/**
	 * Identifier to actors in registration order; one identifier can hold several distinct actors.
	 */
	private ObjectMap<String, Array<Actor>> registeredButtons;

	public ButtonIDSystem() {
		this.registeredButtons = new ObjectMap<>();
	}

	public void onButtonPressed(String identifier, Actor actor) {
		ButtonWithIdentifierPressedEvent buttonWithIdentifierPressedEvent = API.get(EventModule.class).obtainFreeEvent(ButtonWithIdentifierPressedEvent.class);
		buttonWithIdentifierPressedEvent.setIdentifier(identifier);
		buttonWithIdentifierPressedEvent.setActor(actor);
		API.get(EventModule.class).fireEvent(buttonWithIdentifierPressedEvent);
	}


	/**
	 * Compares by identity and scans every identifier, so an actor registered under several ids
	 * leaves them all; emptied lists stay in the map.
	 */
	public void removeRegisteredButton(Actor actor) {
		for (ObjectMap.Entry<String, Array<Actor>> entry : registeredButtons.entries()) {
			if (entry.value.contains(actor, true)) {
				entry.value.removeValue(actor, true);
			}
		}
	}

	public void registerButton(String identifier, Actor actor) {
		// The duplicate test is by identity: in debug mode it throws, otherwise it warns and
		// returns before any event fires.
		if (registeredButtons.containsKey(identifier)) {
			if (registeredButtons.get(identifier).contains(actor, true)) {
				log.warn("Button {} is already registered with the same actor.", identifier);
				if (EngineGlobal.isDebugMode()) {
					throw new GdxRuntimeException("Button " + identifier + " is already registered. Alex disable this exception if you like");
				}
				return;
			}

			registeredButtons.get(identifier).add(actor);
		} else {
			Array<Actor> array = new Array<>();
			array.add(actor);
			registeredButtons.put(identifier, array);
		}

		ButtonWithIdRegisteredEvent buttonWithIdRegisteredEvent = API.get(EventModule.class).obtainFreeEvent(ButtonWithIdRegisteredEvent.class);
		buttonWithIdRegisteredEvent.setIdentifier(identifier);
		buttonWithIdRegisteredEvent.setActor(actor);
		API.get(EventModule.class).fireEvent(buttonWithIdRegisteredEvent);
	}

	/**
	 * Returns null when the identifier was never registered or all its actors were removed;
	 * otherwise the first one added.
	 */
	public Actor getButtonByID(String identifier) {
		if (registeredButtons.containsKey(identifier) && registeredButtons.get(identifier).size > 0) {
			return registeredButtons.get(identifier).first();
		}
		return null;
	}
}
