/*
 * A table that pairs a name label, a Spine animation and a count label, created through a Builder.
 * Unlike the icon variant, the constructor creates the parts but adds none of them to the table.
 * The caller chains addNameLabel, addSpine and addCountLabel in the left-to-right order wanted,
 * and the cell getters return null for any label not added. The Spine actor is loaded from the
 * builder's iconPath and plays the builder's animation.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class NameSpineCountWidget extends Table {

    protected ILabel nameLabel;
    protected SpineActor spine;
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

    protected NameSpineCountWidget(Builder builder) {
        nameLabel = Labels.make(builder.font, builder.labelColor);
        spine = new SpineActor();
        // The shared skeleton renderer is assigned before the skeleton is loaded and the animation
        // is queued.
        spine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spine.setFromAssetRepository(builder.iconPath);

        // With the default loop of false, the animation plays through once and is not repeated.
        spine.addAnimation(builder.animation, builder.loop);
        countLabel = Labels.make(builder.font, builder.labelColor);
        countLabel.setAlignment(Align.right);

        // Without a key the name label is still created but stays empty until setName or a later
        // setText.
        if (builder.nameLabelKey != null) {
            nameLabel.setText(builder.nameLabelKey);
        }
    }

    public void setCount(int count) {
        countLabel.setText(count);
    }

    public void setCount(CharSequence string) {
        countLabel.setText(string);
    }

    public void setCountLabelColor(Color color) { countLabel.setColor(color); }

    /**
     * Sets the actor's size and its Spine scale and offset, then adds a square cell with a bottom
     * pad of one tenth of the size; growY lets the cell fill the row height. It returns this so
     * the add calls can be chained.
     */
    public NameSpineCountWidget addSpine (int iconSize, float scale, float x, float y) {
        spine.setSize(iconSize, iconSize);
        spine.setSpineScale(scale, x, y);

        add(spine).size(iconSize).space(5).padBottom(iconSize / 10f).growY();
        return this;
    }

    @Override
    public void setName(String name) {
        // Overrides Actor.setName to write into the name label; because super is not called, the
        // actor's own name is left unchanged.
        nameLabel.setText(name);
    }

    public NameSpineCountWidget addNameLabel () {
        // Keeps the cell so the caller can adjust its layout later through getNameLabelCell.
        nameLabelCell = add(nameLabel);

        return this;
    }

    public NameSpineCountWidget addCountLabel () {
        countLabelCell = add(countLabel);
        return this;
    }

    /**
     * Setters chain and unset fields keep their defaults. A bare build() gives a Spine from
     * "ui-power-icon" playing "idle-static" once, in white bold 22 text.
     */
    public static class Builder {
        private GameFont font = GameFont.BOLD_22;
        private Color labelColor = ColorLibrary.WHITE.getColor();
        private String nameLabelKey = null;
        private String iconPath = "ui-power-icon";
        private String animation = "idle-static";
        private boolean loop = false;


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

        public Builder animation(String animation) {
            this.animation = animation;
            return this;
        }

        public Builder loop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public NameSpineCountWidget build() {
            return new NameSpineCountWidget(this);
        }
    }
}
