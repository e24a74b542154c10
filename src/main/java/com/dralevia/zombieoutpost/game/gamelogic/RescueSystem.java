/*
 * Holds a one-shot bonus skill meant for the next fight, together with a remote-config flag for
 * skipping rescues, read once at construction. The constructor registers the instance with the
 * event module. Setting the modifier fires `RescueBonusSkillAppliedEvent`. The remaining methods
 * read rescue character names and rewards out of a level perk's rescue data.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.events.RescueBonusSkillAppliedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class RescueSystem implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(RescueSystem.class);

	public static final int SHOVEL_SILENT_RETURN_AMOUNT = 10;

	private FighterBonusSkillData nextFightModifier;

	private final boolean rescueSkipEnabled;

	public FighterBonusSkillData getNextFightModifier() {
		return nextFightModifier;
	}

	public boolean isRescueSkipEnabled() {
		return rescueSkipEnabled;
	}

	public RescueSystem() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);

		IFirebase firebase = API.get(PlatformUtils.class).Firebase();
		// Read once here, so later remote-config changes are not seen by this instance.
		this.rescueSkipEnabled = firebase.getRCBoolean("rescue_skip_feature_enabled");
	}

	public void setNextFightModifier(FighterBonusSkillData modifierInstance) {
		nextFightModifier = modifierInstance;

		// Fired after the field is assigned, so listeners that call `getNextFightModifier` see the
		// new value.
		RescueBonusSkillAppliedEvent.fire();
	}

	public Array<String> getRescueCharacterNames(LevelPerkData levelPerkData) {
		// Returns null when the perk is null or is not of type `RESCUE`, so callers must handle a
		// null result.
		if(levelPerkData != null && levelPerkData.getPerkType() == LevelPerkData.PerkType.RESCUE) {
			return levelPerkData.getRescueData().getRescueCharacterNames();
		}

		return null;
	}

	public void startRescueFight(LevelPerkData levelPerkData) {
	}

	public RewardPayload getRewardPayload(LevelPerkData levelPerkData) {
		return levelPerkData.getRescueData().getRescueReward();
	}
}
