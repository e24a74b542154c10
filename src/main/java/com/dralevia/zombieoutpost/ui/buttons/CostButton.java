/*
 * Legacy button that shows a Cost's price beside its currency icon and keeps its look in step with
 * whether the player can afford it. setCost must be called once before the event handlers do
 * anything. It hooks a CostListener whose callbacks, along with currency, ticket, billing and
 * shop-lock events, all feed reEvaluate and reEvaluateIcon to recolour the label and swap
 * backgrounds. The button registers for events while it has a parent and unregisters when detached
 * or removed. Clicks it cannot pay for fire a rejection event, and HC costs are handed to
 * GameLogic; a notification badge stays pinned to one corner as the size changes.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.CostListener;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CostClickRejectedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

@Deprecated
public class CostButton extends ButtonWithOffset implements EventListener, INotificationContainer {


    /**
     * Ad-ticket counts change which drawable the RW icon shows, so the icon is re-picked on each
     * update.
     */
    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event){
        reEvaluateIcon();
    }

    /**
     * Null until setCost runs; canAfford returns false while it is null.
     */
    private Cost<ICurrency> cost;

    /**
     * All three icons are built up front and swapped into currencyViewCell by updateCostIcon
     * rather than recreated.
     */
    private final Image gemIcon;
    private final Image coinIcon;
    private final Image rwIcon;


    protected final ILabel countLabel;

    /**
     * Applied to the icon cell in setCost and updateCostIcon, so setIconSize must be called before
     * setCost to take effect.
     */
    private int iconSize = 75;

    protected Cell<Image> currencyViewCell;
    protected Cell<Actor> currencyCountCell;

    /**
     * Remembers the enabled state at the moment an IAP button is locked, so an unlock only
     * re-enables buttons that were enabled before.
     */
    private boolean wasEnabledBeforeShopLock;

    /**
     * Guards the event handlers against a null cost and blocks a second setCost.
     */
    private boolean configured = false;
    protected Color enabledColor = ColorLibrary.MAY_GREEN.getColor();
    protected final Color disabledColor = ColorLibrary.OLD_SILVER.getColor();
    private final Color notAvailbalbeColor = ColorLibrary.RED_DARK.getColor();

    private boolean goToShopIfCantAfford = true;

    protected NotificationWidget notificationWidget;
    private int notificationAlignment = Align.topLeft;
    private float notificationOffsetX = 30;
    private float notificationOffsetY = 30;

    public CostButton(FontSize fontSize) {

        this.enabledContentBackground = Resources.getDrawable("ui-green-button");
        this.disabledContentBackground = Resources.getDrawable("ui-gray-button");

        this.enabledOffsetBackground = Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.MAY_GREEN.getColor());
        this.disabledOffsetBackground = Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.OLD_SILVER.getColor());

        setOffset(25);


        gemIcon = new Image(Currency.HC.getDrawable());
        coinIcon = new Image(Currency.SC.getDrawable());
        rwIcon = new Image(Resources.getDrawable("ui-ads-icon"));
        gemIcon.setScaling(Scaling.fit);
        coinIcon.setScaling(Scaling.fit);
        rwIcon.setScaling(Scaling.fit);


        // The initial text only reserves space; setCost replaces it with the count, the "free" key
        // or an IAP price.
        countLabel = Labels.make(fontSize, FontType.BOLD, enabledColor, "1111");

        content.defaults().space(0);

        currencyViewCell = content.add(gemIcon);
        currencyViewCell.padLeft(5);
        currencyCountCell = content.add(countLabel);
        currencyCountCell.padLeft(10).center().expandY();

        // This listener only handles the case where the cost cannot be paid; it never performs the
        // purchase itself.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (!canAfford()) {
                    ICurrency rejectedClickCurrency = CostOffsetButtonCostLogic.resolveRejectedClickCurrency(cost);
                    if (rejectedClickCurrency != null) {
                        CostClickRejectedEvent.fire(rejectedClickCurrency, cost.getSku());
                    }

                    // Only HC failures are routed on, passing the button's onClick so GameLogic
                    // can resume the action after the failure is handled.
                    if(cost.getCurrency() == Currency.HC) {
                        API.get(GameLogic.class).onHCTransactionFailed(cost, onClick);
                    }
                }
            }
        });

        setNotificationAlignment(Align.right | Align.top);

        // The widget starts hidden and is positioned immediately using the top-right alignment set
        // just above.
        CostButton.this.addNotificationWidget(new NotificationWidget());

        this.notificationWidget.setVisible(false);
    }

    public void setGoToShopIfCantAfford(boolean goToShopIfCantAfford) {
        this.goToShopIfCantAfford = goToShopIfCantAfford;
    }

    /*
     * Getters for manual styling, use with caution
     * */
    public ILabel getCountLabel() {
        return countLabel;
    }

    public Cell<Image> getCurrencyViewCell() {
        return currencyViewCell;
    }

    public Cell<Actor> getCurrencyCountCell() {
        return currencyCountCell;
    }
    /* * * * * * * * * * * * * * * * */

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setEnabledColor(Color enabledColor) {
        this.enabledColor = enabledColor;
    }

    @Override
    protected void initContent(Drawable background) {
        super.initContent(background);

        // The small right pad keeps the content clear of the offset background's edge.
        contentCell.padRight(2);
    }

    /**
     * Must run exactly once; a second call throws, because another CostListener would be attached
     * to the same cost.
     */
    public void setCost(Cost<ICurrency> cost){
        if (configured) {
            throw new GdxRuntimeException("Cannot call setCost twice on a cost object");
        }
        this.cost = cost;

        this.cost.addListener(new CostListener() {
            @Override
            public void onSubCostStateChanged() {
                reEvaluate();
            }

            @Override
            public void onAdReady() {
                reEvaluate();
            }

            @Override
            public void onAdNotReady() {
                reEvaluate();
            }

            @Override
            public void onCanAfford() {
                reEvaluate();
            }

            @Override
            public void onCantAfford() {
                reEvaluate();
            }
        });

        // Set before reEvaluate and the label updates below, so events that arrive during setup
        // are no longer ignored.
        configured = true;

        currencyViewCell.size(iconSize);

        updateCostIcon();

        countLabel.setText(cost.getCount().getFriendlyString());

        //handle if no count
        if(cost.getCount().compareTo(BigNumber.ZERO) > 0
                && (cost.getCurrency() == Currency.HC || cost.getCurrency() == Currency.SC || cost.isTicketOnlyRW())) {
            countLabel.setText(cost.getCount().getFriendlyString());
        } else {
            countLabel.setText(I18NKeys.FREE.getKey());
            countLabel.setColor(enabled ? enabledColor : disabledColor);
        }

        // reEvaluate may overwrite the colour set above, according to whether the cost is
        // affordable.
        reEvaluate();
        reEvaluateIcon();

        // IAP prices come from the billing service, which may not have them yet;
        // onBillingSKUDetailsFetchedEvent retries once details arrive.
        if(cost.getCurrency() == Currency.IAP) {
            tryFetchSkyData();
        }
    }

    /**
     * Picks the icon for the cost's currency. IAP shows no icon and a zero-size cell so the price
     * text takes the space. Any currency not listed leaves the cell as it was.
     */
    public void updateCostIcon() {
        if(cost.getCurrency().equals(Currency.HC)){
            currencyViewCell.setActor(gemIcon).size(iconSize);
            currencyViewCell.padBottom(0);
        }
        else if(cost.getCurrency().equals(Currency.SC)){
            currencyViewCell.setActor(coinIcon).size(iconSize);
            currencyViewCell.padBottom(0);
        }
        else if(cost.getCurrency().equals(Currency.RW)){
            // setFree may have hidden the RW icon, so it is made visible again whenever RW is
            // chosen.
            rwIcon.setVisible(true);
            currencyViewCell.setActor(rwIcon).size(iconSize);
            currencyViewCell.padBottom(0);
        }
        else if(cost.getCurrency().equals(Currency.IAP)) {
            currencyViewCell.setActor(null);
            currencyViewCell.padBottom(10);
            currencyViewCell.size(0);
        }
    }

    /**
     * Ticket-only RW costs and players holding at least one ad ticket see the ticket drawable;
     * otherwise the ads icon shows that an ad will be watched.
     */
    private void reEvaluateIcon() {
        if (cost != null && cost.isTicketOnlyRW()) {
            rwIcon.setDrawable(Currency.RW.getDrawable());
            return;
        }
        if(API.get(ASaveData.class).get().adTickets >0){
            rwIcon.setDrawable(Currency.RW.getDrawable());
        } else {
            rwIcon.setDrawable(API.get(Resources.class).obtainDrawable("ui-ads-icon"));
        }
    }


    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event){
        // Without this check, cost would still be null before setCost.
        if(!configured) return;
        if(cost.getCurrency() == Currency.IAP) {
            tryFetchSkyData();
        }
    }

    /**
     * Shows the store price when billing has data for the SKU. Otherwise it loops a dot animation:
     * ".", "..", "..." at 0.35 s intervals, repeating every 1.05 s. clearActions stops that loop
     * once the price arrives.
     */
    private void tryFetchSkyData() {
        IAPData data = API.get(PlatformUtils.class).Billing().getSkuData(cost.getSku());
        if(data != null){
            countLabel.clearActions();
            countLabel.setText(data.getPriceString());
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
                    })))));
        }
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated e){
        if(!configured) return;

        // Only updates to this button's own currency can change affordability, so other currencies
        // are ignored.
        if(cost.getCurrency() == e.getCurrency()){
            reEvaluate();
        }
    }

    @EventHandler
    public void onLockShopItemsEvent(LockShopItemsEvent event){
        if(!configured) return;

        // Only IAP buttons are locked while the shop is busy; other currencies are left alone.
        if(cost.getCurrency() == Currency.IAP){
            wasEnabledBeforeShopLock = enabled;
            disable();
        }
    }

    @EventHandler
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent event){
        if(!configured) return;

        // Re-enabling goes through enable, which calls reEvaluate, so a locked button that is now
        // unaffordable still ends up marked unaffordable.
        if(cost.getCurrency() == Currency.IAP && wasEnabledBeforeShopLock){
            enable();
        }
    }

    /**
     * A disabled button keeps the disabled look. An enabled one is re-coloured by affordability.
     * super.enable is called rather than this.enable, because enable calls reEvaluate and the two
     * would recurse without end.
     */
    private void reEvaluate() {
        if(isDisabled()){
            disable();
        } else {
            if (canAfford()) {
                super.enable();
                countLabel.setColor(enabledColor);
            } else {
                setUnaffordable();
            }
        }
    }


    public boolean canAfford(){
        if(cost == null) return false;

        return API.get(SaveData.class).canAfford(cost);
    }

    /**
     * Ties event registration to being in the scene graph, so a detached button stops receiving
     * events and is not kept alive by the EventModule.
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
        // Unregisters explicitly before super.remove, which detaches the actor and, through
        // setParent(null), also unregisters it.
        API.get(EventModule.class).removeEventListener(this);

        return super.remove();
    }

    public void changeValue(int value){
        changeValue(BigNumber.make(value));
    }

    /**
     * Order matters: the count is updated before reEvaluate so affordability uses the new value,
     * and the free flag is cleared so a later setFree can set it again. Zero or less shows the
     * "free" key.
     */
    public void changeValue(BigNumber value) {
        cost.setCount(value);

        reEvaluate();
        cost.setFree(false);

        if(value.compareTo(BigNumber.ZERO) > 0){
            countLabel.setText(cost.getCount().getFriendlyString());
        } else {
            countLabel.setText(I18NKeys.FREE.getKey());
        }
        updateCostIcon();
    }

    /**
     * Ignored for non-IAP costs; for IAP it swaps the SKU and restarts the price lookup.
     */
    public void changeValue(String sku) {
        if (cost.getCurrency() == Currency.IAP) {
            cost.setSku(sku);
            tryFetchSkyData();
        }
    }


    @Override
    public void enable() {
        // The colour set here is provisional; reEvaluate may replace it with the unaffordable
        // colour.
        super.enable();

        countLabel.setColor(enabledColor);

        reEvaluate();
    }

    @Override
    public void disable() {
        super.disable();

        countLabel.setColor(disabledColor);
    }

    /**
     * Changes only the visuals to gray backgrounds and a red label. The button is not disabled, so
     * clicks still reach the click listener, which reports the rejection.
     */
    public void setUnaffordable(){
        countLabel.setColor(notAvailbalbeColor);

        content.setBackground(disabledContentBackground);
        this.offsetBackground.setDrawable(disabledOffsetBackground);
    }

    /** call to make cost free */
    public void setFree() {
        // changeValue(0) runs first and clears the free flag, so it is set back to true
        // afterwards.
        changeValue(0);
        cost.setFree(true);

        // A free RW cost hides the ad icon and collapses its cell, leaving only the "free" text.
        if(cost.getCurrency() == Currency.RW){
            rwIcon.setVisible(false);

            currencyViewCell.setActor(null).size(0f);
        }
    }

    public Cost<ICurrency> getCost() {
        return cost;
    }

    public NotificationWidget getNotificationWidget() {
        return notificationWidget;
    }

    /**
     * Only one widget is kept; adding another replaces the reference, but the earlier actor stays
     * attached.
     */
    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        this.notificationWidget = notificationWidget;
        addActor(notificationWidget);
        updateNotificationWidgetPosition();
    }

    /**
     * Set the alignment of the notification widget on this actor.
     *
     * @param alignment The notification widget's alignment, see {@link Align}
     */
    public void setNotificationAlignment(int alignment) {
        this.notificationAlignment = alignment;
    }

    public void setNotificationOffsetX (float notificationOffsetX) {
        this.notificationOffsetX = notificationOffsetX;
    }

    public void setNotificationOffsetY (float notificationOffsetY) {
        this.notificationOffsetY = notificationOffsetY;
    }

    /**
     * The badge position depends on the button size, so it is recomputed whenever the size
     * changes.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        if (notificationWidget != null) {
            updateNotificationWidgetPosition();
        }
    }

    /**
     * Centres the badge on the chosen corner, then pulls it inward by the offsets. Example: a
     * 200x100 button, a 40x40 badge, top-right alignment and offsets of 30 give hPos = 200-20-30 =
     * 150 and vPos = 100-20-30 = 50.
     */
    private void updateNotificationWidgetPosition(){
        if (notificationWidget == null) {
            return;
        }

        float vPos = 0;
        float hPos = 0;

        // Any alignment that is not top is treated as bottom, and below, any that is not left is
        // treated as right, so a centred alignment falls to bottom or right.
        if (Align.isTop(notificationAlignment)) {
            vPos = getHeight() - notificationWidget.getHeight() / 2 - notificationOffsetY;
        } else {
            vPos = -notificationWidget.getHeight() / 2 + notificationOffsetY;
        }
        if (Align.isLeft(notificationAlignment)) {
            hPos = - notificationWidget.getWidth()/2 + notificationOffsetX;
        } else {
            hPos = getWidth() - notificationWidget.getWidth() / 2 - notificationOffsetX;
        }

        notificationWidget.setPosition(hPos, vPos);
    }
}
