/*
 * One-shot step that, after a slot upgrade, shows PlayableRewardDialog with the gem count from
 * AppsFlyer deep-link data and then reports itself complete; it gates no UI, so lock, unlock and
 * activate do nothing.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.OneShotStep;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.PlayableRewardDialog;

public class PlayableRewardTutorial extends OneShotStep implements INavigable {

    public PlayableRewardTutorial() {
        super("playable-reward");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void activate() {

    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded event) {
        // Returns without reporting completion while any dialog or the tutorial constraints are
        // shown, or when the gem count is 0, so the check runs again on the next slot upgrade.
        if(DialogManager.isAnyOpen()) {
            return;
        }

        if(tutorialManager.getTutorialConstraints().isShown()) {
            return;
        }

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        int gemsToGive = platformUtils.AppsFlyer().getDeepLinkData().getGemsToGive();

        if(gemsToGive != 0) {
            DialogManager.show(PlayableRewardDialog.class).setGemLabel(gemsToGive);
            reportStepComplete();
        }
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }
}
