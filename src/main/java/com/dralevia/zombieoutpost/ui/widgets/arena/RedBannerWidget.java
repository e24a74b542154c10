/*
 * Shows one centred, white text label on a banner background image, with fixed padding around the
 * text.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class RedBannerWidget extends Table {

    private ILabel textLabel;

    public RedBannerWidget(GameFont fontKey, String text) {
        setBackground(Resources.getDrawable("ui-congrats-banner-background"));

        textLabel = Labels.make(fontKey, ColorLibrary.WHITE.getColor(), text);
        textLabel.setAlignment(Align.center);

        pad(50f, 113f, 50f, 113f);

        // The label grows to fill the space inside the 50 vertical and 113 horizontal padding, so
        // its centring applies across that whole area.
        add(textLabel).grow();

    }


}
