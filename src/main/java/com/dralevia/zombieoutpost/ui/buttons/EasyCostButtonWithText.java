/*
 * Purchase button that shows a localized label above a rounded box holding the cost's currency
 * icon and amount, paid from save-data currencies. Clicking checks the save data's canAfford and
 * runs either the success or the failure callback. The ordinary click setter is overridden to do
 * nothing, so that check stays in place. updateButtonVisuals fills the cost widget from the
 * inherited cost and then picks the enabled or disabled look by affordability.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.TextIconWidget;

public class EasyCostButtonWithText extends EasyCostButton {

    private ILabel label;
    private TextIconWidget costWidget;
    private Table costContainer;
    private Cell<Table> costContainerCell;
    private Runnable onPurchaseSuccess;
    private Runnable onPurchaseFail;
    /**
     * Label colour while enabled. The three-argument constructor defaults it to the style's
     * enabled background colour.
     */
    private Color labelEnabledColor;

    public Cell<Table> getCostContainerCell() {
        return costContainerCell;
    }

    public ILabel getLabel() {
        return label;
    }

    public void setOnPurchaseSuccess(Runnable onPurchaseSuccess) {
        this.onPurchaseSuccess = onPurchaseSuccess;
    }

    public void setOnPurchaseFail(Runnable onPurchaseFail) {
        this.onPurchaseFail = onPurchaseFail;
    }

    public EasyCostButtonWithText(Style style, GameFont font, String labelKey) {
        this(style, font, labelKey, style.getEnabledBackgroundColor());
    }

    public EasyCostButtonWithText(Style style, GameFont font, String labelKey, Color labelEnabledColor) {
        // Passing false defers building so the label can be created first, since buildInner adds
        // it to the table.
        super(false, style, font);
        this.labelEnabledColor = labelEnabledColor;

        initLabel(font, labelKey);
        build(style);

        // super.setOnClick is needed because this class's own override ignores calls. A missing
        // cost makes clicks do nothing.
        super.setOnClick(() -> {
            if (cost == null) return;

            if (API.get(SaveData.class).canAfford(cost)) {
                if (onPurchaseSuccess != null) {
                    onPurchaseSuccess.run();
                }
            } else {
                if (onPurchaseFail != null) {
                    onPurchaseFail.run();
                }
            }
        });
    }

    private void initLabel(GameFont font, String labelKey) {
        label = Labels.make(font, labelEnabledColor, labelKey);
    }

    @Override
    protected void buildInner(Table inner) {
        // The cost widget and its squircle box are created here, so they exist only after build
        // has run.
        costWidget = TextIconWidget.MAKE_FOR_COST();
        costContainer = new Table();
        costContainer.setBackground(Squircle.SQUIRCLE_20.getDrawable(style.getEnabledBackgroundColor()));
        costContainer.pad(5, 15, 5, 15).defaults().space(5);
        costContainer.add(costWidget);

        inner.add(label);
        inner.row();
        // The cell is kept so callers can adjust the cost box's layout through
        // getCostContainerCell.
        costContainerCell = inner.add(costContainer).height(85).spaceTop(4);
    }

    @Deprecated
    @Override
    public void setOnClick(Runnable onClick) {
        // clicks are handled through onPurchaseSuccess / onPurchaseFail
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        label.setColor(labelEnabledColor);
        costContainer.setBackground(Squircle.SQUIRCLE_20.getDrawable(style.getEnabledBackgroundColor()));
        costWidget.getImage().setColor(Color.WHITE);
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        label.setColor(style.getDisabledBackgroundColor());
        costContainer.setBackground(Squircle.SQUIRCLE_20.getDrawable(style.getDisabledBackgroundColor()));
        // The disabled look tints the currency icon red and swaps the box to the style's disabled
        // colour. visuallyEnable resets the icon to white.
        costWidget.getImage().setColor(Color.RED);
    }

    @Override
    public void updateButtonVisuals() {
        // Requires cost to be set. The amount is converted with toNativeInt before display.
        Currency currency = cost.getCurrency();
        costWidget.setImage(currency.getDrawable());
        costWidget.setValue(cost.getCount().toNativeInt());

        updateButtonState();
    }

    public void updateButtonState() {
        // Affordability against the save data picks between visuallyEnable and visuallyDisable.
        // With no cost, the look is left unchanged.
        if (cost == null) return;

        SaveData saveData = API.get(SaveData.class);
        if (saveData.canAfford(cost)) {
            visuallyEnable();
        } else {
            visuallyDisable();
        }
    }
}
