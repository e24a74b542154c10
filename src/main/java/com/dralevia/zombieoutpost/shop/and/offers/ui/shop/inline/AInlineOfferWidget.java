/*
 * Shows one purchasable offer as a table with a cost button, and fires show and click analytics
 * events for it. Whichever of initialize or setData runs first builds the content, through the
 * overridable constructContent and assembleContent. setData accepts any offer description but
 * binds only SimpleOfferDescriptionData; any other type empties the widget. The dialog class name
 * captured in onInlineOfferAttached becomes the placement for later click events, and each click
 * runs the onPurchase callback after its event fires.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.IInlineOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.InlineOfferPresenterData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Getter;
import lombok.Setter;

/**
 * Base class for inline offer widgets that plug directly into shop dialogs.
 */
public abstract class AInlineOfferWidget extends Table implements IInlineOfferPresenter {

    private static final Logger log = LoggerFactory.getLogger(AInlineOfferWidget.class);

    private SimpleOfferDescriptionData boundOfferData;
    /**
     * Stays empty until onInlineOfferAttached runs, so a click before attachment reports an empty
     * placement.
     */
    private String placement = "";
    private String campaignId = "";

    protected Table content;
    protected Table contentTable;
    protected InlineOfferPresenterData presenterData;

    /**
     * The base constructContent places this button at the bottom right of the content table.
     */
    protected final JuicyCostButton costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32);

    public String getCampaignId() {
        return campaignId;
    }

    private Actor flyOutTarget;

    @Getter
    protected AOfferDescriptionData descriptionData;

    @Getter
    protected String offerId;

    @Getter
    @Setter
    protected Runnable onPurchase;

    {
        costButton.setEnabledDiscountLabelColor(ColorLibrary.MAY_GREEN.getColor());
        // Every click goes through onPurchaseClicked, which checks for bound data and a cost
        // before running onPurchase.
        costButton.setOnClick(this::onPurchaseClicked);
    }

    public SimpleOfferDescriptionData getBoundOfferData() {
        return boundOfferData;
    }

    public void setFlyOutTarget(Actor flyOutTarget) {
        this.flyOutTarget = flyOutTarget;
    }

    public Actor getFlyOutTarget() {
        return flyOutTarget;
    }

    protected void assembleContent() {
        add(content).growX().height(344);
    }

    /**
     * Subclasses override this to build a different layout; the returned table becomes content,
     * and this base version also keeps it in contentTable.
     */
    protected Table constructContent() {

        contentTable = new Table();
        contentTable.setBackground(Squircle.SQUIRCLE_60_100.getDrawable());

        contentTable.add(costButton).size(378, 179).right().padBottom(49).expand().bottom();

        return contentTable;
    }

    @Override
    public void initialize(InlineOfferPresenterData presenterData) {
        // The null check keeps the content from being built twice when both initialize and setData
        // run.
        if (null == content) {
            this.content = constructContent();
            assembleContent();
        }

        this.presenterData = presenterData;
    }

    @Override
    public final void setData(AOfferDescriptionData offerDescriptionData) {
        if (null == content) {
            this.content = constructContent();
            assembleContent();
        }

        descriptionData = offerDescriptionData;

        // Null or any other description type clears offerId and the actor name, then hides the
        // cost button through bindData(null) and setEmpty.
        if (!(descriptionData instanceof SimpleOfferDescriptionData)) {
            offerId = null;
            setName(null);
            bindData(null);
            return;
        }

        SimpleOfferDescriptionData simpleOfferDescriptionData = (SimpleOfferDescriptionData) descriptionData;

        offerId = simpleOfferDescriptionData.getId();

        // The actor name mirrors the offer id, so scene2d name lookups such as findActor can
        // locate the widget by offer id.
        setName(offerId);

        bindData(simpleOfferDescriptionData);
    }

    protected void bindData(SimpleOfferDescriptionData offerData) {
        boundOfferData = offerData;
        // Clears any discount shown for a previously bound offer before the new one is bound.
        costButton.setIapDiscountPercent(0);

        if (offerData == null) {
            setEmpty();
            return;
        }

        Cost cost = offerData.getCost();
        // An offer with no cost, or an IAP offer with no sku, leaves the button disabled and
        // hidden rather than showing a price.
        if (cost == null) {
            log.error("Inline offer has no cost");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        if (cost.getCurrency() == Currency.IAP) {
            String sku = cost.getSku();
            if (sku == null || sku.isEmpty()) {
                log.error("Inline IAP offer has no sku");
                costButton.disable();
                costButton.setVisible(false);
                return;
            }
        }

        costButton.enable();
        costButton.setVisible(true);
        costButton.setCost(cost);
    }

    @Override
    public final void onInlineOfferAttached(ADialog dialog) {

        // Recorded even when no offer is bound, so a later click still reports the dialog the
        // widget was attached to.
        placement = dialog.getClass().getSimpleName();

        SimpleOfferDescriptionData offerData = boundOfferData;
        if (offerData == null) {
            return;
        }

        Cost<ICurrency> cost = offerData.getCost();
        if (cost == null) {
            return;
        }

        String sku = cost.getSku();
        AnalyticsShopOfferEvent.fire("show", placement, offerData.getId(), sku);
    }

    private void onPurchaseClicked() {
        SimpleOfferDescriptionData offerData = boundOfferData;
        if (offerData == null) {
            return;
        }

        Cost<ICurrency> cost = offerData.getCost();
        if (cost == null) {
            return;
        }

        String sku = cost.getSku();
        // The click event fires before onPurchase runs, and it fires even when onPurchase is null.
        AnalyticsShopOfferEvent.fire("click", placement, offerData.getId(), sku);

        Runnable purchaseAction = onPurchase;
        if (purchaseAction != null) {
            purchaseAction.run();
        }
    }

    protected void setEmpty() {
        costButton.setIapDiscountPercent(0);
        costButton.disable();
        costButton.setVisible(false);
    }

    public void setCampaignId(String campaignId) {
        // Null becomes the empty string, so onCampaignIdSet never receives null.
        if (null == campaignId) {
            campaignId = "";
        }
        this.campaignId = campaignId;
        onCampaignIdSet(campaignId);
    }

    @Override
    public Actor getActor() {
        return this;
    }

    /**
     * Called after every setCampaignId, even when the value has not changed; the base version does
     * nothing.
     */
    protected void onCampaignIdSet(String campaignId) {
        // hook
    }

}
