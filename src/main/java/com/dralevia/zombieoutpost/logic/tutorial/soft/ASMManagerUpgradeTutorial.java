/*
 * Soft tutorial, run outside the main game, that leads the player to upgrade an affordable manager
 * after a quest chest page closes. It points first at the managers button, then at that manager's
 * widget, then at the upgrade button in the manager info dialog. The step field moves START,
 * SHOW_MANAGER_PAGE, SHOW_MANAGER_WIDGET, UPGRADE, FINAL, and each event handler acts only when
 * step matches its stage, so out-of-order events are ignored. onLteExit resets step and the chosen
 * manager at any time, so the sequence can run again.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.LteExitEvent;
import com.dralevia.zombieoutpost.events.ManagerCardUpgradeEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerWidget;

public class ASMManagerUpgradeTutorial extends ASoftTutorialStep {
	public static final int START_STEP = 0;
	public static final int SHOW_MANAGER_PAGE_STEP = 1;
	public static final int SHOW_MANAGER_WIDGET_STEP = 2;
	public static final int UPGRADE_STEP = 3;
	public static final int FINAL_STEP = 4;

	public static final String ID = "asm-manager-upgrade-tutorial";

	public ASMManagerUpgradeTutorial() {
		super(ID);
	}

	/**
	 * Kept only in this instance and never written to softTutorialManager state, so the progress
	 * is not saved.
	 */
	private int step = START_STEP;

	/**
	 * Name of the first manager found affordable when the chest page closed. Null means none was
	 * found, and the widget step then ends the tutorial.
	 */
	private String upgradableManagerID = null;


	@Override
	protected void onStart() {

	}

	public void setStep(int index) {
		step = index;
	}


	private boolean isInContext() {
		// The tutorial's context is anywhere except the main game, that is, whenever isInMainGame
		// is false.
		return !API.get(GameLogic.class).isInMainGame();
	}

	/**
	 * Returns on the first manager above level 0, so the tutorial starts only while every manager
	 * is still at level 0.
	 */
	private boolean anyManagerWasUpgraded() {
		for (Manager manager : ASMRushController.get().getManagerSystem().getManagers()) {
			if(manager.getLevel() > 0) {
				return true;
			}
		}
		return false;
	}

	private void showArrowOnManagersPage() {
		step = SHOW_MANAGER_PAGE_STEP;

		// Closes pages and popups first so the bottom panel's managers button is uncovered while
		// the constraints limit input to it.
		GameUI.get().closeEverything();
		GameUI.get().hidePopups();

		BottomPanelButton managersButton = GameUI.get().getMainLayout().getBottomPanel().getManagersButton();
		tutorialManager.getTutorialConstraints().setTransparency(0.5f);
		tutorialManager.enableConstraints(managersButton, 70);
		tutorialManager.showArrow(managersButton, 90, 150);
	}

	private void showArrowOnManagerWidget() {
		// With no chosen manager there is no widget to point at, so the tutorial goes straight to
		// FINAL_STEP.
		if(upgradableManagerID == null) {
			end();
			return;
		}

		step = SHOW_MANAGER_WIDGET_STEP;

		ASMManagersPage page = GameUI.createOrGetPage(ASMManagersPage.class);
		ObjectMap<String, ASMManagerWidget> widgetMap = page.getManagerWidgetsMap();

		// Widgets are keyed by manager name, the same value stored in upgradableManagerID.
		ASMManagerWidget widget = widgetMap.get(upgradableManagerID);

		tutorialManager.getTutorialConstraints().setTransparency(0.5f);
		tutorialManager.enableConstraints(widget, 50);
		tutorialManager.showArrow(widget, 90, 150);
	}

	private void showArrowOnUpgradeButton() {
		step = UPGRADE_STEP;

		ASMManagerInfoDialog managerInfoDialog = GameUI.getDialog(ASMManagerInfoDialog.class);
		EasyTextButton upgradeButton = managerInfoDialog.getUpgradeWidget().getUpgradeButton();

		tutorialManager.getTutorialConstraints().setTransparency(0.5f);
		tutorialManager.enableConstraints(upgradeButton, 50);
		// The angle 90+180 gives 270, the opposite of the 90 used for the other two targets.
		tutorialManager.showArrow(upgradeButton, 90+180, 150);

		// After 3 seconds end() runs whether or not the upgrade happened. A
		// ManagerCardUpgradeEvent during that time ends the tutorial sooner.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				end();
			}
		}, 3);
	}

	@EventHandler
	public void onManagerCardUpgradeEvent(ManagerCardUpgradeEvent event) {
		if(!isInContext()) return;
		// Only an upgrade made while the arrow is on the upgrade button finishes the tutorial;
		// upgrades at other stages are ignored.
		if (step != UPGRADE_STEP) return;

		end();
	}

	@EventHandler
	public void onPageClosed(PageClosedEvent e) {
		// The trigger is ChestOpenPage closing while still at START_STEP; once the sequence has
		// begun, later chest closes do nothing.
		if(!e.getAClass().equals(ChestOpenPage.class)) return;
		if(step != START_STEP) return;

		if(isInContext() && !anyManagerWasUpgraded()) {

			Array<Manager> managers = ASMRushController.get().getManagerSystem().getManagers();

			// Takes the first affordable manager in list order; break stops it from being replaced
			// by a later one.
			for (Manager manager : managers) {
				if(ASMRushController.get().getManagerSystem().canAffordUpgrade(manager)) {
					upgradableManagerID = manager.getName();
					break;
				}
			}

			ChestOpenPage chestOpenPage = GameUI.createOrGetPage(ChestOpenPage.class);
			String chestName = chestOpenPage.getSpecific();
			// Only the three asm-quest chests start the arrow, and only when an affordable manager
			// was found.
			if((chestName.equals("asm-quest-bronze") || chestName.equals("asm-quest-silver") || chestName.equals("asm-quest-gold")) && upgradableManagerID != null) {
				showArrowOnManagersPage();
			}

		}
	}

	@EventHandler
	public void onPageOpenedEvent(PageOpenedEvent e) {
		if(!isInContext()) return;
		if(!e.getAClass().equals(ASMManagersPage.class)) return;
		if(step != SHOW_MANAGER_PAGE_STEP) return;

		// Opening the managers page after the arrow was shown on its button moves the tutorial on
		// to the widget.
		showArrowOnManagerWidget();
	}

	@EventHandler
	public void onDialogShowComplete(DialogShowComplete e) {
		if(!e.getAClass().equals(ASMManagerInfoDialog.class)) return;
		// Fires on DialogShowComplete rather than on the show starting, before the upgrade button
		// is looked up in the dialog.
		if(!isInContext()) return;
		if(step != SHOW_MANAGER_WIDGET_STEP) return;

		showArrowOnUpgradeButton();
	}

	private void end() {
		// No handler's guard matches FINAL_STEP, so after this nothing reacts until onLteExit
		// resets step to START_STEP.
		step = FINAL_STEP;

		tutorialManager.hideArrow();
		tutorialManager.disableConstraints();
	}

	@EventHandler
	public void onLteExit(LteExitEvent e) {
		// Resets without checking step, so it also clears arrow and constraints when the tutorial
		// never started.
		step = START_STEP;
		upgradableManagerID = null;

		tutorialManager.hideArrow();
		tutorialManager.disableConstraints();
	}
}
