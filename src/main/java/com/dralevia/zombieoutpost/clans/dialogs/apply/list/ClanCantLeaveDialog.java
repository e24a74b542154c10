/*
 * Builds a dialog that shows messages only, under the leave-clan title. It has a shaded rounded
 * box holding the main localized message, a smaller second message below it, and a bottom strip
 * with a single OK button that only hides the dialog. The two overrides supply the title and the
 * content to AUniversalDialog. The class keeps no state and takes no callbacks.
 */
package com.dralevia.zombieoutpost.clans.dialogs.apply.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class ClanCantLeaveDialog extends AUniversalDialog {

    @Override
    protected String getDialogTitle() {
        return I18NKeys.LEAVE_CLAN.getKey();
    }

    @Override
    protected void constructContent(Table dialogTable) {
        // The main part goes in the first row and the button strip in the second, so the messages
        // always sit above the OK button.
        Table mainContent = constructMainContent();
        Table bottomContent = constructBottomContent();

        dialogTable.add(mainContent);
        dialogTable.row();
        // growX stretches the strip's background across the full dialog width, while its height
        // stays fixed at 290.
        dialogTable.add(bottomContent).growX().height(290f);
    }

    private Table constructMainContent() {
        ILabel mainLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#514543"), I18NKeys.CANT_LEAVE_CLAN.getKey());
        mainLabel.setWrap(true);
        mainLabel.setAlignment(Align.center);

        ILabel secondLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#6a5d51"), I18NKeys.ASSIGN_OVERSEER_TO_ANOTHER.getKey());
        secondLabel.setWrap(true);
        secondLabel.setAlignment(Align.center);

        Table labelContainer = new Table();
        // The rounded box is 1258 wide and the label inside it is 1113 wide. With centred layout
        // this leaves (1258 - 1113) / 2 = 72.5 on each side, which is why the padding here is
        // vertical only.
        labelContainer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        labelContainer.pad(64f, 0f, 64f, 0f);
        labelContainer.add(mainLabel).width(1113f);

        Table contentTable = new Table();
        // The box is 1258 wide plus 31 on each side, so the content area is 1320 wide.
        contentTable.pad(120f, 31f, 45f, 31f);
        contentTable.add(labelContainer).size(1258f, 235f);
        contentTable.row();
        // The second message is 1115 wide and centred, and it sits 35 below the box.
        contentTable.add(secondLabel).width(1115f).spaceTop(35f);
        return contentTable;
    }

    private Table constructBottomContent() {
        JuicyTextButton okButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_32, I18NKeys.OK.getKey());
        // Tapping OK only hides the dialog; no other action is wired to it.
        okButton.setOnClick(this::hide);

        Table bottomTable = new Table();
        bottomTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        bottomTable.add(okButton).size(461f, 211f);

        return bottomTable;
    }
}
