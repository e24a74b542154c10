/*
 * Runs a soft tutorial that, during global level UNLOCK_LEVEL, walks the player through drawing,
 * enhancing and equipping tactical items by pointing an arrow at one button per step. Progress is
 * an integer state that softTutorialManager stores under stepName. Reaching HOME moves it from 0
 * to 1, the x10 draw click moves it to 2, enhance-all moves it to 3 and equip moves it to 4. Being
 * unable to afford the draw jumps straight to 4. Event handlers read the stored state when
 * screens, pages or dialogs open or close, and post the matching arrow method with
 * Gdx.app.postRunnable. Each arrow method attaches a one-shot click listener that clears the
 * highlight, removes itself and, for dialog buttons, advances the state.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalsChestDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalsDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.TacticalsEnhanceScreen;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.TacticalItemsContainer;

public class TacticalsTutorial extends ASoftTutorialStep implements INavigable {

	public static final String KEY = "tacticals_tutorial";
	/**
	 * Handlers compare these values with < and >, so their numeric order matters: for example,
	 * onNavigationComplete treats 1 to 3 as in progress.
	 */
	private static final int LOCKED_STEP       = 0;
	private static final int UNLOCKED_STEP     = 1;
	private static final int ENHANCE_STEP      = 2;
	private static final int EQUIP_STEP        = 3;
	private static final int FINAL_STEP        = 4;

	/**
	 * Every event handler returns early unless globalLevel equals exactly this value. initOnStart
	 * uses <=, so lower levels still call start.
	 */
	public static final int UNLOCK_LEVEL = 4;


	public TacticalsTutorial () {
		super(KEY);
	}

	/**
	 * Players at or below UNLOCK_LEVEL start the step. Anyone past it has the state forced to
	 * FINAL_STEP, and the write happens only when the stored state differs.
	 */
	@Override
	public void initOnStart () {
		PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel <= UNLOCK_LEVEL) {
			start();
		} else {
			if (softTutorialManager.getState(stepName) != FINAL_STEP) {
				softTutorialManager.setState(stepName, FINAL_STEP, "tacticals_equip");
			}
		}
	}

	/**
	 * State 0 keeps the tactical slot on the looting page locked. Any later state, FINAL_STEP
	 * included, unlocks it.
	 */
	@Override
	protected void onStart () {
		int state = softTutorialManager.getState(stepName);
		if (state == LOCKED_STEP) {
			lock();
		} else  {
			unlock();
		}

	}

	@Override
	public void activate() {

	}

	/**
	 * Navigation is allowed only once this step is no longer registered.
	 */
	@Override
	public boolean canNavigate () {
		return !isRegistered();
	}

	/**
	 * lock and unlock toggle the same tactical items container that showArrowOnTacticalsButton
	 * later points at.
	 */
	@Override
	public void lock () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		lootingPage.getPlayerEquipContainer().getTacticalItemsContainer().setLocked(true
		);
	}

	@Override
	public void unlock () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);
		lootingPage.getPlayerEquipContainer().getTacticalItemsContainer().setLocked(false);
	}

	/**
	 * At UNLOCK_LEVEL with state 1, closing the level-complete rewards screen highlights the
	 * looting button. The arrow is posted, so it runs on the render thread after this event
	 * dispatch returns.
	 */
	@EventHandler
	public void onCustomPageClosed (CustomScreenClosedEvent screenClosedEvent) {
		if (screenClosedEvent.getAClass() != LevelCompleteRewardsDropScreen.class) {
			return;
		}

		final PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel != UNLOCK_LEVEL) {
			return;
		}

		int state = softTutorialManager.getState(stepName);
		if (state == UNLOCKED_STEP) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					showArrowOnLootingButton();
				}
			});
		}


	}

	/**
	 * Reaching HOME is what unlocks the feature: state 0 becomes 1 and the slot unlocks, with no
	 * arrow in that same call. States 1 to 3 re-show the looting arrow, so a player who left
	 * mid-tutorial is led back. State 4 does nothing.
	 */
	@EventHandler
	public void onNavigationComplete(NavigationCompletedEvent navigationCompletedEvent){

		final PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel != UNLOCK_LEVEL) {
			return;
		}

		int state = softTutorialManager.getState(stepName);

		Navigation.NavigationState navigationState = navigationCompletedEvent.getState();
		if (navigationState == Navigation.NavigationState.HOME) {
			if (state > 0 && state < FINAL_STEP) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						showArrowOnLootingButton();
					}
				});
			} else if (state == 0) {
				softTutorialManager.setState(stepName, UNLOCKED_STEP, "tacticals_draw");
				unlock();
			}
		}
	}

	/**
	 * Any state below FINAL_STEP, including 0, points at the tactical slot when the looting page
	 * opens.
	 */
	@EventHandler
	public void onLootingPageOpened (PageOpenedEvent pageOpenedEvent) {
		final PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel != UNLOCK_LEVEL) {
			return;
		}

		if (pageOpenedEvent.getAClass() != LootingPage.class) {
			return;
		}

		int state = softTutorialManager.getState(stepName);
		if (state < FINAL_STEP) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					showArrowOnTacticalsButton();
				}
			});
		}
	}

	/**
	 * state is read before posting, so the runnable acts on the value seen when the chest dialog
	 * finished showing, not on any later change.
	 */
	@EventHandler
	public void onTacticalChestDialogOpened (DialogShowComplete event) {
		final PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel != UNLOCK_LEVEL) {
			return;
		}

		if (event.getAClass() != TacticalsChestDialog.class) {
			return;
		}

		final int state = softTutorialManager.getState(stepName);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				if (state == UNLOCKED_STEP) {
					showArrowOnDrawButton();
				}
			}
		});
	}

	/**
	 * This handler receives the same event type as the chest handler. Each filters by dialog
	 * class, so at most one of them acts for a given dialog.
	 */
	@EventHandler
	public void onTacticalDialogOpened (DialogShowComplete event) {
		final PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel != UNLOCK_LEVEL) {
			return;
		}

		if (event.getAClass() != TacticalsDialog.class) {
			return;
		}

		final int state = softTutorialManager.getState(stepName);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				if (state == ENHANCE_STEP) {
					showArrowOnEnhanceAllButton();
				} else if (state == EQUIP_STEP) {
					showArrowOnEquipButton();
				}
			}
		});
	}

	/**
	 * After the enhance screen closes at EQUIP_STEP, the equip arrow is shown only if
	 * TacticalsDialog is still shown when the runnable runs.
	 */
	@EventHandler
	public void onTacticalDropScreenClosed (CustomScreenClosedEvent event) {
		final PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel != UNLOCK_LEVEL) {
			return;
		}

		if (event.getAClass() != TacticalsEnhanceScreen.class) {
			return;
		}

		int state = softTutorialManager.getState(stepName);

		if (state == EQUIP_STEP) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					if (DialogManager.get(TacticalsDialog.class).isShown()) {
						showArrowOnEquipButton();
					}
				}
			});
		}
	}

	/**
	 * The one-shot ClickListener clears the highlight and removes itself on the first click. It
	 * leaves the state unchanged, so later steps come from page and dialog events.
	 */
	private void showArrowOnLootingButton () {
		final NavigationBottomPanelButton lootButton = GameUI.get().getBaseUILayout().getBottomPanel().getLootButton();
		final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(lootButton), 90, 100);

		lootButton.addListener(UIUtils.getHighlightCancelListener(lootButton));
		lootButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				lootButton.removeListener(this);
			}
		});
	}

	/**
	 * This arrow uses angle 180, unlike the others. Its click changes no state, and the chest
	 * dialog event drives the next step.
	 */
	private void showArrowOnTacticalsButton () {
		LootingPage lootingPage = PageManager.get(LootingPage.class);

		final TacticalItemsContainer tacticalButton = lootingPage.getPlayerEquipContainer().getTacticalItemsContainer();
		final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(tacticalButton), 180, 100);

		tacticalButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				tacticalButton.removeListener(this);
			}
		});
	}

	/**
	 * If the player cannot afford the x10 draw, the tutorial jumps to FINAL_STEP with no arrow, so
	 * the enhance and equip steps never appear. A click on the draw button advances to
	 * ENHANCE_STEP.
	 */
	private void showArrowOnDrawButton () {
		final CostOffsetButton drawX10Button = DialogManager.get(TacticalsChestDialog.class).getDrawX10Button();
		final MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);
		if (!missionsCurrencyManager.canAfford(drawX10Button.getCost())) {
			softTutorialManager.setState(stepName, FINAL_STEP, "tacticals_equip");
			return;
		}

		final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(drawX10Button), 90, 100);

		drawX10Button.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				drawX10Button.removeListener(this);
				softTutorialManager.setState(stepName, ENHANCE_STEP, "tacticals_draw");
			}
		});
	}

	/**
	 * Clicking enhance-all sets EQUIP_STEP. The equip arrow then comes from
	 * onTacticalDropScreenClosed, or from the next TacticalsDialog showing.
	 */
	private void showArrowOnEnhanceAllButton () {
		final TextOffsetButton enhanceAllButton = DialogManager.get(TacticalsDialog.class).getEnhanceAllTacticalsButton();

		final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(enhanceAllButton), 90, 100);

		enhanceAllButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				enhanceAllButton.removeListener(this);
				softTutorialManager.setState(stepName, EQUIP_STEP, "tacticals_enhance");
			}
		});
	}

	/**
	 * The first item is selected before the equip button is looked up in the info segment.
	 * Clicking equip completes the tutorial.
	 */
	private void showArrowOnEquipButton () {
		final TacticalsDialog dialog = DialogManager.get(TacticalsDialog.class);
		dialog.selectFirstItem();
		final TextOffsetButton equipButton = dialog.getTacticalInfoSegment().getEquipButton();

		final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(equipButton), 90, 100);

		equipButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				equipButton.removeListener(this);
				softTutorialManager.setState(stepName, FINAL_STEP, "tacticals_equip");
			}
		});
	}

}
