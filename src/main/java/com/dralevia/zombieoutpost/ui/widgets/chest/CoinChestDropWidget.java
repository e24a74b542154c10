/*
 * Shows a fixed coin pack icon with bottom padding set to 100 in place of the base 50, and ignores
 * any drop data.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.dralevia.engine.resources.Resources;

public class CoinChestDropWidget extends CurrencyChestDropWidget {

    @Override
    protected void initContent() {
        super.initContent();

        iconCell.padBottom(100);

        icon.setDrawable(Resources.getDrawable("ui/icons/ui-shop-coin-pack"));

    }

    @Override
    public void setData(String data) {

    }
}
