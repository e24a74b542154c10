/*
 * Scalable trade boost that lowers upgrade cost, optionally only for chosen perk types. load
 * collects type ids, plus titles where given, from the JSON. execute adds the owner's level-scaled
 * value once per type, or once untagged when no type is listed. getDescription lists the
 * translated titles with the percent.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class PerkDiscountBooster extends AScalableTradeBoost {

	private final Array<String> perkTypes = new Array<>();
	/**
	 * A title is stored only for object entries that have one, so this list can be shorter than
	 * perkTypes and its indexes need not match.
	 */
	private final Array<String> typeNames = new Array<>();

	@Override
	public void load(JsonValue dataJson) {
		super.load(dataJson);

		JsonValue typesJson;
		// "types" wins when both keys exist. A value that is not an array adds no types.
		if (dataJson.has("types")) {
			typesJson = dataJson.get("types");
		} else if (dataJson.has("perkTypes")) {
			typesJson = dataJson.get("perkTypes");
		} else {
			typesJson = null;
		}

		// entries are either plain type ids or objects with an "id" and optional "title"
		if (typesJson != null && typesJson.isArray()) {
			for (JsonValue type = typesJson.child; type != null; type = type.next) {
				if (type.isString()) {
					perkTypes.add(type.asString());
				} else if (type.isObject() && type.has("id")) {
					perkTypes.add(type.getString("id"));
					if (type.has("title")) {
						typeNames.add(type.getString("title"));
					}
				}
			}
		}
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		if (Navigation.currentState() == Navigation.NavigationState.ASM) {
			return;
		}

		float finalValue = getFinalValue(owner);

		// With no types loaded, the discount is added once to the untagged parameter; otherwise
		// each type gets the full value.
		if (perkTypes.size == 0) {
			reporter.addValue(GameParams.UPGRADE_COST_DECREASE.get(), finalValue);
		} else {
			for (String type : perkTypes) {
				reporter.addValue(GameParams.UPGRADE_COST_DECREASE.get(type), finalValue);
			}
		}
	}

	@Override
	public CharSequence getDescription(int level) {

		Localization localization = API.get(Localization.class);

		StringBuilder targetTypesStringBuilder = new StringBuilder();
		// Titles are translated and joined with ", ", so titles A and B give "A, B", and no titles
		// give an empty string.
		for (int i = 0; i < typeNames.size; i++) {
			String typeName = typeNames.get(i);
			targetTypesStringBuilder.append(localization.getTranslatedKey(typeName));
			if (i != typeNames.size - 1) {
				targetTypesStringBuilder.append(", ");
			}
		}

		return localization.format(I18NKeys.BOOST_DESCRIPTION_PERK_DISCOUNT.getKey(), targetTypesStringBuilder.toString(), MiscUtils.formatPercent(getValueForLevel(level)));
	}

}
