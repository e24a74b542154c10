/*
 * Makes the player avatar open the cosmetics page once the saved global level reaches 1. Two
 * avatar widgets are kept in step: one in the base layout's top player panel and one attached to
 * the looting page's top panel. onLock clears the click handler on both, and onActivate sets both
 * to show CosmeticsPage. At run time, activation comes from finishing navigation to HOME while the
 * global level is exactly 1.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageTopPanel;

public class CosmeticsButtonFeature extends AbstractFeature {

    /**
     * Saved global level needed, compared with >= in initState and with == in the navigation
     * handler.
     */
    public static final int GLOBAL_LEVEL = 1;

    @Override
    protected String getName() {
        return "cosmetics_button_feature";
    }

    @Override
    protected void initState() {
        if (API.get(SaveData.class).get().globalLevel >= GLOBAL_LEVEL) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onUnlock() {
    }

    @Override
    protected void onLock() {
        // A null click handler leaves the avatar doing nothing when tapped.
        GameUI.get().getBaseUILayout().getPlayerInfoTopPanel().getAvatarWidget().setOnClick(null);
        ((LootingPageTopPanel) PageManager.get(LootingPage.class)
                .getTopPanel())
                .getPlayerInfoTopPanelAttachmentWidget()
                .getAvatarWidget()
                .setOnClick(null);
    }

    @Override
    protected void onActivate() {
        GameUI.get().getBaseUILayout().getPlayerInfoTopPanel().getAvatarWidget().setOnClick(() -> PageManager.show(CosmeticsPage.class));
        ((LootingPageTopPanel) PageManager.get(LootingPage.class)
                .getTopPanel())
                .getPlayerInfoTopPanelAttachmentWidget()
                .getAvatarWidget()
                .setOnClick(() -> PageManager.show(CosmeticsPage.class));
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        // Only exact equality triggers this. A player at level 2 or above gets ACTIVE from
        // initState instead. At level 1, navigation ending at HOME activates, while navigation
        // ending in any other state does nothing.
        if (API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (event.getState() == Navigation.NavigationState.HOME) {
                activate();
            }
        }
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
