/*
 * Builds a shop page from the game's shop offer data: a column of standalone offers (chapter-offer
 * widgets and the free chest offer) sits above four named section widgets, all inside one scroll
 * pane. Every offer widget is kept in itemMap under its offer name, and the same map is handed to
 * each section through registerItems. Offer-state events rebuild only what changed. A section
 * whose visibility has flipped causes all sections to be rebuilt, any other section offer
 * repopulates just its own section, and standalone offers are refiltered by ShopManager's active
 * flag.
 */
package com.dralevia.zombieoutpost.ui.pages.trade;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.OfferStateChangedEvent;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.AShopPage;
import com.dralevia.zombieoutpost.ui.shop.AdShopSectionWidget;
import com.dralevia.zombieoutpost.ui.shop.ChapterOfferWidget;
import com.dralevia.zombieoutpost.ui.shop.ShopSectionWidget;

public class TradeShopPage extends AShopPage implements EventListener {

    private static final String TICKET_SECTION_NAME = "adtickets";
    private static final String GEM_SECTION_NAME = "gems";
    private static final String CHEST_SECTION_NAME = "chests";
    private static final String COIN_SECTION_NAME = "tradeCoinPacks";

    private static final String FREE_CHEST_OFFER = "freeChestOffer";

    /**
     * Offer name to widget for everything on the page. Standalone offers are put first, and the
     * map is then passed to each section's registerItems, so show() animates entries in that
     * insertion order.
     */
    private OrderedMap<String, AShopWidget> itemMap;
    /**
     * Keyed by section name. Iteration follows the put order in registerSectionOffers (coin,
     * chest, ticket, gem), not the order in which the widgets are built, and that order decides
     * both the layout and the animation sequence.
     */
    private OrderedMap<String, ShopSectionWidget> sectionWidgetMap;
    private Table nonSectionOfferContainer;
    private Table sectionContainer;
    private CustomScrollPane scrollPane;

    public TradeShopPage () {
       // The page listens from construction onward. onOfferStateChanged reads itemMap, which is
       // only created in constructContent.
       API.get(EventModule.class).registerEventListener(this);
    }


    @Override
    protected void constructContent(Table content) {
        // Fresh maps on each build, filled before any container is laid out, because the
        // repopulate calls below read them.
        itemMap = new OrderedMap<>();
        sectionWidgetMap = new OrderedMap<>();

        // Standalone offers are registered before the sections so they come first in itemMap's
        // iteration order.
        registerNonSectionOffers();
        registerSectionOffers();

        nonSectionOfferContainer = new Table();
        nonSectionOfferContainer.padLeft(50f).padRight(50f);
        nonSectionOfferContainer.defaults().growX().space(57);
        sectionContainer = new Table();
        sectionContainer.defaults().space(57).growX();

        Table scrollTable = new Table();
        scrollTable.padTop(50f).defaults().growX().space(90);
        scrollTable.add(nonSectionOfferContainer).growX();
        scrollTable.row();
        scrollTable.add(sectionContainer).growX();

        scrollPane = WidgetLibrary.SCROLL_PANE(scrollTable);

        content.padTop(30f);

        content.add(scrollPane).grow();

        // Both areas are filled from the current offer state, and both are refilled the same way
        // when offer events arrive.
        repopulateSections();
        repopulateNonSectionOffers();
    }

    private void registerNonSectionOffers () {
        ShopOffersData shopOffersData = GameData.get().getShopOffersData();
        ObjectMap<String, ShopOffersData.OfferItemData> offerItemMap = shopOffersData.getOfferMap();
        for (ObjectMap.Entry<String, ShopOffersData.OfferItemData> entry : offerItemMap) {
            String offerName = entry.key;
            ShopOffersData.OfferItemData offerData = entry.value;

            // only chapter offers are shown outside of sections
            if (!offerData.getWidgetClass().equals(ChapterOfferWidget.class)) {
                continue;
            }

            itemMap.put(offerName, offerData.createWidget());
        }

        // The free chest offer is added whatever its widget class is. It shows in the standalone
        // column only if its widget reports not being in a section and ShopManager reports it
        // active.
        itemMap.put(FREE_CHEST_OFFER, offerItemMap.get(FREE_CHEST_OFFER).createWidget());
    }

    private void registerSectionOffers () {
        ShopOffersData shopOffersData = GameData.get().getShopOffersData();
        ObjectMap<String, ShopOffersData.SectionData> sectionsMap = shopOffersData.getSectionsMap();

        // Sections are looked up by fixed names. The ticket section gets the ad-specific widget
        // type and the other three use the plain section widget.
        ShopOffersData.SectionData chestSection = sectionsMap.get(CHEST_SECTION_NAME);
        ShopOffersData.SectionData coinSection = sectionsMap.get(COIN_SECTION_NAME);
        ShopOffersData.SectionData ticketSection = sectionsMap.get(TICKET_SECTION_NAME);
        ShopOffersData.SectionData gemSection = sectionsMap.get(GEM_SECTION_NAME);
        ShopSectionWidget chestSectionWidget = new ShopSectionWidget(chestSection);
        ShopSectionWidget coinSectionWidget = new ShopSectionWidget(coinSection);
        AdShopSectionWidget ticketSectionWidget = new AdShopSectionWidget(ticketSection);
        ShopSectionWidget gemSectionWidget = new ShopSectionWidget(gemSection);

        chestSectionWidget.registerItems(itemMap);
        coinSectionWidget.registerItems(itemMap);
        ticketSectionWidget.registerItems(itemMap);
        gemSectionWidget.registerItems(itemMap);

        // This put order sets the on-screen order of sections, with coins first.
        sectionWidgetMap.put(COIN_SECTION_NAME, coinSectionWidget);
        sectionWidgetMap.put(CHEST_SECTION_NAME, chestSectionWidget);
        sectionWidgetMap.put(TICKET_SECTION_NAME, ticketSectionWidget);
        sectionWidgetMap.put(GEM_SECTION_NAME, gemSectionWidget);
    }

    @EventHandler
    public void onOfferStateChanged (OfferStateChangedEvent event) {
        String offerID = event.getOfferId();
        AShopWidget shopWidget = itemMap.get(offerID);
        // Events for offers this page never registered are ignored.
        if (shopWidget == null) {
            return;
        }

        reevaluateOffer(offerID);
    }

    private void reevaluateOffer(String offerID) {
        AShopWidget shopWidget = itemMap.get(offerID);

        // The widget's own isInSection flag chooses between refreshing one section and rebuilding
        // the whole standalone column.
        if (shopWidget.isInSection()) {
            reEvaluateSectionOffer(offerID);
        } else {
            repopulateNonSectionOffers();
        }
    }

    private void reEvaluateSectionOffer(String offerID) {
        ShopOffersData shopOffersData = GameData.get().getShopOffersData();
        AShopWidget shopWidget = itemMap.get(offerID);

        String sectionName = shopWidget.getSectionName();

        ShopSectionWidget sectionWidget = sectionWidgetMap.get(sectionName);
        if (sectionWidget == null) {
            return;
        }

        // repopulateSections adds only active sections to sectionContainer, so having a parent
        // means the section was active at the last rebuild. For example, an inactive section that
        // becomes active has no parent but should be shown, so the layout is rebuilt.
        boolean isInVisibleState = sectionWidget.hasParent();
        boolean shouldBeInVisibleState = shopOffersData.getSectionsMap().get(sectionName).isSectionActive();

        if (isInVisibleState != shouldBeInVisibleState) {
            repopulateSections();
            return;
        }

        // Visibility is unchanged, so only this section's contents are refreshed, without touching
        // the others.
        sectionWidget.repopulate();
    }

    private void repopulateSections () {
        ShopOffersData shopOffersData = GameData.get().getShopOffersData();
        // All sections are removed and the active ones are re-added in sectionWidgetMap order.
        // That keeps their relative order stable when one of them appears or disappears.
        sectionContainer.clearChildren();

        for (ObjectMap.Entry<String, ShopSectionWidget> sectionEntry : sectionWidgetMap) {
            String sectionName = sectionEntry.key;
            ShopSectionWidget sectionWidget = sectionEntry.value;
            ShopOffersData.SectionData sectionData = shopOffersData.getSectionsMap().get(sectionName);
            // Sections missing from the data are skipped rather than shown.
            if (sectionData == null) {
                continue;
            }

            if (!sectionData.isSectionActive()) {
                continue;
            }

            sectionWidget.repopulate();
            sectionContainer.add(sectionWidget);
            sectionContainer.row();
        }
    }

    private void repopulateNonSectionOffers() {
        ShopManager shopManager = API.get(ShopManager.class);
        // The column is rebuilt from scratch in itemMap order. Offers inside sections are skipped
        // here, because their sections lay them out.
        nonSectionOfferContainer.clearChildren();
        for (ObjectMap.Entry<String, AShopWidget> entry : itemMap) {
            String key = entry.key;
            AShopWidget item = entry.value;
            if (!item.isInSection()) {
                // Activity is looked up by the itemMap key, which is the offer name.
                boolean isOfferActive = shopManager.isOfferActive(key);
                // add to nonSectionContainer
                if (isOfferActive) {
                    nonSectionOfferContainer.add(item);
                    nonSectionOfferContainer.row();
                }
            }
        }
    }

    @Override
    protected void initCurrencyArray() {
        // The top panel shows these three currencies on this page.
        topPanelCurrencyArray.add(Currency.SC, Currency.HC, Currency.RW);
    }

    @Override
    public AShopWidget getItemById(String itemID) {
        // An exact key match is tried first. If it fails, a linear scan returns the first key, in
        // itemMap order, that matches ignoring case (for example "FreeChestOffer" finds
        // "freeChestOffer"). The method returns null when nothing matches.
        if (itemMap.containsKey(itemID)) {
            return itemMap.get(itemID);
        }

        for (ObjectMap.Entry<String, AShopWidget> entry : itemMap) {
            if (entry.key.equalsIgnoreCase(itemID)) {
                return entry.value;
            }
        }
        return null;
    }

    @Override
    public void scrollTo(String itemID) {
        AShopWidget widget = getItemById(itemID);
        if (widget == null) return;
        // Deferred to the application's runnable queue, so the centring and bounce run on a later
        // frame instead of inside this call.
        Gdx.app.postRunnable(() -> {
            scrollPane.centerActorY(widget);
            MiscUtils.boinkActor(widget, 0.35f, 0.35f, 0.25f, false);
        });
    }

    @Override
    public void show() {
        super.show();
        // Staggered start times. Each animatable offer widget gets the next 0.1s step, then each
        // section continues the count. With two animatable offers, they start at 0.1 and 0.2, and
        // the four sections at 0.3, 0.4, 0.5 and 0.6.
        float delay = 0.1f;
        for (ObjectMap.Entry<String, AShopWidget> entry : itemMap) {
            AShopWidget value = entry.value;
            if (value instanceof IAnimatable) {
                ((IAnimatable)value).animate(delay);
                delay += 0.1f;
            }
        }
        for (String key : sectionWidgetMap.orderedKeys()) {
            sectionWidgetMap.get(key).animate(delay);
            delay += 0.1f;
        }
    }

    /**
     * Does nothing on this page.
     */
    @Override
    public void scrollToRelevant() {

    }
}
