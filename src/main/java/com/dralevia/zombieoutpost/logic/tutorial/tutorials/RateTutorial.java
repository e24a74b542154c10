/*
 * Asks for a rating at certain mission levels and then points at the top star. When a level-up
 * entity is removed at one of the listed levels, the rate dialog is requested. When that dialog
 * reports "appear", stage input is blocked for half a second, and then a finger hint is placed on
 * the fifth star's parent group. A "rate" action sets step 1, which is the complete step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.MissionLevelUpEntityRemovedEvent;
import com.dralevia.zombieoutpost.events.RateDialogEvent;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.RateDialog;

public class RateTutorial extends AbstractTutorial {

	/**
	 * Mission levels that trigger the dialog; the event's level must match one of them exactly, so
	 * level 13, for example, shows nothing.
	 */
	private static final int[] MISSION_LEVELS_TO_SHOW_RATE_US = {
			12, 17, 22, 27, 37, 49, 70
	};

	private void showFingerOnStar() {
		RateDialog rateDialog = DialogManager.get(RateDialog.class);
		// Returns quietly unless the dialog exists, is shown, has at least five stars, and the
		// fifth star has a parent.
		if (rateDialog != null && rateDialog.isShown()) {
			Image[] starImages = rateDialog.getStarImages();
			if (starImages != null && starImages.length >= 5) {
				Image lastStar = starImages[4];
				if (lastStar == null) {
					return;
				}

				Group starParent = lastStar.getParent();
				if (starParent == null) {
					return;
				}

				// The finger targets the star's parent group, not the star image itself.
				GameUI.getUIHighlightSystem().showFinger(starParent);
			}
		}
	}

	@EventHandler
	public void onMissionLevelUpEntityRemovedEvent(MissionLevelUpEntityRemovedEvent missionLevelUpEntityRemovedEvent) {
		for (int missionLevelToShowRateUs : MISSION_LEVELS_TO_SHOW_RATE_US) {
			if (missionLevelToShowRateUs == missionLevelUpEntityRemovedEvent.getLevel()) {
				attemptToShow();
			}
		}
	}

	@EventHandler
	public void onRateDialogEvent(final RateDialogEvent event) {
		if (event.getAction().equals("appear")) {
			// Input is disabled before the 0.5 s delay and re-enabled just before the finger
			// appears, so taps made while the dialog opens are ignored.
			GameUI.get().setStageInputEnabled(false);

			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					GameUI.get().setStageInputEnabled(true);
					showFingerOnStar();
				}
			}, 0.5f);
		} else if (event.getAction().equals("rate")) {
			setStep(1);
		}
	}

	private void attemptToShow() {
		DialogManager.show(RateDialog.class);
	}

	@Override
	protected String getName() {
		return "rate_tutorial";
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		return 1;
	}

}
