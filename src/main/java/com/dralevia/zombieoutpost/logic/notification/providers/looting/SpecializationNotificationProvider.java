/*
 * Drives the specialization notification, which is at most 1. It shows 1 once specializations are
 * unlocked and either none has been chosen yet, or the player holds enough class dice for the
 * cheapest available action and has not reached the roll point cap. Priority is red before a
 * specialization is chosen and orange after. The reported count is held at 0 until the tutorial
 * specializations feature is ACTIVE. The event handlers cover level-ups, selection, reset, accept,
 * class dice changes and activation of that feature. Each one asks NotificationsManager to
 * re-evaluate this provider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpecializationsFeature;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecsGameData;
import com.dralevia.zombieoutpost.specialization.events.SpecializationAcceptEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationBuildResetEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationSelectedEvent;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;

public class SpecializationNotificationProvider extends ANotificationProvider implements EventListener {
	public SpecializationNotificationProvider() {
		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	public int getNotificationCount() {
		TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
		AbstractFeature feature = tutorialFeatureManager.getFeature(SpecializationsFeature.class);
		if(feature == null || feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
			return 0;
		}

		return super.getNotificationCount();
	}

	@Override
	public void updateNotificationPriority() {
		// While specializations are locked minPriority is left as it was, which at first is the
		// base class default because the constructor sets none.
		if(!SpecializationManager.featureUnlocked()) {
			return;
		}

		if(!SpecializationManager.hasChosenSpecialization()) {
			minPriority = INotificationProvider.Priority.RED;
		} else {
			minPriority = INotificationProvider.Priority.ORANGE;
		}
	}

	@Override
	public void updateNotificationCount() {
		if(!SpecializationManager.featureUnlocked()) {
			this.notificationCount = 0;
			return;
		}

		// Not having chosen a specialization counts as exactly one notification, whatever the dice
		// balance.
		if(!SpecializationManager.hasChosenSpecialization()) {
			this.notificationCount = 1;
			return;
		}

		int classDiceAmount = CustomCurrencyBank.getAmount(CustomCurrency.CLASS_DICE);
		SpecializationSaveData save = SpecializationManager.getSave();
		SpecsGameData config = SpecializationManager.getConfig();
		// With an empty roll buffer only the accept cost applies; otherwise the cheapest of
		// accept, reroll-all and reroll-stat is used. For example, with costs 5, 3 and 2, a
		// non-empty buffer gives 2 and an empty one gives 5.
		int lowestCost = save.getRollBuffer().isEmpty() ? config.getAcceptCost() : Math.min(config.getAcceptCost(), Math.min(config.getRerollAllCost(), config.getRerollStatCost()));

		// Gives 1 or 0; for example, 4 dice against a lowest cost of 2 gives 1 unless the roll cap
		// has been reached.
		this.notificationCount = classDiceAmount >= lowestCost && !reachedRollCap() ? 1 : 0;
	}

	private boolean reachedRollCap () {
		SpecializationSaveData save = SpecializationManager.getSave();
		int rollPointCap = SpecializationManager.getCurrentRollPointCap();

		// Being exactly at the cap already counts as capped.
		return save.getRollPoints() >= rollPointCap;
	}

	@EventHandler
	public void onMissionsLevelUpEvent (MissionsLevelUpEvent event) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onSpecializationSelected (SpecializationSelectedEvent event) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onSpecializationReset (SpecializationBuildResetEvent event) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onSpecializationAccept (SpecializationAcceptEvent event) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onCurrencyChanged (MissionCurrencyChangedEvent event) {
		// Class dice is the only currency the count reads, so changes to other currencies are
		// ignored.
		if (event.getCurrencyType() == CustomCurrency.CLASS_DICE) {
			NotificationsManager.updateNotificationState(this);
		}
	}

	@EventHandler
	public void onFeatureActivatedEvent (FeatureActivatedEvent event) {
		AbstractFeature feature = event.getFeature();
		// The exact class comparison means a subclass of SpecializationsFeature would not trigger
		// a refresh.
		if (feature.getClass() == SpecializationsFeature.class) {
			NotificationsManager.updateNotificationState(this);
		}
	}
}
