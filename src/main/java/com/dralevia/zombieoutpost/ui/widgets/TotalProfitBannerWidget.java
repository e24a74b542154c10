/*
 * Draws a dark rounded banner with a profit icon, a localized total-profit caption, the current
 * bonus as a percentage, and an info button that opens the dialog about increasing profit. The
 * percentage label starts blank and is filled only when updateProfitNumber is called. That method
 * reads the combined multiplier from ProfitModesManager, scales it to a percentage in a reused
 * BigNumber, and writes it with a leading plus sign and trailing percent sign.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ProfitModesManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.HowToIncreaseProfitDialog;

public class TotalProfitBannerWidget extends Table {
    private final ILabel profitLabel;
    /**
     * One buffer reused by every update instead of creating a new number each time.
     */
    private final BigNumber totalProfit;

    public TotalProfitBannerWidget() {
        Image profitIcon = new Image(Resources.getDrawable("ui-profit-icon"));

        ILabel totalProfitLabel = Labels.make(GameFont.STROKED_32, Color.WHITE, I18NKeys.TOTAL_PROFIT.getKey());
        // Created without text; it stays blank until updateProfitNumber runs.
        profitLabel = Labels.make(GameFont.STROKED_32, Color.WHITE);

        totalProfit = BigNumber.make();

        Table profitLabelsTable = new Table();
        profitLabelsTable.add(totalProfitLabel)
                .padRight(30f);
        profitLabelsTable.add(profitLabel);


        // The button only opens the dialog; it does not refresh the shown number.
        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

        infoButton.setOnClick(() -> {
            DialogManager.show(HowToIncreaseProfitDialog.class);
        });

        Table parent = new Table();
        parent.setBackground(Squircle.SQUIRCLE_55.getDrawable(Color.valueOf("#373331")));

        parent.add(profitIcon)
                .size(87f, 85f)
                .pad(19f);

        parent.add(profitLabelsTable)
                .height(110f)
                .padRight(20f);

        // expandX with right() gives the button all spare width and pins it to the banner's right
        // side, 30 units from the edge.
        parent.add(infoButton)
                .size(50f)
                .expandX()
                .right()
                .padRight(30f);


        add(parent);
    }

    /**
     * Callers must invoke this whenever the profit multiplier changes, since the banner does not
     * refresh itself.
     */
    public void updateProfitNumber() {
        // The multiplier is scaled to a percentage: a value of 0.25 becomes 25 before formatting.
        float mul = ProfitModesManager.getProfitModesAddedProfitMul();
        totalProfit.set(mul);
        totalProfit.multiply(100f);
        profitLabel.setText(MiscUtils.append("+", totalProfit.getFriendlyString(4, true, true), "%"));

    }
}
