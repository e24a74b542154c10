/*
 * Keeps six shop widgets in step with the unlocked shovel offers from game data.
 * ensureWidgetsReady binds the widgets once the shop page exists, getOffers picks which offers
 * fill the slots, and updateWidgets pushes each chosen offer into the widget at the same position
 * and hides the rest. Event handlers drive the refreshes: core data ready, mission level-up, the
 * first opening of the shop page, and the weekly reset timer, which clears saved purchase counts.
 * Slot position is shared state: it is the widget index, the key of saved purchase data and the
 * index into the per-slot stock limits.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ShovelOffersData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShovelOfferWidget;
import com.dralevia.zombieoutpost.ui.PageManager;

public class ShovelOfferManager implements EventListener {

    public static final int OFFERS_MAX_AMOUNT = 6;
    /**
     * Stock limit per slot position, read through getMaxStockAmount; slots 0 to 3 allow 3, slots 4
     * and 5 allow 2.
     */
    private static final int[] MAX_AMOUNTS_FOR_INDEX = {3, 3, 3, 3, 2, 2};

    /**
     * Set after the first refresh triggered by opening the shop page, so later openings skip the
     * rebuild.
     */
    private boolean firstTimeSet = false;

    /**
     * Maps an offer to its slot position; updateOfferIndexMap rebuilds it from scratch on each
     * lookup.
     */
    private final ObjectIntMap<ShovelOffersData.ShovelOffer> offerToIndexMap = new ObjectIntMap<>();
    /**
     * Reused buffer returned by getOffers; its contents change on every call, so callers must not
     * keep it.
     */
    private final Array<ShovelOffersData.ShovelOffer> offersTemp;
    /**
     * Either empty or holding all six bound widgets in slot order.
     */
    private final Array<ShovelOfferWidget> widgets;

    public ShovelOfferManager() {
        // Registering in the constructor lets the annotated handlers below receive events for the
        // whole life of this object.
        API.get(EventModule.class).registerEventListener(this);
        offersTemp = new Array<>();
        widgets = new Array<>();
    }

    @EventHandler
    public void onDataLoaded(CoreDataReadyEvent event) {
        // The shop page may not exist yet at this point; a failed bind is retried by later calls.
        ensureWidgetsReady();
    }

    public static int getMaxStockAmount(int index) {
        // Throws for an index outside 0 to 5. Example: index 4 gives 2.
        return MAX_AMOUNTS_FOR_INDEX[index];
    }

    /**
     * Walks game data from the last offer backwards, skipping locked ones, until it has four; it
     * then appends offers 1 and 0 and stops, and it also stops at six. With eight unlocked offers
     * it collects 7, 6, 5, 4, then 1, 0, and after reversing returns 0, 1, 4, 5, 6, 7.
     */
    private Array<ShovelOffersData.ShovelOffer> getOffers() {
        offersTemp.clear();
        Array<ShovelOffersData.ShovelOffer> allOffers = GameData.get().getShovelOffersData().getOffers();
        for (int i = 0; i < allOffers.size; i++) {
            if (offersTemp.size == OFFERS_MAX_AMOUNT) break;
            int idx = allOffers.size - i - 1;
            // Offers 1 and 0 are added here without the unlocked check; when the walk has already
            // reached index 0, this branch is skipped and offer 0 goes through the normal check.
            if(offersTemp.size == 4 && idx != 0){
                offersTemp.add(allOffers.get(1));
                offersTemp.add(allOffers.get(0));
                break;
            }
            ShovelOffersData.ShovelOffer offer = allOffers.get(idx);
            if (!offer.isUnlocked()) continue;
            offersTemp.add(offer);
        }
        // Reversing restores ascending game-data order, so slot 0 holds the earliest chosen offer.
        offersTemp.reverse();
        return offersTemp;
    }

    public int getIndexFromOffer(ShovelOffersData.ShovelOffer offer){
        // Recomputes the current selection first, so the answer follows any unlock since the last
        // call; an offer not in the selection gets 0, the same as the first slot.
        updateOfferIndexMap();
        return offerToIndexMap.get(offer, 0);
    }

    private void updateOfferIndexMap() {
        offerToIndexMap.clear();
        Array<ShovelOffersData.ShovelOffer> offers = getOffers();
        for (int i = 0; i < offers.size; i++) {
            ShovelOffersData.ShovelOffer offer = offers.get(i);
            offerToIndexMap.put(offer, i);
        }
    }

    public void updateWidgets() {
        if (!ensureWidgetsReady()) {
            return;
        }

        Array<ShovelOffersData.ShovelOffer> offers = getOffers();
        // With fewer offers than widgets, the trailing widgets are hidden and made untouchable;
        // getOffers never returns more than six, so every offer gets a widget.
        int commonCount = Math.min(offers.size, widgets.size);

        for (int i = 0; i < widgets.size; i++) {
            ShovelOfferWidget widget = widgets.get(i);
            if (i < commonCount) {
                ShovelOffersData.ShovelOffer offer = offers.get(i);
                applyCodeConfigurableData(widget, offer);
                widget.setData(offer);
                widget.setVisible(true);
                widget.setTouchable(Touchable.enabled);
            } else {
                widget.setVisible(false);
                widget.setTouchable(Touchable.disabled);
            }
        }

        // Runs after every widget's visibility is set, so the page section is recomputed from the
        // final state.
        updateSectionVisibility();
    }

    @EventHandler
    public void onTimerFinished(TimerFinishedEvent event) {
        // Only the weekly reset timer clears stock; other timer keys are ignored.
        if (TimeBasedResetType.WEEKLY_RESET.getTimerKey().equals(event.key)) {
            resetStock();
        }
    }

    /**
     * Resets every saved purchase record and redraws the widget whose slot matches the record key.
     * Keys are used directly as widget positions, so this expects the widgets to be bound and the
     * keys to lie within 0 to 5.
     */
    public void resetStock() {
        IntMap<MissionsSaveData.ShovelOfferPurchaseData> shovelOfferData = API.get(SaveData.class).get().getMissionsData().getShovelOfferData();
        for (IntMap.Entry<MissionsSaveData.ShovelOfferPurchaseData> entry : shovelOfferData) {
            entry.value.reset();
            widgets.get(entry.key).updateView();
        }
    }

    @EventHandler
    public void onMissionLevelUp(MissionsLevelUpEvent event) {
        updateWidgets();
    }

    @EventHandler
    public void onShopPageOpen(PageOpenedEvent event) {
        // The class is compared by identity, so only the base shop page itself triggers the
        // refresh.
        if (event.getAClass() != BaseShopPage.class) {
            return;
        }
        if (!ensureWidgetsReady()) {
            return;
        }
        // The flag is set only after a successful bind and refresh, so openings before the widgets
        // exist keep retrying.
        if (!firstTimeSet) {
            updateWidgets();
            firstTimeSet = true;
        }
    }

    /**
     * Returns true at once when all six are bound. Otherwise it looks up the shop page and binds
     * widgets named shovelOffer1 to shovelOffer6 to slots 0 to 5, giving each its index and a view
     * refresh. Any missing or wrongly typed widget clears the list and returns false, so the list
     * is never left partly filled.
     */
    private boolean ensureWidgetsReady() {
        if (widgets.size == OFFERS_MAX_AMOUNT) {
            return true;
        }

        BaseShopPage shopPage = PageManager.get(BaseShopPage.class);
        if (shopPage == null) {
            return false;
        }

        widgets.clear();
        for (int i = 0; i < OFFERS_MAX_AMOUNT; i++) {
            ANewShopWidget widget = shopPage.findItemById("shovelOffer" + (i + 1));
            if (!(widget instanceof ShovelOfferWidget)) {
                widgets.clear();
                return false;
            }
            ShovelOfferWidget newShovelOfferWidget = (ShovelOfferWidget) widget;
            newShovelOfferWidget.setIndex(i);
            newShovelOfferWidget.updateView();
            widgets.add(newShovelOfferWidget);
        }

        return widgets.size == OFFERS_MAX_AMOUNT;
    }

    /**
     * Asks the shop page to recompute the section holding the shovel widgets; does nothing when
     * the widgets, a section name or the page are missing.
     */
    private void updateSectionVisibility() {
        if (widgets.size == 0) {
            return;
        }
        // the section is taken from the first widget
        String sectionName = widgets.first().getSectionName();
        if (sectionName == null || sectionName.isEmpty()) {
            return;
        }

        BaseShopPage shopPage = PageManager.get(BaseShopPage.class);
        if (shopPage == null) {
            return;
        }

        shopPage.updateSectionVisibility(sectionName);
    }

    private void applyCodeConfigurableData(ShovelOfferWidget widget, ShovelOffersData.ShovelOffer offer) {
        // Offers are bought with real money: the cost is an in-app purchase with a zero amount,
        // identified by the offer's SKU.
        Cost cost = Cost.make(Currency.IAP, 0);
        cost.setSku(offer.getSku());
        widget.applyCodeConfigurableData(cost, offer.getRewardPayload());
    }
}
