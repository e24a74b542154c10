/*
 * A blue recruit button whose content is the localized recruit label followed by a fixed-size
 * recruit icon. The icon is tinted to follow the enabled or disabled look of the label.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class ClanCabinetRecruitButton extends JuicyTextButton {

    private Image icon;

    public ClanCabinetRecruitButton() {
        super(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_28, I18NKeys.RECRUIT.getKey());
    }

    @Override
    protected void buildInner(Table buttonContent) {
        super.buildInner(buttonContent);

        // The label no longer expands, so it and the icon pack together instead of the label
        // taking the spare width.
        labelCell.expand(false, false).pad(20).padLeft(30).padRight(10);

        buttonContent.add(icon = new Image(Resources.getDrawable("ui-clan-recruit-icon"), Scaling.fit)).size(104, 103).padRight(18);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();

        icon.setColor(Color.WHITE);
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();

        // Takes the same disabled colour as the label so both dim together.
        icon.setColor(getDisabledLabelColor());
    }
}
