/*
 * Tracks whether chat messaging is available without doing any UI work of its own: all three hooks
 * are empty, so only the state changes. It starts ACTIVE at global level 1 or above, unlike
 * ChatFeature, which needs a level above 1 at start. A HOME navigation at exactly level 1 also
 * activates it, and the unlock hint names level 1.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;

public class ChatMessagingFeature extends AbstractFeature {
    public static final int GLOBAL_LEVEL = 1;

    @Override
    protected void initState() {
        final PlayerData playerData = API.get(SaveData.class).get();
        // The check is inclusive, so level 1 is ACTIVE from the start and only levels below 1
        // start LOCKED.
        if (playerData.globalLevel >= GLOBAL_LEVEL) {
            this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            this.setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onLock() {
        // no code
    }

    @Override
    protected void onUnlock() {
        // no code
    }

    @Override
    protected void onActivate() {
        // no code
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (event.getState() == Navigation.NavigationState.HOME) {
                this.activate();
            }

        }
    }

    @Override
    protected String getName() {
        return "chat_messaging_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
