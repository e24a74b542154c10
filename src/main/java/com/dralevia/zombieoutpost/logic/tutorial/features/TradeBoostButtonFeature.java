/*
 * Reveals the boost button slot in the trade bottom panel. Any save with a global level above 0
 * starts ACTIVE. At level 0 the feature becomes ACTIVE once the first slot of the current level
 * reaches slot level 15, which is checked in initState and after every SlotUpgraded event.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.ui.GameUI;

public class TradeBoostButtonFeature extends AbstractFeature {

	public static final int SLOT_LEVEL = 15;

	@Override
	protected void initState () {
		if (API.get(SaveData.class).get().globalLevel > 0) {
			setState(TutorialFeatureManager.FeatureState.ACTIVE);
		} else {
			boolean isEnough = checkSlotLevel();
			if (isEnough) {
				setState(TutorialFeatureManager.FeatureState.ACTIVE);
			} else {
				setState(TutorialFeatureManager.FeatureState.LOCKED);
			}
		}

	}

	@EventHandler
	public void onSlotUpgraded (SlotUpgraded slotUpgraded) {
		if (checkSlotLevel()) {
			activate();
		}

	}

	private boolean checkSlotLevel () {
		// Only the first slot in the current level's slot list is checked, and a slot with no
		// saved level counts as 0.
		String firstSlot = GameData.get().getCurrentLevelData().getSlots().first();
		int level = API.get(SaveData.class).getSlotLevels().get(firstSlot, 0);

		// With SLOT_LEVEL 15, a first-slot level of 14 returns false and a level of 15 or more
		// returns true.
		if (level >= SLOT_LEVEL) {
			return true;
		}
		return false;
	}

	@Override
	protected void onUnlock () {

	}

	@Override
	protected void onLock () {
		GameUI.get().getTradeUILayout().getBottomPanel().setBoostButtonSlotEmpty(true);
	}

	@Override
	protected void onActivate () {
		GameUI.get().getTradeUILayout().getBottomPanel().setBoostButtonSlotEmpty(false);
	}

	@Override
	protected String getName () {
		return "trade_boost_button_feature";
	}

	@Override
	public String getUnlockDescription () {
		return "";
	}
}
