/*
 * A one-shot step that shows ASMLteFirstRewardDialog when "slot-1" is upgraded to exactly level 24
 * while navigation is in the ASM state. It then reports itself complete. Navigation is allowed
 * once the step is no longer registered.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.OneShotStep;
import com.dralevia.zombieoutpost.events.LteExitEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMLteFirstRewardDialog;

public class ASMFirstRewardTutorial extends OneShotStep implements INavigable {

	public ASMFirstRewardTutorial() {
		super("asm-first-reward-tutorial");
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onSlotUpgradedEvent(SlotUpgraded event) {
		Navigation.NavigationState state = API.get(Navigation.class).getState();

		if (state != Navigation.NavigationState.ASM) {
			return;
		}

		// Acts only while this step's soft tutorial state is still 0.
		if(softTutorialManager.getState(stepName) != 0) {
			return;
		}

		// Example: "slot-1" reaching 24 shows the dialog; reaching 23 or 25, or any other slot,
		// does nothing.
		if(event.getSlotId().equals("slot-1") && event.getNewLevel() == 24) {
			DialogManager.show(ASMLteFirstRewardDialog.class);
			reportStepComplete();
		}

	}

	@EventHandler
	public void onLteExit(LteExitEvent event) {

	}

	@Override
	public boolean canNavigate() {
		return !isRegistered();
	}

	@Override
	public void activate() {
	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {
	}
}
