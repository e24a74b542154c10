/*
 * Draws the inner face of the trading pass worker button: an agent picture layered under shine,
 * shadow and corner leaf images, plus a checkmark. reEvaluate reads the controller's worker state
 * and maps it to a ButtonTheme. setTheme then reloads each layer's drawable with that theme's
 * colors and swaps the button style. The shine and shadow images are created empty and get
 * drawables only from setTheme, so they stay blank until reEvaluate runs. Only the assigned state
 * shows the checkmark.
 */
package com.dralevia.zombieoutpost.ui.buttons.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassAsmController;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class TradingPassASMWorkerButton extends OffsetButton {

    private Image topLeftShineImage;
    private Image topHalfShineImage;
    private Image bottomRightShineImage;
    /**
     * The border of the corner leaf; setTheme sets its background, and bottomLeafInner sits inside
     * it.
     */
    private Table bottomLeafBackground;
    private Image bottomLeafInner;

    /**
     * Visible only in the ASSIGNED state; the other two states hide it.
     */
    private Image checkmarkImage;

    public TradingPassASMWorkerButton() {
        // Starts with the inactive style; the theme colors are applied only when reEvaluate is
        // called.
        build(Style.TRADING_PASS_WORKER_BUTTON_INACTIVE);
    }

    @Override
    protected void buildInner(Table container) {
        super.buildInner(container);

        topLeftShineImage = new Image();
        topLeftShineImage.setScaling(Scaling.fit);

        bottomRightShineImage = new Image();
        bottomRightShineImage.setScaling(Scaling.fit);

        topHalfShineImage = new Image();

        checkmarkImage = new Image(Resources.getDrawable("ui-daily-bonus-mark"), Scaling.fit);

        // The leaf segment must be built before it is wrapped below, and building it also fills
        // the two leaf fields that setTheme relies on.
        Table bottomLeafSegment = constructBottomLeafSegment();

        // Each layer goes into the container through UIUtils.wrap and is then positioned with the
        // returned cell: the overlay along the top, the shine top-left, the shadow and leaf
        // bottom-right.
        UIUtils.wrap(topHalfShineImage, container).growX().top().pad(8);
        UIUtils.wrap(topLeftShineImage, container).top().left().size(38, 34).pad(8);
        UIUtils.wrap(bottomRightShineImage, container).bottom().right().size(84, 54).pad(8);
        UIUtils.wrap(bottomLeafSegment, container).bottom().right().padRight(8).padBottom(8).size(50, 48);
        // Negative side padding lets the 60-unit checkmark reach 5 units past the padding around
        // it, so it sits over the leaf corner.
        UIUtils.wrap(checkmarkImage, container).bottom().right().padRight(-5).size(60).padLeft(-5);

        Image agentImage = new Image(Resources.getDrawable("ui-trade-pass-button-char-icon"), Scaling.fit);
        container.add(agentImage).pad(12).grow();
        // The agent is added last but moved to the back, so every overlay draws on top of it.
        agentImage.toBack();
    }

    /**
     * Keeps the border table and inner image in fields so setTheme can recolor both. The inner
     * image starts with the untinted check frame until a theme replaces it.
     */
    private Table constructBottomLeafSegment() {
        bottomLeafBackground = new Table();
        bottomLeafInner = new Image(Resources.getDrawable("ui-worker-assign-button-frame-check-bg-1"), Scaling.fit);

        UIUtils.wrap(bottomLeafInner, bottomLeafBackground).grow().padTop(6).padLeft(6);

        return bottomLeafBackground;
    }

    private void setState(TradingPassAsmController.WorkerState state) {
        // A null state throws NullPointerException at the switch, and any constant not listed
        // leaves the current theme and checkmark unchanged.
        switch (state) {
            case ASSIGNED:
                setTheme(ButtonTheme.ASSIGNED);
                checkmarkImage.setVisible(true);
                break;
            case NOT_ASSIGNED:
                setTheme(ButtonTheme.NOT_ASSIGNED);
                checkmarkImage.setVisible(false);
                break;
            case SUBSCRIPTION_INACTIVE:
                setTheme(ButtonTheme.SUBSCRIPTION_INACTIVE);
                checkmarkImage.setVisible(false);
                break;
        }
    }

    public void reEvaluate() {
        TradingPassAsmController.WorkerState state = TradingPassAsmController.getWorkerState();
        setState(state);
    }

    /**
     * Each layer is reloaded by drawable name with the color the theme gives for that layer, and
     * the button style is changed last.
     */
    private void setTheme(ButtonTheme theme) {
        topHalfShineImage.setDrawable(Resources.getDrawable("ui-worker-assign-button-frame-overlay", theme.getTopHalfShineColor()));
        bottomRightShineImage.setDrawable(Resources.getDrawable("ui-worker-assign-button-frame-shadow", theme.getBottomRightShineColor()));
        topLeftShineImage.setDrawable(Resources.getDrawable("ui-worker-assign-button-frame-shine", theme.getTopLeftShineColor()));
        bottomLeafBackground.setBackground(Resources.getDrawable("ui-worker-assign-button-frame-check-bg-2", theme.getBottomLeafBorderColor()));
        bottomLeafInner.setDrawable(Resources.getDrawable("ui-worker-assign-button-frame-check-bg-1", theme.getBottomLeafInnerColor()));

        setStyle(theme.getButtonStyle());
    }

    /**
     * Holds the colors and button style for each worker state. The values are passed in
     * constructor order: offset, background, top-left shine, bottom-right shine, top-half shine,
     * leaf border, leaf inner, then style.
     */
    public enum ButtonTheme {
        SUBSCRIPTION_INACTIVE(
            Color.valueOf("#918377"),
            Color.valueOf("#d8cfc1"),
            Color.valueOf("#ffffff"),
            Color.valueOf("#b5a997"),
            Color.valueOf("#fdf3e2"),
            Color.valueOf("#b5a997"),
            Color.valueOf("#fdf3e2"),
            Style.TRADING_PASS_WORKER_BUTTON_INACTIVE
        ),
        /**
         * NOT_ASSIGNED and ASSIGNED share all seven colors and differ only in the button style, so
         * the checkmark is the only visible layer that tells them apart.
         */
        NOT_ASSIGNED(
            Color.valueOf("#871a0a"),
            Color.valueOf("#cd3922"),
            Color.valueOf("#ffc897"),
            Color.valueOf("#9f0b0b"),
            Color.valueOf("#ff614a"),
            Color.valueOf("#9f0b0b"),
            Color.valueOf("#ff614a"),
            Style.TRADING_PASS_WORKER_BUTTON_UNASSIGNED
        ),
        ASSIGNED(
            Color.valueOf("#871a0a"),
            Color.valueOf("#cd3922"),
            Color.valueOf("#ffc897"),
            Color.valueOf("#9f0b0b"),
            Color.valueOf("#ff614a"),
            Color.valueOf("#9f0b0b"),
            Color.valueOf("#ff614a"),
            Style.TRADING_PASS_WORKER_BUTTON_ASSIGNED
        );

        final Color offsetColor;
        final Color backgroundColor;
        final Color topLeftShineColor;
        final Color bottomRightShineColor;
        final Color topHalfShineColor;
        final Color bottomLeafBorderColor;
        final Color bottomLeafInnerColor;
        final OffsetButton.Style buttonStyle;

        /**
         * A new constant must list its colors in this same order, or they are assigned to the
         * wrong layers.
         */
        ButtonTheme(Color offsetColor, Color backgroundColor, Color topLeftShineColor, Color bottomRightShineColor, Color topHalfShineColor, Color bottomLeafBorderColor, Color bottomLeafInnerColor, OffsetButton.Style buttonStyle) {
            this.offsetColor = offsetColor;
            this.backgroundColor = backgroundColor;
            this.topLeftShineColor = topLeftShineColor;
            this.bottomRightShineColor = bottomRightShineColor;
            this.topHalfShineColor = topHalfShineColor;
            this.bottomLeafBorderColor = bottomLeafBorderColor;
            this.bottomLeafInnerColor = bottomLeafInnerColor;
            this.buttonStyle = buttonStyle;
        }

        public Color getOffsetColor() {
            return offsetColor;
        }

        public Color getBackgroundColor() {
            return backgroundColor;
        }

        public Color getTopLeftShineColor() {
            return topLeftShineColor;
        }

        public Color getBottomRightShineColor() {
            return bottomRightShineColor;
        }

        public Color getTopHalfShineColor() {
            return topHalfShineColor;
        }

        public Color getBottomLeafBorderColor() {
            return bottomLeafBorderColor;
        }

        public Color getBottomLeafInnerColor() {
            return bottomLeafInnerColor;
        }

        public OffsetButton.Style getButtonStyle() {
            return buttonStyle;
        }
    }


}
