/*
 * Pet variant of the inline offer banner. Its assembleContent override wraps the card between two
 * images pinned to the top-right: a body drawn behind the card and a head drawn in front of it.
 * Both images are pushed above the card with negative top padding, and the wrapper's 100-pixel top
 * pad leaves room for the parts that stick out.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class InlinePetOfferWidget extends InlineOfferWidget {
    @Override
    protected void assembleContent() {
        Table underLayer = constructUnderBannerImageOverlay();
        Table overLayer = constructOverBannerImageOverlay();

        Table wrapper = new Table();
        // Insertion order sets the draw order: body first, then the 344-high card, then the head
        // on top.
        wrapper.addActor(underLayer);
        wrapper.add(content).growX().height(344);
        wrapper.addActor(overLayer);

        add(wrapper).growX().padTop(100);
    }

    private Table constructOverBannerImageOverlay() {
        Image image = new Image(Resources.getDrawable("ui-inline-offer-tanuki-head"));
        image.setScaling(Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);
        // padTop(-133) lifts the 167x171 head 133 pixels above the card's top edge, 92 in from the
        // right.
        table.add(image).size(167, 171).expand().top().right().padTop(-133).padRight(92);
        return table;
    }

    private Table constructUnderBannerImageOverlay() {
        Image image = new Image(Resources.getDrawable("ui-inline-offer-tanuki-body"));
        image.setScaling(Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);
        // The body overhangs the right edge by 45 and rises 79 above the top.
        table.add(image).size(255, 135).expand().top().right().padTop(-79).padRight(-45);
        return table;
    }
}
