/*
 * Governs the permanent perk button in the trade UI layout through two conditions: the saved
 * global level and the level of the first slot in the current level data. Above global level 2 the
 * feature is ACTIVE. At exactly 2 it is ACTIVE once that slot reaches level 27, and UNLOCKED
 * before that. Below 2 it is LOCKED. LOCKED removes the button from its list, UNLOCKED adds it but
 * locks it by slot level, and ACTIVE adds it and unlocks it. At global level 2, upgrading a slot
 * or finishing navigation to TRADE re-runs the slot check.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class PermanentPerksFeature extends AbstractFeature {

    /**
     * Global level at which the slot condition applies; above it the slot check is skipped
     * entirely.
     */
    public static final int GLOBAL_LEVEL = 2;

    /**
     * Index into the current level's slot list, paired with the slot level needed below it. At
     * global level 2, a first slot at 27 or more activates the feature, and 26 leaves it UNLOCKED.
     */
    public static final int UNLOCK_SLOT_INDEX = 0;
    public static final int UNLOCK_SLOT_LEVEL = 27;

    @Override
    protected void initState() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Traces of the three branches: level 3 gives ACTIVE, level 2 with the slot at 30 gives
        // ACTIVE, level 2 with the slot at 10 gives UNLOCKED, and level 1 gives LOCKED.
        if(globalLevel > GLOBAL_LEVEL) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            if(globalLevel == GLOBAL_LEVEL) {
                if (checkSlotLevel()) {
                    setState(TutorialFeatureManager.FeatureState.ACTIVE);
                } else {
                    setState(TutorialFeatureManager.FeatureState.UNLOCKED);
                }
            } else {
                setState(TutorialFeatureManager.FeatureState.LOCKED);
            }
        }
    }

    private boolean checkSlotLevel() {
        String slotId = GameData.get().getCurrentLevelData().getSlots().get(UNLOCK_SLOT_INDEX);
        // A slot with no saved level is read as 0 through the default argument, so it never meets
        // the required 27.
        int level = API.get(SaveData.class).getSlotLevels().get(slotId, 0);
        return level >= UNLOCK_SLOT_LEVEL;
    }

    @Override
    protected void onLock() {
        MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();
        permanentPerkButton.getList().removeButton(permanentPerkButton, false);
    }

    @Override
    protected void onUnlock() {
        MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();
        permanentPerkButton.getList().addButton(permanentPerkButton, false);

        // In the UNLOCKED middle state the button is present but locked, showing the same slot
        // index and level that checkSlotLevel tests.
        permanentPerkButton.lockBySlotLevel(UNLOCK_SLOT_INDEX, UNLOCK_SLOT_LEVEL);
    }

    @Override
    protected void onActivate() {
        MainUIIconButton permanentPerkButton = GameUI.get().getTradeUILayout().getPermanentPerkButton();
        permanentPerkButton.getList().addButton(permanentPerkButton, true);

        permanentPerkButton.unlock();
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded upgraded) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if(globalLevel == GLOBAL_LEVEL) {
            if(checkSlotLevel()) {
                activate();
            }
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if(globalLevel == GLOBAL_LEVEL) {
            // Reaching TRADE at level 2 settles the feature as ACTIVE or UNLOCKED. For example, a
            // slot at 27 activates it and a slot at 20 calls unlock. Other navigation states are
            // ignored.
            if(event.getState() == Navigation.NavigationState.TRADE) {
                if(checkSlotLevel()) {
                    activate();
                } else {
                    unlock();
                }
            }
        }
    }

    @Override
    protected String getName() {
        return "permanent_perks_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildPermanentPerksUnlockText();
    }
}
