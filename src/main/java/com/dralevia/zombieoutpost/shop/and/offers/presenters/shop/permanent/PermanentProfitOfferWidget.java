/*
 * Builds the shop card for a permanent profit offer from PermanentProfitOfferPresenterData: a
 * coloured banner with the title and a triangle row, a box with the profit icon and a fixed
 * localized line, the offer art with animated stars, decorative patterns, and a cost button that
 * starts the purchase. Each time presenter data is set the whole card is rebuilt. initComponents
 * must run first because assembleCardLayout places the content table it creates into the card. The
 * button's cost is filled at build time if it is already known, and again when description data
 * arrives.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.permanent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class PermanentProfitOfferWidget extends ANewShopWidget<PermanentProfitOfferPresenterData> {

    /**
     * Inner table that holds every layer. initComponents creates it and assembleCardLayout puts it
     * into card.
     */
    private Table content;
    private BorderedTable card;

    private ILabel titleLabel;
    private JuicyCostButton costButton;

    private Shadow shadow;

    @Override
    protected void onPresenterDataSet(final PermanentProfitOfferPresenterData data) {
        // Order matters: assembleCardLayout clears card and adds content, and both are null until
        // initComponents has run.
        initComponents();
        assembleCardLayout();

        // Removes the card from any previous call before adding the new one, so repeated data
        // changes leave a single card.
        clearChildren();
        add(card).width(1350);

        // With null data the cell keeps only the 1350 width and takes its height from the card's
        // own layout.
        if (data != null) {
            getCell(card).height(data.getCardHeight());
        }
    }

    @Override
    protected void onDescriptionDataSet(final AOfferDescriptionData data) {
        // The cost may not be known when the card is built, so the button is updated here. The
        // update is skipped when no card has been built yet.
        Cost<ICurrency> costForData = getCost();

        if (costButton != null && costForData != null) {
            costButton.setCost(costForData);
        }
    }

    private void initComponents() {
        // The shadow is drawn before the regular background so that it sits beneath the card. The
        // field is read at draw time, so assigning it on the next line is enough.
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };

        shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 180, 20);

        Table bottomShadowTable = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_60_BOTTOM_SHADOW);

        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        titleLabel.setText(
                (presenterData != null) ? presenterData.getTitle() : ""
        );

        costButton = new JuicyCostButton(
                OffsetButton.Style.GREEN_JUICY_50_20,
                GameFont.STROKED_40
        );
        costButton.addListener(UIUtils.getTouchdownConsumeListener());
        Cost<ICurrency> costForData = getCost();

        if (costForData != null) {
            costButton.setCost(costForData);
        }

        // A click on the button runs this widget's startTransaction.
        costButton.setOnClick(this::startTransaction);

        ILabel additionalDescription = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(),
                I18NKeys.DOUBLE_PROFIT_FOREVER.getKey());
        additionalDescription.setWrap(true);

        Image profitIcon = new Image(Resources.getDrawable("ui-profit-icon"));
        profitIcon.setScaling(Scaling.fit);

        Table profitContainer = new Table();
        profitContainer.pad(50, 30, 50, 30).defaults().space(15);
        profitContainer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000025")));
        profitContainer.add(profitIcon).size(87, 85);
        profitContainer.add(additionalDescription).width(670);

        Table banner = constructBanner();
        Table patternsLayer = constructPatternsLayer();
        Table configuredArtOverlay = constructArtOverlay();

        // Layers added with addActor become children before the cell rows, so they draw behind the
        // banner, profit box and button. bottomShadowTable is added last and draws over all of
        // them. The expand defaults share spare height among the three rows.
        content = new Table();
        content.addActor(patternsLayer);
        content.addActor(configuredArtOverlay);
        content.defaults().expand();

        content.add(banner).growX().top();
        content.row();
        content.add(profitContainer).right().padRight(42).height(158);
        content.row();
        content.add(costButton).right().bottom().size(378, 179).padBottom(54).padRight(42);

        content.addActor(bottomShadowTable);
    }

    private Table constructArtOverlay() {
        String iconPath = this.presenterData.getIconPath();

        Image artResource = new Image(Resources.getDrawable(iconPath), Scaling.fit);

        Table particles = constructStarOverlay();

        Table widgetOverlayLayer = new Table();
        widgetOverlayLayer.setFillParent(true);
        // Scaling.fit keeps the art's aspect ratio inside the 886 by 517 cell. The negative bottom
        // pad lets the art hang 15 pixels below the layer.
        widgetOverlayLayer.add(artResource).size(886, 517).expand().bottom().left().padBottom(-15);
        widgetOverlayLayer.addActor(particles);

        return widgetOverlayLayer;
    }

    private Table constructStarOverlay() {
        AnimatedStarWidget s1 = AnimatedStarWidget.make(0.06f, 0.19f, 34);
        AnimatedStarWidget s2 = AnimatedStarWidget.make(0.27f, 0.2f, 35);
        AnimatedStarWidget s3 = AnimatedStarWidget.make(0.35f, 0.25f, 35);
        AnimatedStarWidget s4 = AnimatedStarWidget.make(0.245f, 0.41f, 45);
        AnimatedStarWidget s5 = AnimatedStarWidget.make(0.52f, 0.12f, 35);

        Table particles = new Table();
        particles.setFillParent(true);

        // The stars are added as free actors, so the table's cell layout does not move them.
        particles.addActor(s1);
        particles.addActor(s2);
        particles.addActor(s3);
        particles.addActor(s4);
        particles.addActor(s5);

        return particles;
    }

    private Table constructPatternsLayer() {
        Image p5 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#d9c09c")));
        p5.setScaling(Scaling.fit);

        Image p4 = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#d9c09c")));
        p4.setScaling(Scaling.fit);

        Image p6 = new Image(Resources.getDrawable("permanent-profit-widget-pattern", Color.valueOf("#d9c09c")));
        p6.setScaling(Scaling.fit);

        // Sizes and positions are absolute pixels from the layer's bottom-left corner. Free actors
        // are not laid out by the table, so these values stay as set.
        p5.setSize(55, 60);
        p4.setSize(75, 60);
        p6.setSize(140, 145);

        p5.setPosition(510, 80);
        p4.setPosition(1270, 220);
        p6.setPosition(1205, 3);

        Table patternsLayer = new Table();
        patternsLayer.setFillParent(true);

        patternsLayer.addActor(p5);
        patternsLayer.addActor(p4);
        patternsLayer.addActor(p6);

        return patternsLayer;
    }

    private Table constructBannerTrianglesSegment() {
        Table trianglesSegment = new Table();
        trianglesSegment.defaults().size(115, 72);

        // Eleven full triangles 115 wide plus a half 82 wide span 11*115+82 = 1347 pixels, close
        // to the 1350 width the card is added with.
        for (int i = 0; i < 11; i++) {
            Image triangleFull = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", getDecorationColor()));
            trianglesSegment.add(triangleFull);
        }

        Image triangleHalf = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", getDecorationColor()));
        trianglesSegment.add(triangleHalf).size(82, 72);

        return trianglesSegment;
    }


    private Table constructBanner() {
        Table banner = new Table();
        // The title sits on a top-rounded band in the decoration colour. The triangle row hangs
        // below it in the same colour.
        banner.setBackground(Squircle.SQUIRCLE_70_TOP.getDrawable(getDecorationColor()));
        banner.add(titleLabel).expandX().padTop(20);

        Table trianglesSegment = constructBannerTrianglesSegment();
        Table bannerRoot = new Table();
        bannerRoot.add(banner).growX().height(115);
        bannerRoot.row();
        bannerRoot.add(trianglesSegment);

        return bannerRoot;
    }

    private void assembleCardLayout() {
        card.clearChildren();
        card.setBackground(Squircle.SQUIRCLE_80.getDrawable(getBackgroundColor()));
        card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
        card.setPressedScale(0.98f);
        card.add(content).grow();
        // Called after content is added, so whatever it brings forward is placed above the
        // content.
        card.bringBorderFront();
    }

    /**
     * Both colour getters fall back to white when no presenter data is set.
     */
    private Color getBackgroundColor() {
        return (presenterData != null) ? presenterData.getBackgroundColor() : ColorLibrary.WHITE.getColor();
    }

    private Color getDecorationColor() {
        return (presenterData != null) ? presenterData.getDecorationColor() : ColorLibrary.WHITE.getColor();
    }
}
