/*
 * A one-shot step keyed "mission_fight_lose" whose lock, unlock and activate do nothing. Its only
 * effect is to highlight the loot button after the fight-lose dialog closes.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.OneShotStep;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.MissionFightLoseDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class MissionLoseFightTutorialStep extends OneShotStep implements INavigable {
    public MissionLoseFightTutorialStep() {
        super("mission_fight_lose");
    }

    /**
     * Navigation is allowed only while this step reports it isn't registered.
     */
    @Override
    public boolean canNavigate() {
        return !isRegistered();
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

    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        // Ignores every other dialog, and does nothing unless LootingPage is still open when
        // MissionFightLoseDialog closes.
        if (event.getAClass() == MissionFightLoseDialog.class) {
            if (PageManager.isOpen(LootingPage.class)) {
                LootingPage lootingPage = PageManager.get(LootingPage.class);

                lootingPage.highlightLootButton();
            }
        }
    }
}
