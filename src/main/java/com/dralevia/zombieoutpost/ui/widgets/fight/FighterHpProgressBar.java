/*
 * Draws a fighter's health bar, a red fill inside a dark border, with a faint white band and a
 * centered text label laid over it. Because the maximum is set to 1, progress runs on a 0 to 1
 * scale and callers pass the health fraction. The label text is set separately through setHpText.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class FighterHpProgressBar extends ProgressBarWithBorder {

    private final ILabel hpLabel;

    public FighterHpProgressBar () {
        super(Squircle.SQUIRCLE_35.getRegionName(), Squircle.SQUIRCLE_35.getRegionName(), Squircle.SQUIRCLE_35_BORDER.getRegionName(),
                ColorLibrary.WHITE.getColor(), ColorLibrary.RED_LIGHT.getColor(), Color.valueOf("#231f1e"));

        setMaxProgress(1);
        setSpeed(1);

        // A white pixel tinted with low alpha gives a faint band, inset 14 units from each side.
        Image whiteFade = new Image(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("#FFFFFF33")));
        Table table = new Table();
        table.setFillParent(true);
        table.add(whiteFade).growX().height(27).expandY().padBottom(10).padLeft(14).padRight(14);

        hpLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        hpLabel.setAlignment(Align.center);
        Table table1 = new Table();
        table1.setFillParent(true);
        table1.add(hpLabel).grow().padBottom(8);

        // The label table is added last so the text draws above the band.
        addActor(table);
        addActor(table1);
    }

    /**
     * Builds the text from the translated HP stat title, a space and the abbreviated value. hp is
     * truncated to an int first, so 99.9 is shown as the abbreviation of 99.
     */
    public void setHpText (float hp) {
        String title = MStat.HP.getTitle();
        CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(title);
        hpLabel.setText(MiscUtils.append(translatedKey, " ", MiscUtils.numberToAbbreviation((int)hp)));
    }
}
