/*
 * Shows or hides chat on the trade, base, ASM and farm layouts, the looting page's bottom panel
 * and the own-clan page, based on the player's global level. At start the feature is ACTIVE only
 * above level 1, and on that path it records in the save that chat has been visited once. At level
 * 1 or below it starts LOCKED. A HOME navigation while the player is at exactly level 1 activates
 * it. Other code reads the state through isActive.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPage;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class ChatFeature extends AbstractFeature {
    public static final int GLOBAL_LEVEL = 1;

    /**
     * Reads the state of the ChatFeature instance held by TutorialFeatureManager; returns true
     * only when that state is ACTIVE.
     */
    public static boolean isActive() {
        return API.get(TutorialFeatureManager.class).getFeature(ChatFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }


    @Override
    protected void initState() {
        final SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        // The check is strictly above 1; level 1 is handled by the navigation handler instead.
        if (playerData.globalLevel > GLOBAL_LEVEL) {
            // The flag is written and saved only when it is not already set, so later starts do
            // not save again.
            if (!playerData.isChatVisitedOnce()) {
                playerData.setChatVisitedOnce(true);
                saveData.save();
            }

            this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            this.setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onLock() {
        GameUI.get().getTradeUILayout().setChatVisible(false);
        GameUI.get().getBaseUILayout().setChatVisible(false);
        GameUI.get().getAsmUILayout().setChatVisible(false);
        GameUI.get().getFarmUILayout().setChatVisible(false);
        // The looting and clan pages are touched only if PageManager already has them, while the
        // four layouts are used directly.
        if (PageManager.pageExists(LootingPage.class)) {
            PageManager.get(LootingPage.class).getBottomPanel().setChatVisible(false);
        }

        if(PageManager.pageExists(OwnClanPage.class)) {
            PageManager.get(OwnClanPage.class).setChatVisible(false);
        }
    }

    @Override
    protected void onUnlock() {
        // no code
    }

    @Override
    protected void onActivate() {
        GameUI.get().getTradeUILayout().setChatVisible(true);
        GameUI.get().getBaseUILayout().setChatVisible(true);
        GameUI.get().getAsmUILayout().setChatVisible(true);
        GameUI.get().getFarmUILayout().setChatVisible(true);
        if (PageManager.pageExists(LootingPage.class)) {
            PageManager.get(LootingPage.class).getBottomPanel().setChatVisible(true);
        }

        if(PageManager.pageExists(OwnClanPage.class)) {
            PageManager.get(OwnClanPage.class).setChatVisible(true);
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        // Any other level or navigation target leaves the state as it is.
        if (API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (event.getState() == Navigation.NavigationState.HOME) {
                this.activate();
            }

        }
    }

    @Override
    protected String getName() {
        return "chat_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
