/*
 * Shows the in-app purchase price for a store SKU with a higher "previous" price above it, crossed
 * by a red bar. Attaching the button to a parent registers it with the event module and looks the
 * SKU up in platform billing. Detaching it unregisters it. Until billing returns data, the price
 * label cycles a dot animation. A later details-fetched event repeats the lookup, which clears
 * that animation and fills in both prices. Shop lock and unlock events grey out or restore the
 * labels through disable and enable.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class EasyCostButtonWithPreviousCost extends OffsetButton implements EventListener {

    /**
     * Percentage of the real price that is shown as the previous price, so 200 shows roughly
     * double. It stays zero when the style-only constructor is used.
     */
    private int fakeValuePercent;
    private String sku;
    private Cost<Currency> cost;
    private final Label costLabel;
    private Table previousCostSegment;
    private Cell<Table> previousCostCell;
    private Label previousCostLabel;
    private final GameFont font;
    /**
     * Used only by visuallyEnable and visuallyDisable. The enable and disable overrides always use
     * fixed green and silver instead.
     */
    private Color enabledLabelColor = ColorLibrary.MAY_GREEN.getColor();
    private Color disabledLabelColor = ColorLibrary.OLD_SILVER.getColor();

    /**
     * Builds without a SKU, so no price lookup happens until setup supplies one.
     */
    public EasyCostButtonWithPreviousCost(Style style, GameFont font) {
        this.font = font;
        costLabel = Labels.make(font, ColorLibrary.MAY_GREEN.getColor());

        build(style);
    }

    public Cost<Currency> getCost() {
        return cost;
    }

    public void setCost(Cost<Currency> cost) {
        this.cost = cost;
    }

    public String getSku() {
        return sku;
    }

    public void setEnabledLabelColor(Color enabledLabelColor) {
        this.enabledLabelColor = enabledLabelColor;
    }

    public void setDisabledLabelColor(Color disabledLabelColor) {
        this.disabledLabelColor = disabledLabelColor;
    }

    public EasyCostButtonWithPreviousCost(String sku, GameFont font, int fakeValuePercent) {
        this(Style.GREEN_PASTEL_35_25_8_15, sku, font, fakeValuePercent);
    }

    /**
     * The cost label must exist before build, because buildInner places it in the inner table.
     */
    public EasyCostButtonWithPreviousCost(Style style, String sku, GameFont font, int fakeValuePercent) {
        this.sku = sku;
        this.font = font;
        costLabel = Labels.make(font, ColorLibrary.MAY_GREEN.getColor());

        this.fakeValuePercent = fakeValuePercent;
        build(style);
    }

    @Override
    protected void setParent(Group parent) {
        // Listener registration follows the scene graph: removal from a parent unregisters the
        // button, and each attach registers it again and re-reads billing data, so prices fetched
        // while detached still appear on return.
        super.setParent(parent);
        if (parent == null) {
            API.get(EventModule.class).removeEventListener(this);
        } else {
            API.get(EventModule.class).registerEventListener(this);
            invalidateSkuDetails();
        }
    }

    public void setup(String sku, int fakeValuePercent) {
        this.fakeValuePercent = fakeValuePercent;
        this.sku = sku;
        // Refreshes at once with the new SKU and percentage. Both labels are rewritten if billing
        // already has data for it.
        this.invalidateSkuDetails();
    }

    @Override
    protected void buildInner(Table inner) {
        // The previous-cost segment sits in the first row, pulled up by a negative top pad, with
        // the current price below it. The cell is kept so showPreviousCost can empty and refill
        // it.
        previousCostSegment = constructPreviousCostSegment();
        previousCostCell = inner.add(previousCostSegment).padTop(-6);
        inner.row();
        inner.add(costLabel);
    }

    public void showPreviousCost(boolean show) {
        if (show) {
            previousCostCell.setActor(previousCostSegment).padTop(-6);
        } else {
            // Clearing the actor and zeroing the padding collapses the row. The segment object is
            // kept, so showing it again restores the same label.
            previousCostCell.setActor(null).pad(0);
        }
    }

    /**
     * Stacks the previous-price label under a 6-pixel, 80% opaque light-red bar, so the bar is
     * drawn across the label. The label colour follows the inherited enabled flag at the moment of
     * building.
     */
    private Table constructPreviousCostSegment() {
        Image buffer = new Image(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.RED_LIGHT.getColor()));
        buffer.setHeight(6);
        buffer.getColor().a = 0.8f;

        Table outerBufferTable = new Table();
        outerBufferTable.add(buffer).growX().height(6);

        Color labelColor = enabled ? ColorLibrary.MAY_GREEN.getColor() : ColorLibrary.OLD_SILVER.getColor();

        previousCostLabel = Labels.make(font, labelColor);
        Table costingTable = new Table();
        costingTable.add(previousCostLabel).growX().padLeft(4).padRight(4);

        Table stackTable = new Table();
        stackTable.stack(costingTable, outerBufferTable);

        return stackTable;
    }

    public void setPreviousCostText (String content) {
        previousCostLabel.setText(content);
    }

    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        // Billing details can arrive after the button was attached. Looking the SKU up again
        // replaces the loading dots with real prices.
        invalidateSkuDetails();
    }

    private void invalidateSkuDetails() {
        // Buttons without a SKU show neither a price nor the loading animation.
        if (sku == null) return;

        IAPData iapdata = API.get(PlatformUtils.class).Billing().getSkuData(sku);
        // With no data yet, a repeating action writes one, two, then three dots at 0.55-second
        // steps until a later successful lookup clears it.
        if (iapdata != null) {
            // Removing actions stops any running loading animation before the real price is
            // written.
            costLabel.clearActions();
            costLabel.setText(iapdata.getPriceString());
            initFakeText(iapdata);
        } else {
            // display loading
            costLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(.55f),
                    Actions.run(() -> {
                        costLabel.setText(".");
                    }),
                    Actions.delay(.55f),
                    Actions.sequence(Actions.run(() -> {
                        costLabel.setText("..");
                    })),
                    Actions.delay(.55f),
                    Actions.sequence(Actions.run(() -> {
                        costLabel.setText("...");
                    })))));
        }
    }

    private void initFakeText(IAPData iapData) {
        // Example: a price of 4.99 with fakeValuePercent 200 gives 9.98, which roundTo99 turns
        // into 10 minus 0.01, about 9.99. The text is the currency symbol followed by that float.
        float fakePrice = iapData.getPrice();
        fakePrice *= fakeValuePercent / 100f;
        fakePrice = roundTo99(fakePrice);

        String fakePriceText = iapData.getCurrencySymbol() + fakePrice;

        setPreviousCostText(fakePriceText);
    }

    /**
     * @return price rounded to the nearest whole amount minus .01, never below 0
     */
    private float roundTo99(float price) {
        // Math.round rounds halves up. A price of 0.3 becomes 0, then -0.01, and the max clamps it
        // back to 0.
        price = Math.round(price);
        price -= 0.01f;

        return  Math.max(0, price);
    }

    @EventHandler
    public void onLockShopItemsEvent(LockShopItemsEvent event) {
        // A shop lock greys both labels through disable, and the matching unlock restores them
        // through enable.
        disable();
    }

    @EventHandler
    public void onUnlockShopItemsEvent(UnlockShopItemsEvent event) {
        enable();
    }


    @Override
    public void disable() {
        super.disable();
        costLabel.setColor(ColorLibrary.OLD_SILVER.getColor());
        // The previous-cost label is created only when the inner table is built, hence the null
        // check here and in enable.
        if (previousCostLabel != null) previousCostLabel.setColor(ColorLibrary.OLD_SILVER.getColor());
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // Unlike enable and disable, these use the configurable colours and expect the
        // previous-cost label to exist already.
        previousCostLabel.setColor(enabledLabelColor);
        costLabel.setColor(enabledLabelColor);
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        previousCostLabel.setColor(disabledLabelColor);
        costLabel.setColor(disabledLabelColor);
    }

    @Override
    public void enable() {
        super.enable();
        costLabel.setColor(ColorLibrary.MAY_GREEN.getColor());
        if (previousCostLabel != null) previousCostLabel.setColor(ColorLibrary.MAY_GREEN.getColor());
    }
}
