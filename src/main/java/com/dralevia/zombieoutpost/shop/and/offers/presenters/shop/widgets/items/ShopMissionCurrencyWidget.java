/*
 * Renders a card for a mission currency with the BRAVE_COIN icon and an empty title. The reward
 * image is doubled about its center and wrapped in a pressable table with no click handler. When
 * the inner layout is built, the image cell's fill and padding are cleared and an overlay with two
 * animated stars is added. Subclasses such as the loot card reuse this layout.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;

public class ShopMissionCurrencyWidget extends ASpecialCurrencyShopWidget {

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        super.onPresenterDataSet(presenterData);
        rewardImage.setScale(2f);
        // A center origin makes the 2x scale grow around the image's middle.
        rewardImage.setOrigin(Align.center);
    }

    @Override
    protected Actor constructRewardImageWrapper() {
        PressableTable wrapper = new PressableTable();
        // padBottom(23) lifts the image above the bottom of the wrapper; no click handler is set
        // here.
        wrapper.add(rewardImage).padBottom(23).grow();

        return wrapper;
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        Table starOverlay = constructStarOverlay();
        if(rewardImageWrapperCell != null) {
            // Stops the image from stretching to its cell and removes its padding.
            rewardImageWrapperCell.fill(false, false).pad(0);
        }

        inner.addActor(starOverlay);
    }

    @Override
    protected String getTitle() {
        // Returns an empty title; subclasses override it to supply one.
        return "";
    }

    @Override
    protected Drawable getCurrencyIcon() {
        return Resources.getDrawable(CustomCurrency.BRAVE_COIN.getIconPath());
    }

    private Table constructStarOverlay() {

        AnimatedStarWidget topLeft = AnimatedStarWidget.make(0.19f, 0.6f, 70);
        AnimatedStarWidget bottomRight = AnimatedStarWidget.make(0.8f, 0.25f, 43);

        Table overlay = new Table();
        overlay.setFillParent(true);

        overlay.addActor(topLeft);
        overlay.addActor(bottomRight);

        return overlay;
    }
}
