/*
 * A table with a badge background that shows a large orange value text above a localized caption.
 * setData replaces only the value text; the caption is fixed when the badge is built.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities;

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
        setBackground(Resources.getDrawable("ui-chapter-offers-value-badge"));

        valueLabel = Labels.make(GameFont.STROKED_36, Color.valueOf("#ffad27"));
        ILabel valueDescriptionLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.VALUE.getKey());

        padLeft(10f);
        padBottom(40f);

        // The negative bottom padding pulls the caption up toward the value text.
        add(valueLabel).padBottom(-15f);
        row();
        add(valueDescriptionLabel);
    }

    public void setData(String costLabel) {
        valueLabel.setText(costLabel);
    }
}
