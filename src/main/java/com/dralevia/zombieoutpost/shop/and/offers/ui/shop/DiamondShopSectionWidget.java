/*
 * Shop section for diamond offers, built as an optional title, a wrapped description panel and
 * then the offer grid. The grid's row size comes from the section data, and its cells share
 * uniform width. repopulate runs after the layout exists to fill the grid.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class DiamondShopSectionWidget extends ShopSectionWidget {

    public void initialize(ShopSectionData sectionData) {
        // Assigns sectionData directly instead of calling super.initialize, so this method builds
        // the whole layout itself.
        this.sectionData = sectionData;
        this.itemContainer = new WidgetsContainer(this.sectionData.getRowSize());
        // uniformX gives every column the same width, so offers in a row line up regardless of
        // their preferred sizes.
        this.itemContainer.defaults().space(38).growX().uniformX();
        this.content = new Table();
        this.content.add(itemContainer).grow().pad(40);
        this.content.row();

        String sectionTitle = sectionData.getTitle();
        // The title must be non-null. The title segment is added before the description, so it
        // appears above it.
        if(!sectionTitle.isEmpty()){
            addTitleSegment(sectionTitle);
        }

        Table diamondDescriptionSegment = constructDiamondDescriptionSegment();
        this.add(diamondDescriptionSegment).growX().pad(30);
        this.row();
        this.add(this.content).growX();
        this.row();

        repopulate();
    }

    /**
     * Builds a centered, wrapping localized description on a rounded translucent background.
     */
    private Table constructDiamondDescriptionSegment(){
        ILabel descriptionLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.DIAMOND_DESCRIPTION.getKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table descriptionTable = new Table();
        descriptionTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000099")));

        // A wrapping label needs a width to wrap against, so the minimum width keeps it from
        // collapsing in the table layout.
        descriptionTable.add(descriptionLabel).minWidth(925);

        return descriptionTable;
    }
}
