/*
 * Unlock button that shows a black-voucher amount beside the voucher icon and switches between
 * enabled and disabled looks by whether MissionsCurrencyManager can afford the stored cost. The
 * constructor builds the layout before anything else because buildInner creates countLabel, which
 * setCost, enable and disable all write to.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyCost;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class CharacterUnlockButton extends EasyOffsetButton {

    private MissionCurrencyCost cost;
    private Label countLabel;

    public MissionCurrencyCost getCost() {
        return cost;
    }

    public CharacterUnlockButton(EasyOffsetButton.Style style, MissionCurrencyCost cost) {
        super();
        // build calls buildInner, which assigns countLabel; the label calls below would throw
        // NullPointerException if this ran later.
        build(style);

        countLabel.setColor(style.getEnabledBackgroundColor());

        this.setCost(cost);
        // Sets the starting state from the current balance, which also picks the label color.
        reEvaluateView();

    }

    @Override
    protected void buildInner(Table cont) {
        Image image = new Image(CustomCurrency.getMiniIcon(CustomCurrency.BLACK_VOUCHER));
        image.setScaling(Scaling.fit);
        countLabel = Labels.make(GameFont.BOLD_50);
        cont.add(countLabel);
        cont.add(image).size(116, 78).spaceLeft(10);
    }

    public void reEvaluateView() {

        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
        boolean canAfford = currencyManager.canAfford(cost);

        if (canAfford) {
            enable();
        } else {
            disable();
        }
    }

    @Override
    public void enable() {
        super.enable();
        countLabel.setColor(style.getEnabledBackgroundColor());
    }

    @Override
    public void disable() {
        super.disable();
        // Touch is turned back on after the base disable, so an unaffordable button still receives
        // clicks while only its look and label color change.
        this.setTouchable(Touchable.enabled); // always
        countLabel.setColor(ColorLibrary.RED_DARK.getColor());
    }

    public void setCost(MissionCurrencyCost cost) {
        this.cost = cost;

        // Only the BLACK_VOUCHER amount is displayed; a cost without that currency shows 0 through
        // the default passed to get.
        int count = cost.getCurrencyItems().get(CustomCurrency.BLACK_VOUCHER, 0);
        countLabel.setText(count);
    }

}
