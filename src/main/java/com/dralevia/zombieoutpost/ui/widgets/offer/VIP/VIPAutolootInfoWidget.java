/*
 * Builds a card row with an icon on a tinted left panel, a wrapped and centered caption, and a
 * value label at the right. After construction only the value changes: setLevel looks up the
 * auto-loot speed for a VIP level in MissionBalance and writes it as a multiplier.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer.VIP;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class VIPAutolootInfoWidget extends Table {

    private final ILabel valueLabel;

    public VIPAutolootInfoWidget() {

        Image image = new Image(Resources.getDrawable("ui/icons/ui-autoloot-speed-icon"), Scaling.fit);
        ILabel label = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.AUTO_LOOT_SPEED_INFO.getKey());
        label.setWrap(true);
        label.setAlignment(Align.center);

        // No text is given here, so the value slot stays blank until setLevel fills it.
        valueLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());

        // styling
        Table imageBg = new Table();
        imageBg.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#b792c9")));
        imageBg.add(image).padTop(16).padBottom(12).growX().prefHeight(150);

        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        // The image column is fixed at 280 wide and fills the card's height. The caption's growX
        // cell takes the remaining width, which gives the wrapped text a bound to wrap against.
        add(imageBg).growY().width(280);
        add(label).growX();

        // The padding keeps the multiplier away from the card's rounded right edge.
        add(valueLabel).padRight(75).padBottom(5);
    }

    public void setLevel(int level) {
        float autoLootSpeed = MissionBalance.getAutoLootSpeedForVIPLevel(level);
        // Concatenating a float gives its Java text form, so a speed of 1.5 shows as x1.5 and a
        // whole speed of 2 shows as x2.0.
        valueLabel.setText("x" + autoLootSpeed);
    }
}
