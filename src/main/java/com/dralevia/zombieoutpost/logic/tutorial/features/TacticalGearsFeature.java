/*
 * Controls the tacticals feature button and the tactical abilities container on the looting page,
 * unlocking both once the live-fight global encounter index reaches 4. initState and the three
 * live-fight event handlers use the same progress check, and the handlers call activate() only
 * while the feature is not ACTIVE. onLock locks the button and hides the container, while onUnlock
 * unlocks it and shows the container at once. onActivate also chooses between animated and
 * immediate presentation, depending on whether the feature was inactive and the page is on screen.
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
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageFeatureButtonsWidget;
import com.dralevia.zombieoutpost.ui.widgets.LootingPageTacticalAbilitiesContainer;

/**
 * Handles TACTICAL_GEARS feature behaviour and encounter-based tutorial unlocking.
 */
public class TacticalGearsFeature extends AbstractFeature {

	/**
	 * Index 3 keeps the feature LOCKED, and 4 or higher makes it ACTIVE in initState and in the
	 * handlers.
	 */
	public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 4;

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
	protected void onLock () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		lootingPage.getFeatureButtons().getTacticalsButton().lockByGlobalEncounterIndex(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
		lootingPage.getSceneUI().getLootingPageTacticalAbilitiesContainer().hideForTutorial();
	}

	@Override
	protected void onUnlock () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		lootingPage.getFeatureButtons().getTacticalsButton().unlock();
		lootingPage.getSceneUI().getLootingPageTacticalAbilitiesContainer().showImmediately();
	}

	@Override
	protected void onActivate () {
		// Captured before any UI change, so both the button animation and the container's appear()
		// run only when the feature was not already ACTIVE here.
		boolean wasInactive = getState() != TutorialFeatureManager.FeatureState.ACTIVE;
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		boolean shouldAnimate = wasInactive && lootingPage.isShown() && lootingPage.getFeatureButtons().isVisible();
		LootingPageFeatureButtonsWidget.FeatureButton tacticalsButton = lootingPage.getFeatureButtons().getTacticalsButton();
		tacticalsButton.unlock();
		if (shouldAnimate) {
			tacticalsButton.animateUnlock();
		}

		LootingPageTacticalAbilitiesContainer container = lootingPage.getSceneUI().getLootingPageTacticalAbilitiesContainer();
		// The container animates in only when it becomes available while the page is shown;
		// otherwise, including re-activation or an off-screen page, it is shown without animation.
		// Unlike the button check above, this one does not require the feature buttons to be
		// visible.
		if (wasInactive && lootingPage.isShown()) {
			container.appear();
		} else {
			container.showImmediately();
		}
	}

	@EventHandler
	public void onLiveFightEncounterChangedEvent (LiveFightEncounterChangedEvent liveFightEncounterChangedEvent) {
		if (getState() != TutorialFeatureManager.FeatureState.ACTIVE && hasRequiredEncounterProgress()) {
			activate();
		}
	}

	@EventHandler
	public void onLiveFightLevelChangedEvent (LiveFightLevelChangedEvent liveFightLevelChangedEvent) {
		if (getState() != TutorialFeatureManager.FeatureState.ACTIVE && hasRequiredEncounterProgress()) {
			activate();
		}
	}

	@EventHandler
	public void onLiveFightLocationChangedEvent (LiveFightLocationChangedEvent liveFightLocationChangedEvent) {
		if (getState() != TutorialFeatureManager.FeatureState.ACTIVE && hasRequiredEncounterProgress()) {
			activate();
		}
	}

	@Override
	protected String getName () {
		return "tactical_gears_feature";
	}

	@Override
	public String getUnlockDescription () {
		return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
	}
}
