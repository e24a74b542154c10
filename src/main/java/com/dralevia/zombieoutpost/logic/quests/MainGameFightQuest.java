/*
 * Main-game quest that completes once the player has won enough zombie-hunt fights. The boss index
 * read from XML is the threshold. Whenever the saved win count exceeds that index, progress is set
 * to the single required step, both on each mission fight win and when the quest is checked for
 * activation. The description joins the translated zombie-hunt name with a boss level formatted
 * from the same index. Navigating to the quest opens the looting page when the base navigation
 * succeeds.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.MissionFightWinEvent;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class MainGameFightQuest extends MainGameQuest {

    /**
     * Threshold from the "boss" attribute: with boss="2", completion needs a saved win count of 3
     * or more.
     */
    private int monsterIndex;

    @Override
    public void setFromXML(XmlReader.Element questXMLData) {
        super.setFromXML(questXMLData);
        // Integer.parseInt throws if the attribute text is not a whole number.
        monsterIndex = Integer.parseInt(questXMLData.getAttribute("boss"));
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui/icons/quests/ui-quest-fight-icon");
    }

    @Override
    public CharSequence getDescription() {
        String bossLevelFormated = getBossLevelStep();
        CharSequence stepValue = getBossName();
        return API.get(Localization.class).format(I18NKeys.KILL_BOSS.getKey(), stepValue, bossLevelFormated);
    }

    @EventHandler
    public void onMissionFightWinEvent(MissionFightWinEvent event) {
        // The saved win count is read instead of anything carried by the event, so every fight win
        // re-checks the same threshold.
        int winCount = API.get(SaveData.class).get().getZombieHuntSaveData().getWinCount();
        if (winCount > monsterIndex) {
            setQuestProgress(1);
        }
    }

    @Override
    public boolean checkLevelAndActivate() {
        int winCount = API.get(SaveData.class).get().getZombieHuntSaveData().getWinCount();
        boolean completed = false;
        if (winCount > monsterIndex) {
            setQuestProgress(1);
            completed = true;
        }

        // super.checkLevelAndActivate() is evaluated first, so base activation runs even when the
        // win count has already completed the quest.
        return super.checkLevelAndActivate() || completed;
    }

    @Override
    public boolean navigateToQuestSource() {
        boolean didIt = super.navigateToQuestSource();
        // The looting page opens only when the base navigation reports success, and that result is
        // returned unchanged.
        if (didIt) {
            PageManager.show(LootingPage.class);
        }
        return didIt;
    }

    private String getBossLevelStep() {
        GameData.get().getMissionGameData();


        String bossLevelFormated = ZombieHuntSystem.getBossLevelFormated(monsterIndex);

        return bossLevelFormated;
    }

    private CharSequence getBossName() {
        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.ZOMBIE_HUNT.getKey());
    }

    @Override
    public int getRequiredProgress() {
        return 1;
    }


}
