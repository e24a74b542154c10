/*
 * A currency card that overlays two animated stars on the inner area. It takes its title from the
 * type of its first reward, which must be a mission currency reward.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;

public class ShopMissionCurrencyWidget extends ACurrencyAndVouchersShopWidget {

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
        super.buildFromItemData(itemData);

        Table table = constructStarOverlay();

        inner.addActor(table);
        rewardImageWrapperCell.pad(50, 80, 80, 80);
    }

    @Override
    protected String getTitle() {
        // The cast requires the first reward to be a MissionCurrencyPayload. Any other type throws
        // ClassCastException.
        return ((MissionCurrencyPayload)itemData.getPayload().getRewards().first()).getType().getTitle();
    }

    private Table constructStarOverlay() {
        AnimatedStarWidget star1 = AnimatedStarWidget.make(0.19f, 0.60f, 70);
        AnimatedStarWidget star2 = AnimatedStarWidget.make(0.80f, 0.25f, 43);

        Table starOverlay = new Table();
        // The overlay fills inner, and the stars are added as free actors, so they sit over the
        // reward image without changing its layout.
        starOverlay.setFillParent(true);
        starOverlay.addActor(star1);
        starOverlay.addActor(star2);

        return starOverlay;
    }
}
