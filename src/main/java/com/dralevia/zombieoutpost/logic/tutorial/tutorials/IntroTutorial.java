/*
 * Runs the opening sequence: at game start on step 0 it either shows the pre-ATT page or goes
 * straight into the scrapyard cutscene, and closing that page also leads into the cutscene. The
 * cutscene's end callback grants five loot shovels, resumes the live fight and sets step 1, which
 * getCompleteStep reports as the complete step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.PreAttDialogManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.cutScenes.CinematicScreen;
import com.dralevia.zombieoutpost.ui.dialogs.PreAttPage;

public class IntroTutorial extends AbstractTutorial {

	@EventHandler(priority = EventPriority.LOWEST)
	public void onGameStartEvent(GameStartEvent event) {
		// Step 0 means the cutscene has not finished yet; once setStep(1) has run, this handler
		// does nothing.
		if(getStep() == 0) {
			if (API.get(PreAttDialogManager.class).shouldShowPreAttDialog()) {
				CustomScreenManager.show(PreAttPage.class);
			} else {
				step_1();
			}
		}
	}

	@Override
	protected void notifyInitCheckedAndCompleted() {
		// Asks for consent through the manager whenever it reports that the pre-ATT dialog is due;
		// no step is changed here.
		if (API.get(PreAttDialogManager.class).shouldShowPreAttDialog()) {
			API.get(PreAttDialogManager.class).showConsent();
		}
	}

	@EventHandler
	public void onPageClosed(CustomScreenClosedEvent event) {
		// Closing PreAttPage is the second way into step_1, and this path does not check the
		// current step.
		if (event.getAClass() == PreAttPage.class) {
			step_1();
		}
	}

	private void step_1() {
		// Pauses the world and the live fight for the cutscene; the callback below resumes the
		// live fight.
		API.get(World.class).setPaused(true);

		API.get(GameLogic.class).hideAllNotifications();

		LiveFightSystem.get().setPaused(true);

		CinematicScreen.play("scrapyard-cutscene", new Runnable() {
			@Override
			public void run() {
				giveInitialShovels();
				LiveFightSystem.get().setPaused(false);
				setStep(1);
			}
		});
	}

	private void giveInitialShovels() {
		CurrencyPayload currencyPayload = new CurrencyPayload();
		currencyPayload.setType(CustomCurrency.LOOT_SHOVEL);
		currencyPayload.setCurrencyAmount(5);

		RewardPayload payload = new RewardPayload();
		payload.getRewards().add(currencyPayload);
		payload.setOrigin("init_shovels");
		payload.setOriginType("tutorial");

		API.get(TransactionManager.class).grantReward(payload, null);
	}

	@Override
	protected String getName() {
		return "intro-tutorial";
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		return 1;
	}
}
