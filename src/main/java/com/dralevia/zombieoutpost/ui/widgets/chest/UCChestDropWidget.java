/*
 * Shows the UC currency icon whatever the drop data says, sets bottom padding to 100 only once
 * data arrives, and always reports common rarity.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.Rarity;

public class UCChestDropWidget extends BasicChestDropWidget {


    @Override
    public void setData(String data) {
        iconCell.padBottom(100);
        icon.setDrawable(Currency.UC.getDrawable());
    }

    @Override
    public Rarity getRarity() {
        return Rarity.COMMON;
    }
}
