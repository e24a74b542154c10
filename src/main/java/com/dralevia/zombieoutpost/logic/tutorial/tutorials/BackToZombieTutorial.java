/*
 * Leads a level 1 player from the level complete rewards screen back to fighting and then to the
 * loot button. At step 0, closing the level complete rewards drop screen moves to step 1 and
 * points an arrow at the fight button. At step 1, opening the looting page finishes the tutorial:
 * with no shovels it jumps straight to the complete step, otherwise it locks input and the AFK
 * popup for 0.75 s and then shows a finger on the loot button. Both handlers return early unless
 * the saved global level is 1.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootButton;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseMainLayout;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

public class BackToZombieTutorial extends AbstractTutorial {

	@Override
	protected String getName () {
		return "back_to_zombie_tutorial";
	}

	/**
	 * The click listener removes itself, so only the first fight button click clears the
	 * highlight.
	 */
	private void showArrowOnFightButton () {
		BaseMainLayout.FightButton fightButton = GameUI.get().getBaseUILayout().getMainLayout().getFightButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showArrow(UIUtils.findCell(fightButton), 90, 100);

		fightButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				fightButton.removeListener(this);
			}
		});
	}

	/**
	 * Reads the page and bottom panel with no null checks; it is only called from the timer
	 * started when the looting page opens.
	 */
	private void showArrowOnLootButton () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		LootButton lootButton = lootingPage.getBottomPanel().getLootButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		// Uses a finger pointer on the button itself, unlike the cell-based arrows elsewhere in
		// these tutorials.
		highlightSystem.showFinger(lootButton);

		lootButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				lootButton.removeListener(this);
			}
		});

	}

	private void startLootAction () {
		int amount = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
		// With zero shovels there is nothing to loot, so the step jumps straight from 1 to the
		// complete step with no hint.
		if(amount == 0) {
			setStep(getCompleteStep());
			return;
		}

		// The AFK dialog popup and stage input are both disabled for the 0.75 s delay; the task
		// sets the complete step, shows the finger and then turns the popup back on.
		LiveFightSystem.get().getAfkManager().setDisableDialogPopup(true);
		GameUI.get().setStageInputEnabled(false);
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				GameUI.get().setStageInputEnabled(true);
				// The step jumps from 1 to 2 here, so opening the looting page again does not
				// restart the hint.
				setStep(getCompleteStep());
				showArrowOnLootButton();
				LiveFightSystem.get().getAfkManager().setDisableDialogPopup(false);
			}
		}, 0.75f);
	}

	@EventHandler
	public void onCustomScreenClosedEvent (CustomScreenClosedEvent event) {
		//only for level 1
		if(API.get(SaveData.class).get().globalLevel != 1) return;


		//if tutorial is not active
		if(getStep() != 0) return;

		// Other custom screens closing at step 0 leave the step unchanged.
		if(event.getAClass().equals(LevelCompleteRewardsDropScreen.class)) {
			setStep(1);
			showArrowOnFightButton();
		}
	}

	@EventHandler
	public void onPageOpen (PageOpenedEvent event) {
		//only for level 1
		if(API.get(SaveData.class).get().globalLevel != 1) return;

		//if tutorial is not active
		if(getStep() != 1) return;

		if(event.getAClass().equals(LootingPage.class)) {
			startLootAction();
		}
	}

	@Override
	protected void evaluate () {

	}

	@Override
	protected int getCompleteStep () {
		return 2;
	}
}
