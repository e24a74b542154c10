/*
 * Describes one fight boost as read from JSON. The boost has its conditions built by the factory,
 * its behaviour layers, the fighter states that trigger or cancel it, a trigger cap, and a
 * localized description. `read` fills all of these, and the factory must be set before it runs,
 * because each condition entry is handed to the factory. `FighterBoostManager` and
 * `LFBoostInstance` use the id, layers, trigger set, conditions and cap during a fight.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.logic.IBoosterInfoProvider;
import com.dralevia.zombieoutpost.logic.fightboost.condition.IFightCondition;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.LayerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FightBoostData implements IBoosterInfoProvider, Json.Serializable {
	private static final Logger log = LoggerFactory.getLogger(FightBoostData.class);

	private String id;
	private String description;

	private final Array<IFightCondition> conditions = new Array<>(4);
	private final Array<LayerData> layers = new Array<>(4);
	private ObjectSet<FighterState> triggerEvents = new ObjectSet<>();
	private ObjectSet<FighterState> cancelEvents = new ObjectSet<>();

	private final Array<String> descArgs = new Array<>();

	/**
	 * A negative value, the default, means no cap; `getMaxTriggers` and `isUnlimited` both
	 * interpret it by sign.
	 */
	private int maxTriggers = -1;

	/**
	 * Set by the caller rather than parsed; `generateConditions` dereferences it for every
	 * condition entry.
	 */
	private transient MissionBoostFactory factory;

	public void setCancelEvents (ObjectSet<FighterState> cancelEvents) {
		this.cancelEvents = cancelEvents;
	}

	public void setDescription (String description) {
		this.description = description;
	}

	public void setFactory (MissionBoostFactory factory) {
		this.factory = factory;
	}

	public void setMaxTriggers (int maxTriggers) {
		this.maxTriggers = maxTriggers;
	}

	public void setTriggerEvents (ObjectSet<FighterState> triggerEvents) {
		this.triggerEvents = triggerEvents;
	}

	public void setId (String id) {
		this.id = id;
	}

	public String getId () {
		return id;
	}

	public MissionBoostFactory getFactory () {
		return factory;
	}

	public Array<IFightCondition> getConditions () {
		return conditions;
	}

	public Array<LayerData> getLayers() {
		return layers;
	}

	public ObjectSet<FighterState> getTriggerEvents () {
		return triggerEvents;
	}

	public ObjectSet<FighterState> getCancelEvents () {
		return cancelEvents;
	}

	public Array<String> getDescArgs () {
		return descArgs;
	}

	public int getMaxTriggers () {
		// Maps a negative cap to `Integer.MAX_VALUE` so callers can compare counts directly; for
		// example, a cap of 2 stops `LFBoostInstance.processEvent` once two triggers have fired,
		// while -1 never stops it.
		return maxTriggers < 0 ? Integer.MAX_VALUE : maxTriggers;
	}

	@Override
	public void write (Json json) {

	}

	@Override
	public void read (Json json, JsonValue jsonData) {
		// Each section is optional and a missing key leaves that collection untouched; parsed
		// events are added to whatever the sets already contain.
		final JsonValue conditionsData = jsonData.get("conditions");
		if (conditionsData != null) {
			generateConditions(conditionsData);
		}

		final JsonValue mainLogicContent = jsonData.get("behaviour");
		if (mainLogicContent != null) {
			generateLayers(json, mainLogicContent);
		}

		// Get event names
		if (jsonData.has("triggerEvents")) {
			final String[] events = jsonData.get("triggerEvents").asStringArray();
			for (String event : events) {
				FighterState fightEvent = FighterState.fromId(event);
				triggerEvents.add(fightEvent);
			}
		}

		// The JSON key `untilEvents` fills `cancelEvents`.
		final JsonValue cancelEventsArray = jsonData.get("untilEvents");
		if (cancelEventsArray != null) {
			final String[] cancelEvents = cancelEventsArray.asStringArray();
			for (String event : cancelEvents) {
				FighterState fightEvent = FighterState.fromId(event);
				this.cancelEvents.add(fightEvent);
			}
		}

		// A missing key writes -1 (unlimited), overriding any value passed to `setMaxTriggers`
		// before `read`.
		maxTriggers = jsonData.getInt("maxTriggers", -1);
	}

	private void generateConditions (JsonValue conditionsData) {
		// An empty or JSON-null conditions entry adds nothing.
		if (conditionsData.isEmpty() || conditionsData.isNull()) return;

		for (JsonValue dataObject : conditionsData) {
			// Entries the factory returns null for are skipped, so the list holds only created
			// conditions.
			final IFightCondition condition = factory.createCondition(dataObject);
			if (condition == null) continue;
			conditions.add(condition);
		}
	}

	private void generateLayers (Json json, JsonValue mainLogicContent) {
		// Each entry under `layers` becomes a new `LayerData`, appended in JSON order.
		final JsonValue behaviourLayers = mainLogicContent.get("layers");
		for (JsonValue layerData : behaviourLayers) {
			LayerData executorData = new LayerData();
			executorData.read(json, layerData);

			layers.add(executorData);
		}

		// A description inside `behaviour` replaces one set earlier through `setDescription`.
		if (mainLogicContent.has("description")) {
			description = mainLogicContent.getString("description", "");
		}

		if (mainLogicContent.has("descVariables")) {
			// A non-array `descVariables` is ignored; the return only ends the method, since this
			// is its last step.
			if (!mainLogicContent.get("descVariables").isArray()) return;

			for (JsonValue arg : mainLogicContent.get("descVariables")) {
				// Each element is stored in text form and later passed as a positional format
				// argument in `getDescription`.
				descArgs.add(arg.toString());
			}
		}

	}

	// IBoosterInfoProvider implementation
	@Override
	public CharSequence getDescription () {
		// A missing description is logged and yields empty text instead of null.
		if (description == null) {
			log.error("Couldn't find description for the boost {}", id);
			return "";
		}
		CharSequence finalDescription = "";
		Localization localization = API.get(Localization.class);
		// Up to five args are filled in. With zero args, or more than five, the description is
		// only translated.
		switch (descArgs.size) {
			case 0 -> {
				// No args
				finalDescription = localization.format(description);
			}
			case 1 -> finalDescription = localization.format(description, descArgs.get(0));
			case 2 -> finalDescription = localization.format(description, descArgs.get(0), descArgs.get(1));
			case 3 -> finalDescription = localization.format(description, descArgs.get(0), descArgs.get(1), descArgs.get(2));
			case 4 -> finalDescription = localization.format(description, descArgs.get(0), descArgs.get(1), descArgs.get(2), descArgs.get(3));
			case 5 -> finalDescription = localization.format(description, descArgs.get(0), descArgs.get(1), descArgs.get(2), descArgs.get(3), descArgs.get(4));
			default -> finalDescription = localization.format(description);
		}
		return finalDescription;
	}

	/**
	 * Reads the raw field, so a negative cap reports true here while `getMaxTriggers` returns
	 * `Integer.MAX_VALUE`.
	 */
	public boolean isUnlimited () {
		return maxTriggers < 0;
	}
}
