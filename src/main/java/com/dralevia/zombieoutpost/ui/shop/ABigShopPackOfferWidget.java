/*
 * Enlarges the shop pack card for big offers: after the base builds the card, this class raises
 * its minimum height to 861, widens its padding and top spacing, and swaps in larger squircle
 * decorations tinted with the style color.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.logic.utils.Squircle;

public abstract class ABigShopPackOfferWidget extends AShopPackOfferWidget {


    @Override
    public void buildFromItemData(ShopOffersData.OfferItemData itemData) {
        super.buildFromItemData(itemData);
        cardCell.minHeight(861f);
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        card.pad(40,38,53,38);
        contentSegmentCell.spaceTop(50);
    }

    @Override
    protected Table constructTitleDecorationLayout() {
        Image top = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(getStyleColor()));
        Image textBubble = new Image(Squircle.SQUIRCLE_45_BOTTOM_RIGHT.getDrawable(getStyleColor()));
        // The bubble is added as a free actor, not a cell, so the table never lays it out. Its
        // width is the title's preferred width plus 275, and the negative y hangs it just below
        // the decoration's origin.
        textBubble.setWidth(titlePrefWidth + 275);
        textBubble.setY(-textBubble.getPrefHeight());

        Table table = new Table();
        table.add(top).growX().height(128);
        table.addActor(textBubble);
        return table;
    }

    @Override
    protected Table constructBottomDecorationLayout() {
        Image bottomLayer = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(getStyleColor()));
        Image topLeft = new Image(Squircle.SQUIRCLE_80_TOP_LEFT.getDrawable(getStyleColor()));
        Table table = new Table();
        table.setFillParent(true);
        // The top-left piece is pinned to the top right of a fill-parent overlay at 450 wide, and
        // the negative top pad equal to its own height lifts it entirely above that edge.
        table.add(topLeft).expand().right().top().width(450).padTop(-topLeft.getPrefHeight());

        Table table1 = new Table();
        table1.addActor(table);
        table1.add(bottomLayer).growX();

        return table1;
    }
}
