/*
 * Holds a tactical live-fight boost loaded from json: a cooldown, a list of layers each parsed by
 * LayerData, and an optional description template with formula arguments. read replaces all loaded
 * state, clearing the arrays before refilling them. getFormattedDescription writes level, rarity,
 * cooldown and fight data into one reused LFBoostContext. It then evaluates each description
 * formula against that context and passes the results to Localization.format.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.value.BoostExpressionEvaluator;

/**
 * Data definition for tactical live fight boosts.
 */
public class TacticalLFBoostData implements Json.Serializable {
	private final Array<LayerData> layers = new Array<>();
	private float cooldownDuration;
	private String unformattedDescription;
	private final Array<Formula> descriptionArgs = new Array<>();

	/**
	 * One context is shared by every description call and is not part of the json data; each
	 * getFormattedDescription call overwrites it, so values from an earlier call do not survive.
	 */
	private final transient LFBoostContext descriptionContext = new LFBoostContext();

	public Array<LayerData> getLayers() {
		return layers;
	}

	public float getCooldownDuration() {
		return cooldownDuration;
	}

	public Array<Formula> getDescriptionArgs() {
		return descriptionArgs;
	}

	public String getUnformattedDescription() {
		return unformattedDescription;
	}

	public LFBoostContext getDescriptionContext() {
		return descriptionContext;
	}

	@Override
	public void write(Json json) {

	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// This key is read with no default value, unlike the other keys.
		this.cooldownDuration = jsonData.getFloat("coolDown");

		/* Description */
		this.unformattedDescription = jsonData.getString("description", null);
		// Cleared so that a second read replaces the arguments rather than appending to them; each
		// string under "descVariables" becomes one Formula, and this order is the order in which
		// the values are passed to the template.
		descriptionArgs.clear();
		final JsonValue debugVariables = jsonData.get("descVariables");
		if (debugVariables != null) {
			for (String expression : debugVariables.asStringArray()) {
				descriptionArgs.add(new Formula(expression));
			}
		}
		/* End-Description */

		layers.clear();

		JsonValue layersValue = jsonData.get("layers");
		// An absent or non-array "layers" value leaves the list empty; otherwise each child is
		// read into a new LayerData, and a layer that fails its checks aborts the whole read.
		if(layersValue != null && layersValue.isArray()) {
			for(JsonValue layerValue = layersValue.child; layerValue != null; layerValue = layerValue.next) {
				LayerData layer = new LayerData();
				layer.read(json, layerValue);
				layers.add(layer);
			}
		}
	}

	public CharSequence getFormattedDescription(int level, int rarity) {
		// Formats with no fight data, so the context's fight data is set to null.
		return getFormattedDescription(level, rarity, null);
	}

	public CharSequence getFormattedDescription(int level, int rarity, IFightData fightData) {
		// With no template the result is an empty string and the context is left untouched.
		if (this.unformattedDescription == null) {
			return "";
		}

		Localization localization = API.get(Localization.class);

		final int size = descriptionArgs.size;

		/* Update description context */
		descriptionContext.setTacticalLevel(level);
		descriptionContext.setTacticalRarity(rarity);
		descriptionContext.setTacticalCooldownDuration(this.cooldownDuration);
		descriptionContext.setFightData(fightData);

		// Only one to five arguments are substituted; three descVariables reach case 3 with three
		// evaluated values, while zero or six or more return the raw template unchanged.
		switch (size) {
			case 1:
				return localization.format(unformattedDescription, formatDescriptionValue(descriptionArgs.get(0)));
			case 2:
				return localization.format(unformattedDescription, formatDescriptionValue(descriptionArgs.get(0)), formatDescriptionValue(descriptionArgs.get(1)));
			case 3:
				return localization.format(unformattedDescription, formatDescriptionValue(descriptionArgs.get(0)), formatDescriptionValue(descriptionArgs.get(1)), formatDescriptionValue(descriptionArgs.get(2)));
			case 4:
				return localization.format(unformattedDescription, formatDescriptionValue(descriptionArgs.get(0)), formatDescriptionValue(descriptionArgs.get(1)), formatDescriptionValue(descriptionArgs.get(2)), formatDescriptionValue(descriptionArgs.get(3)));
			case 5:
				return localization.format(unformattedDescription, formatDescriptionValue(descriptionArgs.get(0)), formatDescriptionValue(descriptionArgs.get(1)), formatDescriptionValue(descriptionArgs.get(2)), formatDescriptionValue(descriptionArgs.get(3)), formatDescriptionValue(descriptionArgs.get(4)));
			default:
				return this.unformattedDescription;
		}
	}

	/**
	 * Evaluates the formula against descriptionContext, so the context must be updated first, then
	 * turns the float into BigNumber's friendly string form.
	 */
	private String formatDescriptionValue(Formula formula) {
		float numericDescriptionValue = BoostExpressionEvaluator.evaluate(this.descriptionContext, formula);
		return BigNumber.getFriendlyString(numericDescriptionValue, 3, true, false).toString();
	}
}
