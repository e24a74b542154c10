/*
 * Fills in the arena specifics of the win reward dialog: which chest the free and rewarded-video
 * choices give, the placement name, and the page the chest-opening page forces open after a grant.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.dralevia.zombieoutpost.data.ArenaRewardsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenPage;

public class ArenaWinRewardDialog extends AWinRewardDialog {

    @Override
    protected String getFreeChestName() {
        GameData.get().getArenaRewardsData();
        // Passing false selects the free chest, while the rewarded-video variant passes true.
        return ArenaRewardsData.getRewardChestName(false);
    }

    @Override
    protected String getRWChestName() {
        GameData.get().getArenaRewardsData();
        return ArenaRewardsData.getRewardChestName(true);
    }

    @Override
    protected void grantChest(String chestName, boolean isRewardedVideo) {
        super.grantChest(chestName, isRewardedVideo);

        // Runs after the base grant, so that the chest-opening page is told to force the arena
        // page.
        GameUI.createOrGetPage(ChestOpenPage.class).setForceOpenPage(ArenaPage.class);
    }

    @Override
    protected String getPlacementName() {
        return "arena";
    }
}
