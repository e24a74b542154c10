/*
 * Shows the fighter's power as a spine icon with a right-aligned white label on a translucent
 * rounded background. setData sets the label to the formatted power calculated from a stat map.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;

public class FighterPowerWidget extends SpineLabelWidget {
    public FighterPowerWidget() {
        super(new Builder()
                .font(GameFont.STROKED_36)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(108)
                .spineScale(1, 15, 6)
                .labelPad(0, 120, 0, 54)
                .labelAlignment(Align.right));
        // The background is black with alpha 0x66, roughly 40 percent opacity.
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000066")));
    }

    public void setData(ObjectFloatMap<MStat> stats) {
        setText(FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower(stats)));
        // The label color is reset to white on every update.
        setLabelColor(ColorLibrary.WHITE.getColor());
    }
}
