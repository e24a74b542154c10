/*
 * Variant of the mission currency card with the SHOVEL key as its title, which shows the
 * presenter's icon instead of the default reward image when one is given.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ShopLootWidget extends ShopMissionCurrencyWidget {

    @Override
    protected Drawable getRewardImage() {
        // A null or empty icon path falls back to the parent's reward image.
        if(presenterData != null && presenterData.getIcon() != null && !presenterData.getIcon().isEmpty()) {
            return Resources.getDrawable(presenterData.getIcon());
        } else {
            return super.getRewardImage();
        }
    }

    @Override
    protected String getTitle() {
        return I18NKeys.SHOVEL.getKey();
    }
}
