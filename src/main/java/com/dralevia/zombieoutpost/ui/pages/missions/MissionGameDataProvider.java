/*
 * Supplies the data a mission mode exposes: its custom currency, title, unlock level and widget
 * style.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.pages.ModeWidgetStyle;

public interface MissionGameDataProvider {
    CustomCurrency getCurrency();
    String getMissionTitle();
    int getUnlockLevel();
    ModeWidgetStyle getStyle();
}
