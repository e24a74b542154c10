/*
 * Offers the "shovelPack" shop item, read from BaseShopPage, as a dialog with a shovel icon, a
 * "+amount" label and a cost button. The amount is the count of the item's first reward. Pressing
 * the button sets the reward's fly-out source to the button and its target to LootingPage's loot
 * icon, hides the dialog, starts the item's transaction and sends a "click" analytics event. show
 * sends a matching "show" event with the same SKU. The constructor registers the dialog with
 * EventModule as a listener.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class ShovelOfferDialog extends ADialog implements EventListener {

    /**
     * Shop item id looked up on BaseShopPage in both constructContent and show.
     */
    private static final String OFFER_NAME = "shovelPack";

    private Image image;
    private ILabel infoLabel;
    private CostOffsetButton purchaseButton;


    public ShovelOfferDialog() {
        super();
        API.get(EventModule.class).registerEventListener(ShovelOfferDialog.this);
    }

    @Override
    protected void constructContent(Table content) {
        final AShopWidget item = PageManager.get(BaseShopPage.class).getItemById(OFFER_NAME);
        final ShopOffersData.ShopItemData shopItemData = item.getItemData();

        // The first reward of this item's payload must be a MissionCurrencyPayload, or this cast
        // throws.
        final MissionCurrencyPayload payload = (MissionCurrencyPayload) shopItemData.getPayload().getRewards().first();

        // For a count of 10, infoLabel reads "+10".
        final int amount = payload.getCount();

        hideCloseButton();

        infoLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, ColorLibrary.GRAY_MID.getColor());
        infoLabel.setAlignment(Align.center);
        infoLabel.setText("+" + amount);

        image = new Image(Resources.getDrawable("ui/icons/ui-shovel-icon"));
        image.setScaling(Scaling.fit);

        purchaseButton = new CostOffsetButton(OffsetButton.Style.GREEN_40_35_7_13, GameFont.BOLD_36);
        purchaseButton.setCost(shopItemData.getCost());
        purchaseButton.setOnClick(() -> {
            // Both fly-out overrides are set on the payload before the transaction is started.
            payload.setSourceActor(purchaseButton);
            payload.setFlyOutTargetOverride(PageManager.get(LootingPage.class).getLootButton().getLootIcon());
            hide();
            item.startTransaction();
            // Arguments are the status, the placement, the offer name and the SKU from the item's
            // cost.
            AnalyticsShopOfferEvent.fire("click", "mission", "shovel_offer", shopItemData.getCost().getSku());
        });
        content.pad(40, 75, 70, 75);

        content.add(image).spaceTop(40).size(400);
        content.row();
        content.add(infoLabel).padTop(20);
        content.row();
        content.add(purchaseButton).minWidth(370).height(180).spaceTop(29);

        // Gives the title area a top-rounded blue-gray background.
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.BLUE_GRAY.getColor()));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SHOVELS_OFFER.getKey();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.BOLD_50;
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // Builds its own title label instead of using the base one, so it can wrap at a fixed
        // width of 800.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setText(getDialogTitle());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleSegment.add(titleLabel).pad(50).width(800);
        // This replaces the pad(50) set a line earlier, so the effective padding on all four sides
        // is 35.
        titleSegment.getCell(titleLabel).pad(35);
    }

    @Override
    public void show() {
        super.show();
        // The item is looked up again here, so the analytics SKU comes from the current item data
        // each time the dialog is shown.
        final AShopWidget item = PageManager.get(BaseShopPage.class).getItemById(OFFER_NAME);
        final ShopOffersData.ShopItemData shopItemData = item.getItemData();
        AnalyticsShopOfferEvent.fire("show", "mission", "shovel_offer", shopItemData.getCost().getSku());

    }
}
