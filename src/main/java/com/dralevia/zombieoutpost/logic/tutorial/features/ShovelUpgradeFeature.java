/*
 * Unlocks the loot upgrade button on the looting page once the live-fight global encounter index
 * reaches a threshold. The same progress check drives initState and three event handlers, one each
 * for encounter, level and location changes. Each handler calls activate() when the threshold is
 * met. onLock and onActivate both make the button visible and enabled, and differ only in whether
 * it is locked to the threshold or unlocked.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootUpgradeButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

/**
 * Handles SHOVEL_UPGRADE feature behaviour and encounter-based tutorial unlocking.
 */
public class ShovelUpgradeFeature extends AbstractFeature {

	/**
	 * Compared with >= against LiveFightSystem.getGlobalEncounterIndex(): index 5 leaves the
	 * feature LOCKED, and index 6 or more makes it ACTIVE.
	 */
	public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 6;

	@Override
	protected void initState () {
		if (hasRequiredEncounterProgress()) {
			setState(TutorialFeatureManager.FeatureState.ACTIVE);
		} else {
			setState(TutorialFeatureManager.FeatureState.LOCKED);
		}
	}

	private boolean hasRequiredEncounterProgress () {
		return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
	}

	@Override
	protected void onUnlock () {
	}

	@Override
	protected void onLock () {
		// The button stays visible and enabled while locked, and lockByGlobalEncounterIndex
		// receives the same threshold used in getUnlockDescription.
		LootUpgradeButton lootUpgradeButton = PageManager.get(LootingPage.class).getBottomPanel().getLootUpgradeButton();
		lootUpgradeButton.setVisible(true);
		lootUpgradeButton.enable();
		lootUpgradeButton.lockByGlobalEncounterIndex(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
	}

	@Override
	protected void onActivate () {
		LootUpgradeButton lootUpgradeButton = PageManager.get(LootingPage.class).getBottomPanel().getLootUpgradeButton();
		lootUpgradeButton.setVisible(true);
		lootUpgradeButton.enable();
		lootUpgradeButton.unlock();
	}

	@EventHandler
	public void onLiveFightEncounterChangedEvent (LiveFightEncounterChangedEvent liveFightEncounterChangedEvent) {
		// There is no state check here, unlike TacticalGearsFeature, so activate() is called on
		// every such event once the index has reached the threshold.
		if (hasRequiredEncounterProgress()) {
			activate();
		}
	}

	@EventHandler
	public void onLiveFightLevelChangedEvent (LiveFightLevelChangedEvent liveFightLevelChangedEvent) {
		if (hasRequiredEncounterProgress()) {
			activate();
		}
	}

	@EventHandler
	public void onLiveFightLocationChangedEvent (LiveFightLocationChangedEvent liveFightLocationChangedEvent) {
		if (hasRequiredEncounterProgress()) {
			activate();
		}
	}

	@Override
	protected String getName () {
		return "shovel_upgrade_feature";
	}

	@Override
	public String getUnlockDescription () {
		return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
	}
}
