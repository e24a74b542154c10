/*
 * A label with a spine animation icon pinned to its left edge, configured through a Builder that
 * has a default for every option. The constructor places the label in the table layout. The spine
 * goes into a separate fill-parent table added as a plain actor, so the icon overlays the label
 * row instead of taking its own column. After construction, only the text and the color can be
 * changed.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.GameUI;

public class SpineLabelWidget extends Table {

    private final ILabel label;
    private final SpineActor spine;

    /**
     * Each setter returns the builder for chaining, and any option left unset keeps the default
     * given below.
     */
    public static class Builder {
        private GameFont font = GameFont.BOLD_22;
        private Color labelColor = Color.WHITE;
        private String text = "";
        private String iconPath = "default-icon";
        private String animation = "idle-static";
        private boolean loop = false;
        /**
         * Used for both the actor size and the cell size, so the icon area is always square.
         */
        private int spineSize = 64;
        private float spineScale = 1f;
        private float spineOffsetX = 0f;
        private float spineOffsetY = 0f;


        private int labelPadTop = 0;
        private int labelPadLeft = 0;
        private int labelPadBottom = 0;
        private int labelPadRight = 0;
        /**
         * Aligns the label's cell in the row; the text inside the label is always centered by the
         * constructor.
         */
        private int labelAlignment = Align.center;

        public Builder() {

        }

        public Builder font(GameFont font) {
            this.font = font;
            return this;
        }

        public Builder labelColor(Color labelColor) {
            this.labelColor = labelColor;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder iconPath(String iconPath) {
            this.iconPath = iconPath;
            return this;
        }

        public Builder animation(String animation) {
            this.animation = animation;
            return this;
        }

        public Builder loop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder spineSize(int spineSize) {
            this.spineSize = spineSize;
            return this;
        }

        /**
         * The three values are set together and passed unchanged to SpineActor.setSpineScale.
         */
        public Builder spineScale(float spineScale, float spineOffsetX, float spineOffsetY) {
            this.spineScale = spineScale;
            this.spineOffsetX = spineOffsetX;
            this.spineOffsetY = spineOffsetY;
            return this;
        }

        /**
         * The order is top, left, bottom, right, the same as Table cell pad.
         */
        public Builder labelPad(int labelPadTop, int labelPadLeft, int labelPadBottom, int labelPadRight) {
            this.labelPadTop = labelPadTop;
            this.labelPadLeft = labelPadLeft;
            this.labelPadBottom = labelPadBottom;
            this.labelPadRight = labelPadRight;
            return this;
        }

        public Builder labelAlignment(int labelAlignment) {
            this.labelAlignment = labelAlignment;
            return this;
        }

        public SpineLabelWidget build() {
            return new SpineLabelWidget(this);
        }
    }

    protected SpineLabelWidget(Builder builder) {
        label = Labels.make(builder.font, builder.labelColor, builder.text);
        // Centered whatever labelAlignment is, because that setting applies to the cell instead.
        label.setAlignment(Align.center);

        Table table = new Table();

        spine = new SpineActor();
        spine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spine.setFromAssetRepository(builder.iconPath);
        spine.addAnimation(builder.animation, builder.loop);
        spine.setSpineScale(builder.spineScale, builder.spineOffsetX, builder.spineOffsetY);
        spine.setSize(builder.spineSize, builder.spineSize);

        table.setFillParent(true);
        // The cell expands across the widget and aligns left, so the icon stays at the left edge
        // at any width.
        table.add(spine).size(builder.spineSize).expandX().left();

        add(label)
                .pad(builder.labelPadTop, builder.labelPadLeft, builder.labelPadBottom, builder.labelPadRight)
                .align(builder.labelAlignment)
                .expandX();

        // Added after the label, so the icon is drawn on top of it.
        addActor(table);
    }

    public void setText(String text) {
        label.setText(text);
    }

    /**
     * Overrides the builder's labelColor, which only sets the starting color.
     */
    public void setLabelColor(Color color) {
        label.setColor(color);
    }
}
