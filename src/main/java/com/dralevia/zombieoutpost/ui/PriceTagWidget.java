/*
 * Displays a price as a currency icon beside an amount and keeps both in step with the player's
 * state. setCost must be called once to bind a Cost. It picks the icon by currency, writes the
 * amount or the free label, colours it by affordability and, for in-app purchases, fills in the
 * store price. The widget subscribes to events only while it has a parent. The handlers then
 * recolour on currency changes, swap the ad icon when ticket counts change, and retry the store
 * price once billing details arrive. changeValue later rewrites the amount on the same Cost.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.AdAvailablityChangedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.AdRequesterAdapter;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PriceTagWidget extends Table implements EventListener {

    /**
     * Icon cell size, reapplied whenever the icon in the cell is swapped.
     */
    private final int iconSize = 43;
    /**
     * Kept from setCost so changeValue can request the rewarded ad again with the same unit.
     */
    private AdUnits.AdUnitData adUnit;

    public Label getCountLabel() {
        return countLabel;
    }

    protected final Label countLabel;
    protected final Color enabledColor = ColorLibrary.MAY_GREEN.getColor();
    protected Cell<Image> currencyViewCell;
    protected Cell<Actor> currencyCountCell;
    private final Color notAvailbalbeColor = ColorLibrary.RED_DARK.getColor();
    private Cost<ICurrency> cost;
    /**
     * Set by setCost. Handlers return early until then, and a second setCost throws.
     */
    private boolean configured = false;

    /**
     * All three icons are created up front and swapped into currencyViewCell rather than rebuilt.
     */
    private final Image gemIcon;
    private final Image coinIcon;
    private final Image rwIcon;


    public Cell<Image> getCurrencyViewCell() {
        return currencyViewCell;
    }

    public Cell<Actor> getCurrencyCountCell() {
        return currencyCountCell;
    }

    /**
     * Starts with the gem icon in place; setCost replaces it with the icon for the actual
     * currency. No listener is registered here, so the tag gets no events until it is added to a
     * parent.
     */
    public PriceTagWidget(FontSize fontSize) {

        setBackground(Resources.getDrawable("ui-green-square-corner-right-button"));
        pad(5, 15, 5, 15);


        gemIcon = new Image(Currency.HC.getDrawable());
        coinIcon = new Image(Currency.SC.getDrawable());
        rwIcon = new Image(Resources.getDrawable("ui-ads-icon"));

        gemIcon.setScaling(Scaling.fit);
        coinIcon.setScaling(Scaling.fit);
        rwIcon.setScaling(Scaling.fit);

        countLabel = Labels.make(fontSize, FontType.BOLD, enabledColor, "1111");

        currencyViewCell = add(gemIcon).size(iconSize).padLeft(5);
        currencyCountCell = add(countLabel);
        currencyCountCell.padRight(5).padBottom(20);
    }

    /**
     * Example: a count of 250 in HC shows its friendly string. A positive count in RW that is not
     * ticket-only, or any count of zero or less, shows the free label in the enabled colour.
     * Affordability colouring and the ad-ticket icon are applied next. IAP prices are looked up
     * last, so the store string overwrites the count.
     */
    public void setCost(Cost<ICurrency> cost, AdUnits.AdUnitData adUnitData) {
        if (configured) {
            throw new GdxRuntimeException("Cannot call setCost twice on a cost object");
        }
        this.cost = cost;
        this.adUnit = adUnitData;
        configured = true;

        currencyViewCell.size(iconSize);

        updateCostIcon(adUnitData);

        countLabel.setText(cost.getCount().getFriendlyString());

        if (cost.getCount().compareTo(BigNumber.ZERO) > 0) {
            if (cost.getCurrency() == Currency.HC || cost.getCurrency() == Currency.SC || cost.isTicketOnlyRW()) {
                countLabel.setText(cost.getCount().getFriendlyString());
            } else {
                countLabel.setText(I18NKeys.FREE.getKey());
                countLabel.setColor(enabledColor);
            }
        } else {
            countLabel.setText(I18NKeys.FREE.getKey());
            countLabel.setColor(enabledColor);
        }

        reEvaluate();
        reEvaluateIcon();

        if (cost.getCurrency() == Currency.IAP) {
            tryFetchSkyData();
        }
    }

    /**
     * Requires a cost to be set. IAP gets no icon: the cell is emptied and shrunk to zero, with
     * bottom padding in its place. The other three currencies get their icon at iconSize, and any
     * other currency leaves the cell as it was.
     */
    public void updateCostIcon() {


        if (cost.getCurrency().equals(Currency.HC)) {
            currencyViewCell.setActor(gemIcon).size(iconSize);
            currencyViewCell.padBottom(0);
        } else if (cost.getCurrency().equals(Currency.SC)) {
            currencyViewCell.setActor(coinIcon).size(iconSize);
            currencyViewCell.padBottom(0);
        } else if (cost.getCurrency().equals(Currency.RW)) {
            rwIcon.setVisible(true);
            currencyViewCell.setActor(rwIcon).size(iconSize);
            currencyViewCell.padBottom(0);
        } else if (cost.getCurrency().equals(Currency.IAP)) {
            currencyViewCell.setActor(null);
            currencyViewCell.padBottom(10);
            currencyViewCell.size(0);
        }
    }

    /**
     * For rewarded-ad costs that tickets alone cannot pay, an ad is requested with the cost's SKU
     * as its key. This happens each time the method runs, so every price refresh starts a new
     * request.
     */
    protected void updateCostIcon(AdUnits.AdUnitData adUnitData) {
        updateCostIcon();

        if (cost.getCurrency().equals(Currency.RW)) {
            if (!cost.isTicketOnlyRW()) {
                String sourceKey = cost.getSku();
                final AdRequesterAdapter adRequesterAdapter = new AdRequesterAdapter(sourceKey, adUnitData);
                adRequesterAdapter.request();
            }
        }
    }


    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        reEvaluateIcon();
    }

    /**
     * Ticket-only costs always show the RW currency icon. Otherwise the saved ad ticket count
     * decides: the RW icon when at least one ticket is held, the plain ads icon at zero. Only
     * rwIcon's drawable changes, so nothing visible happens unless rwIcon is the actor in the
     * cell.
     */
    private void reEvaluateIcon() {
        if (cost != null && cost.isTicketOnlyRW()) {
            rwIcon.setDrawable(Currency.RW.getDrawable());
            return;
        }

        int adTickets = API.get(ASaveData.class).get().adTickets;
        if (adTickets > 0) {
            rwIcon.setDrawable(Currency.RW.getDrawable());
        } else {
            rwIcon.setDrawable(API.get(Resources.class).obtainDrawable("ui-ads-icon"));
        }
    }

    /**
     * Store details can arrive after setCost, so this retries the price lookup for IAP tags.
     */
    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        if (!configured) {
            return;
        }

        if (cost.getCurrency() == Currency.IAP) {
            tryFetchSkyData();
        }

    }

    /**
     * With store data, any running dot animation is cleared and the store's price string is shown.
     * Without it, a looping sequence rewrites the label to one, two and three dots with 0.35
     * second pauses, about 1.05 seconds per cycle, until data arrives.
     */
    private void tryFetchSkyData() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        IAPData skuData = platformUtils.Billing().getSkuData(cost.getSku());
        if (skuData != null) {
            countLabel.clearActions();
            countLabel.setText(skuData.getPriceString());
        } else {
            // loading dots until the price is known
            countLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    countLabel.setText(".");
                }
            }), Actions.delay(0.35f), Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    countLabel.setText("..");
                }
            })), Actions.delay(0.35f), Actions.sequence(Actions.run(new Runnable() {
                @Override
                public void run() {
                    countLabel.setText("...");
                }
            }))

            )));
        }
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if (!configured) {
            return;
        }

        // Only a change in the tag's own currency can alter affordability, so other currencies are
        // ignored.
        if (cost.getCurrency() == event.getCurrency()) {
            reEvaluate();
        }
    }

    @EventHandler
    public void onAdReadyEvent(AdAvailablityChangedEvent event) {
        if (!configured) {
            return;
        }

        if (cost.getCurrency() == Currency.RW) {
        }
    }

    @EventHandler
    public void onLockShopItemsEvent(LockShopItemsEvent event) {
        if (!configured) {
            return;
        }

        if (cost.getCurrency() == Currency.IAP) {
        }
    }

    @EventHandler
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent event) {
        if (!configured) {
            return;
        }

        if (cost.getCurrency() == Currency.IAP) {
        }
    }

    /**
     * Colour is the only affordability signal: the enabled colour when affordable, dark red
     * otherwise.
     */
    private void reEvaluate() {

        if (canAfford()) {
            countLabel.setColor(enabledColor);
        } else {
            countLabel.setColor(notAvailbalbeColor);
        }
    }

    /**
     * Without a cost nothing can be bought, so this reports false; otherwise the saved data
     * decides.
     */
    public boolean canAfford() {

        if (cost == null) {
            return false;
        }

        return API.get(SaveData.class).canAfford(cost);
    }

    /**
     * Ties event subscription to having a parent: attaching registers the listener and detaching
     * removes it, so a detached tag stops reacting.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);

        if (parent == null) {
            API.get(EventModule.class).removeEventListener(this);
        } else {
            API.get(EventModule.class).registerEventListener(this);
        }
    }

    @Override
    public boolean remove() {
        API.get(EventModule.class).removeEventListener(this);
        return super.remove();
    }

    public void changeValue(int newValue) {
        changeValue(BigNumber.make(newValue));
    }

    /**
     * Requires setCost first, since cost is used directly. Unlike setCost, any positive count is
     * written as its friendly string whatever the currency, and zero or less shows the free label.
     * The free flag is cleared and the icon refreshed, which for a non-ticket RW cost requests
     * another ad.
     */
    public void changeValue(BigNumber newValue) {
        cost.setCount(newValue);
        reEvaluate();

        cost.setFree(false);

        if (newValue.compareTo(BigNumber.ZERO) > 0) {

            countLabel.setText(cost.getCount().getFriendlyString());
        } else {
            countLabel.setText(I18NKeys.FREE.getKey());
        }
        updateCostIcon(adUnit);
    }

    public Cost<ICurrency> getCost() {
        return cost;
    }
}
