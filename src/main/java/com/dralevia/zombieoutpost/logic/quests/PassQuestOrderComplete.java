/*
 * A pass quest that counts completed orders: each customer payment event adds one to progress
 * until the target from the XML is reached. It shows the order-complete text and icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.CustomerPaidEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestOrderComplete extends PassQuest {

    @Override
    public CharSequence getDescription() {
        return I18NKeys.ORDER_COMPLETE.getKey();
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui/icons/quests/ui-quest-complete-order-icon");
    }

    /**
     * Every payment event counts as one order, whatever the event holds, and progress keeps rising
     * even after the target is met.
     */
    @EventHandler
    public void onOrderComplete(CustomerPaidEvent customerPaidEvent) {
        setQuestProgress(getQuestProgress() + 1);
    }

}
