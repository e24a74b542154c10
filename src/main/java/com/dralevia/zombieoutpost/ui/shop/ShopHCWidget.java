/*
 * A currency card that shows the item's own title and the first reward's amount as "x" followed by
 * the count, with fixed padding around the reward image.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;

public class ShopHCWidget extends ACurrencyAndVouchersShopWidget {

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
        super.buildFromItemData(itemData);

        // Only the first reward is read. For a count of 500 the label reads "x500".
        ARewardPayload rewardPayload = itemData.getPayload().getRewards().first();
        countLabel.setText("x" + rewardPayload.getCount());
        rewardImageWrapperCell.pad(10, 30, 55, 30);
    }

    @Override
    protected String getTitle() {
        return itemData.getTitle();
    }
}
