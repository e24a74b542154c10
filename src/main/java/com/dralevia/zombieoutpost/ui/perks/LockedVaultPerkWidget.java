/*
 * Shows a vault perk that is not unlocked yet as a grey tile with an unlock caption, the perk icon
 * tinted red and a green cost button priced in HC. The constructor first creates the labels and
 * the button. It then lays them out, applies the perk's icon and click action, sets the price, and
 * registers the tile with the vault-unlock notification provider. The price comes from
 * BalanceFormulas and is compared with the HC balance in the save data to colour the price labels.
 */
package com.dralevia.zombieoutpost.ui.perks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.PermanentPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultUnlockNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class LockedVaultPerkWidget extends VaultPerkWidget {
    private final ILabel freeLabel;
    private final ILabel unlockLabel;
    private final ILabel gemLabel;
    private CostOffsetButton costButton;
    /**
     * Unlock price last computed by setPrice, which reEvaluatePriceColor compares against the HC
     * balance.
     */
    private int hcPrice;
    /**
     * Starts at zero HC and is handed to the cost button in the constructor; setPrice marks it
     * free when the unlock price is zero.
     */
    private Cost<ICurrency> cost = Cost.make(Currency.HC, 0);

    public CostOffsetButton getCostButton() {
        return costButton;
    }


    public LockedVaultPerkWidget(PermanentPerkData perkData) {
        super(perkData);

        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#C2B8B0")));

        freeLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#847C73"), I18NKeys.FREE.getKey());
        unlockLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#847C73"), I18NKeys.UNLOCK.getKey());
        gemLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#D26D6C"));

        costButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_24);
        costButton.setCost(cost);
        costButton.addNotificationWidget();
        costButton.setNotificationAlignment(Align.topLeft);


        top();

        // Called here rather than in the base constructor because it adds unlockLabel, icon and
        // costButton, which must already exist.
        buildContent();

        setPerk(perkData);
        // Has to come after the button is created, since setPrice updates costButton and recolours
        // the labels.
        setPrice(perkData);


        icon.setColor(Color.RED);

        NotificationsManager.getNotification(VaultUnlockNotificationProvider.class).register(this);
    }

    public void reEvaluatePriceColor() {
        int hc = API.get(SaveData.class).get().getHc();

        // Example: with 50 HC and a price of 40, both labels turn green; with 30 HC, only the gem
        // label changes, to red. A price of zero counts as affordable for any balance of zero or
        // more.
        if (hc >= hcPrice) {
            freeLabel.setColor(ColorLibrary.MAY_GREEN.getColor());
            gemLabel.setColor(ColorLibrary.MAY_GREEN.getColor());
        } else {
            gemLabel.setColor(Color.valueOf("#D3696A"));
        }
    }

    /**
     * Asks BalanceFormulas for this perk's unlock price, stores it in hcPrice, then recolours. A
     * zero price marks the cost free and leaves the button's value untouched, while any other
     * price is pushed to the button.
     */
    public void setPrice(PermanentPerkData perkData) {
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        int permanentPerkUnlockPrice = balanceFormulas.getPermanentPerkUnlockPrice(perkData);

        this.hcPrice = permanentPerkUnlockPrice;

        if (permanentPerkUnlockPrice == 0) {
            cost.setFree(true);
        } else {
            costButton.changeValue(permanentPerkUnlockPrice);
        }

        reEvaluatePriceColor();
    }

    /**
     * Stacks three rows: the caption, the 210-pixel icon that expands into the spare space, and
     * the 230 by 144 cost button.
     */
    @Override
    protected void buildContent() {

        padTop(10).padBottom(18);
        add(unlockLabel);
        row();

        add(icon).size(210).padTop(10).expand();

        row();
        add(costButton).width(230).height(144).spaceTop(20);



    }

}
