/*
 * Progress widget that shows a power value. setProgress parses the string into a reused BigNumber
 * and puts its friendly form into an icon-and-count widget drawn on a rounded brown background.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;

public class LeaderboardPowerWidget extends ARealmLeaderboardProgressWidget {
    private final BigNumber power;
    private final NameSpineCountWidget powerWidget;

    public LeaderboardPowerWidget() {
        // One BigNumber is allocated here and overwritten on each setProgress call.
        this.power = BigNumber.make();
        this.powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_28)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .build()
                .addSpine(80, .75f, 20f, 0)
                .addCountLabel();

        powerWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
        // The count label grows to take the remaining width and keeps 25 units of padding on its
        // right.
        powerWidget.getCountLabelCell().padRight(25).growX();
        add(powerWidget).height(65).minWidth(220);
    }

    @Override
    public void setProgress(String progress) {
        // The progress string is parsed by BigNumber.set; for example, the empty pedestal passes
        // "0".
        this.power.set(progress);
        this.powerWidget.setCount(this.power.getFriendlyString());
    }
}
