/*
 * Decides whether trade gear is usable, and shows or hides the home mannequin that displays it.
 * The starting state is ACTIVE when the save holds at least one chest or TradeGearManager reports
 * trade gear; otherwise it is LOCKED. Returning home re-checks that requirement, while adding
 * peaceful gear or being granted a chest activates the feature with no check. The mannequin is
 * synced after home navigation and after gear is added, and only while navigation is at HOME and
 * the home world supplies a mannequin wrapper. Locking empties the trade gear slot and locks the
 * profit modes button with level text; activating reverses both.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChestGrantedEvent;
import com.dralevia.zombieoutpost.events.missions.PeacefulGearAddedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.HomeWorld;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.widgets.peaceful.PeacefulDisplayWidget;
import com.dralevia.zombieoutpost.utils.CharacterGOWrapper;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class TradeGearFeature extends AbstractFeature {
    /**
     * The level appears only in the lock text and the unlock description; the state itself depends
     * on chests or trade gear, not on the player's level.
     */
    public static final int UNLOCK_LEVEL = 4;

    @Override
    protected void initState() {
        if (hasUnlockRequirement()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    private boolean hasUnlockRequirement() {
        // Either condition is enough: a player with a chest but no trade gear still counts, and so
        // does a player with trade gear but no chests.
        return hasChest() || TradeGearManager.hasTradeGear();
    }

    public static boolean hasChest() {
        return API.get(SaveData.class).get().getChests().size > 0;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (event.getState() != Navigation.NavigationState.HOME) return;
        if (hasUnlockRequirement()) activate();
        // The sync runs even when the requirement fails, so arriving home without trade gear
        // leaves the mannequin hidden rather than keeping its previous state.
        syncMannequinVisibilityIfReady();
    }

    @EventHandler
    public void onPeacefulGearAddedEvent(PeacefulGearAddedEvent event) {
        // Adding peaceful gear is taken as meeting the requirement, so activation happens without
        // calling hasUnlockRequirement.
        activate();
        syncMannequinVisibilityIfReady();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onNavigationComplete(ChestGrantedEvent event) {
        activate();
    }

    private void syncMannequinVisibilityIfReady() {
        // This reads the live navigation state rather than an event's state, because the
        // gear-added path has no navigation event to consult.
        if (Navigation.currentState() != Navigation.NavigationState.HOME) return;

        CharacterGOWrapper mannequinWrapper = API.get(HomeWorld.class).getMannequinWrapper();
        // A null wrapper means the home world has no mannequin yet, so nothing is synced.
        if (mannequinWrapper == null) return;

        if (TradeGearManager.hasTradeGear()) {
            showMannequin(mannequinWrapper);
        } else {
            hideMannequin(mannequinWrapper);
        }
    }

    private void hideMannequin(CharacterGOWrapper wrapper) {
        GameUI.get().getBaseUILayout().getMainLayout().getPeacefulDisplayWidget().removeWidget();
        // Setting a looping "hidden" animation on track 0 replaces whatever the mannequin was
        // playing.
        wrapper.getCharacterGO().getComponent(SpineRendererComponent.class).animationState.setAnimation(0, "hidden", true);
    }

    private void showMannequin(CharacterGOWrapper wrapper) {
        PeacefulDisplayWidget peacefulDisplayWidget = GameUI.get().getBaseUILayout().getMainLayout().getPeacefulDisplayWidget();
        peacefulDisplayWidget.addWidget();
        peacefulDisplayWidget.refresh();
        SpineRendererComponent component = wrapper.getCharacterGO().getComponent(SpineRendererComponent.class);
        // "appear" plays once on track 0, and the queued looping "idle" with delay 0 follows it
        // when it ends.
        component.animationState.setAnimation(0, "appear", false);
        component.animationState.addAnimation(0, "idle", true, 0);
    }

    @Override
    protected void onLock() {
        GameUI.get().getTradeUILayout().getBottomPanel().setGearButtonSlotEmpty(true);
        NavigationBottomPanelButton profitModesPageButton = GameUI.get().getBaseUILayout().getBottomPanel().getProfitModesPageButton();
        String formattedLevelNumber = GameData.get().getFormattedLevelNumber(UNLOCK_LEVEL);
        // The profit modes button shows the localized unlock text, with UNLOCK_LEVEL formatted by
        // GameData, e.g. level 4 in its display form.
        profitModesPageButton.lockByText(API.get(Localization.class)
                .format(I18NKeys.UNLOCKS_IN_TRADE.getKey(), formattedLevelNumber).toString());

    }

    @Override
    protected void onActivate() {
        // This undoes onLock: the gear slot is no longer shown empty and the profit modes button
        // is unlocked.
        GameUI.get().getTradeUILayout().getBottomPanel().setGearButtonSlotEmpty(false);

        GameUI.get().getBaseUILayout().getBottomPanel().getProfitModesPageButton().unlock();

    }

    @Override
    protected void onUnlock() {

    }

    @Override
    protected String getName() {
        return "trade_gear_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(UNLOCK_LEVEL);
    }
}
