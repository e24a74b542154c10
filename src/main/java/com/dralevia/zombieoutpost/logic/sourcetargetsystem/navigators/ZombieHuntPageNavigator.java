/*
 * Brings the player home and opens the zombie hunt page. When the mission modes page reports
 * zombie hunt as locked, it opens that page instead and points a highlight arrow at the zombie
 * hunt row. The arrow stays until the row is clicked.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.ZombieHuntFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntPage;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class ZombieHuntPageNavigator extends ANavigator {

	@Override
	public void navigate () {
		if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
			afterNavigate();
		} else {
			GameLogic.travelToHomeWorld(() -> {
				afterNavigate();
			});
		}
	}
	
	private void afterNavigate () {
		// An already open hunt page ends navigation here, so repeated calls do not reshow it.
		if (PageManager.isOpen(ZombieHuntPage.class)) return;

		MissionModesPage missionModesPage = PageManager.get(MissionModesPage.class);
		// A locked hunt cannot be opened directly, so the player is guided to its row on the
		// mission modes page.
		if (missionModesPage.isZombieHuntLocked()) {
			showZombieHuntMissionWidget();
		} else {
			PageManager.show(ZombieHuntPage.class);
		}
	}

	private void showZombieHuntMissionWidget () {
		if (PageManager.isOpen(ZombieHuntPage.class)) return;
		
		PageManager.show(MissionModesPage.class);

		// The row lookup and arrow run on a later frame, after MissionModesPage has been shown.
		Gdx.app.postRunnable(() -> {
			MissionModesPage.ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget = PageManager.get(MissionModesPage.class).getZombieHuntMissionsRowWidget();
			HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

			// The arrow is anchored on the table cell that holds the row widget, as found by
			// UIUtils.findCell.
			highlightSystem.showArrow(UIUtils.findCell(zombieHuntMissionsRowWidget), 270, 100);

			// One-shot listener: the first click turns the highlight off and removes this
			// listener, so later clicks add nothing. super.clicked keeps ClickListener's own
			// handling.
			zombieHuntMissionsRowWidget.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);

					highlightSystem.disableHighlight();
					zombieHuntMissionsRowWidget.removeListener(this);
				}
			});
		});
	}


	@Override
	public AbstractFeature getAttachedFeature() {
		// The zombie hunt tutorial feature attached to this navigator.
		return (AbstractFeature) API.get(TutorialFeatureManager.class).getFeature(ZombieHuntFeature.class);
	}
}
