/*
 * Builds a level badge: a character icon on a light squircle above a white level label, both
 * inside a dark bordered frame. Only the level number changes after construction, through
 * setLevel.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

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
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class RickLevelWidget extends Table {

    protected Image icon;
    protected ILabel levelLabel;

    public RickLevelWidget() {
        icon = new Image(Resources.getDrawable("ui-trade-pass-button-char-icon"));
        icon.setScaling(Scaling.fit);

        levelLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), I18NKeys.LEVEL_N.getKey());
        levelLabel.setAlignment(Align.center);

        Table iconLevelTable = new Table();
        iconLevelTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bebab7")));
        // The negative padding lets the icon overhang the squircle by 12 at the bottom and 4 on
        // each side.
        iconLevelTable.add(icon).grow().padBottom(-12).padLeft(-4).padRight(-4);

        BorderedTable levelWidget = new BorderedTable();

        levelWidget.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#49403d")));
        levelWidget.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#49403d")));

        levelWidget.add(iconLevelTable).width(308).height(285);
        levelWidget.row();
        levelWidget.add(levelLabel).growX().spaceTop(8);
        levelWidget.padBottom(8f);
        // Scales the frame to 98% while pressed, as press feedback.
        levelWidget.setPressedScale(0.98f);

        add(levelWidget);
    }

    /**
     * Formats the LEVEL_N label with the given number, replacing any previous value.
     */
    public void setLevel(int level) {
        levelLabel.format(level);
    }
}
