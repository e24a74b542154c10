/*
 * Shows a dialog for buying one or more copies of a diamond-priced offer. setData must be called
 * after the content is built: it fills the reward grid, refreshes the shown diamond balance,
 * passes the cost to the cost button and sets the counter's range from 1 to the computed maximum.
 * The counter and the cost button share the selected count. The counter notifies the button on
 * each change, and the button reads the count back to price the total. Confirming passes that
 * count to the caller's MultiPurchaserConfirmRunnable and hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

/**
 * Keeps the cost, payload and callback from the last setData call, so one instance can be reused
 * for different offers.
 */
public class PurchaseWithDiamondsDialog extends AJuicyDialog implements EventListener {
    private AvailableWidget availableWidget;
    private Cost<ICurrency> cost;
    private RewardPayload singlePurchaseRewardPayload;
    private AccumulatedDiamondCostButton costButton;
    private WidgetsContainer<ARewardWidget<?>> rewardsContainer;
    private MultiPurchaserConfirmRunnable runnable;
    private CounterWidget counterWidget;

    public PurchaseWithDiamondsDialog() {
        dialog.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f3e7de")));
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        // Keeps the border drawn above the background and the content.
        dialog.bringBorderFront();
    }

    @Override
    protected void constructContent(Table contentContainer) {
        Table bottomTable = constructBottomDecorationLayer();
        rewardsContainer = new WidgetsContainer<>(225, 3, 15);
        rewardsContainer.reserveCells(false);
        rewardsContainer.align(Align.center);
        costButton = new AccumulatedDiamondCostButton();
        availableWidget = new AvailableWidget();
        counterWidget = new CounterWidget();

        Table rewardsTable = new Table();
        rewardsTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("00000050")));

        rewardsTable.add(rewardsContainer).pad(20);
        contentContainer.pad(41, 75, 68, 75);
        contentContainer.add(rewardsTable).pad(30);
        contentContainer.row();
        // An empty placeholder cell for the counter. CounterWidget.enable puts the counter into it
        // and disable empties and collapses it, so the counter row takes no space for single
        // purchases.
        Cell<CounterWidget> counterCell = contentContainer.add().space(20);
        contentContainer.row();

        contentContainer.add(costButton).size(396, 185).pad(20);
        contentContainer.row();
        contentContainer.add(availableWidget).growX().spaceTop(70).minWidth(680);

        // Added as a free actor instead of a layout cell, and sent to the back, so the fill-parent
        // decoration sits behind the rows above it.
        contentContainer.addActor(bottomTable);
        bottomTable.toBack();
        counterWidget.setCell(counterCell);
        counterWidget.setOnSelectionChanged(costButton);
        costButton.setOnClick(() -> {
            // setData has not been called yet, so there is no callback to run and the dialog stays
            // open.
            if(runnable == null) return;
            int toBuy = counterWidget.getSelectedOffersCount(); //1 for single, rest depends on res amount + max purschases
            runnable.purchase(toBuy);
            hide();
        });
        costButton.setConfirmIfDiamond(false);
        // Without a provider the button's onSelectionChanged does nothing, so the total shown
        // would never update.
        costButton.setSelectionProvider(counterWidget);
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        Image closeBottomImage = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
        Table icon = new Table();
        icon.setFillParent(true);
        icon.pad(2);
        icon.add(closeBottomImage).growX().expandY().bottom();

        overlayTable.add(closeButton).expand().top().right().pad(26, 0, 0, 48);
        overlayTable.addActor(icon);
    }

    @Override
    protected void constructTitleSegment(Table titleSegmentTable) {
        Image image = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#d3c4b9")));
        Image bottomLeft = new Image(Squircle.SQUIRCLE_35_BOTTOM_LEFT.getDrawable(Color.valueOf("#d3c4b9")));

        Table icon = new Table();

        icon.add(image).growX().height(140).padTop(50);
        icon.row();
        icon.add(bottomLeft).expandX().right().width(Value.percentWidth(0.3F, icon)).height(65).padRight(10);

        icon.setFillParent(true);

        // titleLabel is created here, and setData writes the title into it, so setData only works
        // once the title segment is built.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);

        titleSegmentTable.addActor(icon);
        titleLabelCell = titleSegmentTable.add(titleLabel).pad(40).width(500);
    }

    protected Table constructBottomDecorationLayer() {
        Image topRight = new Image(Squircle.SQUIRCLE_35_TOP_RIGHT.getDrawable(Color.valueOf("#d3c4b9")));
        Image bottom = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#d3c4b9")));

        Table icon = new Table();
        icon.add(topRight).expandX().left().width(Value.percentWidth(0.26F, icon)).height(45);
        icon.row();
        icon.add(bottom).growX().height(140);

        Table bottomLayer = new Table();

        bottomLayer.setFillParent(true);
        bottomLayer.add(icon).growX().expandY().bottom().padBottom(10);
        return bottomLayer;
    }

    /**
     * Frees the previous reward widgets first, so reusing the dialog does not stack rewards. One
     * widget is added per reward, in payload order.
     */
    private void updateRewards() {
        rewardsContainer.freeChildren();

        for (ARewardPayload reward : singlePurchaseRewardPayload.getRewards()) {
            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(reward);
            rewardWidget.makeTouchdownConsumable();
            rewardsContainer.add(rewardWidget);
        }
    }

    /**
     * Also true when the player cannot afford even one copy, because the maximum falls back to 1
     * in that case.
     */
    private boolean isSinglePurchase() {
        return getMaxAvailablePurchaseAmount() == 1;
    }

    /**
     * The maximum is the affordable count (balance divided by the SKU's diamond price, integer
     * division), capped by the remaining purchase limit only when that remainder is positive.
     * Example: limit 5, used 2, balance 100, price 20 gives remaining 3, affordable 5, result 3.
     * With balance 30 the affordable count is 1, so the result is 1. With balance 10 the
     * affordable count is 0, which returns 1.
     */
    private int getMaxAvailablePurchaseAmount() {
        int toBuyAmountByLimit = cost.getLimit() - cost.getUsed();

        int diamondsAmount = CustomCurrencyBank.getAmount(CustomCurrency.DIAMOND);
        int diamondsRequired = DiamondBilling.getEqualDiamondsForSku(cost.getSku());
        int maxPossibleAmount = diamondsAmount / diamondsRequired;

        if (maxPossibleAmount == 0) {
            return 1;
        } else {
            if(toBuyAmountByLimit > 0 && maxPossibleAmount >= toBuyAmountByLimit) {
                return toBuyAmountByLimit;
            } else {
                return maxPossibleAmount;
            }
        }
    }

    /**
     * The cost must be stored and given to the button before configure runs, because configure
     * notifies the button, which prices the selection from that cost.
     */
    public void setData(RewardPayload singlePurchaseRewardPayload, Cost<ICurrency> cost, MultiPurchaserConfirmRunnable runnable, String dialogTitle) {
        this.runnable = runnable;
        this.cost = cost;
        this.singlePurchaseRewardPayload = singlePurchaseRewardPayload;
        titleLabel.setText(dialogTitle);

        updateRewards();
        availableWidget.updateAmountLabel();
        costButton.setData(cost);
        counterWidget.configure(1, getMaxAvailablePurchaseAmount());

        if (isSinglePurchase()) {
            counterWidget.disable();
        } else {
            counterWidget.enable();
        }
    }

    /**
     * Only diamond changes refresh the balance label. The counter's maximum is not recomputed
     * until the next setData.
     */
    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        if(event.getCurrencyType().equals(CustomCurrency.DIAMOND)) {
            availableWidget.updateAmountLabel();
        }
    }

    /**
     * A row with a label and a dark pill showing the diamond balance from DiamondBilling. It
     * registers itself with the EventModule when constructed.
     */
    public static class AvailableWidget extends Table implements EventListener {

        private final ILabel amountLabel;

        public AvailableWidget() {
            API.get(EventModule.class).registerEventListener(this);

            ILabel infoLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.AVAILABLE.getKey());
            amountLabel = Labels.make(GameFont.BOLD_22);

            Image diamondsIcon = new Image(Resources.getDrawable("ui-shop-vip-diamond-icon"), Scaling.fit);

            Table valueContainer = new Table();

            // The icon is placed at x = -20 so it hangs over the pill's left edge. The label's 40
            // left padding keeps the text clear of it.
            diamondsIcon.setSize(74, 69);
            diamondsIcon.setPosition(-20, 0);

            valueContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#262525")));
            valueContainer.add(amountLabel).padLeft(40);
            valueContainer.addActor(diamondsIcon);

            defaults().space(30);
            add(infoLabel).fillX();
            add(valueContainer).height(60).minWidth(220);
        }

        /**
         * Must be called explicitly; the widget does not refresh itself.
         */
        public void updateAmountLabel() {
            amountLabel.setText(MiscUtils.floatToString(DiamondBilling.getDisplayedDiamondsCount()));
        }
    }

    /**
     * A cost button whose label shows the diamond total for the number of copies selected in the
     * counter, not the price of a single offer.
     */
    private static class AccumulatedDiamondCostButton extends JuicyCostButton implements OfferSelectionChangeListener {
        private OfferSelectionProvider selectionProvider;

        public AccumulatedDiamondCostButton() {
            super(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36);
        }

        public void setSelectionProvider(OfferSelectionProvider selectionProvider) {
            this.selectionProvider = selectionProvider;
        }

        public void setData(Cost<ICurrency> cost) {
            setCost(cost);
            // The 1 passed here is ignored, because onSelectionChanged reads the count from the
            // provider.
            onSelectionChanged(1);
        }

        @Override
        public void onSelectionChanged(int newOffersCount) {
            // Does nothing until a cost is set and a selection provider is attached.
            if (cost != null && selectionProvider != null) {
                // The argument is replaced by the provider's current count, so the label always
                // follows the counter.
                newOffersCount = selectionProvider.getSelectedOffersCount();
                // Example: an SKU worth 20 diamonds with 3 selected gives 60. That total is passed
                // to getDisplayedDiamondsCount, and its float result is what the label shows.
                int diamondsAmount = DiamondBilling.getEqualDiamondsForSku(cost.getSku()) * newOffersCount;
                float diamondsAmountWithDiscount = DiamondBilling.getDisplayedDiamondsCount(diamondsAmount);
                countLabel.setText(MiscUtils.floatToString(diamondsAmountWithDiscount));
            }
        }
    }

    private interface OfferSelectionChangeListener {
        void onSelectionChanged(int newOffersCount);
    }

    private interface OfferSelectionProvider {
        int getSelectedOffersCount();
    }

    /**
     * A non-static inner class, so it can shake the outer dialog's availableWidget when the player
     * tries to go above the maximum.
     */
    private class CounterWidget extends Table implements OfferSelectionProvider {
        private final ILabel counterLabel;
        private final IconButton decrementButton, incrementButton;
        private int selectedOffersCount;
        private OfferSelectionChangeListener onChange;
        private int min, max;
        /**
         * The dialog cell this widget occupies. It must be set before enable or disable is called.
         */
        private Cell<CounterWidget> cell;

        public CounterWidget() {
            counterLabel = Labels.make(GameFont.BOLD_40, Color.valueOf("#433a39"));
            decrementButton = new IconButton();
            decrementButton.setClickBoxPad(80);
            decrementButton.setOnClick(this::handleDecrement);
            incrementButton = new IconButton();
            incrementButton.setClickBoxPad(80);
            incrementButton.setOnClick(this::handleIncrement);

            pad(6);
            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));

            add(decrementButton).size(108);
            add(counterLabel).expandX();
            add(incrementButton).size(108);
        }

        public void setCell(Cell<CounterWidget> counterCell) {
            this.cell = counterCell;
        }

        /**
         * Resets the selection to min and notifies the listener before refreshing the label and
         * icons, so the cost button is repriced for the new range.
         */
        public void configure(int min, int max) {
            this.min = min;
            this.max = max;
            resetParams();
            updateState();
        }

        private void resetParams() {
            selectedOffersCount = min;
            notifyChange();
        }

        private void updateState() {
            updateCounter();
            updateDecrementButtonState();
            updateIncrementButtonState();
        }

        private void updateCounter() {
            counterLabel.setText(selectedOffersCount);
        }

        private void notifyChange() {
            if (onChange != null) {
                onChange.onSelectionChanged(selectedOffersCount);
            }
        }

        private void updateDecrementButtonState() {
            // Compares with 1 rather than min; this matches because setData always configures a
            // minimum of 1.
            if (selectedOffersCount == 1) {
                decrementButton.setIcon(Resources.getDrawable("ui-amount-minus-disabled"));
            } else {
                decrementButton.setIcon(Resources.getDrawable("ui-amount-minus"));
            }
        }

        private void updateIncrementButtonState() {
            if (selectedOffersCount == max) {
                incrementButton.setIcon(Resources.getDrawable("ui-amount-plus-disabled"));
            } else {
                incrementButton.setIcon(Resources.getDrawable("ui-amount-plus"));
            }
        }

        private void handleDecrement() {
            // Below or at min the click does nothing.
            if (selectedOffersCount > min) {
                selectedOffersCount--;
                updateState();
                notifyChange();
            }
        }

        private void handleIncrement() {
            if (selectedOffersCount < max) {
                selectedOffersCount++;
                updateState();
                notifyChange();
            } else {
                MiscUtils.shakeActor(availableWidget);
            }
        }

        private void enable() {
            // Puts the counter back into its placeholder cell at a fixed size.
            cell.setActor(this).size(474, 122);
        }

        private void disable() {
            // Removes the counter and shrinks the cell to zero, so no empty gap is left in the
            // layout.
            cell.setActor(null).size(0);
        }

        @Override
        public int getSelectedOffersCount() {
            return selectedOffersCount;
        }

        public void setOnSelectionChanged(OfferSelectionChangeListener listener) {
            onChange = listener;
        }
    }

    /**
     * Called with the selected number of copies, which is between 1 and the maximum computed in
     * setData.
     */
    public interface MultiPurchaserConfirmRunnable {
        void purchase(int count);
    }
}
