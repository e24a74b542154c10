/*
 * Perk row whose button shows an SC price taken from GameLogic for the perk. Enabling or disabling
 * tints the button's currency image white or red, to match the icon tint in the base class.
 * changeCost updates the price and shows the red-priority notification only when the price is
 * affordable and the row is enabled.
 */
package com.dralevia.zombieoutpost.ui.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class CostPerkUnlockWidget extends APerkUnlockWidget {
    /**
     * bn only seeds the Cost built in the constructor; later prices arrive through
     * costButton.changeValue.
     */
    BigNumber bn = new BigNumber();

    private final JuicyCostButton costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28) {
        @Override
        public void enable() {
            super.enable();
            // currencyImage is a member of the button itself, so this override follows every
            // enable or disable call, including those from the views below.
            currencyImage.setColor(Color.WHITE);
        }

        @Override
        public void disable() {
            super.disable();
            currencyImage.setColor(Color.RED);
        }
    };

    private final Cost cost;

    public JuicyCostButton getCostButton() {
        return costButton;
    }

    public CostPerkUnlockWidget() {
        costButton.addNotificationWidget();
        costButton.getNotificationWidget().setPriority(INotificationProvider.Priority.RED);
        buttonContainer.setActor(costButton);
        cost = Cost.make(Currency.SC, bn);
        costButton.setCost(cost);
    }

    @Override
    public void setPerk(LevelPerkData perkData) {
        super.setPerk(perkData);
        // After the price is updated, the button's enable state is reapplied from the row's
        // enabled flag.
        BigNumber perkUnlockPrice = GameLogic.getPerkUnlockPrice(perkData);

        costButton.changeValue(perkUnlockPrice);

        reEvaluateCostButtonAvailability();
    }

    public void changeCost(BigNumber value) {
        costButton.changeValue(value);

        // When the price becomes unaffordable or the row is disabled, the notification is hidden,
        // so it depends on the next changeCost to reappear.
        if(costButton.canAfford() && this.enabled) {
            costButton.showNotification();
        } else {
            costButton.hideNotification();
        }
    }

    private void reEvaluateCostButtonAvailability() {
        if(this.enabled) {
            costButton.enable();
        } else {
            costButton.disable();
        }
    }

    @Override
    public void setOnClick(Runnable runnable) {
        costButton.setOnClick(runnable);
    }

    @Override
    protected void setEnabledView() {
        super.setEnabledView();
        costButton.setVisuallyEnabled(true);
        // The visibility of the notification widget follows the enabled view, separately from the
        // show and hide calls in changeCost.
        costButton.getNotificationWidget().setVisible(true);
        costButton.enable();
    }

    @Override
    protected void setDisabledView() {
        super.setDisabledView();
        costButton.setVisuallyEnabled(false);
        costButton.getNotificationWidget().setVisible(false);
        costButton.disable();
    }
}
