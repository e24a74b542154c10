/*
 * Guides the player through auto-loot after the auto-loot feature unlocks, using the base step
 * counter and a pending-arrow flag. At step 1, opening the looting page waits 0.5 s with input
 * locked and then points at the auto-loot button. Showing the auto-loot dialog at step 1 grants 10
 * loot shovels after the same delay and points at the dialog's start button. Closing that dialog
 * at step 1 plays the "autoloot" conversation and moves the step to 2, the complete step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.AutoLootFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.missions.AutoLootButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.AutoLootDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class AutoLootTutorial extends AbstractTutorial {

	private boolean scheduleAutolootEndConversation;
	/**
	 * True while the auto-loot arrow is waiting for a conversation or dialog to go away; a later
	 * page open, conversation end or dialog close retries it.
	 */
	private boolean autoLootButtonPointerScheduled;

	/**
	 * Each missing piece (page not existing or not open, no bottom panel, no button) returns
	 * quietly without setting the pending flag.
	 */
	private void showArrowOnAutoLootButton () {

		// if page does not exist or is not open, skip here
		if(!PageManager.pageExists(LootingPage.class)) return;
		if(!PageManager.isOpen(LootingPage.class))return;

		LootingPage page = PageManager.get(LootingPage.class);
		if(page == null || page.getBottomPanel() == null) return;

		AutoLootButton autoLootButton = page.getBottomPanel().getAutoLootButton();
		if(autoLootButton == null) return;


		// now we should check that we are not showing any kind of conversations and dialogs
		if(CustomScreenManager.get(ConversationScreen.class).isShown()) {
			autoLootButtonPointerScheduled = true;
			return;
		}

		if(DialogManager.isAnyOpen()) {
			autoLootButtonPointerScheduled = true;
			return;
		}

		// Cleared only when the arrow is actually shown.
		autoLootButtonPointerScheduled = false;
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(autoLootButton), 90, 100);

		autoLootButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				autoLootButton.removeListener(this);
			}
		});


	}

	/**
	 * Returns without an arrow if the dialog or its start button is missing; the click listener
	 * removes itself on the first click.
	 */
	private void showArrowOnAutoLootDialogStartButton () {

		AutoLootDialog autoLootDialog = DialogManager.get(AutoLootDialog.class);
		if(autoLootDialog == null) return;

		JuicyTextButton startButton = autoLootDialog.getStartButton();
		if(startButton == null) return;

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(startButton), 90, 100);

		startButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				startButton.removeListener(this);
			}
		});

	}

	@EventHandler
	public void onFeatureActivated (FeatureActivatedEvent event) {
		if(event.getFeature() instanceof AutoLootFeature) {
			setStep(1);
		}
	}

	@EventHandler
	public void onPageOpenedEvent (PageOpenedEvent event) {
		if(event.getAClass() == LootingPage.class) {
			// Opening the page also shows the arrow after step 1 if a pointer is still pending.
			if(getStep() == 1 || autoLootButtonPointerScheduled) {
				GameUI.get().setStageInputEnabled(false);
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						GameUI.get().setStageInputEnabled(true);
						showArrowOnAutoLootButton();
					}
				}, 0.5f);
			}
		}
	}

	@EventHandler
	public void onDialogShowComplete (DialogShowComplete event) {
		if(event.getAClass() == AutoLootDialog.class) {
			if(getStep() == 1) {
				GameUI.get().setStageInputEnabled(false);
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						GameUI.get().setStageInputEnabled(true);

						// Input is re-enabled first, so a dialog closed during the 0.5 s delay
						// only skips the reward and arrow and never leaves input locked.
						if(!DialogManager.isOpen(AutoLootDialog.class)) return;

						CurrencyPayload currencyPayload = new CurrencyPayload();
						currencyPayload.setType(CustomCurrency.LOOT_SHOVEL);
						// Unlike the arena reward, force-add is not set on this payload.
						currencyPayload.setCurrencyAmount(10);

						RewardPayload rewardPayload = new RewardPayload();
						rewardPayload.getRewards().add(currencyPayload);

						rewardPayload.setOrigin("autoloot_tutorial");
						rewardPayload.setOriginType("tutorial");

						API.get(TransactionManager.class).grantReward(rewardPayload, null);

						// Called after the grant so the dialog re-checks its loot button before
						// the arrow is placed on the start button.
						DialogManager.get(AutoLootDialog.class).reEvaluateLootButton();
						showArrowOnAutoLootDialogStartButton();
					}
				}, 0.5f);
			}
		}
	}

	@EventHandler
	public void onLootStartedEvent (MissionItemLootStartedEvent event) {
		scheduleAutolootEndConversation = true;
	}

	@EventHandler
	public void onConversationEndEvent (ConversationEndEvent event) {
		if(autoLootButtonPointerScheduled) {
			showArrowOnAutoLootButton();
		}
	}

	@EventHandler
	public void onDialogClosed (DialogClosed event) {
		// The pending retry runs for any closed dialog, before the auto-loot specific check below.
		if(autoLootButtonPointerScheduled) {
			showArrowOnAutoLootButton();
		}

		if(event.getAClass() == AutoLootDialog.class) {
			// Moving to step 2 here means a second close of the dialog does not replay the
			// conversation.
			if (getStep() == 1) {
				ConversationScreen.play("autoloot");

				setStep(2);
			}
		}
	}

	@Override
	protected String getName () {
		return "autoloot_tutorial";
	}

	@Override
	protected void evaluate () {

	}

	@Override
	protected int getCompleteStep () {
		return 2;
	}
}
