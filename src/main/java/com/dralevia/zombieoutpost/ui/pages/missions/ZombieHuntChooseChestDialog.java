/*
 * Supplies the zombie hunt ad placement name to the base win reward dialog.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

public class ZombieHuntChooseChestDialog extends AWinRewardDialog {
    public static final String AD_PLACEMENT_NAME = "zombie_hunt_rw_win_dialog";

    @Override
    protected String getRwPlacement() {
        return AD_PLACEMENT_NAME;
    }
}
