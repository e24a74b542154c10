/*
 * Row that pairs a wrapped, centered title label with a go-to button; setData points the button at
 * a target and shows that target's title.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.BottomPanelGoToButton;

public class BottomPanelGoToRow extends Table {

    private ILabel label = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"));
    private BottomPanelGoToButton offsetButton;

    public BottomPanelGoToRow() {

        label.setWrap(true);
        label.setAlignment(Align.center);

        offsetButton = new BottomPanelGoToButton();

        // The fixed 630-unit width gives the wrapping label a width to break at; the button is 320
        // by 180 with a 60-unit gap.
        add(label).width(630);
        add(offsetButton).size(320, 180).spaceLeft(60);
    }

    public void setData(URSData.ATargetDataInstance targetDataInstance) {
        offsetButton.setTarget(targetDataInstance);
        label.setText(targetDataInstance.getTitle());
    }
}
