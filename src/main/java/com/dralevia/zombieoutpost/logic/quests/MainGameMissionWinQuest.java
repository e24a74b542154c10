/*
 * Counts won mission fights: each MissionFightWinEvent adds one until the XML win count is
 * reached. The description shows that count, and navigation opens the looting page, as the loot
 * quest does.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.MissionFightWinEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class MainGameMissionWinQuest extends MainGameQuest {

    private int winAmount;

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        // The win attribute must hold an integer; a value of 0 or less makes isQuestCompleteImpl
        // true from the start.
        winAmount = Integer.parseInt(element.getAttribute("win"));
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-quest-fight-icon");
    }

    @Override
    public int getRequiredProgress() {
        return winAmount;
    }

    @Override
    public CharSequence getDescription() {
        String descTemplate = I18NKeys.WIN_N_FIGHTS.getKey();
        return API.get(Localization.class).format(descTemplate, getRequiredProgress());
    }

    @EventHandler
    public void onMissionWinFight(MissionFightWinEvent event) {
        // The base setter drops updates while ASMRushController reports being inside, so wins
        // there do not count.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public boolean navigateToQuestSource() {
        // MainGameQuest returns true, so the looting page opens on each call.
        final boolean isVisible = super.navigateToQuestSource();

        if (isVisible) {
            // WE GO TO THE LOOTING PAGE
            PageManager.show(LootingPage.class);
        }
        return isVisible;
    }
}
