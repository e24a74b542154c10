/*
 * Shows a campaign offer inside the currency info dialog when a campaign is tied to the resource
 * the dialog displays. On offer-data initialization it scans every campaign and records, for each
 * one whose placement is a currency-info-dialog placement, the placement's source id mapped to the
 * campaign id. When the dialog starts showing, it empties the dialog's inline slot, looks up the
 * shown item's name in that map and places the campaign if it is activated. When the dialog
 * closes, the slot is emptied again. A dialog shown before any scan finds no campaign.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.shop.and.offers.events.OfferDataInitializedEvent;
import com.dralevia.zombieoutpost.shop.and.offers.placements.inline.CurrencyInfoDialogOfferPlacementData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.CurrencyInfoDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrencyInlineOfferManager implements EventListener{

    private static final Logger log = LoggerFactory.getLogger(CurrencyInlineOfferManager.class);

    /**
     * Maps a placement source id, matched against the dialog item's name, to a campaign id. If two
     * campaigns share a source id, the later one scanned overwrites the earlier. Entries are never
     * removed, so inactive campaigns stay and are filtered when the dialog opens.
     */
    private final ObjectMap<String, String> ursCampaignMap = new ObjectMap<>();

    public CurrencyInlineOfferManager() {
        // Registering here means the handlers below receive events for as long as the instance
        // exists, starting at construction.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onOfferDataInitialized(OfferDataInitializedEvent event) {
        fetchCurrencyInfoRelatedCampaigns();
    }

    @EventHandler
    public void onDialogShow(DialogShowStarted event) {
        // The check uses exact class equality, so a subclass of CurrencyInfoDialog would not
        // match.
        if (!event.getAClass().equals(CurrencyInfoDialog.class)) return;

        onCurrencyInfoDialogOpened();
    }

    @EventHandler
    public void onDialogClosed(DialogClosed event) {
        if (!event.getAClass().equals(CurrencyInfoDialog.class)) return;

        // The dialog instance is fetched again so the offer widget placed at open time does not
        // stay in the slot after the dialog closes.
        CurrencyInfoDialog dialog = DialogManager.get(CurrencyInfoDialog.class);
        clearInlineSlot(dialog);
    }

    /**
     * Re-running the scan only adds or overwrites entries. It never clears campaigns that
     * disappeared.
     */
    public void fetchCurrencyInfoRelatedCampaigns() {
        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        ObjectMap<String, OfferCampaignData> campaigns = campaignManager.getCampaigns();

        for (ObjectMap.Entry<String, OfferCampaignData> campaignEntry : campaigns) {
            tryFetchingCurrencyInfoRelatedCampaign(campaignEntry.value);
        }
    }

    public void tryFetchingCurrencyInfoRelatedCampaign(OfferCampaignData offerCampaignData) {
        if (offerCampaignData == null) return;

        String placementId = offerCampaignData.getPlacementId();
        AOfferPlacementData placementData = OffersManager.getPlacementData(placementId);
        // Null placement data, such as an unknown placement id, also fails this check, so those
        // campaigns are skipped.
        if (!(placementData instanceof CurrencyInfoDialogOfferPlacementData)) return;

        CurrencyInfoDialogOfferPlacementData dialogPlacementData = (CurrencyInfoDialogOfferPlacementData) placementData;

        String campaignId = offerCampaignData.getId();
        String ursName = dialogPlacementData.getSourceId();

        ursCampaignMap.put(ursName, campaignId);
    }

    private void onCurrencyInfoDialogOpened() {
        CurrencyInfoDialog dialog = DialogManager.get(CurrencyInfoDialog.class);
        // The slot is cleared before any lookup, so an offer left from a previously shown item
        // disappears even when this item has no active campaign.
        clearInlineSlot(dialog);

        URSData.ItemData data = dialog.getData();
        if (data == null) return;

        String name = data.getName();
        if (name == null || name.isEmpty()) return;

        String campaignId = ursCampaignMap.get(name, null);
        if (campaignId == null) return;

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        // A campaign that is mapped but not activated leaves the slot empty.
        if (!campaignManager.isActivated(campaignId)) return;

        campaignManager.place(campaignId);
    }

    private void clearInlineSlot(CurrencyInfoDialog dialog) {
        Cell<Actor> inlineCell = dialog.getInlineOfferCell();
        // A dialog whose inline cell has not been built has nothing to clear.
        if (inlineCell == null) return;

        inlineCell.setActor(null);
        // The top padding is reset too, so the empty slot adds no gap above it.
        inlineCell.padTop(0f);
    }

}
