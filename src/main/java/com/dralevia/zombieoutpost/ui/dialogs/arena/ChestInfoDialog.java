/*
 * Shows a chest's reward breakdown in a dialog that has no close button. constructContent builds a
 * reward display widget holding guaranteed and bonus reward blocks, plus an OK button that hides
 * the dialog. setData later fills that widget from a ChestData, so it depends on constructContent
 * having run, since the widget field is only assigned there.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.ChestRewardDisplayWidget;

public class ChestInfoDialog extends ADialog {

    private ChestRewardDisplayWidget chestRewardWidget;
    private EasyTextButton regularClaimButton;

    public ChestInfoDialog() {

    }

    @Override
    protected void constructContent(Table content) {
        // With the close button hidden, the OK button below is left as the visible way to dismiss
        // the dialog.
        closeButton.setVisible(false);

        regularClaimButton = new EasyTextButton(EasyOffsetButton.Style.BLUE_PASTEL_35_25_8_30, GameFont.BOLD_40, I18NKeys.OKAY.getKey());
        regularClaimButton.setOnClick(this::hide);

        chestRewardWidget = new ChestRewardDisplayWidget();
        chestRewardWidget.setSpine(0.53f, 0f);
        // Starts a new row so the OK button sits beneath the widget's existing content rather than
        // beside it.
        chestRewardWidget.row();
        chestRewardWidget.add(regularClaimButton).fill(false).minWidth(580f).height(180f).spaceTop(55f).padBottom(40f);

        ChestRewardDisplayWidget.ChestRewardSegmentWidget guaranteedRewardBlock = chestRewardWidget.getGuaranteedRewardBlock();
        ChestRewardDisplayWidget.ChestRewardSegmentWidget bonusRewardBlock = chestRewardWidget.getBonusRewardBlock();

        guaranteedRewardBlock.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("c2b8b0")));
        bonusRewardBlock.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("c2b8b0")));

        // The two blocks are cells of the widget itself, so their padding is set through its
        // getCell lookup; the bonus block also gets extra space above it.
        chestRewardWidget.getCell(guaranteedRewardBlock).padLeft(40f).padRight(40f);
        chestRewardWidget.getCell(bonusRewardBlock).padLeft(40f).padRight(40f).spaceTop(60f);

        content.add(chestRewardWidget).width(1070f).minHeight(1433f).growY();
    }

    @Override
    protected void constructTitleSegment(Table segment) {
        titleLabel = Labels.make(getTitleFontSize(), FontType.BOLD, getTitleFontColor());
        titleLabel.setText(getDialogTitle());
    }

    public void setData(ChestData chestData){
        chestRewardWidget.initChestData(chestData);
    }
}
