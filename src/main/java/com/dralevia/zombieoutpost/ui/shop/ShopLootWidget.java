/*
 * A mission-currency card whose icon comes from the item's icon name. Its title is always the
 * shovel localization key rather than the reward type's title.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ShopLootWidget extends ShopMissionCurrencyWidget {

    @Override
    protected Drawable getRewardIcon () {
        return Resources.getDrawable(itemData.getIconName());
    }

    @Override
    protected String getTitle () {
        return I18NKeys.SHOVEL.getKey();
    }
}
