/*
 * Currency pack widget that shows the count of the first reward and takes its title from that
 * reward's currency type. It also adds fixed padding around the reward image.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;

public class CurrencyShopWidget extends ACurrencyAndVouchersShopWidget {

    @Override
    public void buildFromItemData (ShopOffersData.ShopItemData itemData) {
        super.buildFromItemData(itemData);
        countLabel.setText(((ARewardPayload) itemData.getPayload().getRewards().first()).getCount());
        rewardImageWrapperCell.pad(50, 80, 80, 80);
    }

    @Override
    protected String getTitle() {
        // Casts the first reward to MissionCurrencyPayload, so a first reward of any other type
        // throws.
        return ((MissionCurrencyPayload) itemData.getPayload().getRewards().first()).getType().getTitle();
    }
}
