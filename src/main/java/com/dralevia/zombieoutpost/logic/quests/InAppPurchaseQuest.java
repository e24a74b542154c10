/*
 * A fame quest completed by a granted purchase: the purchase event sets progress straight to 1,
 * which meets the fixed target of 1 and marks the quest complete.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class InAppPurchaseQuest extends FamePointQuest {

    @Override
    public CharSequence getTitle() {
        return I18NKeys.FIRST_PURCHASE_OF_THE_DAY.getKey();
    }

    /**
     * Sets progress rather than adding to it, so several purchases still leave it at 1.
     */
    @EventHandler
    public void onPurchaseEvent(PurchaseTokenGrantedEvent event) {
        setQuestProgress(1);
    }


    @Override
    public Drawable getDrawable() {
        return Resources.getDrawable("ui/icons/arena/ui-arena-task-first-purchase");
    }

    @Override
    public int getRequiredProgress() {
        return 1;
    }
}
