/*
 * Tactical variant of the inline offer banner. Its assembleContent override wraps the card between
 * two shuriken images pinned near the top-right: a smaller one drawn behind the card and a larger
 * one in front. Both are lifted above the card by negative top padding, and the wrapper's 85-pixel
 * top pad keeps them inside the widget.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class InlineTacticalOfferWidget extends InlineOfferWidget {
    @Override
    protected void assembleContent() {
        Table underLayer = constructUnderBannerImageOverlay();
        Table overLayer = constructOverBannerImageOverlay();

        Table wrapper = new Table();
        // Insertion order sets the draw order: back shuriken, then the 344-high card, then the
        // front shuriken.
        wrapper.addActor(underLayer);
        wrapper.add(content).growX().height(344);
        wrapper.addActor(overLayer);

        add(wrapper).growX().padTop(85);
    }

    private Table constructOverBannerImageOverlay() {
        Image image = new Image(Resources.getDrawable("ui-inline-offer-shuriken-1"));
        image.setScaling(Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);
        // The front shuriken is 153x154, 95 above the top edge and 54 in from the right.
        table.add(image).size(153, 154).expand().top().right().padTop(-95).padRight(54);
        return table;
    }

    private Table constructUnderBannerImageOverlay() {
        Image image = new Image(Resources.getDrawable("ui-inline-offer-shuriken-2"));
        image.setScaling(Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);
        // The back shuriken is 95x119, 72 above the top edge and 167 in from the right, so it
        // peeks out to the left of the front one.
        table.add(image).size(95, 119).expand().top().right().padTop(-72).padRight(167);
        return table;
    }
}
