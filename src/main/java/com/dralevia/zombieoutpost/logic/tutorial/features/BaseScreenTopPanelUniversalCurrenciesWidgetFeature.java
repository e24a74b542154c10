/*
 * Controls the plus actions on the HC and RW currency widgets and the glossary widget in the base
 * screen's top panel. Above global level 1 the feature is active. At exactly level 1 it also needs
 * the first slot of the current level to be at slot level 7 or more. Below level 1 it is locked.
 * Slot upgrades can activate it while the player is at level 1. Each completed navigation to HOME
 * re-evaluates the same rules and can lock the feature as well as activate it.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;

public class BaseScreenTopPanelUniversalCurrenciesWidgetFeature extends AbstractFeature {

    /**
     * This threshold is compared with >, == and <= below rather than with a single >=.
     */
    private static final int GLOBAL_LEVEL = 1;

    public static final int UNLOCK_SLOT_INDEX = 0;
    public static final int UNLOCK_SLOT_LEVEL = 7;

    @Override
    protected void initState() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel > GLOBAL_LEVEL) {
            this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else if (globalLevel == GLOBAL_LEVEL) {
            if (checkSlotLevel()) {
                this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
            } else {
                this.setState(TutorialFeatureManager.FeatureState.LOCKED);
            }
        } else {
            this.setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    /**
     * Takes the slot key at index 0 of the current level and reads its saved level, defaulting to
     * 0 when the key has no entry. For example, a stored level of 7 passes and 6 does not.
     */
    private boolean checkSlotLevel() {
        String slotKey = GameData.get().getCurrentLevelData().getSlots().get(UNLOCK_SLOT_INDEX);
        int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotKey, 0);
        return slotLevel >= UNLOCK_SLOT_LEVEL;
    }

    @Override
    protected void onLock() {
        TopPanel topPanel = GameUI.get().getBaseUILayout().getTopPanel();
        // When the top panel does not exist, the hook does nothing.
        if(topPanel == null) return;

        // Only the plus action of the two widgets is disabled; the widgets stay shown.
        topPanel.getCurrenciesContainer().getCurrencyWidget(Currency.HC).disablePlus();
        topPanel.getCurrenciesContainer().getCurrencyWidget(Currency.RW).disablePlus();

        topPanel.getCurrenciesContainer().getGlossaryWidget().setVisible(false);
    }

    @Override
    protected void onUnlock() {
        // no code
    }

    @Override
    protected void onActivate() {
        TopPanel topPanel = GameUI.get().getBaseUILayout().getTopPanel();
        if(topPanel == null) return;

        topPanel.getCurrenciesContainer().getCurrencyWidget(Currency.HC).enablePlus();
        topPanel.getCurrenciesContainer().getCurrencyWidget(Currency.RW).enablePlus();

        topPanel.getCurrenciesContainer().getGlossaryWidget().setVisible(true);
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded slotUpgraded) {
        // Above level 1 the other paths already activate the feature, so only level 1 needs a slot
        // check here.
        if(API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (checkSlotLevel()) {
                this.activate();
            }
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        // Only HOME navigation re-evaluates the state. The branches mirror initState but call
        // lock() or activate() instead of setting state directly. For example, level 0 locks,
        // level 1 with slot level 3 locks, and level 2 activates.
        if(event.getState() == Navigation.NavigationState.HOME) {
            int globalLevel = API.get(SaveData.class).get().globalLevel;
            if (globalLevel <= GLOBAL_LEVEL) {
                if (globalLevel == GLOBAL_LEVEL) {
                    if (checkSlotLevel()) {
                        this.activate();
                    } else {
                        this.lock();
                    }
                } else {
                    this.lock();
                }
            } else {
                this.activate();
            }
        }
    }

    @Override
    protected String getName() {
        return "base_screen_top_panel_currencies_feature";
    }

    @Override
    public String getUnlockDescription() {
        return ""; // leave empty
    }
}
