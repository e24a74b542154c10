/*
 * Walks the player through starting travel while the saved tutorialStep is 4. Once the first slot
 * of the current level is exactly SLOT_LEVEL and TravelDialog can be afforded, it points an arrow
 * at the travel button. When that dialog finishes showing, it moves the arrow to the dialog's cost
 * button. Handlers for slot upgrades, SC currency updates, page opens and dialog show/close ignore
 * events unless tutorialStep is 4. A cost-button click or any StartTravelEvent completes the step,
 * which clears highlights, saves tutorialStep 5 and fires TutorialStepCompleteEvent.
 */
package com.dralevia.zombieoutpost.logic.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.TutorialStepCompleteEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.StartTravelEvent;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;
import com.dralevia.zombieoutpost.ui.dialogs.TravelDialog;
import com.dralevia.zombieoutpost.ui.pages.MapPage;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;

public class TravelStep extends ASoftTutorialStep implements INavigable {
	public static final String KEY = "tutorial_finish_step";

	/**
	 * checkSlotLevel compares with ==, so a slot at 25 or above never triggers the arrow.
	 */
	private static int SLOT_LEVEL = 24;

	/**
	 * Set when the travel-button arrow is scheduled and cleared when TravelDialog finishes
	 * showing, so repeated upgrade or currency events don't stack listeners and arrows on the
	 * button.
	 */
	private boolean arrowIsOnTravelButton = false;

	/**
	 * Kept so that a later showing of TravelDialog can detach the previous cost-button listener
	 * before adding a new one.
	 */
	private ClickListener costClickListener;

	public TravelStep() {
		super(KEY);
	}

	@Override
	public void initOnStart() {
		int currentStep = API.get(ASaveData.class).get().tutorialStep;

		// A saved step above 4 means this step is already finished, so it is not started again.
		if (currentStep > 4)
			return;

		start();
	}

	@Override
	protected void onStart() {
		int tutorialStep = API.get(ASaveData.class).get().tutorialStep;

		if (tutorialStep != 4) return;

		checkSlotLevel();
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded slotUpgraded) {
		int tutorialStep = API.get(ASaveData.class).get().tutorialStep;

		if (tutorialStep != 4) return;

		if (checkSlotLevel()) {
			showArrowOnOpenDialogBtn();
		}
	}

	@EventHandler
	public void onCurrencyUpdated(CurrencyUpdated currencyUpdated) {
		int tutorialStep = API.get(ASaveData.class).get().tutorialStep;

		if (tutorialStep != 4) return;

		// Updates to other currencies are ignored.
		if (currencyUpdated.getCurrency() == Currency.SC) {
			if (checkSlotLevel()) {
				showArrowOnOpenDialogBtn();
			}
		}
	}

	/**
	 * Slot level defaults to 0 when none is saved. Example: level 23 returns false; level 24 with
	 * canAfford() true returns true.
	 */
	private boolean checkSlotLevel() {
		String slotId = GameData.get().getCurrentLevelData().getSlots().first();
		int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotId, 0);

		TravelDialog travelDialog = DialogManager.get(TravelDialog.class);

		return slotLevel == SLOT_LEVEL && travelDialog.canAfford();
	}

	private void showArrowOnOpenDialogBtn() {
		// Bails out if the arrow is already placed, the dialog is open or the map page is open;
		// the dialog and map have their own handlers.
		if (arrowIsOnTravelButton)
			return;

		if (DialogManager.get(TravelDialog.class).isShown()) {
			return;
		}

		if (PageManager.isOpen(MapPage.class)) {
			return;
		}

		if (TradePopupManager.get(UpgradeTradePopup.class).isShown()) {
			TradePopupManager.get(UpgradeTradePopup.class).forceHide();
		}

		final TravelButton travelBtn = GameUI.get().getTradeUILayout().getTravelBtn();
		final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		// Set before posting, so a second event arriving before the runnable runs returns early.
		arrowIsOnTravelButton = true;

		// The listener and arrow are added in a runnable that libGDX runs on the render thread
		// before the next frame.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// One-shot: clears the highlight on the first click and detaches itself.
				travelBtn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);

						highlightSystem.disableHighlight();

						travelBtn.removeListener(this);
					}
				});

				highlightSystem.showArrow(UIUtils.findCell(travelBtn), -45, 100f);
			}
		});
	}

	@EventHandler
	public void onPageOpenedEvent(PageOpenedEvent pageOpenedEvent) {
		int tutorialStep = API.get(ASaveData.class).get().tutorialStep;

		if (tutorialStep != 4) return;

		// Opening the map page removes any tutorial arrow.
		if (pageOpenedEvent.getAClass().equals(MapPage.class)) {
			final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

			highlightSystem.disableHighlight();
		}
	}

	@EventHandler
	public void onDialogClose(DialogClosed dialogClosed) {
		int tutorialStep = API.get(ASaveData.class).get().tutorialStep;

		if (tutorialStep != 4) return;

		if (dialogClosed.getAClass().equals(TravelDialog.class)) {
			// Restores the map pointer that was hidden while the dialog was showing.
			DialogManager.get(TravelDialog.class).getMapPointer().setVisible(true);
		}
	}

	@EventHandler
	public void onDialogShowComplete(DialogShowComplete dialogShowComplete) {
		int tutorialStep = API.get(ASaveData.class).get().tutorialStep;

		if (tutorialStep != 4) return;

		if (dialogShowComplete.getAClass().equals(TravelDialog.class)) {
			TravelDialog travelDialog = DialogManager.get(TravelDialog.class);
			travelDialog.getMapPointer().setVisible(false);

			final CostOffsetButton costButton = travelDialog.getCostButton();
			final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

			// Reset so the travel-button arrow can be shown again after the dialog closes.
			arrowIsOnTravelButton = false;

			if (checkSlotLevel()) {

				// Removing the earlier listener stops a reopened dialog from calling complete()
				// more than once.
				if (costClickListener != null) {
					costButton.removeListener(costClickListener);
				}

				costClickListener = new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);

						highlightSystem.disableHighlight();

						complete();

						costButton.removeListener(this);
					}
				};
				costButton.addListener(costClickListener);

				highlightSystem.showArrow(UIUtils.findCell(costButton), 90, 100f);
			}
		} else {
			// This branch runs for every other dialog that finishes showing and clears whatever
			// highlight is up.
			final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

			highlightSystem.disableHighlight();
		}
	}

	@EventHandler
	public void onTravelStart(StartTravelEvent startTravelEvent) {
		int tutorialStep = API.get(ASaveData.class).get().tutorialStep;

		// Accepts steps up to 5, so starting travel completes this step even before step 4's arrow
		// has appeared.
		if (tutorialStep > 5) return;

		complete();
	}

	@Override
	protected void onComplete() {
		GameUI.getUIHighlightSystem().disableHighlight();

		API.get(ASaveData.class).get().tutorialStep = 5;
		// Saved at once so that initOnStart sees 5 on the next launch and skips this step.
		API.get(ASaveData.class).forceSave();

		if (DialogManager.get(TravelDialog.class) != null) {
			IconOffsetButton mapPointer = DialogManager.get(TravelDialog.class).getMapPointer();

			if (mapPointer != null) {
				mapPointer.setVisible(true);
			}
		}

		TutorialStepCompleteEvent obtainFreeEvent =
				API.get(EventModule.class).obtainFreeEvent(TutorialStepCompleteEvent.class);
		// Reports 4, the step being finished, not the newly saved 5.
		obtainFreeEvent.setStep(4);
		obtainFreeEvent.setStepName(KEY);

		API.get(EventModule.class).fireEvent(obtainFreeEvent);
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
