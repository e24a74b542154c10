/*
 * Unlocks the auto-loot button on the looting page once the saved player global level reaches 2.
 * The initial state comes from the save data. After that, each LevelUpEvent rechecks the level and
 * activates the feature when it is met. Both hooks enable the button first and then either lock it
 * behind the level or unlock it.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.missions.AutoLootButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class AutoLootFeature extends AbstractFeature {
    public static final int UNLOCK_GLOBAL_LEVEL = 2;

    @Override
    protected void initState() {
        if (hasRequiredTradeProgress()) {
            this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            this.setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    /**
     * Reads only the saved global level; a level of exactly 2 passes.
     */
    private boolean hasRequiredTradeProgress() {
        final PlayerData playerData = API.get(SaveData.class).get();
        return playerData.globalLevel >= UNLOCK_GLOBAL_LEVEL;
    }

    @Override
    protected void onLock() {
        AutoLootButton button = PageManager.get(LootingPage.class).getBottomPanel().getAutoLootButton();
        // The button stays enabled while locked. lockByGlobalLevel receives the required level so
        // the button can show it.
        button.enable();
        button.lockByGlobalLevel(UNLOCK_GLOBAL_LEVEL);
    }

    @Override
    protected void onUnlock() {
        // no code
    }

    @Override
    protected void onActivate() {
        AutoLootButton button = PageManager.get(LootingPage.class).getBottomPanel().getAutoLootButton();
        button.enable();
        button.unlock();
    }

    @EventHandler
    public void onLevelUpEvent(LevelUpEvent event) {
        if (hasRequiredTradeProgress()) {
            this.activate();
        }
    }

    @Override
    protected String getName() {
        return "autoloot_feature";
    }

    @Override
    public String getUnlockDescription() {
        // The hint uses the same level constant as the check.
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(UNLOCK_GLOBAL_LEVEL);
    }
}
