/*
 * A table that shows an optional name label, an icon and a right-aligned count in one row, built
 * through a Builder with defaults. The builder's iconOnly flag picks the layout. The connected
 * layout adds name, icon and count. The icon-only layout skips the name label, so nameLabelCell
 * stays null. Every count setter writes into countLabel.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class NameIconCountWidget extends Table {

    protected ILabel nameLabel;
    protected Image icon;
    protected ILabel countLabel;

    protected Cell<ILabel> nameLabelCell;
    protected Cell<ILabel> countLabelCell;

    public ILabel getNameLabel() {
        return nameLabel;
    }

    public ILabel getCountLabel() {
        return countLabel;
    }

    public Cell<ILabel> getNameLabelCell() {
        return nameLabelCell;
    }

    public Cell<ILabel> getCountLabelCell() {
        return countLabelCell;
    }

    protected NameIconCountWidget(Builder builder) {
        nameLabel = Labels.make(builder.font, builder.labelColor);
        // Without a key the name label is still created but stays empty, so getNameLabel never
        // returns null.
        if (builder.nameLabelKey != null) {
            nameLabel.setText(builder.nameLabelKey);
        }
        icon = new Image(Resources.getDrawable(builder.iconPath), Scaling.fit);
        countLabel = Labels.make(builder.font, builder.labelColor);
        // The count is right-aligned inside its cell, so a wider cell pushes the number toward the
        // row's right end.
        countLabel.setAlignment(Align.right);

        // Only the chosen layout is assembled, so the other layout's cells are never created.
        if (builder.iconOnly) assembleIconCountOnly(builder.iconSize);
        else assembleConnected(builder.iconSize);
    }

    public void setCount(int count) {
        countLabel.setText(count);
    }


    public void setCount(CharSequence string) {
        countLabel.setText(string);
    }

    public void setCountLabelColor(Color color) { countLabel.setColor(color); }

    /**
     * Writes the key string into the count label, not the name label.
     */
    public void setText(I18NKeys key) {
        countLabel.setText(key.getKey());
    }

    public void assembleConnected (int iconSize) {
        nameLabelCell = add(nameLabel);
        // The bottom pad is one tenth of the icon size: with the default 48 the icon sits 4.8
        // units higher than the labels.
        add(icon).size(iconSize).space(5).padBottom(iconSize / 10f);
        countLabelCell = add(countLabel);
    }

    public void assembleIconCountOnly (int iconSize) {
        add(icon).size(iconSize).space(5).padBottom(iconSize / 10f);
        countLabelCell = add(countLabel);
    }

    /**
     * Each setter returns the builder for chaining, and any field left unset keeps its default. A
     * bare build() therefore gives a connected layout with an empty name label and a 48-unit icon.
     */
    public static class Builder {
        private GameFont font = GameFont.BOLD_22;
        private Color labelColor = Color.WHITE;
        private String nameLabelKey = null;
        private String iconPath = "default-icon";
        private int iconSize = 48;
        private boolean iconOnly = false;

        public Builder font(GameFont font) {
            this.font = font;
            return this;
        }

        public Builder labelColor(Color labelColor) {
            this.labelColor = labelColor;
            return this;
        }

        public Builder nameLabelKey(String nameLabelKey) {
            this.nameLabelKey = nameLabelKey;
            return this;
        }

        public Builder iconPath(String iconPath) {
            this.iconPath = iconPath;
            return this;
        }

        public Builder iconSize(int iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public Builder iconOnly(boolean iconOnly) {
            this.iconOnly = iconOnly;
            return this;
        }

        /**
         * Each call creates a new widget from the builder's current values, so one builder can
         * produce several widgets.
         */
        public NameIconCountWidget build() {
            return new NameIconCountWidget(this);
        }
    }
}
