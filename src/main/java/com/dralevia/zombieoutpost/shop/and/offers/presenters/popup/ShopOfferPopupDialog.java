/*
 * A borderless, titleless dialog that shows one ShopPopupContent actor for a campaign.
 * setOfferContent validates the content and the campaign id, detaches the actor from any previous
 * parent and places it in a single container. From then on the dialog owns the content and
 * releases it on clear, on replacement and on hide.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup.ShopPopupContent;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AShopSectionWidget;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopOfferPopupDialog extends ADialog {

    public static final String SHOP_OFFER_POPUP_DIALOG_ID = "ShopOfferPopupDialog";
    private static final Logger log = LoggerFactory.getLogger(ShopOfferPopupDialog.class);

    private Container<Actor> offerContentContainer;
    private ShopPopupContent popupContent;
    private String campaignId;

    public String getCampaignId() {
        return campaignId;
    }

    public ShopOfferPopupDialog() {
        // No close button; together with the null background and the empty title segment, only the
        // padded content remains.
        hideCloseButton();
        dialogCell.pad(40f);
    }

    @Override
    protected Table constructContentWrapper() {
        return content;
    }

    @Override
    protected void constructTitleSegment(Table headerTable) {
    }

    @Override
    protected void constructContent(Table background) {
        offerContentContainer = new Container<>();
        // Removes any children already in the table, leaving the container as its only cell,
        // stretched horizontally.
        background.clearChildren();
        background.add(offerContentContainer).growX();
    }

    @Override
    protected Drawable getDialogBackground() {
        return null;
    }

    public void setOfferContent(ShopPopupContent offerPopupContent, String campaignId) {
        // Earlier content is released first, so a rejected call leaves the dialog empty instead of
        // still showing old content.
        clearOfferContent();
        if (offerPopupContent == null) {
            log.warn("Unable to set shop offer popup content: content is null.");
            return;
        }
        if (campaignId == null || campaignId.isEmpty()) {
            log.warn("Unable to set shop offer popup content: campaign id is empty.");
            // Rejected content is still released, because the caller handed it over and the dialog
            // will not keep it.
            offerPopupContent.release();
            return;
        }

        Actor offerActor = offerPopupContent.getActor();
        if (offerActor == null) {
            log.warn("Unable to set shop offer popup content: actor is null.");
            offerPopupContent.release();
            return;
        }

        // The actor is removed from its previous parent before the container adopts it.
        if (offerActor.hasParent()) {
            offerActor.remove();
        }

        // Section widgets fill the container in both directions; other actors keep their own size.
        boolean sectionWidget = offerActor instanceof AShopSectionWidget;
        offerContentContainer.fill(sectionWidget, sectionWidget);
        offerContentContainer.setActor(offerActor);
        this.popupContent = offerPopupContent;
        this.campaignId = campaignId;
    }

    public void clearOfferContent() {
        // The container is emptied before the content is released, so the dialog no longer holds
        // the released actor.
        offerContentContainer.setActor(null);
        if (popupContent != null) {
            popupContent.release();
            popupContent = null;
        }
        campaignId = null;
    }

    public Actor getOfferActor() {
        return popupContent == null ? null : popupContent.getActor();
    }

    @Override
    public void hide() {
        // Hiding always releases the content, so it must be set again before the dialog is shown
        // again.
        clearOfferContent();
        super.hide();
    }
}
