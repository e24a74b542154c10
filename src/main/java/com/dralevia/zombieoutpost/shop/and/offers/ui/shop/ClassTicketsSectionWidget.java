/*
 * Shop section that lays its offers out in a container with fixed 651 by 680 offer cells. The
 * number per row comes from the section data, with spacing of 50. The title segment is added only
 * for a non-empty title, and repopulate runs last to fill the container.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

/**
 * Shop section whose offers are laid out with a fixed offer size.
 */
public class ClassTicketsSectionWidget extends ShopSectionWidget {

    private static final int OFFER_WIDTH = 651;
    private static final int OFFER_HEIGHT = 680;

    @Override
    public void initialize(ShopSectionData sectionData) {
        // Assigns sectionData directly instead of calling super.initialize, so the layout below is
        // built entirely here.
        this.sectionData = sectionData;

        // custom/parametric rowSize
        this.itemContainer = new WidgetsContainer<>(OFFER_WIDTH, OFFER_HEIGHT,this.sectionData.getRowSize(), 50);

        content = new Table();
        content.add(itemContainer).grow().pad(50);
        content.row();

        String sectionTitle = sectionData.getTitle();
        // The title must be non-null. An empty title skips the title segment, so the content
        // becomes the first row.
        if(!sectionTitle.isEmpty()){
            addTitleSegment(sectionTitle);
        }
        this.add(content).growX();

        row();

        // Runs after itemContainer and content exist, since repopulating fills that container.
        repopulate();
    }
}
