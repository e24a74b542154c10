/*
 * Renders a hard-currency (HC) pack card. The reward image is enlarged about its center, and the
 * count label shows the first reward's count. The image cell's padding and fill are cleared when
 * the inner layout is built, and an overlay with two animated stars is added on top. The dialog
 * title reuses the card title.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;

public class ShopHCWidget extends ASpecialCurrencyShopWidget {

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        super.onPresenterDataSet(presenterData);
        if(rewardImageWrapperCell != null) {
            // Pads the reward image cell 10 at the top, 30 at each side and 55 at the bottom.
            rewardImageWrapperCell.pad(10, 30, 55, 30);
        }
        rewardImage.setScale(1.3f);
        // A center origin makes the 1.3x scale grow around the image's middle.
        rewardImage.setOrigin(Align.center);
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData offerDescriptionData) {
        super.onDescriptionDataSet(offerDescriptionData);
        // For example, a first reward with count 500 gives "x500". The label is left unchanged
        // when there are no rewards.
        if (countLabel != null && payload != null && payload.getRewards().size > 0) {
            ARewardPayload first = payload.getRewards().first();
            countLabel.setText("x" + first.getCount());
        }
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        Table starOverlay = constructStarOverlay();

        if(rewardImageWrapperCell != null) {
            // Stops the image from stretching to its cell and removes any padding set on it.
            rewardImageWrapperCell.fill(false, false).pad(0);
        }

        // Added as a raw fill-parent child, so the stars float over the layout without taking up a
        // cell.
        inner.addActor(starOverlay);
    }

    @Override
    protected String getTitle() {
        return presenterData != null ? presenterData.getTitle() : "";
    }

    @Override
    protected Drawable getCurrencyIcon() {
        return Currency.HC.getDrawable();
    }

    @Override
    protected String getDialogTitle() {
        return getTitle();
    }

    private Table constructStarOverlay() {

        AnimatedStarWidget topLeft = AnimatedStarWidget.make(0.24f, 0.2f, 65);
        AnimatedStarWidget bottomRight = AnimatedStarWidget.make(0.64f, 0.67f, 37);

        Table overlay = new Table();
        overlay.setFillParent(true);

        overlay.addActor(topLeft);
        overlay.addActor(bottomRight);

        return overlay;
    }
}
