/*
 * Counts Harbor Pass quests that are complete but not yet collected. The count is shown only while
 * the tactical-gears tutorial feature is active, the fund is unlocked and a controller exists;
 * each failed check returns early with the count at zero.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.AHarborPassQuest;
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;

public class HarborPassQuestsNotificationProvider extends ANotificationProvider {

	public HarborPassQuestsNotificationProvider() {
		minPriority = INotificationProvider.Priority.RED;
	}

	@Override
	public void updateNotificationCount() {
		// Reset first so that every early return below leaves a count of zero rather than the
		// previous value.
		notificationCount = 0;

		TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
		TacticalGearsFeature tacticalGearsFeature = tutorialFeatureManager.getFeature(TacticalGearsFeature.class);

		// Any state other than ACTIVE hides the count, even when quests are complete and
		// uncollected.
		if (tacticalGearsFeature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
			// we need to not show the notification even if completed
			return;
		}

		if (!FundsManager.isFundUnlocked(FundsManager.FundType.HARBOR_PASS)) return;

		// The controller is cast to HarborPassController; a null controller yields zero.
		HarborPassController controller = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
		if (controller == null) return;

		// Example: three quests, two complete and one of those already collected, give a count of
		// one.
		for (AHarborPassQuest quest : controller.getQuests()) {
			if (quest.isQuestComplete() && !quest.isCollected()) {
				notificationCount += 1;
			}
		}
	}

}
