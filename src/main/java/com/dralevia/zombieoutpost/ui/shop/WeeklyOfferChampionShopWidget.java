/*
 * Extends the weekly offer card with left and right champion artwork. The artwork is built in the
 * data-initialisation step and placed in the card by an assembleCardLayout that replaces the
 * parent's version, so initialisation has to run before assembly.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.resources.Resources;

public class WeeklyOfferChampionShopWidget extends WeeklyOfferShopWidget {

    private Table decorationsOverlay;
    @Override
    protected void initComponentsFromData(ShopOffersData.ShopItemData data) {
        super.initComponentsFromData(data);
        // Runs after the parent's setup, so the fields the parent fills are set before this
        // overlay is built.
        decorationsOverlay = constructDecorationsOverlay();
    }

    protected Table constructDecorationsOverlay() {
        Image leftOverlay = new Image(Resources.getDrawable("ui/shop/ui-shop-champions-pack-art-left"));
        Image rightOverlay = new Image(Resources.getDrawable("ui/shop/ui-shop-champions-pack-art-right"));

        Table container = new Table();
        container.setFillParent(true);
        // The shared defaults anchor both images to the bottom, with a slightly wider right pad.
        container.defaults().expand().bottom().pad(10f,10f,10f,13f);
        container.add(leftOverlay).size(400,500).left();
        container.add(rightOverlay).size(350,380).right();


        return container;
    }

    @Override
    public void assembleCardLayout() {
        // Added before the cells, so the backdrop, shadow and artwork are drawn behind the title,
        // content and bottom segments.
        card.addActor(backgroundOverlay);
        card.addActor(bottomShadowWrapper);
        card.addActor(decorationsOverlay);

        card.add(titleSegment).growX().height(143);
        card.row();
        card.add(contentSegment).grow().spaceTop(77f);
        card.row();
        card.add(bottomSegment).growX().height(150).padBottom(60f).spaceTop(28f);

        card.bringBorderFront();
        // The value badge and the stars come last in the child order.
        card.addActor(valueBadgeLayer);

        card.addActor(starsOverlay);
    }

}
