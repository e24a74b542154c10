/*
 * Walks a player through the global leaderboard, optionally by way of setting a username first,
 * using reactions to UI events. The flow starts when the level-complete rewards screen closes at
 * global level 1. If SetUsernameDialog.shouldBeShown() is true, step 1 guides the player from the
 * avatar to the change-name control, then to the avatar tab, and after CosmeticsPage closes, to
 * the leaderboard button. Otherwise the flow jumps to step 2 and points straight at the
 * leaderboard button. The handlers share only the tutorial step from AbstractTutorial, which each
 * one checks before acting.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardPage;
import com.dralevia.zombieoutpost.logic.tutorial.features.GlobalLeaderboardsFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainPlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.dialogs.SetUsernameDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalLeaderboardTutorial extends AbstractTutorial {

	private static final Logger log = LoggerFactory.getLogger(GlobalLeaderboardTutorial.class);

	@Override
	protected String getName () {
		return "global_leaderboards_tutorial";
	}

	@Override
	protected void evaluate () {

	}

	/**
	 * 2 is the value reached by both the no-username branch and the handler that fires when
	 * RealmLeaderboardPage opens.
	 */
	@Override
	protected int getCompleteStep () {
		return 2;
	}

	/**
	 * Each highlight helper follows the same pattern: show an arrow or finger on the widget's
	 * cell, then attach a one-shot ClickListener that clears the highlight and removes itself, so
	 * the next tap on that widget behaves normally.
	 */
	private void showArrowOnPlayerInfoButton () {
		MainPlayerAvatarWidget avatarWidget = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel().getAvatarWidget();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(avatarWidget), 315, 100);

		avatarWidget.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				avatarWidget.removeListener(this);
			}
		});

	}

	private void showArrowOnPlayerNameWidget () {
		BorderedTable changeNameTable = PageManager.get(CosmeticsPage.class).getChangeNameTable();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showOverlayFinger(UIUtils.findCell(changeNameTable));

		changeNameTable.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				changeNameTable.removeListener(this);
			}
		});
	}

	private void showArrowOnAvatarTabButton () {
		CosmeticsPage page = PageManager.get(CosmeticsPage.class);
		CosmeticsPage.CosmeticsTabWidget cosmeticsTabWidget = page.getTabsContainer().getTabsMap().get(CosmeticsPage.CosmeticsTab.AVATAR);

		// The tab widget is looked up before this check, but no highlight or listener is added
		// unless the cosmetics page is showing.
		if (!page.isShown()) return;

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showOverlayFinger(UIUtils.findCell(cosmeticsTabWidget));

		cosmeticsTabWidget.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				cosmeticsTabWidget.removeListener(this);
			}
		});
	}

	private void showArrowOnLeaderboardButton () {
		MainUIIconButton leaderboardButton = GameUI.get().getBaseUILayout().getLeaderboardButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		highlightSystem.showArrow(UIUtils.findCell(leaderboardButton), 180, 100);

		leaderboardButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				leaderboardButton.removeListener(this);
			}
		});
	}

	@EventHandler (priority = EventPriority.LOWEST)
	public void onCustomScreenClosedEvent (CustomScreenClosedEvent event) {
		// Other screens are ignored. At any global level other than 1 this handler leaves the step
		// untouched.
		if(event.getAClass().equals(LevelCompleteRewardsDropScreen.class)){

			PlayerData playerData = API.get(SaveData.class).get();
			int globalLevel = playerData.globalLevel;

			if (globalLevel == 1) {

				if (SetUsernameDialog.shouldBeShown()) {
					setStep(1);
					// Stage input stays off for the 0.5 s delay, so taps can't land before the
					// arrow appears. The task turns input back on just before showing it.
					GameUI.get().setStageInputEnabled(false);
					Timer.schedule(new Timer.Task() {
						@Override
						public void run () {
							GameUI.get().setStageInputEnabled(true);
							showArrowOnPlayerInfoButton();
						}
					}, 0.5f);

				} else {
					setStep(2);
					GameUI.get().setStageInputEnabled(false);
					Timer.schedule(new Timer.Task() {
						@Override
						public void run () {
							GameUI.get().setStageInputEnabled(true);
							showArrowOnLeaderboardButton();
						}
					}, 0.5f);
				}
			}

		}
	}

	@EventHandler
	public void onPageOpen (PageOpenedEvent event) {
		if (event.getAClass().equals(CosmeticsPage.class)) {
			// The name-widget hint belongs only to the username path, so reaching CosmeticsPage at
			// step 2 shows nothing.
			if (getStep() == 1) {
				GameUI.get().setStageInputEnabled(false);
				Timer.schedule(new Timer.Task() {
					@Override
					public void run () {
						GameUI.get().setStageInputEnabled(true);
						showArrowOnPlayerNameWidget();
					}
				}, 0.5f);
			}
		} else if (event.getAClass().equals(RealmLeaderboardPage.class)) {
			// Opening the leaderboard page moves the step to 2 from any step, so reaching it by
			// any route finishes the flow.
			setStep(2);
		}

	}

	@EventHandler
	public void onDialogClosed (DialogClosed closed) {
		// Closing SetUsernameDialog while still on step 1 moves the hint to the avatar tab. Other
		// dialogs, or any dialog closed at other steps, do nothing.
		if (getStep() == 1) {
			if (closed.getAClass() == SetUsernameDialog.class) {
				showArrowOnAvatarTabButton();
			}
		}
	}

	@EventHandler
	public void onPageClosedEvent (PageClosedEvent event) {
		if (event.getAClass().equals(CosmeticsPage.class)) {
			if (getStep() == 1) {
				GlobalLeaderboardsFeature feature = API.get(TutorialFeatureManager.class).getFeature(GlobalLeaderboardsFeature.class);
				// The leaderboard arrow is shown only while GlobalLeaderboardsFeature reports
				// ACTIVE. Otherwise closing the page at step 1 leaves no highlight.
				if (feature.getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
					GameUI.get().setStageInputEnabled(false);
					Timer.schedule(new Timer.Task() {
						@Override
						public void run () {
							GameUI.get().setStageInputEnabled(true);
							showArrowOnLeaderboardButton();
						}
					}, 0.5f);
				}


			}
		}
	}
}
