/*
 * Adds a level strip under the basic slot card. The strip is 60 units high, tinted with the common
 * border color, and shows the station's level counted from one.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class ASMRenovationSlotInfoWidget extends ASMBasicRenovationSlotInfoWidget {

    /**
     * Takes its text from the LV_N key. setData fills the number through format.
     */
    private final ILabel level = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());

    public ASMRenovationSlotInfoWidget() {
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable());
        table.add(level).padBottom(10);

        RarityStyle style = PeacefulRarity.COMMON.getStyle();
        // This tinted squircle is the strip's background.
        table.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(style.getBorderColor()));

        table.setVisible(true);

        // Lifts the wrench by 60 units, the height of the strip, so the strip does not cover it.
        backgroundOverlay.getCell(backgroundImage).padBottom(60);

        row();
        // The negative pad lets the strip spread 6 units past its cell on the left, right and
        // bottom, while its top stays flush.
        add(table).growX().height(60).pad(-6).padTop(0);
        // Repeated because this strip is added after the base constructor's own call.
        bringBorderFront();
    }

    @Override
    public void setData(ASMStation<?> cardTower) {
        super.setData(cardTower);

        // Station levels start at zero, so level 0 shows as 1.
        level.format(cardTower.getLevel() + 1);
    }
}
