/*
 * Currency card variant whose title is always the pack-name localization key, drawn in the 36-size
 * stroked font.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class AdTicketWidget extends CurrencyShopWidget {
    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_36;
    }

    @Override
    protected String getTitle() {
        return I18NKeys.PACK_N.getKey();
    }
}
