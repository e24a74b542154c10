/*
 * Base for the rush-event dialogs. It replaces the standard title with a layered header: rotated
 * side pieces, tinted highlight strips, a background plate holding the title label, and a layer of
 * looping animated stars. It also pins the close button to the top right. constructContent only
 * creates the rush-coin currency widget without placing it, so a subclass overriding
 * constructContent must call super first to have currencyWidget set.
 */
package com.dralevia.zombieoutpost.rush.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public abstract class ARushDialog extends ADialog {

    protected ACurrencyWidget currencyWidget;

    public ARushDialog() {
        // Negative side padding lets the header extend 60 pixels past each edge of its cell.
        // titleSegmentCell is already set by the superclass constructor when this runs.
        titleSegmentCell.padLeft(-60);
        titleSegmentCell.padRight(-60);

        initDialogBorder();

        wrapTitle(700);
    }


    @Override
    protected void initTitleSegment() {
        // Touch is disabled on the whole header so its decorative layers never take input meant
        // for controls beneath it.
        titleSegment = constructFancyHeader();
        titleSegment.setTouchable(Touchable.disabled);
    }

    /**
     * Left empty because initTitleSegment builds the entire title.
     */
    @Override
    protected void constructTitleSegment(Table table) {

    }

    @Override
    protected void constructContent(Table content) {
        // Only creates and styles the widget; it is not added to content here, so the subclass
        // decides where it sits.
        currencyWidget = ACurrencyWidget.obtain(CustomCurrency.RUSH_COIN);
        currencyWidget.setStyle(ACurrencyWidget.Style.DEFAULT_BROWN);
    }

    private Table constructFancyHeader() {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor(), getDialogTitle());
        titleLabel.setAlignment(Align.center);

        Image sideL = new Image(Resources.getDrawable("ui-rush-header-side"), Scaling.fit);
        Image sideR = new Image(Resources.getDrawable("ui-rush-header-side"), Scaling.fit);
        // The size is set before the center origin, so the 180-degree turn pivots around the
        // middle of the 100 by 179 image and mirrors the left piece.
        sideR.setSize(100, 179);
        sideR.setOrigin(Align.center);
        sideR.setRotation(180);

        Table overlay = constructAnimatedStarOverlay();

        Table sideContainer = new Table();
        sideContainer.setFillParent(true);
        // Every side cell is 100 by 179 and pushed 160 pixels down. The negative outer pads below
        // move each piece 40 pixels past the header's edges.
        sideContainer.defaults().expandX().padTop(160).size(100, 179);
        sideContainer.add(sideL).left().padLeft(-40);
        sideContainer.add(sideR).right().padRight(-40);


        Image lefSideHighlight = new Image(Resources.getDrawable("ui-rush-header-highlight", Color.valueOf("#DB8834")));
        Image rightSideHighlight = new Image(Resources.getDrawable("ui-rush-header-highlight", Color.valueOf("#DB8834")));

        lefSideHighlight.setScaling(Scaling.fit);
        rightSideHighlight.setScaling(Scaling.fit);

        Table lowerHighlight = new Table();
        lowerHighlight.left();
        lowerHighlight.setFillParent(true);
        lowerHighlight.padBottom(95).padTop(10);
        lowerHighlight.add(lefSideHighlight).width(350).padLeft(160).padTop(2).growY();
        // The -170 left pad pulls the 230-wide right strip back over the 350-wide left strip, so
        // the two overlap.
        lowerHighlight.add(rightSideHighlight).width(230).padTop(3).padBottom(3).growY().padLeft(-170);


        Table fancyContent = new Table();
        fancyContent.padBottom(95);
        fancyContent.setBackground(Resources.getDrawable("ui-rush-header"));
        fancyContent.addActor(lowerHighlight);
        // Kept in titleLabelCell so the inherited dialog code can reach the title's cell.
        titleLabelCell = fancyContent.add(titleLabel);


        Table fancyHeader = new Table();
        fancyHeader.top();
        // Add order sets draw order: the side pieces are drawn first, then the plate with the
        // title, and the star overlay last, on top.
        fancyHeader.addActor(sideContainer);
        fancyHeader.add(fancyContent).grow();
        fancyHeader.addActor(overlay);

        return fancyHeader;

    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        // The -15 right pad pushes the close button slightly past the dialog's right edge.
        overlayTable.add(closeButton).expand().width(135).height(153).top().right().pad(10, 0, 0, -15);
    }

    private Table constructAnimatedStarOverlay() {
        Array<Image> allStars = new Array<>();

        Image firstStar = new Image(Resources.getDrawable("ui-rush-star"), Scaling.fit);
        Image secondStar = new Image(Resources.getDrawable("ui-rush-star"), Scaling.fit);
        Image thirdStar = new Image(Resources.getDrawable("ui-rush-star"), Scaling.fit);

        allStars.add(firstStar);
        allStars.add(secondStar);
        allStars.add(thirdStar);

        Table starsTable = new Table() {
            @Override
            public void layout() {
                super.layout();

                // Stars are repositioned on every layout as fractions of the table size, so they
                // follow resizing. In a 1000 by 200 table the first star centers at (110, 140).
                float width = this.getWidth();
                float height = this.getHeight();

                firstStar.setPosition(width * 0.11f, height * 0.7f, Align.center);
                secondStar.setPosition(width * 0.22f, height * 0.8f, Align.center);
                thirdStar.setPosition(width * 0.80f, height * 0.79f, Align.center);
            }
        };

        starsTable.setFillParent(true);

        firstStar.setSize(90, 90);
        secondStar.setSize(47, 47);
        thirdStar.setSize(45, 45);

        for (int i = 0; i < allStars.size; i++) {
            Image star = allStars.get(i);
            starsTable.addActor(star);
            // Sizes are set before this, so the center origin makes each star spin around its own
            // middle.
            star.setOrigin(Align.center);

            // The delay sits inside the repeating fade sequence, so it recurs every cycle. Star i
            // loops every 1.67 + 0.22·i seconds (1.67, 1.89, 2.11), so the stars drift out of
            // phase while each also turns 180 degrees every 3 seconds.
            star.addAction(Actions.forever(
                    Actions.parallel(
                            Actions.forever(
                                    Actions.sequence(
                                            Actions.delay(i * .22f),
                                            CustomActions.fadeIn(0.6f),
                                            Actions.delay(0.35f),
                                            CustomActions.fadeOut(0.72f))),
                            Actions.forever(Actions.rotateBy(180, 3)))));
        }

        return starsTable;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }
}
