/*
 * Draws one rarity's row as a rounded panel tinted with that rarity's border colour, with the
 * rarity name on the left and a percentage on the right.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;

public class RarityProbabilityWidget extends Table {
    Label rarityNameLabel;
    Label percentageLabel;

    public Label getPercentageLabel() {
        return percentageLabel;
    }

    public RarityProbabilityWidget(Rarity rarity) {

        defaults().pad(20);

        MRarity missionRarity = MRarity.from(rarity);

        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));

        rarityNameLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.WHITE.getColor(), missionRarity.getTitle());
        // The percentage label starts empty; callers fill it through getPercentageLabel.
        percentageLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.WHITE.getColor());

        add(rarityNameLabel).left();
        // This empty cell takes up the spare width, pushing the percentage to the right edge.
        add().expandX();
        add(percentageLabel).right();


    }
}
