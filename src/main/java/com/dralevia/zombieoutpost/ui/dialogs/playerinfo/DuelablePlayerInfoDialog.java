/*
 * Extends the player info dialog with a Duel button, placed at the bottom right of the military
 * gear layer. update enables the button only when a save with a current account exists, the
 * inspected user differs from that account, and the inspection context has fight data. A click
 * checks these conditions again, closes every dialog, and starts a friendly duel between the
 * current account's generated fight data and the inspected player's fight data.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.pvpfight.FriendlyDuelManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class DuelablePlayerInfoDialog extends PlayerInfoDialog {

	private static final float FIGHT_BUTTON_RIGHT_PAD = 48f;
	private static final float FIGHT_BUTTON_BOTTOM_PAD = 36f;
	private static final float FIGHT_BUTTON_MIN_WIDTH = 220f;

	private JuicyTextButton fightButton;

	@Override
	protected void constructContent(Table contentTable) {
		// The parent must build its content first, because the button is wrapped into
		// militaryGearDisplayLayer, which the parent creates.
		super.constructContent(contentTable);

		fightButton = new JuicyTextButton(
				OffsetButton.Style.YELLOW_JUICY_30_6,
				GameFont.STROKED_22,
				I18NKeys.DUEL.getKey()
		);
		fightButton.setOnClick(this::onFightButtonClicked);

		UIUtils.wrap(fightButton, militaryGearDisplayLayer)
				.minWidth(FIGHT_BUTTON_MIN_WIDTH)
				.expand()
				.bottom()
				.right()
				.padRight(FIGHT_BUTTON_RIGHT_PAD)
				.padBottom(FIGHT_BUTTON_BOTTOM_PAD);
	}

	@Override
	protected void update() {
		super.update();

		SaveData saveData = API.get(SaveData.class);
		// Runs on each update, so the enabled state follows the current save and the inspected
		// data.
		fightButton.setEnabled(canStartFight(saveData));
	}

	private boolean canStartFight(SaveData saveData) {
		// Any missing link in the save chain disables dueling rather than throwing.
		if (saveData == null || saveData.get() == null || saveData.getCurrentGameAccount() == null) {
			return false;
		}

		String inspectedUserId = data.getUserId();
		String currentUserId = saveData.getCurrentGameAccount().getGameAccountId();

		if (inspectedUserId == null || currentUserId == null) {
			return false;
		}

		// Comparing account ids keeps players from dueling their own profile.
		if (currentUserId.equals(inspectedUserId)) {
			return false;
		}

		PlayerInspectionContext inspectedContext = data.getInspectionContext();
		// With a context but no fight data, the button stays disabled, because startFight needs
		// the opponent's fight data.
		return inspectedContext != null && inspectedContext.hasFightData();
	}

	private void onFightButtonClicked() {
		SaveData saveData = API.get(SaveData.class);
		// The click handler repeats the guards, so a click still returns without effect if the
		// state changed after the last update.
		if (saveData == null || saveData.get() == null || saveData.getCurrentGameAccount() == null) {
			return;
		}

		PlayerInspectionContext inspectedContext = data.getInspectionContext();
		if (inspectedContext == null || !inspectedContext.hasFightData()) {
			return;
		}

		String currentUserId = saveData.getCurrentGameAccount().getGameAccountId();
		String inspectedUserId = data.getUserId();

		if (inspectedUserId == null || currentUserId.equals(inspectedUserId)) {
			return;
		}

		// All dialogs are closed before the fight starts, so none of them stays open over the
		// duel.
		DialogManager.closeAll();

		FriendlyDuelManager duelManager = API.get(FriendlyDuelManager.class);
		duelManager.startFight(
				currentUserId,
				inspectedUserId,
				saveData.get().generateFightData(),
				inspectedContext.getFightData()
		);
	}
}
