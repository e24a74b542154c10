/*
 * A daily fame quest that counts arena wins. Each won fight adds one to progress and other results
 * are ignored. The target, title and icon all come from the wins attribute read from XML.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.ArenaFightOverEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ArenaWinQuest extends FamePointQuest {

    private int winsNeeded;

    @Override
    public CharSequence getTitle() {
        // A target of 1 returns the fixed first-win key as it is. Any other count is formatted
        // through Localization, so 3 fills the per-day wins text with 3.
        if (winsNeeded == 1) {
            return I18NKeys.FIRST_WIN_OF_THE_DAY.getKey();
        }
        else {
            Localization localization = API.get(Localization.class);
            return localization.format(I18NKeys.X_WINS_PER_DAY.getKey(), winsNeeded);
        }

    }

    @EventHandler
    public void onArenaEvent(ArenaFightOverEvent arenaFightOverEvent) {
        if(arenaFightOverEvent.getArenaFightResult() == ArenaFightEvent.ArenaFightResult.WIN) {
            setQuestProgress(getQuestProgress() + 1);
        }
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        winsNeeded = element.getIntAttribute("wins");
    }

    @Override
    public Drawable getDrawable() {
        // Builds the icon path from the target, so wins 3 gives
        // ui/icons/arena/ui-arena-task-3-wins; every configured count needs a drawable at that
        // path.
        return Resources.getDrawable("ui/icons/arena/ui-arena-task-" + winsNeeded + "-wins");
    }

    @Override
    public int getRequiredProgress() {
        return winsNeeded;
    }

    /**
     * Only delegates to the parent, which also checks for completion and refreshes the widget.
     */
    @Override
    public void setQuestProgress(float progress) {
        super.setQuestProgress(progress);
    }
}
