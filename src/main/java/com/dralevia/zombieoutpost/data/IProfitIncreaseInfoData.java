/*
 * Describes one source of profit increase: its multiplier, title, icon and a navigator for it.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;

public interface IProfitIncreaseInfoData {

    float getProfitMul();

    String getTitle();

    Drawable getIconDrawable();

    ANavigator<?> getNavigator();
}
