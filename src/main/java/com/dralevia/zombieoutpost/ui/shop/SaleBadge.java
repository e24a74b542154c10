/*
 * A badge showing caller-supplied text in large orange type above a localized value caption.
 * setData sets that text verbatim, so any formatting, such as a percent sign, is up to the caller.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SaleBadge extends Table {

    private final Label valueLabel;

    public SaleBadge() {
        setBackground(Resources.getDrawable("ui/ui-chapter-offers-value-badge"));

        valueLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#ffad27"));
        ILabel title = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(),
                I18NKeys.VALUE.getKey());

        padLeft(10).padBottom(40);

        // Negative bottom padding pulls the caption 15 units up under the value text.
        add(valueLabel).padBottom(-15);
        row();
        add(title);
    }

    public void setData(String text) {
        valueLabel.setText(text);
    }
}
