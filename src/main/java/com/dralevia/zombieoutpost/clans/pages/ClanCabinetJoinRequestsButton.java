/*
 * A green button whose caption is two stacked lines, from the JOIN and REQUESTS keys. buildInner
 * overrides the parent's layout: the first line is stored in the inherited label and labelCell, so
 * the parent's enable and disable handling still applies to it. The second line is a private
 * label, which the visuallyEnable and visuallyDisable overrides restyle to match.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class ClanCabinetJoinRequestsButton extends JuicyTextButton {
    private ILabel requestsLabel;

    public ClanCabinetJoinRequestsButton() {
        // The empty text is passed because buildInner creates its own localized labels.
        super(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_28, "");
    }

    @Override
    protected void buildInner(Table internalTable) {
        // Assigned to the inherited field so the parent's enable and disable code restyles this
        // first line.
        label = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.JOIN.getKey());
        label.setAlignment(Align.center);

        requestsLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(),
                I18NKeys.REQUESTS.getKey());
        requestsLabel.setAlignment(Align.center);

        Table labelTable = new Table();
        labelTable.defaults().center().expandX();
        labelCell = labelTable.add(label).padBottom(-8);
        labelTable.row();
        labelTable.add(requestsLabel).padTop(-8);

        internalTable.add(labelTable).expand().center().pad(20).padLeft(30).padRight(30);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // The parent does not know about the second line, so it is set back to the base font and
        // white here, after the parent has handled the first line.
        requestsLabel.setStyle(Resources.getLabelStyle(GameFont.STROKED_28));
        requestsLabel.setColor(ColorLibrary.WHITE.getColor());
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        requestsLabel.setStyle(Resources.getLabelStyle(GameFont.STROKED_28));
        // The second line takes the same disabled colour as the inherited label.
        requestsLabel.setColor(getDisabledLabelColor());
    }
}
