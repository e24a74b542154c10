/*
 * Base for main-layout rush buttons: it wraps the controller's button at 162 by 162 and, when a
 * rush is assigned, passes that rush to the controller and counts down to the rush's calendar end
 * time.
 */
package com.dralevia.zombieoutpost.ui.buttons.rush;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.ui.buttons.MainLayoutButtonWithTimer;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public abstract class AMainLayoutRushButton<T extends IRushButtonController> extends MainLayoutButtonWithTimer<OffsetButton> {

	protected final T rushButtonController;

	public AMainLayoutRushButton (T rushButtonController) {
		this.rushButtonController = rushButtonController;
		initWithButton(rushButtonController.getButton(), 162, 162);
	}

	public void setRush(QuestRushController controller) {
		rushButtonController.setRush(controller);
		setUntilTimestamp(API.get(CalendarManager.class).getEndTimestamp(controller.getId()));
	}

	@Override
	public void enableTimer(boolean enabled) {
		super.enableTimer(enabled);
		// The wrapped button's look follows the timer state, so turning the timer off also shows
		// the button as disabled.
		getButtonWrapper().setVisuallyEnabled(enabled);
	}
}
