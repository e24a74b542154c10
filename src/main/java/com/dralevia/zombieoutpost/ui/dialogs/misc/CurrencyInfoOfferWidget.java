/*
 * Shows an in-app purchase offer for a custom currency: a header, a sale ribbon, an info box with
 * the currency icon and either the granted amount or a countdown to midnight, and a buy button.
 * Offer data comes from dataMap, which pairs each supported currency with an enum entry holding
 * the sku, the granted amount and the ribbon's sale figure. setFromCurrency must run before
 * setReadyView or setCooldownView, because those use the button and the stored type it sets. When
 * a purchase token arrives for the current offer's sku, the widget adds the amount, plays a
 * fly-out animation and saves.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.SaleRibbonWidget;
import com.dralevia.zombieoutpost.ui.widgets.TimerWithIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

public class CurrencyInfoOfferWidget extends ExtraContentWidget implements EventListener {

    private ILabel headerLabel;
    private SaleRibbonWidget valueRibbon;

    private CustomCurrency type;
    private CostOffsetButton costButton;
    private InfoWidget infoWidget;

    private ILabel smallHeaderLabel;
    private ObjectMap<CustomCurrency, MissionCurrencyOfferData> dataMap;

    private Cell<ILabel> headerLabelCell;
    private Cell<CostOffsetButton> costButtonCell;

    /**
     * Each entry holds the product sku, the currency amount granted on purchase and the number
     * shown on the sale ribbon.
     */
    enum MissionCurrencyOfferData {

        BLUE_VOUCHER_OFFER("com.dralevia.zombieoutpost.bluevoucheroffer", 15, 52);

        private String sku;
        private int amount;
        private int saleAmount;

        MissionCurrencyOfferData(String sku, int amount, int saleAmount) {
            this.sku = sku;
            this.amount = amount;
            this.saleAmount = saleAmount;
        }
    }

    public CurrencyInfoOfferWidget() {
        // The widget registers in the constructor, so purchase events can arrive before
        // setFromCurrency has set type; the handler checks for that.
        API.get(EventModule.class).registerEventListener(this);
        initMaps();

        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));

        valueRibbon = new SaleRibbonWidget(GameFont.BOLD_36, 1.3f);

        Table ribbonPositioningTable = new Table();
        ribbonPositioningTable.setFillParent(true);
        // This fill-parent overlay pins the ribbon to the top-left corner; it is added last so it
        // draws over the rest of the widget.
        ribbonPositioningTable.add(valueRibbon).expand().top().left();

        headerLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.SONIC_SILVER.getColor());
        headerLabel.setEllipsis(true);
        headerLabel.setAlignment(Align.center);

        smallHeaderLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SONIC_SILVER.getColor());

        Table infoContainerTable = new Table();
        infoWidget = new InfoWidget();
        // Left empty here; the ready and cooldown views each put their own header label into it.
        headerLabelCell = infoContainerTable.add().growX().maxWidth(575);
        infoContainerTable.row();
        infoContainerTable.add(infoWidget).padTop(30).height(130).growX().minWidth(130).maxWidth(450);

        // An empty 150 px column on the left, before the info box.
        add().grow().width(150f);
        add(infoContainerTable).expand().padTop(30).padBottom(55).width(450);

        // The buy button is added later, because setFromCurrency creates a new one for each
        // currency.
        costButtonCell = add().width(375).height(200).padRight(25);

        addActor(ribbonPositioningTable);
    }

    public void setFromCurrency(CustomCurrency type) {
        // type must be a key in dataMap, because data is used without a null check.
        MissionCurrencyOfferData data = dataMap.get(type);
        valueRibbon.setSaleAmount(data.saleAmount);
        // The IAP cost has amount 0 and is identified by its sku, which is what the button and the
        // transaction receive.
        Cost iapCost = Cost.make(Currency.IAP, 0);
        iapCost.setSku(data.sku);
        costButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_40);
        // Clearing the cell first drops the previous button together with the click handler bound
        // to the earlier cost.
        costButtonCell.clearActor();
        costButtonCell.setActor(costButton);
        costButton.setCost(iapCost);
        infoWidget.setFromCurrency(type);

        this.type = type;

        costButton.setOnClick(()->{
            // This only starts the purchase; the currency is granted in
            // onPurchaseTokenGrantedEvent when the token arrives.
            API.get(SaveData.class).performTransaction(iapCost, "mission-currency-purchase");
        });
    }

    public void setReadyView() {
        // The ready view uses the larger header font, and the cooldown view swaps in the smaller
        // label.
        headerLabelCell.setActor(headerLabel);
        headerLabel.setText(I18NKeys.GET_NOW.getKey());
        valueRibbon.setVisible(true);
        costButton.enable();
        infoWidget.setReadyView();
    }

    public void setCooldownView() {
        headerLabelCell.setActor(smallHeaderLabel);
        smallHeaderLabel.setText(I18NKeys.COME_BACK_FOR_MORE.getKey());
        valueRibbon.setVisible(false);
        costButton.disable();
        infoWidget.setCooldownView();
    }

    /**
     * An inner class, so it reads the outer dataMap and the type set by setFromCurrency.
     */
    class InfoWidget extends Table {

        private boolean timerUpdated = false;

        private TimerWithIconWidget limitedPurchaseTimer;
        private Label rewardAmountLabel;
        private Table content;
        private Cell<Actor> contentCell;
        private Image iconImage;

        public InfoWidget() {
            setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.TEA.getColor()));
            content = new Table();
            content.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.TIMBERWOLF.getColor()));
            add(content).grow().pad(10);
            contentCell = content.add().grow();

            iconImage = new Image();
            iconImage.setScaling(Scaling.fit);

            Table fillParentTable = new Table();
            fillParentTable.setFillParent(true);
            // The negative left pad pushes the 150 px icon 55 px past the box's left edge so it
            // overlaps the border.
            fillParentTable.add(iconImage).expand().left().size(150).padLeft(-55);

            rewardAmountLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.SEALSKIN.getColor());
            rewardAmountLabel.setAlignment(Align.center);

            // Counts down from the current time to the upcoming midnight and formats whole
            // seconds; for example, 90,500 ms left shows 90 seconds. A value at or below zero sets
            // timerUpdated.
            limitedPurchaseTimer = new TimerWithIconWidget(() -> {
                long upcomingMidnightTime = MiscUtils.getUpcomingMidnightTime();
                long ongoingMillis = upcomingMidnightTime - API.get(PlatformUtils.class).Misc().currentTimeMillis();
                if(ongoingMillis <= 0) {
                    timerUpdated = true;
                }
                return MiscUtils.formatSeconds((int) (ongoingMillis / 1000)).toString();
            });

            addActor(fillParentTable);
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            if(timerUpdated) {
                timerUpdated = false;
                // reset!
            }
        }

        public void setFromCurrency(CustomCurrency type) {
            Drawable drawable = type.getDrawable();
            iconImage.setDrawable(drawable);
        }

        public void setReadyView() {
            // Needs the outer type already set by setFromCurrency, because it looks up the granted
            // amount through it.
            int amount = dataMap.get(CurrencyInfoOfferWidget.this.type).amount;
            contentCell.padRight(44);
            rewardAmountLabel.setText(amount);
            contentCell.setActor(rewardAmountLabel);
        }

        public void setCooldownView() {
            // The cooldown view uses a negative right pad, while the amount view uses 44, so each
            // content sits differently in the same cell.
            contentCell.padRight(-22);
            contentCell.setActor(limitedPurchaseTimer);
        }
    }

    /**
     * Low priority, so listeners with higher priority handle the purchase event first.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPurchaseTokenGrantedEvent(PurchaseTokenGrantedEvent event) {
        String productsku = event.getSku();

        if(type == null) {
            // this is odd, but let's just not do anything for now.
            return;
        }

        MissionCurrencyOfferData data = dataMap.get(type);
        // Only a token for the current offer's sku grants currency; tokens for any other product
        // are ignored here.
        if(productsku.equals(data.sku)) {
            // grant currency
            MissionsCurrencyManager manager = API.get(MissionsCurrencyManager.class);
            manager.addCurrency(type, data.amount, "mission-currency-purchase");
            API.get(SaveData.class).get().getMissionsData();

            // The fly-out starts from the buy button and ends at the loot button in the bottom
            // panel, showing the granted amount.
            performFlyOut(type, data.amount);

            API.get(SaveData.class).save();
        }

    }

    private void performFlyOut(CustomCurrency customCurrency, int amount) {
        GameUI gameUI = GameUI.get();
        NavigationBottomPanelButton lootButton = gameUI.getBaseUILayout().getBottomPanel().getLootButton();
        FlyOutCurrency.execute(customCurrency.getDrawable(), costButton, lootButton, amount);
    }

    private void initMaps() {
        dataMap = new ObjectMap<>();
        // FIGHT_VOUCHER is the only currency mapped, so it is the only valid argument for
        // setFromCurrency.
        dataMap.put(CustomCurrency.FIGHT_VOUCHER, MissionCurrencyOfferData.BLUE_VOUCHER_OFFER);
    }

}
