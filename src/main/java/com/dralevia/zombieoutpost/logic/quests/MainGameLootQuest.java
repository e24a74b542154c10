/*
 * Counts items added to the loot queue: each AddedToLootQueueEvent adds one until the XML loots
 * count is reached. The description formats that count, and navigation opens the looting page when
 * the base check allows it.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.missions.loot.AddedToLootQueueEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class MainGameLootQuest extends MainGameQuest {

    private int lootAmount;

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        // The loots attribute must hold an integer.
        lootAmount = Integer.parseInt(element.getAttribute("loots"));
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-quest-loot-icon");
    }

    @Override
    public int getRequiredProgress() {
        return lootAmount;
    }

    @Override
    public CharSequence getDescription() {
        String descTemplate = I18NKeys.LOOT_N_ITEMS.getKey();
        return API.get(Localization.class).format(descTemplate, getRequiredProgress());
    }

    @EventHandler
    public void onMissionLootEvent(AddedToLootQueueEvent event) {

        // Each event counts as one step; nothing in the event is read.
        setQuestProgress(getQuestProgress() + 1);

    }

    @Override
    public boolean navigateToQuestSource() {
        // MainGameQuest returns true here, so the looting page opens on each call.
        final boolean isVisible = super.navigateToQuestSource();

        if (isVisible) {
            // WE GO TO THE LOOTING PAGE
            PageManager.show(LootingPage.class);
        }
        return isVisible;
    }
}
