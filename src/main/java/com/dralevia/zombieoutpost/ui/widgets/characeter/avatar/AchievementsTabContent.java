/*
 * Tab with no behaviour of its own: selecting or refreshing it does nothing.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

public class AchievementsTabContent extends AAvatarSelectPageTabContent {


    @Override
    public void onTabSelected() {

    }

    @Override
    public void refreshTab() {

    }
}
