/*
 * Big shop pack card for the pet offer that only fills in the hooks of ABigShopPackOfferWidget. It
 * supplies a red style colour, a peach background, the pet header icon, five animated stars, a
 * Spine art overlay and a decoration layer. The decoration layer places two groups of pale cloud
 * squircles in opposite corners through table cells. Groups of style-coloured squircles are laid
 * over the clouds as free actors at fixed coordinates.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.GameUI;

public class PetPackWidget extends ABigShopPackOfferWidget {

    @Override
    protected Color getStyleColor() {
        return Color.valueOf("#e05b49");
    }

    @Override
    protected Color getBackgroundColor() {
        return Color.valueOf("#eab289");
    }

    @Override
    protected Drawable getHeaderIcon() {
        return Resources.getDrawable("ui/shop/ui-chapter-offers-icon-pet");
    }

    @Override
    protected void initAnimatedStarsLayer(AnimatedStarsLayer layer) {
        layer.addStar(0.19f, 0.8f, 90);
        layer.addStar(0.16f, 0.7f, 45);
        layer.addStar(0.4f, 0.65f, 40);
        layer.addStar(0.6f, 0.37f, 60);
        layer.addStar(0.8f, 0.5f, 60);
    }

    /**
     * The overlay table fills its parent, and the Spine actor grows to fill that table, anchored
     * at the bottom left.
     */
    @Override
    protected Table constructArtOverlay() {
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("ui-offer-pet");
        spineActor.playAnimation("animation");
        spineActor.setSpineScale(0.98f, 294, 6);

        Table table = new Table();
        table.setFillParent(true);
        table.add(spineActor).grow().left().bottom();

        return table;
    }

    @Override
    protected Table constructContentDecorationLayout() {
        // Every squircle below takes getStyleColor, so changing that colour recolours all of these
        // shapes at once.
        Image greenSquircle1 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));
        Image greenSquircle2 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));
        Image greenSquircle3 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));

        Table vertGreenRect1 = new Table();
        vertGreenRect1.defaults().space(15);
        // Cells are added without row(), so the squircles in each group sit side by side in a
        // single row, each at its own fixed height.
        vertGreenRect1.add(greenSquircle1).height(111);
        vertGreenRect1.add(greenSquircle2).height(111).padBottom(60);
        vertGreenRect1.add(greenSquircle3).height(111);
        vertGreenRect1.setPosition(100, 400);
        // pack sizes the table to its preferred size; free actors added with addActor are not
        // sized by their parent, so without it the group would keep a zero size.
        vertGreenRect1.pack();

        Image greenSquircle4 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));
        Image greenSquircle5 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));

        Table vertGreenRect2 = new Table();
        vertGreenRect2.defaults().space(15);
        vertGreenRect2.add(greenSquircle4).height(66);
        vertGreenRect2.add(greenSquircle5).height(66).padBottom(40);
        vertGreenRect2.setPosition(300, 180);
        vertGreenRect2.pack();

        // The third group pairs a SQUIRCLE_20 shape with a SQUIRCLE_15 one; the fourth group below
        // does the same across three cells.
        Image greenSquircle6 = new Image(Squircle.SQUIRCLE_20.getDrawable(getStyleColor()));
        Image greenSquircle7 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));

        Table vertGreenRect3 = new Table();
        vertGreenRect3.defaults().space(15);
        vertGreenRect3.add(greenSquircle6).height(110);
        vertGreenRect3.add(greenSquircle7).height(70).padBottom(30);
        vertGreenRect3.setPosition(470, 540);
        vertGreenRect3.pack();

        Image greenSquircle8 = new Image(Squircle.SQUIRCLE_20.getDrawable(getStyleColor()));
        Image greenSquircle9 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));
        Image greenSquircle10 = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));

        Table vertGreenRect4 = new Table();
        vertGreenRect4.defaults().space(15);
        vertGreenRect4.add(greenSquircle8).height(115);
        vertGreenRect4.add(greenSquircle9).height(100).padBottom(100);
        vertGreenRect4.add(greenSquircle10).height(80).padBottom(40);
        vertGreenRect4.setPosition(830, 110);
        vertGreenRect4.pack();

        Image greenVertRect = new Image(Squircle.SQUIRCLE_15.getDrawable(getStyleColor()));
        // A single squircle positioned directly; only its width is set, so its height stays at the
        // size the Image took from its drawable.
        greenVertRect.setPosition(1150, 105);
        greenVertRect.setWidth(80);

        // One pale colour shared by all four cloud shapes, kept separate from the style colour.
        Color c = Color.valueOf("#ebc58c");

        Image cloudFar4 = new Image(Squircle.SQUIRCLE_80_BOTTOM_RIGHT.getDrawable(c));
        Image cloudFar3 = new Image(Squircle.SQUIRCLE_80_BOTTOM_RIGHT.getDrawable(c));

        Table bottomLeftTable = new Table();
        // The left default aligns the narrower lower cloud with the left edge of the wider cloud
        // above it.
        bottomLeftTable.defaults().left();
        bottomLeftTable.add(cloudFar4).size(390, 300);
        bottomLeftTable.row();
        bottomLeftTable.add(cloudFar3).size(280, 200);

        Image cloudFar1 = new Image(Squircle.SQUIRCLE_80_TOP_LEFT.getDrawable(c));
        Image cloudFar2 = new Image(Squircle.SQUIRCLE_80_TOP_LEFT.getDrawable(c));

        Table topRightTable = new Table();
        // The bottom default lines up the two clouds, 320 and 450 high, along their lower edges.
        topRightTable.defaults().bottom();
        topRightTable.add(cloudFar1).size(290, 320);
        topRightTable.add(cloudFar2).size(350, 450);

        Table cloudsLayout = new Table();
        // Both cells expand and split the space between the two cloud groups, and each group's
        // alignment pushes it into its corner.
        cloudsLayout.add(bottomLeftTable).expand().top().left();
        cloudsLayout.add(topRightTable).expand().bottom().right();

        // The squircle groups are added after the cell content, so they draw over the clouds, and
        // as free actors they keep the positions set above.
        cloudsLayout.addActor(vertGreenRect1);
        cloudsLayout.addActor(vertGreenRect2);
        cloudsLayout.addActor(vertGreenRect3);
        cloudsLayout.addActor(vertGreenRect4);
        cloudsLayout.addActor(greenVertRect);

        return cloudsLayout;
    }
}
