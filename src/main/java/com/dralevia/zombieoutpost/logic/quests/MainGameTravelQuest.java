/*
 * Main-game quest finished by starting a travel: any StartTravelEvent sets its single required
 * progress step. It records a travel level one above its global level. Navigating to it opens the
 * trade roadmap page when the base navigation succeeds.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.StartTravelEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;

public class MainGameTravelQuest extends MainGameQuest {

    private int travelLevel;

    public int getTravelLevel() {
        return travelLevel;
    }

    @Override
    public void setFromXML(XmlReader.Element questXMLData) {
        super.setFromXML(questXMLData);
        // Read after super.setFromXML has run; for example, global level 4 gives travel level 5.
        travelLevel = getGlobalLevel() + 1;
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui/ui-prestige-icon");
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui/icons/quests/ui-quest-unlock-icon");
    }

    @EventHandler
    public void onLevelUpEvent(StartTravelEvent event) {
        // The event's contents are not checked, so any travel start completes the quest whatever
        // travelLevel is.
        setQuestProgress(1);
    }

    @Override
    public CharSequence getDescription() {
        return I18NKeys.FINISH_LOCATION.getKey();
    }

    @Override
    public boolean navigateToQuestSource() {
        boolean didIt = super.navigateToQuestSource();
        if (didIt) {
            PageManager.show(TradeRoadmapPage.class);
        }
        return didIt;
    }

    @Override
    public int getRequiredProgress() {
        return 1;
    }
}
