/*
 * Draws a tilted badge over a background drawable: an uppercased, localized VALUE heading stacked
 * above a percentage amount set by setValuePercentAmount.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class SubscriptionValueWidget extends Table {

    private static final Color TEXT_COLOR = Color.valueOf("#d39616");

    private final ILabel valueAmountLabel;

    public SubscriptionValueWidget() {

        ILabel valueLabel = Labels.make(GameFont.BOLD_32, TEXT_COLOR, MiscUtils.keyToUpperCase(I18NKeys.VALUE.getKey()));
        valueLabel.setAlignment(Align.center);

        valueAmountLabel = Labels.make(GameFont.BOLD_40, TEXT_COLOR);
        valueAmountLabel.setAlignment(Align.center);

        Table valueLabelTable = new Table();
        valueLabelTable.add(valueLabel).growX();
        valueLabelTable.row();
        valueLabelTable.add(valueAmountLabel).growX();

        this.setBackground(Resources.getDrawable("ui-subscription-value-bg"));
        this.add(valueLabelTable).grow();
        this.setOrigin(Align.center);
        // Transform must be enabled for scene2d to apply rotation to this group and its children.
        // The centered origin makes the -15 degree turn pivot around the middle, which tilts the
        // badge clockwise.
        this.setTransform(true);
        this.setRotation(-15);
    }

    public void setValuePercentAmount(int value) {
        // A value of 40 is combined with "%" for the amount label, and each call replaces the
        // previous text.
        valueAmountLabel.setText(MiscUtils.append(value, "%"));
    }

}
