/*
 * Guides the player through a free looting-speed boost once the boost button feature activates. It
 * marks a free activation as available, points an arrow at the boost button on the looting page,
 * then places a finger on the dialog's free button, and it completes when the boost dialog closes.
 * The arrow needs the looting page open with no dialog or conversation on top; when that fails, a
 * flag is set and the page-opened, dialog-closed and conversation-end handlers retry. The
 * free-button handler starts the free boost, hides the dialog and plays a path effect from the
 * boost button to the loot button.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFLootingSpeedManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.LFBoostButtonFeature;
import com.dralevia.zombieoutpost.ui.BoostPathSpineEffect;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.LFBoostButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootButton;
import com.dralevia.zombieoutpost.ui.dialogs.LFBoost.LFBoostDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class LFBoostTutorial extends AbstractTutorial {

	/**
	 * Set when the boost-button arrow could not be shown because the looting page was closed or
	 * covered; cleared only once the arrow is actually placed.
	 */
	private boolean boostButtonPointerScheduled;

	/**
	 * True from feature activation until completeTutorial; exposed through isActive.
	 */
	private boolean active;

	public boolean isActive () {
		return this.active;
	}

	/**
	 * Silently skips when there is no live fight system or boost manager.
	 */
	private void setFree (boolean state) {
		LFFLootingSpeedManager boostManager = getBoostManager();
		if (boostManager == null) {
			return;
		}
		boostManager.setTutorialFreeActivationAvailable(state);
	}

	private void showArrowOnBoostButton () {
		LootingPage page = PageManager.get(LootingPage.class);
		// Without the page or its scene UI there is nothing to point at, and the flag is left
		// unchanged, so no retry is queued.
		if (page == null || page.getSceneUI() == null) {
			return;
		}

		if (!PageManager.isOpen(LootingPage.class)) {
			boostButtonPointerScheduled = true;
		}

		// A covering conversation or dialog, or a closed page, defers the arrow until one of the
		// retry handlers calls back here.
		if (CustomScreenManager.get(ConversationScreen.class).isShown() || DialogManager.isAnyOpen() || !PageManager.isOpen(LootingPage.class)) {
			boostButtonPointerScheduled = true;
			return;
		}

		LFBoostButton lfBoostButton = page.getSceneUI().getLfBoostButton();
		if (lfBoostButton == null) {
			return;
		}

		MainUIIconButton buttonWrapper = lfBoostButton.getButtonWrapper();
		if (buttonWrapper == null) {
			return;
		}

		boostButtonPointerScheduled = false;

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(buttonWrapper), 90, 100);
		// One-shot listener: the first click on the wrapper clears the highlight and removes
		// itself.
		buttonWrapper.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				buttonWrapper.removeListener(this);
			}
		});
	}

	private void showArrowOnDialogBoostButton () {
		LFBoostDialog lfBoostDialog = DialogManager.get(LFBoostDialog.class);
		if (lfBoostDialog == null || !lfBoostDialog.isShown()) {
			return;
		}

		lfBoostDialog.getLootingSpeedWidget().refreshFromSupplier();
		JuicyTextButton freeButton = lfBoostDialog.getLootingSpeedWidget().getFreeButton();
		// Without a free button, no finger or click hook is set, and the tutorial then completes
		// only when the dialog closes.
		if (freeButton == null) {
			return;
		}

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showOverlayFinger(lfBoostDialog.getLootingSpeedWidget(), freeButton);

		// Runs only on the first free-button click; onDialogClosed restores the widget's normal
		// free-button click afterwards.
		lfBoostDialog.getLootingSpeedWidget().setOnFreeButtonClickOnce(new Runnable() {
			@Override
			public void run() {
				LFFLootingSpeedManager lootingSpeedBoostManager = getBoostManager();
				if (lootingSpeedBoostManager == null) {
					return;
				}

				highlightSystem.disableHighlight();

				lootingSpeedBoostManager.requestFreeActivate();
				lfBoostDialog.hide();

				showBoostPathToLootButton();
			}
		});
	}

	private void showBoostPathToLootButton () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		if (lootingPage == null || lootingPage.getSceneUI() == null || lootingPage.getBottomPanel() == null) {
			return;
		}

		LFBoostButton lfBoostButton = lootingPage.getSceneUI().getLfBoostButton();
		if (lfBoostButton == null) {
			return;
		}
		LootButton lootButton = lootingPage.getBottomPanel().getLootButton();
		if (lootButton == null) {
			return;
		}

		BoostPathSpineEffect.play(lfBoostButton, lootButton);
	}

	private LFFLootingSpeedManager getBoostManager () {
		LiveFightSystem liveFightSystem = LiveFightSystem.get();
		if (liveFightSystem == null) {
			return null;
		}
		return liveFightSystem.getLootingSpeedBoostManager();
	}

	@EventHandler
	public void onFeatureActivated (FeatureActivatedEvent event) {
		if (!(event.getFeature() instanceof LFBoostButtonFeature)) {
			return;
		}

		setFree(true);
		showArrowOnBoostButton();

		this.active = true;
	}

	@EventHandler
	public void onDialogShowComplete (DialogShowComplete event) {
		if (event.getAClass() != LFBoostDialog.class) {
			return;
		}

		// Marks the free activation as available again each time the dialog finishes showing, even
		// after the feature event has already set it.
		setFree(true);

		// Input is blocked for 0.3 seconds, then re-enabled just before the finger is placed on
		// the free button.
		GameUI.get().setStageInputEnabled(false);

		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				GameUI.get().setStageInputEnabled(true);
				showArrowOnDialogBoostButton();
			}
		}, 0.3f);
	}

	@EventHandler
	public void onPageOpenedEvent (PageOpenedEvent event) {
		if (event.getAClass() == LootingPage.class) {
			if (!DialogManager.isAnyOpen() && !CustomScreenManager.get(ConversationScreen.class).isShown()) {
				if (boostButtonPointerScheduled) {
					showArrowOnBoostButton();
				}
			}
		}
	}

	@EventHandler
	public void onDialogClosed (DialogClosed event) {
		// Closing the boost dialog completes the tutorial whether or not the free button was
		// pressed.
		if (event.getAClass() == LFBoostDialog.class) {
			LFBoostDialog lfBoostDialog = DialogManager.get(LFBoostDialog.class);
			if (lfBoostDialog != null) {
				lfBoostDialog.getLootingSpeedWidget().restoreFreeButtonClick();
			}
			completeTutorial();
		}

		// Runs for every dialog close, including the boost dialog, and retries a deferred
		// boost-button arrow when the looting page is open and no conversation is shown.
		if (!CustomScreenManager.get(ConversationScreen.class).isShown()
			&& PageManager.isOpen(LootingPage.class)) {
			if (boostButtonPointerScheduled) {
				showArrowOnBoostButton();
			}
		}
	}

	@EventHandler
	public void onConversationEndEvent (ConversationEndEvent event) {
		if (!PageManager.isOpen(LootingPage.class) || DialogManager.isAnyOpen()) {
			return;
		}
		if (boostButtonPointerScheduled) {
			showArrowOnBoostButton();
		}
	}

	private void completeTutorial () {
		// Step 1 matches getCompleteStep; the free activation is then withdrawn and the dialog
		// widget, if one exists, is refreshed to pick up that change.
		setStep(1);
		this.active = false;

		LFBoostDialog lfBoostDialog = DialogManager.get(LFBoostDialog.class);

		setFree(false);
		if (lfBoostDialog != null) {
			lfBoostDialog.getLootingSpeedWidget().refreshFromSupplier();
		}
	}

	@Override
	protected String getName () {
		return "lf_boost_tutorial";
	}

	@Override
	protected void evaluate () {

	}

	@Override
	protected int getCompleteStep () {
		return 1;
	}
}
