/*
 * Describes one boost row for the UI: its timer state, icon and corner text, title and description
 * keys, purchase cost and click action, an optional free button, and the notification provider
 * tied to the row. Optional members default through LFTimedBoostRowData$_CC, and implementers
 * supply the rest.
 */
package com.dralevia.zombieoutpost.logic.livefight.boost;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;

public interface LFTimedBoostRowData {

    boolean isActive();

    float getMaxSeconds();

    float getRemainingSeconds();

    default boolean shouldShowProgressWidget() {
        return LFTimedBoostRowData$_CC.$default$shouldShowProgressWidget(this);
    }

    Drawable getIconDrawable();

    default CharSequence getIconBottomRightText() {
        return LFTimedBoostRowData$_CC.$default$getIconBottomRightText(this);
    }

    String getTitleKey();

    String getDescriptionKey();

    /**
     * Lets the implementer fill the label itself, for example by formatting a count into the
     * description text.
     */
    void updateDescription(ILabel label);

    /**
     * May be null; LFShovelRewardBoostManager's row returns null while its config is invalid.
     */
    Cost<ICurrency> getButtonCost();

    default String getFreeButtonTextKey() {
        return LFTimedBoostRowData$_CC.$default$getFreeButtonTextKey(this);
    }

    default boolean shouldShowFreeButton() {
        return LFTimedBoostRowData$_CC.$default$shouldShowFreeButton(this);
    }

    Runnable getOnClick();

    default Runnable getFreeButtonOnClick() {
        return LFTimedBoostRowData$_CC.$default$getFreeButtonOnClick(this);
    }

    CharSequence getAdditionalButtonText();

    Class<? extends ANotificationProvider> getNotificationProvider();
}
