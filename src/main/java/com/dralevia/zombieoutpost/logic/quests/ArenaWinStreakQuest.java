/*
 * A fame quest for consecutive arena wins. Each win adds one to progress and any other result
 * resets it to zero, so only an unbroken run reaches the target. The target is read from the wins
 * attribute. The description shows how many times the quest was collected today against its
 * per-day streak limit.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.ArenaFightOverEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ArenaWinStreakQuest extends FamePointQuest {

    private int wins;


    @Override
    public CharSequence getTitle() {
        String key = I18NKeys.X_WINS_STREAK_FOR_DAY.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(key, wins);
    }

    @Override
    public CharSequence getDescription() {
        String key = I18NKeys.MAX_X_TIMES_PER_DAY.getKey();

        SaveData saveData = API.get(SaveData.class);
        // Looks up this quest's collection count by name in the streak map in save data,
        // defaulting to 0 when absent.
        int numberOfCollected = saveData.get().getMissionsData().getFamePointsSaveData().getQuestStreakData().get(getName(), 0);

        Localization localization = API.get(Localization.class);
        // Example: 1 collection with a streak limit of 3 passes "1/3" as the format argument; the
        // limit is 0 unless the XML has a streak attribute.
        return localization.format(key, numberOfCollected + "/" + streakPerDay);
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        wins = element.getIntAttribute("wins");
    }

    @EventHandler
    public void onArenaFightOverEvent(ArenaFightOverEvent fightOverEvent) {
        if(fightOverEvent.getArenaFightResult() == ArenaFightEvent.ArenaFightResult.WIN) {
            setQuestProgress(getQuestProgress() + 1);
        } else {
            // Any result other than WIN resets the streak, not only a plain loss.
            setQuestProgress(0);
        }
    }

    @Override
    public Drawable getDrawable() {
        return Resources.getDrawable("ui/icons/arena/ui-arena-task-" + wins + "-wins-streak");
    }

    @Override
    public int getRequiredProgress() {
        return wins;
    }
}
