/*
 * Shows a price as a count label followed by a currency icon. setCost picks the icon from the
 * currency and shows the friendly count for positive HC or SC costs, and the FREE key text
 * otherwise. For IAP costs the icon cell collapses, and the label shows the store price from the
 * billing service, or animated dots while that price is unknown. The second setCost overload shows
 * a custom currency's icon with the raw count. Both overloads clear label actions first, so a dots
 * loop from an earlier IAP cost stops.
 */
package com.dralevia.zombieoutpost.ui.widgets.cost;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

public class CurrencyDisplayWidget extends Table {

    /**
     * Reapplied each time the icon is put back, because an IAP cost shrinks the icon cell to 0.
     */
    private final int iconSize = 65;

    private final Cell<Image> currencyIconCell;
    private final Image currencyIcon;
    private final Label currencyCountLabel;

    public CurrencyDisplayWidget() {
        currencyIcon = new Image();
        currencyIcon.setScaling(Scaling.fit);

        currencyCountLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("69605b"));
        currencyCountLabel.setAlignment(Align.left);

        // 5 units of padding around the widget and 8 units between the label and the icon.
        pad(5f).defaults().space(8f);

        add(currencyCountLabel);
        // The cell is kept so the icon can be detached for IAP costs and attached again later.
        currencyIconCell = add(currencyIcon).size(iconSize);
    }

    public void setCost(Cost<ICurrency> cost) {
        currencyCountLabel.clearActions();
        updateIconFromCost(cost);

        // Both checks must hold: a zero SC cost, or any RW or IAP cost, falls through to the FREE
        // text. IAP costs then have that text replaced below.
        if(cost.getCount().compareTo(BigNumber.ZERO) > 0 && (cost.getCurrency() == Currency.HC || cost.getCurrency() == Currency.SC)) {
            currencyCountLabel.setText(cost.getCount().getFriendlyString());
        } else {
            currencyCountLabel.setText(I18NKeys.FREE.getKey());
        }

        if(cost.getCurrency() == Currency.IAP) {
            // The price or the dots replace the FREE text that the branch above has just set.
            tryFetchSkyData(cost);
        }
    }

    private void tryFetchSkyData(Cost<ICurrency> cost) {
        // The price is looked up by the cost's SKU through the platform billing service, which is
        // obtained from API.
        IAPData skuData = API.get(PlatformUtils.class).Billing().getSkuData(cost.getSku());
        if(skuData != null) {
            // Clearing again is needed because this method may be reached while a dots loop is
            // running.
            currencyCountLabel.clearActions();
            currencyCountLabel.setText(skuData.getPriceString());
        } else {
            // The price is not known yet, so the label cycles through one, two and three dots
            // every 0.35 s forever. Nothing here retries the lookup; only a later setCost
            // clears the animation.
            currencyCountLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    currencyCountLabel.setText(".");
                }
            }), Actions.delay(0.35f), Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    currencyCountLabel.setText("..");
                }
            })), Actions.delay(0.35f), Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    currencyCountLabel.setText("...");
                }
            })))));
        }
    }

    public void setCost(Cost<ICurrency> cost, CustomCurrency currency) {
        currencyCountLabel.clearActions();
        // Restores the icon at full size, in case an earlier IAP cost removed it and zeroed the
        // cell.
        currencyIconCell.setActor(currencyIcon).size(iconSize);
        currencyIcon.setDrawable(CustomCurrency.getDrawable(currency));
        // Unlike the other overload, a zero count is shown as a number here, not as FREE.
        currencyCountLabel.setText(cost.getCount().getFriendlyString());
    }

    /**
     * Currencies other than HC, SC, RW and IAP leave the icon as it was.
     */
    public void updateIconFromCost(Cost<ICurrency> cost) {
        if(cost.getCurrency().equals(Currency.HC)) {
            currencyIconCell.setActor(currencyIcon).size(iconSize);
            currencyIcon.setDrawable(Currency.HC.getDrawable());
        } else if(cost.getCurrency().equals(Currency.SC)) {
            currencyIconCell.setActor(currencyIcon).size(iconSize);
            currencyIcon.setDrawable(Currency.SC.getDrawable());
        } else if(cost.getCurrency().equals(Currency.RW)) {
            currencyIconCell.setActor(currencyIcon).size(iconSize);
            currencyIcon.setDrawable(Resources.getDrawable("ui-ads-icon"));
        } else if(cost.getCurrency().equals(Currency.IAP)) {
            // Removing the actor and zeroing the size collapses the cell, so the price label
            // stands alone.
            currencyIconCell.setActor(null);
            currencyIconCell.size(0f);
        }
    }

    /**
     * Only changes the image. If an IAP cost has detached the icon, nothing shows until a later
     * cost reattaches it.
     */
    public void setDrawable(Drawable drawable) {
        currencyIcon.setDrawable(drawable);
    }

    public void setText(CharSequence text) {
        currencyCountLabel.setText(text);
    }

}
