/*
 * Currency card with its own background: a top band with a small tab hanging from its left side, a
 * mirrored bottom band with a tab rising on its right and a shadow over it, plus two animated
 * stars over the inner table. The title uses the 32-size stroked font.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;

public class ClassTicketShopWidget extends CurrencyShopWidget {

    private static final Color DECORATION_COLOR = Color.valueOf("#d5c4b9");
    private static final Color SHADOW_COLOR = Color.valueOf("#00000066");

    @Override
    protected Table initBackgroundDecorationLayer() {
        Image topCardImage = new Image(Squircle.SQUIRCLE_60_TOP.getDrawable(DECORATION_COLOR));
        Image topBackdropBelowAlpha = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(DECORATION_COLOR));
        Table topBackdrop = new Table();
        topBackdrop.add(topCardImage).growX().height(143f);
        topBackdrop.row();
        // The negative top pad pulls the 120 by 80 tab 25 units up into the band above, so the two
        // shapes join.
        topBackdrop.add(topBackdropBelowAlpha).expandX().left().width(120f).height(80f).padTop(-25f);


        Image bottomBackdropAboveAlpha = new Image(Squircle.SQUIRCLE_35_LEFT.getDrawable(DECORATION_COLOR));
        Image bottomCardImage = new Image(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(DECORATION_COLOR));

        Image bottomShadowImage = new Image(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getDrawable(SHADOW_COLOR));
        Table bottomShadowTable = new Table();
        bottomShadowTable.setFillParent(true);
        bottomShadowTable.add(bottomShadowImage).growX().expandY().bottom();

        Table bottomBackdrop = new Table();
        // Mirrors the top tab: right-aligned, 100 units wide, and pulled 25 units down into the
        // bottom band.
        bottomBackdrop.add(bottomBackdropAboveAlpha).expandX().right().width(100f).height(80f).padBottom(-25f);
        bottomBackdrop.row();
        bottomBackdrop.add(bottomCardImage).growX().height(143f);
        bottomBackdrop.addActor(bottomShadowTable);

        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);
        backgroundTable.pad(1f);

        backgroundTable.add(topBackdrop).growX().top();
        backgroundTable.row();
        // An empty expanding cell between the bands pushes the top band to the top and the bottom
        // band to the bottom.
        backgroundTable.add().expand();
        backgroundTable.row();
        backgroundTable.add(bottomBackdrop).growX().bottom();

        return backgroundTable;
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        Table starOverlay = constructStarOverlay();
        // The stars go in a free fill-parent actor, so they overlay the title and reward without
        // changing the table layout.
        inner.addActor(starOverlay);
    }

    private Table constructStarOverlay() {
        AnimatedStarWidget animatedStarWidget1 = AnimatedStarWidget.make(0.1f, 0.8f, 70);
        AnimatedStarWidget animatedStarWidget2 = AnimatedStarWidget.make(0.18f, 0.6f, 43);

        Table starOverlay = new Table();
        starOverlay.setFillParent(true);

        starOverlay.addActor(animatedStarWidget1);
        starOverlay.addActor(animatedStarWidget2);

        return starOverlay;
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_32;
    }
}
