/*
 * Shows the travel button on the trade screen, with its max-slots widget, once the player has
 * progressed. It starts ACTIVE when the global level is above 0 or the first slot of the current
 * level is upgraded to at least SLOT_LEVEL; otherwise it starts LOCKED. Each SlotUpgraded event
 * re-checks the slot level and activates when the threshold is met.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;

public class TradeTravelButtonFeature extends AbstractFeature {

    public static final int SLOT_LEVEL = 19;

    @Override
    protected void initState() {
        PlayerData playerData = API.get(SaveData.class).get();

        // Any global level above 0 skips the slot check entirely, so the slot threshold matters
        // only at level 0.
        if (playerData.globalLevel > 0) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else if (checkSlotLevel()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded upgraded) {
        if (checkSlotLevel()) {
            activate();
        }
    }

    private boolean checkSlotLevel() {
        // Only the first slot listed in the current level's data is checked; upgrades to other
        // slots never trigger activation.
        String slotId = GameData.get().getCurrentLevelData().getSlots().first();
        // A slot with no saved level counts as 0. For example, 18 returns false and 19 returns
        // true.
        int level = API.get(SaveData.class).getSlotLevels().get(slotId, 0);
        if (level >= SLOT_LEVEL) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onLock() {
        TravelButton travelBtn = GameUI.get().getTradeUILayout().getTravelBtn();
        travelBtn.getList().removeButton(travelBtn, false);
        // Locking removes the button before detaching its widget, and activation mirrors this by
        // attaching the widget before adding the button.
        travelBtn.detachMaxSlotsWidget();
    }

    @Override
    protected void onActivate() {
        TravelButton travelBtn = GameUI.get().getTradeUILayout().getTravelBtn();
        travelBtn.attachMaxSlotsWidget();
        travelBtn.getList().addButton(travelBtn, true);
    }

    @Override
    protected void onUnlock() {

    }

    @Override
    protected String getName() {
        return "trade_travel_button_feature";
    }

    @Override
    public String getUnlockDescription() {
        return "";
    }
}
