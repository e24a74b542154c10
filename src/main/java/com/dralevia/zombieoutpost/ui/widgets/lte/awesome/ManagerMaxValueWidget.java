/*
 * Shows a level label beside a max badge, with a value label below spanning both columns. setData
 * fills the level and the value text.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ManagerMaxValueWidget extends Table {
    private final ILabel lvlLabel;
    private final ILabel label;
    
    public ManagerMaxValueWidget() {
        // Created with the MISSIONS_LV_N template, which setData fills through format.
        lvlLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());

        label = Labels.make(GameFont.STROKED_28, Color.valueOf("#96f094"));
        label.setAlignment(Align.center);

        Image image = new Image(Resources.getDrawable("ui-max-badge"), Scaling.fit);

        add(lvlLabel).padBottom(11f);
        add(image).size(129, 66).spaceLeft(10f);
        row();
        add(label).colspan(2).growX();
    }

    public void setData(int level, CharSequence text, boolean bigNumber) {
        // Level is zero-based, so level 9 is shown as 10.
        lvlLabel.format(level + 1);
        if (bigNumber) {
            // Reuses the shared builder from MiscUtils, cleared first. For example, text "2.5"
            // becomes "x2.5".
            CharArray builder = MiscUtils.builder;
            builder.setLength(0);
            builder.append("x");
            builder.append(text);
            label.setText(builder);
        } else {
            // Without the prefix, the text is shown as given.
            label.setText(text);
        }
    }

    /**
     * The two-argument form always adds the "x" prefix.
     */
    public void setData(int level, CharSequence text) {
        setData(level, text, true);
    }
}
