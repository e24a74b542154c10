/*
 * Counts paid customers: each CustomerPaidEvent adds one, and the quest completes when the count
 * reaches the XML amount. The description is a fixed translated key with no number, and navigation
 * keeps the base behaviour.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.CustomerPaidEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class MainGameCompleteOrderQuest extends MainGameQuest {

    private int amount;


    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        // There is no default here, so amount must be present and hold an integer or parsing
        // throws.
        amount = Integer.parseInt(element.getAttribute("amount"));
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-quest-complete-order-icon");
    }

    @Override
    public int getRequiredProgress() {
        return amount;
    }

    @Override
    public CharSequence getDescription() {
        String descTemplate = I18NKeys.MAIN_SERVE_CUSTOMERS.getKey();
        return API.get(Localization.class).getTranslatedKey(descTemplate);
    }

    @EventHandler
    public void onOrderComplete(CustomerPaidEvent event) {
        // Every payment counts whatever the item, unlike MainGameSellItemQuest, which filters on
        // the item.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public boolean navigateToQuestSource() {
        return super.navigateToQuestSource();
    }
}
