/*
 * Shows a manager's upgrade requirement: owned cards against the needed count, the upgrade
 * currency cost, and an upgrade button below. refresh fills the cards and cost view and tints text
 * red where the player falls short. setMaxed replaces that view with a centred maxed label and
 * greys out the button. Both methods swap the actor in the same top cell and repack, so the widget
 * resizes.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class ASMManagerUpgradeWidget extends Table {
    private final ILabel cardsLabel;
    private final ILabel ucLabel;
    private final Table maxedView;
    private final Image ucIcon;
    private final TextOffsetButton upgradeButton;
    private final Table currenciesView;
    private final Cell<Table> topViewCell;

    public TextOffsetButton getUpgradeButton() {
        return upgradeButton;
    }

    public ASMManagerUpgradeWidget() {
        setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bebab7")));

        cardsLabel = Labels.make(GameFont.STROKED_28);
        ucLabel = Labels.make(GameFont.STROKED_28);
        var maxedLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.OLD_SILVER.getColor(), I18NKeys.MAXED.getKey());
        maxedLabel.setAlignment(Align.center);

        maxedView = new Table();
        maxedView.add(maxedLabel).grow();

        ucIcon = new Image();
        ucIcon.setScaling(Scaling.fit);

        upgradeButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32, I18NKeys.UPGRADE_UPPERCASE.getKey());
        upgradeButton.getLabelCell().pad(0);
        upgradeButton.setTextColorAsBackground();
        upgradeButton.setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());

        Image icon = new Image(Resources.getDrawable("ui-lte-cards-icon"), Scaling.fit);

        currenciesView = new Table();
        currenciesView.add(icon).size(91,93);
        currenciesView.add(cardsLabel).spaceLeft(5);
        currenciesView.add(ucIcon).spaceLeft(45).size(91,95);
        currenciesView.add(ucLabel).spaceLeft(5);

        padTop(35);

        // The top cell is kept so refresh and setMaxed can swap its actor without rebuilding the
        // layout.
        topViewCell = add(currenciesView);
        row();
        add(upgradeButton).growX().height(172).spaceTop(22);
    }

    public void setMaxed() {
        topViewCell.setActor(maxedView);
        upgradeButton.visuallyDisable();
        pack();
    }

    /**
     * Each call first restores white cost text and an enabled button, since an earlier call or
     * setMaxed may have changed them. The currency held is read from the rush save state rather
     * than passed in.
     */
    public void refresh(int cardsMax, int cardsAmount, int upgradeCost) {
        ucLabel.setText(MiscUtils.numberToAbbreviation(upgradeCost));
        ucLabel.setColor(ColorLibrary.WHITE.getColor());

        int ucAmount = ASMRushController.get().getSaveState().getState().getUpgradeCurrency();

        upgradeButton.visuallyEnable();

        CharArray builder = MiscUtils.builder;
        builder.setLength(0);

        // When short on cards, only the owned count is wrapped in colour markup, so 3 of 10 reads
        // as a red 3 followed by /10. The button text also turns red.
        if (cardsAmount < cardsMax) {
            builder.append("[#ff5353]").append(cardsAmount).append("[]").append("/").append(cardsMax);
            cardsLabel.setText(builder);

            upgradeButton.getLabel().setColor(ColorLibrary.PERSIAN_RED.getColor());
        } else {
            builder.append(cardsAmount).append("/").append(cardsMax);
            cardsLabel.setText(builder);
        }

        // The button text also turns red when held currency is below the cost, so it is red if
        // either requirement is unmet.
        if (ucAmount < upgradeCost) {
            upgradeButton.getLabel().setColor(ColorLibrary.PERSIAN_RED.getColor());
            ucLabel.setColor(Color.valueOf("#ff5353"));
        }

        ucIcon.setDrawable(Currency.UC.getDrawable());

        // Restores the currencies view in case setMaxed had swapped it out, then pack resizes the
        // widget to fit it.
        topViewCell.setActor(currenciesView);
        pack();
    }
}
