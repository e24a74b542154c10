/*
 * Builds a growth-themed chain offer card on top of the notch offer widget base class. The base
 * class calls hooks that this class supplies: the title label segment, the header icon layer, the
 * art overlay, and the builder setup done in configurePackWidget. The builder setup uses the dark
 * color for styling and for the title and bottom decorations, the light color for the content
 * frame, and a fixed herb header icon. These hooks read presenterData, and constructArtOverlay
 * reads it without a null check, so it must run after the data is assigned. After
 * super.initialize, the card cell takes its height from the data.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ANotchShopPackOfferWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class GrowthChainOfferWidget extends ANotchShopPackOfferWidget<ChainOfferPresenterData> {

    @Override
    public void initialize(ChainOfferPresenterData value) {
        super.initialize(value);

        // apply card height from presenter data
        if (this.cardCell != null) {
            // The data's height is applied after the base initialization, so it is the last height
            // this method sets on the cell. When cardCell is null, the height is skipped.
            this.cardCell.height(value.getCardHeight());
        }
    }

    @Override
    protected String getOfferTitleText() {
        // Returns an empty string while no data is assigned, so the title label can still be
        // built.
        return presenterData != null ? presenterData.getTitle() : "";
    }

    @Override
    protected void refreshContentSegment() {
        super.refreshContentSegment();
        // Runs after the base refresh on every call, so the content segment ends up right-aligned
        // in its cell.
        contentSegmentCell.right();
    }

    @Override
    protected Table constructTitleSegment() {
        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), getOfferTitleText());
        titleLabel.setAlignment(Align.left);
        titleLabel.setDynamic(true);
        Table titleSegment = new Table();
        titleSegment.defaults().space(20);

        final Cell<?> titleSegmentLabel = titleSegment.add(titleLabel);
        // The label cell has a fixed size of 800x65. The left pad of 200 starts the text well in
        // from the top-left corner, where constructIconLayer puts the header icon.
        titleSegmentLabel.width(800);
        titleSegmentLabel.height(65);
        titleSegmentLabel.expandX().left().padLeft(200);

        return titleSegment;
    }

    @Override
    protected void configurePackWidget(AShopPackOfferWidget.Builder builder) {
        // With no data, the builder keeps whatever values it already had.
        if(presenterData == null) return;
        Color darkDecorationColor = presenterData.getDarkDecorationColor();
        // The dark color styles the pack, the title band and the bottom band. The light color is
        // used only for the content frame. The reward slots are fixed at 233x227.
        builder.styleColor(darkDecorationColor)
                .backgroundColor(presenterData.getBackgroundColor())
                .headerIcon(Resources.getDrawable("ui-growth-herb"))
                .rewardWidth(233).rewardHeight(227)
                .titleDecorationLayout(constructTitleDecorationLayout(darkDecorationColor))
                .contentDecorationLayout(constructContentDecorationLayout(presenterData.getLightDecorationColor()))
                .bottomDecorationLayout(constructBottomDecorationLayout(darkDecorationColor));
    }

    @Override
    protected Table constructIconLayer() {
        Table table = new Table();
        table.setFillParent(true);

        Drawable headerIcon = getHeaderIcon();
        // Returns an empty full-size layer instead of null when there is no header icon.
        if (headerIcon == null) {
            return table;
        }

        Image iconImage = new Image(headerIcon, Scaling.fit);

        // The negative top pad lifts the icon 78 units above the layer's top edge. Scaling.fit
        // keeps the icon's aspect ratio.
        table.add(iconImage).expand().top().left().padTop(-78);

        return table;
    }

    private Table constructTitleDecorationLayout(Color color) {
        Image mainRectangle = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(color));
        Image mask = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(color));


        Table fillTable = new Table();
        fillTable.setFillParent(true);
        // The 655-wide right-rounded shape sits at the bottom-left and is pushed 43 units below
        // the band.
        fillTable.add(mask).expand().bottom().left().width(655).padBottom(-43);

        Table decorationLayer = new Table();
        decorationLayer.add(mainRectangle).height(125).growX();
        // fillTable is added with addActor, so it overlays the 125-high full-width band instead of
        // taking a cell in the band's layout.
        decorationLayer.addActor(fillTable);

        return decorationLayer;
    }

    @Override
    protected Table constructArtOverlay() {
        // The region name defaults to ui-chapter-offer-art-template when the XML gave no icon
        // element.
        String iconRegionName = presenterData.getIconPath();
        Image artImage = new Image(Resources.getDrawable(iconRegionName), Scaling.fit);

        // overlay fills the whole card
        Table overlayTable = new Table();
        overlayTable.setFillParent(true);
        // The art is fit into a fixed 612x541 box at the card's bottom-left corner, 9 units in
        // from the left and 6 units up.
        overlayTable.add(artImage).size(612, 541).expand().bottom().left().padLeft(9).padBottom(6);

        return overlayTable;
    }

    private Table constructContentDecorationLayout(Color color) {
        Table frame = new Table();

        Image rightMask = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(color));
        Image topFrame = new Image(Squircle.SQUIRCLE_90_TOP.getDrawable(color));
        Image topInnerFrame = new Image(Squircle.SQUIRCLE_90_TOP.getDrawable(color));
        Image leftFrame = new Image(Squircle.SQUIRCLE_90_LEFT.getDrawable(color));

        // This shape takes the spare space and sits at the top-left of a single row of four cells.
        frame.add(rightMask).size(350, 350).expand().left().top();
        // The second cell also expands and is placed bottom-right. Its negative pads shift it 100
        // units down and 15 units right, past the cell's edges.
        frame.add(topFrame).expand().right().bottom().size(205, 250).padBottom(-100).padRight(-15);
        frame.add(topInnerFrame).expandY().bottom().size(200, 325);
        // The last two cells stay flush with the bottom, at fixed sizes of 200x325 and 120x300.
        frame.add(leftFrame).expandY().bottom().size(120, 300);

        return frame;
    }


    private Table constructBottomDecorationLayout(Color color) {
        Table table = new Table();
        Image bottomRectangle = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(color));
        Image cornerMask = new Image(Squircle.SQUIRCLE_50_LEFT.getDrawable(color));

        final Cell<Image> cornerCell = table.add(cornerMask);
        // The first row holds a 475x100 left-rounded shape, right-aligned 8 units from the edge.
        // Its pad of -25 lets it overlap the band below.
        cornerCell.expandX().right()
                .padBottom(-25).padRight(8)
                .width(475)
                .height(100);
        table.row();

        final Cell<Image> bottomCell = table.add(bottomRectangle);
        // The second row holds an 80-high bottom-rounded band that spans the full width.
        bottomCell.growX().height(80);

        return table;
    }


    @Override
    protected boolean isBottomShadowAboveArtOverlay() {
        // Returns true for every card of this type, so the base class always takes its
        // shadow-above-art path.
        return true;
    }
}
