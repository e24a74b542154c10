/*
 * Supplies the look of one big shop pack offer by overriding hooks of ABigShopPackOfferWidget: a
 * decoration layer of tinted squircles over a gradient, a Spine animation as the art, five star
 * placements, the style and background colors, and the header icon. The decoration table mixes
 * laid-out cells with free actors placed at fixed coordinates, and the order in which children are
 * added sets the draw order. getRewardPayload exposes the payload of the bound item data.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ArenaPackWidget extends ABigShopPackOfferWidget {

    @Override
    protected Table constructContentDecorationLayout () {
        final Color figuresColor = Color.valueOf("#2697e3");

        final Image figure1 = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(figuresColor));

        final Table figure1Wrapper = new Table();
        figure1Wrapper.setFillParent(true);
        // The negative right pad lets this squircle extend 100 units past the wrapper's right
        // edge, so it overhangs the shape stacked with it.
        figure1Wrapper.add(figure1).width(100).expandX().right().padRight(-100);

        final Image figure2 = new Image(Squircle.SQUIRCLE_90_RIGHT.getDrawable(figuresColor));
        final Image figure3 = new Image(Squircle.SQUIRCLE_90_RIGHT.getDrawable(figuresColor));
        final Image figure4 = new Image(Squircle.SQUIRCLE_90_RIGHT.getDrawable(figuresColor));
        final Table figureJointWrapper = new Table();
        figureJointWrapper.defaults().left();
        // Three rows form a stepped shape. Their widths are 80%, 85% and full, and their heights
        // are 40%, 30% and 30% of this table, so together the rows fill its height.
        figureJointWrapper.stack(figure2, figure1Wrapper).width(Value.percentWidth(0.8f, figureJointWrapper)).height(Value.percentHeight(0.4f, figureJointWrapper));
        figureJointWrapper.row();
        figureJointWrapper.add(figure3).width(Value.percentWidth(0.85f, figureJointWrapper)).height(Value.percentHeight(0.3f, figureJointWrapper));
        figureJointWrapper.row();
        figureJointWrapper.add(figure4).growX().height(Value.percentHeight(0.3f, figureJointWrapper));

        final Image background = new Image(Resources.getDrawable("ui/ui-chapter-offers-gradient", Color.valueOf("#22cbfb")));

        final Table backgroundWrapper = new Table();
        backgroundWrapper.setFillParent(true);
        // The gradient is stretched to full width but stays top-aligned at its own height instead
        // of growing vertically.
        backgroundWrapper.add(background).growX().expandY().top();

        final Image decoration1 = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(getStyleColor()));
        // The decorations are added with addActor, not as cells, so the table never moves them.
        // They keep these fixed positions, and only their width is overridden.
        decoration1.setPosition(0, 500);
        decoration1.setWidth(90);

        final Image decoration2 = new Image(Squircle.SQUIRCLE_10.getDrawable(getStyleColor()));
        decoration2.setPosition(1030, 590);
        decoration2.setWidth(130);

        final Image decoration3 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));
        decoration3.setPosition(1150, 105);
        decoration3.setWidth(80);

        final Table layout = new Table();
        // Added first so it draws under the figures column and under the three decorations added
        // after it.
        layout.addActor(backgroundWrapper);
        // The figures column fills the height and takes 55% of the layout width on the left. Its
        // negative bottom pad lets it run 30 units below the layout.
        layout.add(figureJointWrapper).growY().width(Value.percentWidth(0.55f, layout)).expandX().left().padBottom(-30);
        layout.addActor(decoration1);
        layout.addActor(decoration2);
        layout.addActor(decoration3);
        return layout;
    }

    @Override
    protected Table constructArtOverlay () {

        final SpineActor spine = new SpineActor();
        spine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spine.setFromAssetRepository("ui-offer-arena");
        spine.playAnimation("animation");
        spine.setSpineScale(0.98f, 355, 6);

        final Table layout = new Table();
        layout.setFillParent(true);
        layout.add(spine).grow().left().bottom();
        return layout;
    }

    @Override
    protected void initAnimatedStarsLayer (AnimatedStarsLayer layer) {
        layer.addStar(0.19f, 0.8f, 90);
        layer.addStar(0.16f, 0.7f, 45);
        layer.addStar(0.4f, 0.65f, 40);
        layer.addStar(0.6f, 0.37f, 60);
        layer.addStar(0.8f, 0.5f, 60);
    }

    @Override
    protected Color getStyleColor () {
        return Color.valueOf("#0e74ca");
    }

    @Override
    protected Color getBackgroundColor () {
        return Color.valueOf("#36aff4");
    }

    @Override
    protected Drawable getHeaderIcon () {
        return Resources.getDrawable("ui/shop/ui-chapter-offers-icon-arena");
    }

    /**
     * Public accessor for the payload of the item this widget was built from.
     */
    public RewardPayload getRewardPayload () {
        return getItemData().getPayload();
    }
}
