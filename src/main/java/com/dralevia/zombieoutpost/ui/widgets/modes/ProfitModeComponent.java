/*
 * Shows a total profit percentage next to an icon on a rounded, tinted panel; setData takes the
 * value as a fraction and renders it as a percent.
 */
package com.dralevia.zombieoutpost.ui.widgets.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ProfitModeComponent extends Table {

    private final ILabel totalProfitLabel;

    public ProfitModeComponent() {

        Image icon = new Image(Resources.getDrawable("ui-profit-icon"), Scaling.fit);

        totalProfitLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        totalProfitLabel.setAlignment(Align.right);

        pad(6f, 12f, 9f, 22f);
        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000033")));
        add(icon).size(90f);
        add(totalProfitLabel).minWidth(150f).growX().spaceLeft(22f);

        // Fills the label through the same path as later updates, so it is never blank before the
        // first call.
        setData(0f);
    }

    public void setData(float value) {

        // A pooled BigNumber is scaled by 100, so 0.35 becomes 35 before the percent sign is
        // appended, then freed once the text is built, so it must not be held past this method.
        BigNumber pool = BigNumber.pool(value);
        pool.multiply(100f);

        totalProfitLabel.setText(MiscUtils.append(pool.getFriendlyString(4, true, true), "%"));

        pool.free();
    }
}
