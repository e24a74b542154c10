/*
 * Navigator that shows the missions page and then highlights its loot button. It is available once
 * the missions tutorial is complete, and it is locked by level, with unlock level 2.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.logic.sourcetargetsystem.AbstractNavigatorWrapper;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;
import com.dralevia.zombieoutpost.logic.tutorial.soft.MissionsTutorial;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;

public class DiggingNavigator extends AbstractNavigatorWrapper {
    @Override
    public void navigate() {
        GameUI.showPage(MissionsPage.class);
        // Fetches the page instance after showPage so that highlightLootButton is called on the
        // page that was just shown.
        MissionsPage missionsPage = GameUI.createOrGetPage(MissionsPage.class);
        missionsPage.highlightLootButton();
    }

    @Override
    public boolean check() {
        return MissionsTutorial.isComplete();
    }

    @Override
    public LockStrategy getStrategy() {
        return LockStrategy.LEVEL;
    }

    @Override
    public int getUnlockLevel() {
        return 2;
    }
}
