/*
 * Counts collected tips: each TipCollectedEvent adds one until the XML tipsAmount is reached, and
 * the description formats that target.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.TipCollectedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class MainGameTipsQuest extends MainGameQuest {

    private int tipsAmount;

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        // Read from the camel-case tipsAmount attribute, which must parse as an integer.
        tipsAmount =  Integer.parseInt(element.getAttribute("tipsAmount"));
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-consumable-tip-bonanza");
    }

    @Override
    public int getRequiredProgress() {
        return tipsAmount;
    }

    @Override
    public CharSequence getDescription() {
        String descTemplate = I18NKeys.MAIN_COLLECT_TIPS.getKey();
        return API.get(Localization.class).format(descTemplate, getRequiredProgress());
    }


    @EventHandler
    public void onTipCollectedEvent(TipCollectedEvent tipCollectedEvent) {

        // With tipsAmount 5, the fifth event brings progress to 5 and the base setter calls
        // setQuestComplete, which only acts in the trade state.
        setQuestProgress(getQuestProgress() +1 );

    }

    @Override
    public boolean navigateToQuestSource() {
        // There is no dedicated screen, so the base result true is returned unchanged.
        return super.navigateToQuestSource();
    }
}
