/*
 * Wraps the inherited inline offer content in a segment with two decorative images: a paper image
 * drawn behind the content and a herb image drawn in front of it. Both are anchored near the top
 * right and stick out above the content.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class InlineBookOfferWidget extends InlineOfferWidget {

    @Override
    protected void assembleContent() {
        Table underBannerImageOverlay = constructUnderBannerImageOverlay();
        Table overBannerImageOverlay = constructOverBannerImageOverlay();

        Table segment = new Table();

        // Child order sets draw order: this overlay is added before the content cell and the herb
        // overlay after it, so the paper is drawn behind and the herb on top.
        segment.addActor(underBannerImageOverlay);

        segment.add(content).growX().height(344);

        segment.addActor(overBannerImageOverlay);

        // The 80 units of top padding leave room for the images, whose negative top pads raise
        // them above the segment.
        add(segment).growX().padTop(80);
    }

    private Table constructOverBannerImageOverlay() {
        Image overBannerImage = new Image(Resources.getDrawable("ui-inline-offer-herb"));
        overBannerImage.setScaling(Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);

        table.add(overBannerImage).size(170, 107).expand().top().right().padTop(-56).padRight(117);

        return table;
    }

    private Table constructUnderBannerImageOverlay() {
        Image underBannerImage = new Image(Resources.getDrawable("ui-inline-offer-paper"));
        underBannerImage.setScaling(Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);

        table.add(underBannerImage).size(255, 135).expand().top().right().padTop(-100).padRight(-4);

        return table;
    }

}
