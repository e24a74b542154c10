/*
 * A red button with the LEAVE caption followed by an icon. It keeps the parent's label layout,
 * narrows the label's cell, and appends the icon. The icon is tinted to follow the button's
 * enabled or disabled look.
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

public class ClanCabinetLeaveButton extends JuicyTextButton {
    private Image icon;

    public ClanCabinetLeaveButton(){
        super(OffsetButton.Style.RED_JUICY_55_20, GameFont.STROKED_28, I18NKeys.LEAVE.getKey());
    }

    @Override
    protected void buildInner(Table internalTable) {
        super.buildInner(internalTable);

        // Turning off expansion stops the label from taking the spare width, so the icon sits just
        // 10 units after the text instead of being pushed to the edge.
        labelCell.expand(false, false).pad(20).padLeft(30).padRight(10);

        // Scaling.fit keeps the icon's aspect ratio inside its 106x101 cell.
        icon = new Image(Resources.getDrawable("ui-clan-leave-icon"), Scaling.fit);
        internalTable.add(icon).size(106, 101).padRight(18);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // A white tint draws the icon in its own colours. The disabled tint below uses the same
        // colour as the disabled label.
        icon.setColor(Color.WHITE);
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        icon.setColor(getDisabledLabelColor());
    }
}
