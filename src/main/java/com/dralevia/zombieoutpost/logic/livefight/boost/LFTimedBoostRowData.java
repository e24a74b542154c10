package com.dralevia.zombieoutpost.logic.livefight.boost;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;

/**
 * UI model for one boost row: icon, texts, cost button, optional free button and optional progress
 * widget.
 */
public interface LFTimedBoostRowData {

    boolean isActive();

    float getMaxSeconds();

    float getRemainingSeconds();

    boolean shouldShowProgressWidget();

    Drawable getIconDrawable();

    CharSequence getIconBottomRightText();

    String getTitleKey();

    String getDescriptionKey();

    void updateDescription(ILabel label);

    Cost<ICurrency> getButtonCost();

    String getFreeButtonTextKey();

    boolean shouldShowFreeButton();

    Runnable getOnClick();

    /**
     * The default reuses getOnClick, so the free button runs the same action as the main button.
     */
    Runnable getFreeButtonOnClick();

    CharSequence getAdditionalButtonText();

    Class<? extends ANotificationProvider> getNotificationProvider();
}
