/*
 * Places a localized label on a background badge anchored at the top-left of its parent, slightly
 * outside it. Every padding and the label height are RelativeSizeValue instances bound to this
 * table. They therefore follow its current size at each layout instead of being fixed numbers.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class NewBadgeComponent extends Table {

    public NewBadgeComponent() {
        this.setFillParent(true);

        Table badgeBackground = new Table();

        Drawable backgroundDrawable = Resources.getDrawable("ui-new-badge");

        badgeBackground.setBackground(backgroundDrawable);

        ILabel label = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.NEW_SIMPLE.getKey());
        label.setDynamic(true);
        label.setFitMode(DynamicLabelController.FitMode.HEIGHT);
        label.setAlignment(Align.bottom);

        // Left and bottom paddings and the label height follow this table's height; the right
        // padding follows its width.
        RelativeSizeValue labelPadLeft = new RelativeSizeValue(this, 0.18F, false);
        RelativeSizeValue labelPadRight = new RelativeSizeValue(this, 0.13f, true);
        RelativeSizeValue labelPadBottom = new RelativeSizeValue(this, 0.06f, false);
        RelativeSizeValue labelHeight = new RelativeSizeValue(this, 0.1F, false);
        badgeBackground.add(label).padLeft(labelPadLeft).padRight(labelPadRight).padBottom(labelPadBottom).height(labelHeight).growY();

        // Negative ratios pull the badge past the top-left edge: in a 200 by 200 table it shifts
        // 20 left and 16 up.
        RelativeSizeValue tablePadLeft = new RelativeSizeValue(this, -0.1F, true);
        RelativeSizeValue tablePadTop = new RelativeSizeValue(this, -0.08F, false);

        this.add(badgeBackground).expand().top().left().padLeft(tablePadLeft).padTop(tablePadTop);
    }

    /**
     * Value that always measures the given table, ignoring the context actor passed to get, and
     * multiplies its width or height by the ratio.
     */
    private static class RelativeSizeValue extends Value {

        private final Table target;
        private final float ratio;
        private final boolean widthBased;

        private RelativeSizeValue(Table target, float ratio, boolean widthBased) {
            this.target = target;
            this.ratio = ratio;
            this.widthBased = widthBased;
        }

        @Override
        public float get(Actor context) {
            // Read at layout time, so it tracks later size changes of the target.
            if (widthBased) {
                return target.getWidth() * ratio;
            }

            return target.getHeight() * ratio;
        }

    }

}
