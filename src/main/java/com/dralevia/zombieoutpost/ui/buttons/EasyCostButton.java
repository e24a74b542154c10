/*
 * Cost button that shows a currency icon and amount for HC, SC, RW or IAP costs and keeps its
 * enabled look in step with the save data. It registers itself for events on construction and
 * unregisters in remove. The cost-related handlers ignore events until initCost sets configured,
 * then re-evaluate affordability, refetch IAP prices, or disable and later restore IAP buttons
 * around shop locks. setCost must come before updateButtonVisuals or changeValue, which read cost
 * directly. Clicks pass to onClick only when affordable, and an unaffordable HC click is reported
 * to GameLogic instead.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.AdAvailablityChangedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.AdRequesterAdapter;
import com.dralevia.zombieoutpost.ads.AdUnits;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class EasyCostButton extends EasyOffsetButton implements EventListener {
    protected final Image gemIcon;
    private final Image coinIcon;
    private final Image rwIcon;
    protected final ILabel countLabel;
    /**
     * Null until initCost runs; only canAfford checks for null.
     */
    protected Cost<Currency> cost;
    protected EasyOffsetButton.Style style;
    protected Font font;
    /**
     * Set by initCost; once true, a further initCost with an RW cost throws.
     */
    protected boolean configured = false;
    /**
     * Label colors for the affordable, dimmed and unaffordable states; the setters below take
     * effect only at the next state change.
     */
    protected Color enabledLabelColor = ColorLibrary.MAY_GREEN.getColor();
    protected Color disabledLabelColor = ColorLibrary.OLD_SILVER.getColor();
    protected Color notAvailableLabelColor = ColorLibrary.RED_DARK.getColor();
    /**
     * Created in buildInner, so it stays null while a button built with buildNow false has not
     * been built yet.
     */
    protected Cell<Image> currencyViewCell;
    protected Cell<ILabel> currencyCountCell;
    protected String adUnit;
    /**
     * Captured when a shop lock disables an IAP button, so the unlock event re-enables only
     * buttons that were enabled before the lock.
     */
    private boolean wasEnabledBeforeShopLock;

    public EasyCostButton(EasyOffsetButton.Style arrowButtonStyle, Font font) {
        this(true, arrowButtonStyle, font);
    }

    /**
     * With buildNow false the caller must call build before setCost, since updateButtonVisuals
     * uses the cells that buildInner creates.
     */
    public EasyCostButton(boolean buildNow, EasyOffsetButton.Style style, Font font) {
        super();
        this.style = style;
        this.font = font;


        gemIcon = new Image(Currency.HC.getDrawable());
        coinIcon = new Image(Currency.SC.getDrawable());
        rwIcon = new Image(Resources.getDrawable("ui/ui-ads-icon"));

        gemIcon.setScaling(Scaling.fit);
        coinIcon.setScaling(Scaling.fit);
        rwIcon.setScaling(Scaling.fit);

        countLabel = Labels.make(font, enabledLabelColor, "1111");

        if (buildNow) {
            build(style);
        }

        // Registration happens even when the layout is not built yet; remove undoes it.
        API.get(EventModule.class).registerEventListener(this);
    }

    private void reEvaluateIcon() {
        // With at least one ad ticket the rewarded icon becomes a ticket, e.g. adTickets 2 gives
        // ui-ticket-mini and 0 gives ui-ads-icon.
        if (API.get(ASaveData.class).get().adTickets > 0) {
            rwIcon.setDrawable(API.get(Resources.class).obtainDrawable("ui/ui-ticket-mini"));
        } else {
            rwIcon.setDrawable(API.get(Resources.class).obtainDrawable("ui/ui-ads-icon"));
        }
    }

    private void tryFetchSkyData() {
        // When billing has no details for the SKU yet, the label cycles through one, two and three
        // dots at 0.35 second steps; a later BillingSKUDetailsFetchedEvent calls this again, and
        // on success the animation is cleared before the price is written.
        final IAPData skuData = API.get(PlatformUtils.class).Billing().getSkuData(cost.getSku());
        if (skuData != null) {
            countLabel.clearActions();
            setIAPCostText(skuData.getPriceString());
        } else {

            countLabel.addAction(Actions.forever(Actions.sequence(
                            Actions.delay(0.35f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    countLabel.setText(".");
                                }
                            }),
                            Actions.delay(0.35f),
                            Actions.sequence(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    countLabel.setText("..");
                                }
                            })),
                            Actions.delay(0.35f),
                            Actions.sequence(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    countLabel.setText("...");
                                }
                            }))

                    )
            ));

        }
    }

    @Override
    protected void buildInner(Table cont) {
        // Padding only here; the icon size is applied later by updateButtonVisuals and
        // updateCostIcon.
        cont.defaults().space(0f);
        currencyViewCell = cont.add(gemIcon).padLeft(5);
        currencyCountCell = cont.add(countLabel);
        currencyCountCell.padLeft(10).center().expandY();
    }

    public boolean canAfford() {
        // A button with no cost never counts as affordable.
        if (cost == null) {
            return false;
        }
        return API.get(SaveData.class).canAfford(cost);
    }

    public void changeValue(int value) {
        changeValue(BigNumber.make(value));
    }

    /**
     * Stores the amount, re-evaluates the enabled state, clears the free flag and relabels, e.g.
     * value 0 shows the FREE key and any positive value shows its friendly string, then the icon
     * is refreshed.
     */
    public void changeValue(BigNumber value) {
        cost.setCount(value);

        reEvaluate();

        cost.setFree(false);

        if (value.compareTo(BigNumber.ZERO) > 0) {
            setCostText(cost.getCount().getFriendlyString());
        } else {
            countLabel.setText(I18NKeys.FREE.getKey());
        }

        updateCostIcon();

    }

    public void changeValue(String sku) {
        // Only IAP costs take a new SKU; other currencies ignore the call.
        if (cost.getCurrency() == Currency.IAP) {
            cost.setSku(sku);
            tryFetchSkyData();
        }
    }

    public Cost<Currency> getCost() {
        return cost;
    }

    public ILabel getCountLabel() {
        return countLabel;
    }

    public Cell<ILabel> getCurrencyCountCell() {
        return currencyCountCell;
    }

    public Cell<Image> getCurrencyViewCell() {
        return currencyViewCell;
    }

    public float getIconSize() {
        return 75f;
    }

    protected void initCost(Cost<Currency> cost, String adUnit) {

        // A configured button may be reinitialised with a non-RW cost, but an RW cost on an
        // already configured button throws.
        if (configured && cost.getCurrency().equals(Currency.RW)) {
            throw new GdxRuntimeException("Cannot call setCost twice on a cost object");
        }
        this.cost = cost;
        this.adUnit = adUnit;

        configured = true;


        // RW costs start an ad request for the cost's SKU and ad unit at once and keep the adapter
        // in the cost's custom data, where onAdReadyEvent reads it back.
        if (cost.getCurrency().equals(Currency.RW)) {

            String product = cost.getSku();
            AdRequesterAdapter adRequesterAdapter = new AdRequesterAdapter(product, adUnit);
            adRequesterAdapter.request();
            cost.setCustomData(adRequesterAdapter);
        }
    }

    @EventHandler
    public void onAdReadyEvent(AdAvailablityChangedEvent event) {

        if (!configured) return;
        if (cost.getCurrency() == Currency.RW) {

            AdRequesterAdapter adRequester = (AdRequesterAdapter) cost.getCustomData();
            // The event itself is not inspected; any availability change re-evaluates an RW button
            // whose stored adapter was created for the cost's current SKU.
            if (cost.getSku().equals(adRequester.getProduct())) {
                reEvaluate();
            }
        }
    }

    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {

        if (!configured) return;
        if (cost.getCurrency() == Currency.IAP) {
            tryFetchSkyData();
        }
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if (!configured) return;
        // Only updates in this cost's currency re-evaluate, so an SC update leaves an HC button
        // untouched.
        if (cost.getCurrency() == event.getCurrency()) {
            reEvaluate();
        }
    }

    @EventHandler
    public void onLockShopItemsEvent(LockShopItemsEvent event) {
        if (!configured) return;
        if (cost.getCurrency() == Currency.IAP) {
            wasEnabledBeforeShopLock = enabled;
            disable();
        }
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        // Only the rewarded icon changes here and cost is not read, so there is no configured
        // check.
        reEvaluateIcon();
    }

    @EventHandler
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent event) {
        if (!configured) return;
        if (cost.getCurrency() == Currency.IAP) {
            // A button that was already disabled when the lock came stays disabled after the
            // unlock.
            if (wasEnabledBeforeShopLock) {
                enable();
            }
        }
    }

    protected void reEvaluate() {
        // An explicitly disabled button stays disabled and disable is reapplied instead of
        // checking the balance.
        if (this.isDisabled()) {
            disable();
            return;
        }
        if (canAfford()) {
            super.enable();
            countLabel.setColor(enabledLabelColor);
        } else {
            // setUnaffordable calls visuallyDisable rather than disable, changing the look and
            // label color.
            setUnaffordable();
        }
    }

    @Override
    public boolean remove() {
        // Unregisters before detaching so a removed button stops reacting to currency and shop
        // events.
        API.get(EventModule.class).removeEventListener(this);
        return super.remove();
    }

    public void setCost(Cost<Currency> cost) {
        if (cost.getCurrency() == Currency.RW) {
            // RW costs use the DEFAULT ad unit; for other currencies initCost stores the shop
            // string but never uses it for an ad request.
            setCost(cost, AdUnits.getAdUnit(AdUnits.AD_UNIT.DEFAULT));
        } else {
            setCost(cost, "shop");
        }
    }

    public void setCost(Cost<Currency> cost, String adUnit) {
        initCost(cost, adUnit);
        updateButtonVisuals();
    }

    protected void setCostText(CharSequence charSequence) {
        countLabel.setText(charSequence);
    }

    public void setDisabledLabelColor(Color disabledLabelColor) {
        this.disabledLabelColor = disabledLabelColor;
    }

    public void setEnabledLabelColor(Color enabledLabelColor) {
        this.enabledLabelColor = enabledLabelColor;
    }

    public void setFree() {
        changeValue(0);
        // Must follow changeValue(0), which resets the free flag to false.
        this.cost.setFree(true);

        rwIcon.setVisible(false);
        // changeValue has just put an icon back through updateCostIcon, so it is removed here and
        // the cell collapses to zero size.
        currencyViewCell.setActor(null).size(0f);
    }

    protected void setIAPCostText(String priceString) {
        countLabel.setText(priceString);
    }

    public void setNotAvailableLabelColor(Color notAvailableLabelColor) {
        this.notAvailableLabelColor = notAvailableLabelColor;
    }

    public void setUnaffordable() {
        visuallyDisable();
        countLabel.setColor(notAvailableLabelColor);
    }

    @Override
    protected void triggerClicked() {

        if (onClick == null) return; // no action == no functionality.

        if (canAfford()) {
            super.triggerClicked();
        } else {
            // only HC transactions report the failure to the game logic
            if (cost.getCurrency() == Currency.HC) {
                API.get(GameLogic.class).onHCTransactionFailed(cost, onClick); // inform that transaction has failed.
            }
        }
    }

    //This needs to be called after initCost is called
    public void updateButtonVisuals() {
        currencyViewCell.size(getIconSize());
        updateCostIcon();

        // setCostText runs first for subclasses that override it, and the branch below then sets
        // the same label again directly.
        setCostText(cost.getCount().getFriendlyString());

        // non-positive or non HC/SC costs are shown as free
        if (cost.getCount().compareTo(BigNumber.ZERO) > 0 && (cost.getCurrency() == Currency.HC || cost.getCurrency() == Currency.SC)) {
            countLabel.setText(cost.getCount().getFriendlyString());
        } else {
            countLabel.setText(I18NKeys.FREE.getKey());
            // The free label takes its color from the current enabled flag; the reEvaluate call
            // below may recolor it.
            countLabel.setColor(enabled ? enabledLabelColor : disabledLabelColor);
        }
        // For IAP this replaces the FREE text with the store price or the dot animation.
        if (cost.getCurrency().equals(Currency.IAP)) {
            tryFetchSkyData();
        }
        // Runs after the text is set so its affordability colors win over those chosen above.
        reEvaluate();
        reEvaluateIcon();
    }

    public void updateCostIcon() {
        if (cost.getCurrency().equals(Currency.HC)) {
            currencyViewCell.setActor(gemIcon).size(getIconSize());
            currencyViewCell.padBottom(0);
        } else if (cost.getCurrency().equals(Currency.SC)) {
            currencyViewCell.setActor(coinIcon).size(getIconSize());
            currencyViewCell.padBottom(0);
        } else if (cost.getCurrency().equals(Currency.RW)) {
            // setFree hides rwIcon, so it is made visible again when an RW cost returns.
            rwIcon.setVisible(true);
            currencyViewCell.setActor(rwIcon).size(getIconSize());
            currencyViewCell.padBottom(0);
        } else if (cost.getCurrency().equals(Currency.IAP)) {
            // IAP prices show no icon: the cell is emptied and shrunk to zero with 10 bottom
            // padding; a currency outside these four leaves the cell as it was.
            currencyViewCell.setActor(null);
            currencyViewCell.padBottom(10);
            currencyViewCell.size(0);
        }
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        countLabel.setColor(disabledLabelColor);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        countLabel.setColor(enabledLabelColor);
    }
}
