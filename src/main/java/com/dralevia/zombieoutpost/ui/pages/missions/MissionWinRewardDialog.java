/*
 * Picks the chest granted after a mission win, with a free variant and an ad-reward variant. The
 * variant's level depends on the saved mission win count. After granting a chest, the chest
 * opening page is set to force MissionsPage.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenPage;

public class MissionWinRewardDialog extends AWinRewardDialog {

    public static final String AD_PLACEMENT_NAME = "rw_win_dialog";

    private static int getChestIndex(int winCount) {
        // Level 1 for up to 15 wins, 2 for 16 to 30 wins, and 3 above 30. For example, 15 gives 1,
        // 16 gives 2 and 31 gives 3.
        return winCount > 30 ? 3 : winCount > 15 ? 2 : 1;
    }

    public static String getRewardChestName(boolean rw) {
        int winsCount = API.get(SaveData.class).get().getMissionsData().getWinsCount();
        return getRewardChestName(rw, winsCount);
    }

    public static String getRewardChestName(boolean rw, int wins) {
        // For example, rw true with 20 wins gives "mission-chest-rw-2".
        return rw ? "mission-chest-rw-" + getChestIndex(wins) : "mission-chest-free-" + getChestIndex(wins);
    }

    @Override
    protected String getFreeChestName() {
        return getRewardChestName(false);
    }

    @Override
    protected String getPlacementName() {
        return AD_PLACEMENT_NAME;
    }

    @Override
    protected String getRWChestName() {
        return getRewardChestName(true);
    }

    @Override
    protected void grantChest(String chestTypeName, boolean rw) {
        super.grantChest(chestTypeName, rw);

        // Done after super.grantChest, on the page created or fetched from GameUI.
        ChestOpenPage page = GameUI.createOrGetPage(ChestOpenPage.class);
        page.setForceOpenPage(MissionsPage.class);

    }
}
