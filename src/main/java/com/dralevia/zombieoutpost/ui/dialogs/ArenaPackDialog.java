/*
 * Presents one arena pack offer: a spine banner, a wide gem row, four item tiles, a call-to-action
 * label and a purchase button. setArenaPackName must be called before either show overload, since
 * both pass arenaPackName to setArenaPack and fireAnalytics. setArenaPack looks the offer up on
 * BaseShopPage and fills the widgets, the title and the cost button, while fireAnalytics looks it
 * up in ShopManager's offer map. Showing sends a "show" analytics event; clicking the cost button
 * starts the purchase through the pack widget, sends "click" and hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.shop.ArenaPackWidget;

public class ArenaPackDialog extends ADialog {
    private CostOffsetButton costButton;
    private SpineActor spineActor;
    private ArenaPackItemWidget gemWidget;
    /**
     * Holds the four narrow tiles created in constructItemsSegment; setArenaPack fills them by
     * index from the pack's reward list.
     */
    private Array<ArenaPackItemWidget> widgets;

    public void setArenaPackName(String arenaPackName) {
        this.arenaPackName = arenaPackName;
    }

    private String arenaPackName;
    /**
     * Cost buttons are cached by SKU. A SKU seen before reuses its existing button instead of
     * building a new one; its click handler is set again for the current pack.
     */
    private ObjectMap<String, CostOffsetButton> cachedButtons;

    private Table costButtonWrapper;

    /**
     * The placement reported in analytics events; both show overloads set it, and the no-argument
     * one uses "main_game".
     */
    private String placement;

    public ArenaPackDialog() {
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#365ae2")));
        wrapTitle(900f);
    }

    @Override
    protected void constructContent(Table content) {
        content.pad(5f, 25f, 45f, 25f);

        widgets = new Array<>();
        cachedButtons = new ObjectMap<>();

        Table itemsSegment = constructItemsSegment();

        costButtonWrapper = new Table();
        costButtonWrapper.defaults().grow();

        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("ui-arena-warriors-pack");
        spineActor.addAnimation("offer-banner", false, 0);
        spineActor.addAnimation("offer-character", true, 0);

        // The skeleton data's own width and height size the content cell, and the negative top pad
        // of -75 lets the banner overlap the area above it.
        float width = spineActor.getSkeletonData().getWidth();
        float height = spineActor.getSkeletonData().getHeight();

        spineActor.setSpineScale(1, 0.5f * width, 0);


        content.add(spineActor).size(width, height).padTop(-75);
        content.row();
        content.add(itemsSegment).growX().spaceTop(43);
        content.row();
        content.add(costButtonWrapper).size(500, 230).spaceTop(52);
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        overlayTable.add(closeButton).expand().top().right().pad(20f).padTop(10f);
    }

    private Table constructItemsSegment(){
        Table itemSegmentMain = new Table();
        itemSegmentMain.pad(25f, 40f, 25f, 40f);
        itemSegmentMain.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));

        gemWidget = new ArenaPackItemWidget(true);
        gemWidget.amountLabel.setColor(Color.valueOf("#48403d"));

        Table itemsSegment = new Table();

        // Exactly four tiles are created, so setArenaPack needs a reward list with at least four
        // entries; libGDX Array.get throws for an index at or past its size.
        for (int i = 0; i < 4; i++) {
            ArenaPackItemWidget widget = new ArenaPackItemWidget(false);
            widgets.add(widget);
            itemsSegment.add(widget).spaceLeft(50).size(242, 320);
        }

        Label callToActionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#47525e"), I18NKeys.ARENA_PACK_CALL_TO_ACTION.getKey());
        callToActionLabel.setAlignment(Align.center);
        callToActionLabel.setWrap(true);

        itemSegmentMain.add(gemWidget);
        itemSegmentMain.row();
        itemSegmentMain.add(itemsSegment).grow().spaceTop(30);
        itemSegmentMain.row();
        itemSegmentMain.add(callToActionLabel).width(800).spaceTop(10);

        return itemSegmentMain;
    }

    private void setArenaPack(String arenaPackName){
        BaseShopPage baseShopPage = PageManager.get(BaseShopPage.class);

        // The item is looked up twice and cast to ArenaPackWidget, so the id must belong to an
        // ArenaPackWidget or the cast throws ClassCastException.
        ShopOffersData.ShopItemData itemData = baseShopPage.getItemById(arenaPackName).getItemData();

        ArenaPackWidget arenaPackWidget = ((ArenaPackWidget)baseShopPage.getItemById(arenaPackName));

        Array<ARewardPayload> rewards = arenaPackWidget.getRewardPayload().getRewards();

        // The gem widget takes the last HCPayload in the list, and it keeps its previous reward if
        // the list has none. The tiles are filled by position regardless of type, so rewards [HC,
        // A, B, C, D] show HC in the gem row and HC, A, B, C in the tiles.
        for (ARewardPayload reward : rewards) {
            if(reward instanceof HCPayload){
                gemWidget.setReward(reward);
            }
        }

        for (int i = 0; i < widgets.size; i++) {
            widgets.get(i).setReward(rewards.get(i));
        }

        titleLabel.setText(arenaPackWidget.getItemData().getTitle());

        // Removing the previous button first ensures only the button for the current SKU is shown.
        costButtonWrapper.clearChildren();

        String sku = itemData.getCost().getSku();
        // A cached button keeps the cost it was given when it was created; setCost runs only when
        // a button is first built for a SKU.
        if(cachedButtons.containsKey(sku)){
            costButton = cachedButtons.get(sku);
            costButtonWrapper.add(cachedButtons.get(sku));
        } else {
            costButton = makeCostButton();

            costButton.setCost(itemData.getCost());
            cachedButtons.put(sku, costButton);
            costButtonWrapper.add(cachedButtons.get(sku));
        }

        // The handler is replaced on every call so that it captures the current arenaPackWidget.
        // The transaction placement is always "main_game" here, while the placement field only
        // feeds analytics.
        costButton.setOnClick(() -> {
            TransactionManager transactionManager = API.get(TransactionManager.class);
            transactionManager.setPlacement("main_game");
            arenaPackWidget.startTransaction();
            this.fireAnalytics("click");
            hide();
        });

    }

    /**
     * The label colour matches the style's enabled border colour, and the offset is set to 48.
     */
    private CostOffsetButton makeCostButton() {
        CostOffsetButton costOffsetButton = new CostOffsetButton(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_36);
        costOffsetButton.setEnabledLabelColor(costOffsetButton.getStyle().getEnabledBorderColor());
        costOffsetButton.setOffset(48f);
        return costOffsetButton;
    }

    @Override
    protected void constructTitleSegment(Table table) {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setText(getDialogTitle());
        table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#365ae2")));

        // Three identical star patterns at 75% alpha are spread across the title background by
        // expandX, with 35 spacing between them.
        Image starImage1 = new Image(Resources.getDrawable("ui/ui-star-pattern-2", Color.valueOf("#2f3db2")), Scaling.fit);
        starImage1.getColor().a = 0.75f;
        Image starImage2 = new Image(Resources.getDrawable("ui/ui-star-pattern-2", Color.valueOf("#2f3db2")), Scaling.fit);
        starImage2.getColor().a = 0.75f;
        Image starImage3 = new Image(Resources.getDrawable("ui/ui-star-pattern-2", Color.valueOf("#2f3db2")), Scaling.fit);
        starImage3.getColor().a = 0.75f;



        Table starsTable = new Table();
        starsTable.defaults().growY().expandX().space(35);

        starsTable.add(starImage1);
        starsTable.add(starImage2);
        starsTable.add(starImage3);

        // The fill-parent table is added as a child actor of the title table, so the title sits on
        // top of the stars and gets the full title area with 50 padding.
        Table titleFillTable = new Table();
        titleFillTable.setFillParent(true);

        titleLabelCell = titleFillTable.add(titleLabel).pad(50f);

        table.add(starsTable).grow();
        table.addActor(titleFillTable);
    }

    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.BOLD_36;
    }

    @Override
    public void show() {
        // The pack is filled in before super.show, and placement is set before fireAnalytics so
        // that the "show" event carries it.
        setArenaPack(arenaPackName);
        super.show();
        this.placement = "main_game";
        fireAnalytics("show");
    }

    /**
     * Same as show() but with a caller-chosen placement for the "show" and later "click" events.
     */
    public void show(String placement) {
        setArenaPack(arenaPackName);
        super.show();
        this.placement = placement;
        fireAnalytics("show");
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * Fills an event from EventModule with the offer name, its SKU, the SKU group derived by
     * ShopManager, the given status, the current placement and a placement type of "LTE" or "main"
     * depending on ASaveData.inLTE, then fires it. The offer must be present in ShopManager's
     * offer map under arenaPackName.
     */
    private void fireAnalytics(String status){
        ShopManager shopManager = API.get(ShopManager.class);
        ShopOffersData.OfferItemData item = shopManager.getOfferMap().get(arenaPackName);

        ASaveData saveData = API.get(ASaveData.class);
        AnalyticsShopOfferEvent shopOfferEvent = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
        shopOfferEvent.setOfferId(item.getName());

        String sku = item.getCost().getSku();

        shopOfferEvent.setSku(sku);
        shopOfferEvent.setSkuGroup(ShopManager.getSkuGroup(sku));
        shopOfferEvent.setStatus(status);
        shopOfferEvent.setPlacement(placement);
        shopOfferEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");

        API.get(EventModule.class).fireEvent(shopOfferEvent);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_ARENA_PACK.getKey();
    }

    /**
     * A wide widget puts the icon and amount side by side on a wide background; a narrow one
     * stacks the amount below the icon on a taller background.
     */
    static class ArenaPackItemWidget extends Table{
        private final Label amountLabel;
        private final Image icon;

        public ArenaPackItemWidget(boolean wide){
            this.amountLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.WHITE.getColor());

            if(wide) {
                this.padBottom(15);
                this.setBackground(Resources.getDrawable("ui/ui-arena-pack-offer-wide-bg"));
            } else {
                this.padBottom(20);
                this.setBackground(Resources.getDrawable("ui/ui-arena-pack-offer-bg"));
            }

            icon = new Image();
            icon.setScaling(Scaling.fit);


            this.add(icon).size(95);

            if(!wide){
                this.row();
            }

            if(wide){
                this.add(amountLabel).spaceLeft(20);
            } else {
                this.add(amountLabel).spaceTop(30);
            }
        }

        /**
         * Shows the reward's mini drawable scaled to fit the 95-pixel icon cell, and its count
         * text.
         */
        void setReward(ARewardPayload reward){
            icon.setDrawable(reward.getMiniDrawable());
            amountLabel.setText(reward.getCountText());
        }

    }
}
