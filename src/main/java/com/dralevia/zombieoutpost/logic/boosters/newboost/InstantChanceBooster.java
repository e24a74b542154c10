/*
 * Scalable trade boost for the chance of an instant item. load reads the level-scaled value and an
 * optional list of worker tags. execute adds the owner's level-scaled value to the instant item
 * chance, untagged or once per listed tag, and adds nothing in the ASM navigation state.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class InstantChanceBooster extends AScalableTradeBoost {
	private String[] workers;
	private boolean allWorkers;

	@Override
	public void load(JsonValue dataJson) {
		super.load(dataJson);

		// Without workerTags the boost goes to the untagged parameter. An empty array adds
		// nothing, since the loop has no entries.
		if (dataJson.has("workerTags")) {
			workers = dataJson.get("workerTags").asStringArray();
		} else {
			allWorkers = true;
		}
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {

		if (Navigation.currentState() == Navigation.NavigationState.ASM) {
			return;
		}

		float finalValue = getFinalValue(owner);

		if (allWorkers) {
			reporter.addValue(GameParams.INSTANT_ITEM_CHANCE.get(), finalValue);
		} else {
			// Each tag gets the full value, not a share: with two tags and 0.1, each tagged chance
			// gets 0.1 added.
			for (int i = 0; i < workers.length; i++) {
				String worker = workers[i];
				reporter.addValue(GameParams.INSTANT_ITEM_CHANCE.get(worker), finalValue);
			}
		}
	}

	@Override
	public CharSequence getDescription(int level) {
		Localization localization = API.get(Localization.class);

		return localization.format(I18NKeys.BOOST_DESCRIPTION_INSTANT_CHANCE.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
	}
}
