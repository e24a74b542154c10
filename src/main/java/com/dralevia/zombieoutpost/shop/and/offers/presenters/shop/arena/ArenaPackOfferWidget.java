/*
 * Arena-themed pack offer card built on the notch pack widget. Presenter data supplies the
 * colours, card height, title and an optional Spine animation. configurePackWidget passes these to
 * the parent's builder, together with three squircle decoration layouts built here.
 * refreshContentSegment rebuilds the rewards from the payload on a translucent rounded backing,
 * putting special rewards ahead of the rest.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ANotchShopPackOfferWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ArenaPackOfferWidget extends ANotchShopPackOfferWidget<ArenaPackPresenterData> {

    @Override
    public void initialize(ArenaPackPresenterData presenterData) {
        // The parent's initialize runs first, so the configured card height replaces whatever
        // height cardCell got there. Skipped when there is no card cell.
        super.initialize(presenterData);

        if (cardCell != null) {
            cardCell.height(presenterData.getCardHeight());
        }
    }

    @Override
    protected String getOfferTitleText() {
        return presenterData != null ? presenterData.getTitle() : "";
    }

    @Override
    protected void configurePackWidget(AShopPackOfferWidget.Builder builder) {
        // Without presenter data the builder keeps its defaults. The dark colour is shared by the
        // style, title and bottom decorations; the light colour is used only by the content
        // pattern.
        if (presenterData == null) return;

        Color darkDecorationColor = presenterData.getDarkDecorationColor();
        builder.styleColor(darkDecorationColor)
                .backgroundColor(presenterData.getBackgroundColor())
                .headerIcon(Resources.getDrawable("ui-pack-offer-icon-arena"))
                .rewardWidth(180)
                .rewardHeight(184)
                .titleDecorationLayout(constructTitleDecorationLayout(darkDecorationColor))
                .contentDecorationLayout(constructPatternDecorationLayer())
                .bottomDecorationLayout(constructBottomDecorationLayout(darkDecorationColor));
    }

    @Override
    protected Table constructIconLayer() {
        Table iconLayer = new Table();
        iconLayer.setFillParent(true);

        Drawable icon = getHeaderIcon();
        if (icon == null) return iconLayer;

        // The negative top pad lifts the icon 78 units above the layer's top edge.
        iconLayer.add(new Image(icon, Scaling.fit)).expand().top().left().padTop(-78);

        return iconLayer;
    }

    @Override
    protected Table constructTitleSegment() {
        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), getOfferTitleText());
        titleLabel.setAlignment(Align.left);
        titleLabel.setDynamic(true);

        Table titleLine = new Table();
        titleLine.defaults().space(20f);
        titleLine.add(titleLabel).width(800).height(65).expandX().left().padLeft(200);

        return titleLine;
    }

    /**
     * Stacks a 475-wide, right-aligned strip over a full-width bar 80 high. The -25 bottom pad
     * makes the strip overlap the bar by 25 units.
     */
    private Table constructBottomDecorationLayout(Color color) {

        Image bottomShape = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(color));
        Image rightShape = new Image(Squircle.SQUIRCLE_50_LEFT.getDrawable(color));

        Table bottomLayout = new Table();
        bottomLayout.add(rightShape).expandX().right().padBottom(-25).padRight(8).width(475).height(100);
        bottomLayout.row();
        bottomLayout.add(bottomShape).growX().height(80);

        return bottomLayout;
    }

    /**
     * Builds a full-width band 125 high with a 655-wide strip pinned to its bottom left. The
     * strip's -43 bottom pad pushes it 43 units below the band.
     */
    private Table constructTitleDecorationLayout(Color color) {
        Image squircleTop = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(color));
        Image squircleRight = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(color));

        Table squircleRightLayer = new Table();
        squircleRightLayer.setFillParent(true);
        squircleRightLayer.add(squircleRight).expand().bottom().left().width(655).padBottom(-43);

        Table layeredSquircleTop = new Table();
        layeredSquircleTop.add(squircleTop).height(125).growX();
        layeredSquircleTop.addActor(squircleRightLayer);

        return layeredSquircleTop;
    }

    @Override
    protected void refreshContentSegment() {
        // Children and background are cleared before the payload check. With no payload the
        // segment is left empty and unstyled instead of showing stale rewards.
        if (contentSegment == null) return;

        contentSegment.clearChildren();
        contentSegment.setBackground((Drawable) null);

        if (payload == null) return;

        // The lists are cleared on every refresh, so repeated refreshes do not collect duplicates.
        specialRewards.clear();
        remainingRewards.clear();

        for (ARewardPayload rewardPayload : payload.getRewards()) {
            if (rewardPayload.isSpecial()) {
                specialRewards.add(rewardPayload);
            } else {
                remainingRewards.add(rewardPayload);
            }
        }

        WidgetsContainer container = new WidgetsContainer((int) getRewardWidth(), (int) getRewardHeight(), 3, 30);

        // Special rewards are added before the others, so they come first in the container. Their
        // special background is scaled to 1.6.
        for (ARewardPayload special : specialRewards) {
            ARewardWidget widget = ARewardWidget.obtain(special);
            widget.setSpecialBackgroundScale(1.6f);
            widget.makeTouchdownConsumable();
            container.add(widget);
        }

        for (ARewardPayload reward : remainingRewards) {
            ARewardWidget widget = ARewardWidget.obtain(reward);
            widget.makeTouchdownConsumable();
            container.add(widget);
        }

        contentSegment.pad(20f, 27f, 17f, 27f);
        // The backing is black with alpha 0x55, about one third opacity.
        contentSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000055")));
        contentSegment.add(container);
        // The alignment and top pad of the inherited content cell are set again on every refresh.
        contentSegmentCell.right().padTop(40f);
    }

    @Override
    protected Table constructArtOverlay() {
        // Assumes presenterData is set. A null or empty spine name gives no art layer.
        String spineName = presenterData.getSpineName();
        if (spineName == null || spineName.isEmpty()) return null;

        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository(spineName);
        spineActor.playAnimation("animation");
        spineActor.setSpineScale(1f, 115f, -86f);

        Table artLayer = new Table();
        artLayer.setFillParent(true);
        artLayer.add(spineActor).size(878, 673).left().bottom();

        return artLayer;
    }

    @Override
    protected boolean isBottomShadowAboveArtOverlay() {
        return true;
    }

    /**
     * The shapes are added with addActor instead of as cells, so the Table layout leaves their
     * fixed sizes and positions alone. The gradient layer fills the parent and is added last, so
     * it draws over all of them.
     */
    private Table constructPatternDecorationLayer() {
        Color decorationColor = presenterData.getLightDecorationColor();
        Color decorationColor2 = presenterData.getDarkDecorationColor();

        Image patternRight90 = new Image(Squircle.SQUIRCLE_90_RIGHT.getDrawable(decorationColor));
        // Scale is applied when drawing, so this 180-high shape renders 360 high while its layout
        // height stays 180.
        patternRight90.setScaleY(2f);
        Image patternRight80 = new Image(Squircle.SQUIRCLE_80_RIGHT.getDrawable(decorationColor));
        Image patternTop90 = new Image(Squircle.SQUIRCLE_90_TOP.getDrawable(decorationColor));
        Image patternRight25 = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(decorationColor));

        Image pattern20Circle = new Image(Squircle.SQUIRCLE_20.getDrawable(decorationColor2));
        Image pattern15Circle = new Image(Squircle.SQUIRCLE_15.getDrawable(decorationColor2));
        Image pattern25Circle = new Image(Squircle.SQUIRCLE_25.getDrawable(decorationColor2));


        patternRight90.setSize(600, 180);
        patternRight80.setSize(675, 175);
        patternTop90.setSize(770, 145);
        patternRight25.setSize(330, 50);

        pattern20Circle.setSize(75f, 40f);
        pattern15Circle.setSize(115f, 30f);
        pattern25Circle.setSize(100f, 50f);

        patternRight90.setPosition(0, 215);
        patternRight80.setPosition(0, 50);
        patternTop90.setPosition(0, -90);
        patternRight25.setPosition(375, 440);
        pattern20Circle.setPosition(10, 475);
        pattern15Circle.setPosition(1057, 530);
        pattern25Circle.setPosition(1150, 40);

        Image gradient = new Image(Resources.getDrawable("ui-chapter-offers-gradient", Color.valueOf("#72f6ff40")));

        Table gradientLayer = new Table();
        gradientLayer.setFillParent(true);
        gradientLayer.add(gradient).growX().expandY().top();

        Table pattern = new Table();
        pattern.addActor(patternRight90);
        pattern.addActor(patternRight80);
        pattern.addActor(patternTop90);
        pattern.addActor(patternRight25);
        pattern.addActor(pattern20Circle);
        pattern.addActor(pattern15Circle);
        pattern.addActor(pattern25Circle);
        pattern.addActor(gradientLayer);

        return pattern;
    }

}
