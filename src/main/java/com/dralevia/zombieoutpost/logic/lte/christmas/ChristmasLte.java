/*
 * Runs a Christmas-themed location event driven by engine events. Completing one of its own quests
 * opens the reward dialog. Starting a level or upgrading a slot outside the main game redraws a
 * tree whose animation follows saved progress, and level start also installs the event's balance
 * formulas.
 */
package com.dralevia.zombieoutpost.logic.lte.christmas;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.QuestCompleteEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.ChristmasLteBalance;
import com.dralevia.zombieoutpost.logic.lte.GenericLocationLte;
import com.dralevia.zombieoutpost.logic.lte.LocationLTEData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.lte.LTERewardGetDialog;
import com.dralevia.zombieoutpost.ui.shop.ShopChestWidget;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class ChristmasLte extends GenericLocationLte<LocationLTEData> {

	private ShopChestWidget shopWidgetToSwap;

	/**
	 * Static, so every instance installs the same balance object.
	 */
	private static ChristmasLteBalance balance = new ChristmasLteBalance();

	@EventHandler
	public void onQuestCompletedEvent(QuestCompleteEvent event) {
		// Only quests controlled by this event open the dialog, and the dialog receives the quest
		// before it is shown.
		if (event.quest.getQuestController() == this) {
			GameUI.getDialog(LTERewardGetDialog.class).setItemFromQuest(event.quest);

			GameUI.showDialog(LTERewardGetDialog.class);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onSlotUpgradedEvent(SlotUpgraded event) {
		if (!API.get(GameLogic.class).isInMainGame()) {
			setChristmasTreeProgress();
		}
	}

	@EventHandler
	@Override
	public void onLevelStartedEvent (LevelStartedEvent event) {
		// Both steps are skipped while in the main game.
		if (!API.get(GameLogic.class).isInMainGame()) {
			setChristmasTreeProgress();

			BalanceFormulas.setCustomBalance(balance);
		}
	}

	private void setChristmasTreeProgress() {
		int progressPercent = API.get(SaveData.class).getProgressPercent();

		// one tree state per 10 percent of progress, capped at 10
		int treeState = progressPercent / 10 + 1;
		// Example: 0% gives state 1, 45% gives 5, 95% gives 10, and 100% computes 11, which is
		// clamped here.
		if (treeState > 10) treeState = 10;

		GameObject gameObject = API.get(World.class).getActiveScene().findGameObjects("lte-christmas-tree").first();

		// Without a tree object in the active scene, the animation step is skipped.
		if (gameObject == null) return;

		SpineRendererComponent spineRendererComponent = gameObject.getComponent(SpineRendererComponent.class);

		// Loops the chosen state on track 0, replacing whatever animation was there.
		spineRendererComponent.animationState.setAnimation(0, "state-" + treeState, true);
	}

	@Override
	public void markQuestCompleted(String s) {

	}
}
