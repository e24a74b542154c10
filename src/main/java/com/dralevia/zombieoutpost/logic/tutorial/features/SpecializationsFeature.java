/*
 * Ties the specialization button on the looting page to the missions level stored in SaveData.
 * initState compares that level with the requirement, and onLock locks the button by player level.
 * onActivate stops any auto-looting, unlocks the button and animates it only when it becomes
 * available in view. A mission level-up event handler activates the feature while it is not yet
 * ACTIVE.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionLevelUpEntityRemovedEvent;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageFeatureButtonsWidget;

public class SpecializationsFeature extends AbstractFeature {

	public static final int REQUIRED_PLAYER_LEVEL = 99;

	@Override
	protected void initState () {
		if (API.get(SaveData.class).get().getMissionsData().getLevel() >= REQUIRED_PLAYER_LEVEL) {
			setState(TutorialFeatureManager.FeatureState.ACTIVE);
		} else {
			setState(TutorialFeatureManager.FeatureState.LOCKED);
		}
	}

	@Override
	protected void onUnlock () {

	}

	@Override
	protected void onLock () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		lootingPage.getFeatureButtons().getSpecializationButton().lockByPlayerLevel(REQUIRED_PLAYER_LEVEL);
	}

	@Override
	protected void onActivate () {
		// Read before anything else, so the animation below plays only when the feature was not
		// already ACTIVE at this point.
		boolean wasLocked = getState() != TutorialFeatureManager.FeatureState.ACTIVE;
		LootingSystem lootingSystem = API.get(LootingSystem.class);
		// Auto-looting is stopped before the button is unlocked, and the call is skipped when
		// auto-looting is not running.
		if (lootingSystem.isAutoLooting()) {
			lootingSystem.stopLoot();
		}

		LootingPage lootingPage = PageManager.get(LootingPage.class);
		LootingPageFeatureButtonsWidget.FeatureButton specializationButton = lootingPage.getFeatureButtons().getSpecializationButton();
		specializationButton.unlock();

		boolean shouldAnimate = wasLocked && lootingPage.isShown() && lootingPage.getFeatureButtons().isVisible();
		if (shouldAnimate) {
			specializationButton.animateUnlock();
		}

	}

	@EventHandler
	public void onMissionLevelUpEntityRemovedEvent (MissionLevelUpEntityRemovedEvent missionLevelUpEntityRemovedEvent) {
		if (getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
			// The event level must exceed the requirement: with 99, a reported level of 100 or
			// more activates the feature, while 99 does not.
			if (missionLevelUpEntityRemovedEvent.getLevel() >= REQUIRED_PLAYER_LEVEL+1) {
				activate();
			}
		}
	}

	@Override
	protected String getName () {
		return "specializations_feature";
	}

	@Override
	public String getUnlockDescription () {
		return FeatureUnlockUtils.buildMissionLevelUnlockText(REQUIRED_PLAYER_LEVEL);
	}
}
