/*
 * Asks the player to confirm resetting the specialization build, showing the refund percent and
 * amount, a notice about the price rising, a cancel button and a reset button with a cost.
 * constructContent assigns the description label and reset button, and reevaluate reuses them to
 * set the current cost and refresh the refund text, so reevaluate needs the content to be built
 * first. Reset hands the work to SpecializationManager.tryResetBuild and then hides the dialog.
 */
package com.dralevia.zombieoutpost.specialization.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class ResetBuildDialog extends AUniversalDialog {
    /**
     * Kept as fields so reevaluate can refresh the text and cost after construction.
     */
    private ILabel resetDescriptionLabel;
    private JuicyCostButton resetButton;

    @Override
    protected void constructContent(Table content) {
        resetDescriptionLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#514543"), I18NKeys.RESET_BUILD_DESCRIPTION.getKey());
        resetDescriptionLabel.setWrap(true);
        resetDescriptionLabel.setAlignment(Align.center);
        // Fills the description with the refund percent, formatted with zero decimals, and the
        // refund amount as read at build time.
        resetDescriptionLabel.format(MiscUtils.formatPercent(SpecializationManager.getRefundPercent(), true, false, 0), SpecializationManager.getRefundAmount());

        Table buttonsSegment = constructButtonsSegment();

        // Outer padding and a 30 gap between the description and the buttons panel.
        content.pad(30, 60, 40, 60).defaults().space(30f);
        content.add(resetDescriptionLabel).width(1105f);
        content.row();
        content.add(buttonsSegment).growY().width(1160);
    }

    private Table constructButtonsSegment() {
        ILabel priceIncreaseLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#493e3b"), I18NKeys.NEXT_RESET_DOUBLE_PRICE.getKey());
        priceIncreaseLabel.setWrap(true);
        priceIncreaseLabel.setAlignment(Align.center);

        JuicyTextButton cancelButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.NO_THANKS.getKey());
        cancelButton.setOnClick(() -> {
            DialogManager.get(ResetBuildDialog.class).hide();
        });

        resetButton = JuicyCostButton.makeAboveText(OffsetButton.Style.RED_JUICY_50_20, GameFont.STROKED_24, GameFont.STROKED_32, I18NKeys.RESET.getKey());
        resetButton.setOnClick(() -> {
            // The dialog hides after tryResetBuild returns, whatever that call did.
            API.get(SpecializationManager.class).tryResetBuild();
            DialogManager.get(ResetBuildDialog.class).hide();
        });

        Table buttonsRow = new Table();
        // A 194 gap keeps the cancel and reset buttons far apart.
        buttonsRow.defaults().space(194f);
        buttonsRow.add(cancelButton).size(360f, 213f);
        buttonsRow.add(resetButton).size(360, 213f);

        Table buttonsSegment = new Table();
        buttonsSegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        buttonsSegment.pad(45f, 0, 30, 0).defaults().space(40f);
        buttonsSegment.add(priceIncreaseLabel).width(1100);
        buttonsSegment.row();
        buttonsSegment.add(buttonsRow);

        return buttonsSegment;
    }

    public void reevaluate () {
        // The cast drops any fraction of the reset cost, e.g. 149.9 becomes a cost of 149 HC.
        Cost cost = Cost.make(Currency.HC, (int) SpecializationManager.getResetCost());
        resetButton.setCost(cost);

        // Formats again with the current values so the refund text matches the present state.
        resetDescriptionLabel.format(MiscUtils.formatPercent(SpecializationManager.getRefundPercent(), true, false, 0), SpecializationManager.getRefundAmount());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.RESET_THIS_BUILD.getKey();
    }
}
