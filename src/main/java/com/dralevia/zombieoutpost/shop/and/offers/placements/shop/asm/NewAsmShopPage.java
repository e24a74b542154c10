/*
 * Builds the ASM shop screen: a scroll pane over a table of section widgets, plus offers that sit
 * in no section. Sections are created from AsmShopSections when the content is constructed.
 * addOffer puts an offer into the section named by its group, or else keeps it as a standalone
 * entry, and removeOffer undoes either case. Offers are tracked by actor and, when the actor is a
 * named shop widget, also by that name, which feeds the item map used for lookups and scrolling.
 * rebuildContent lays out the table again from visible standalone offers and non-empty sections.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AShopSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ShopSectionData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ShopSectionWidget;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.AShopPage;
import com.dralevia.zombieoutpost.ui.pages.AsmShopSections;

public class NewAsmShopPage extends AShopPage {

    /**
     * These are layout sizes for standalone offer rows: the space below each row and its left and
     * right insets, applied in rebuildContent.
     */
    public static final int OFFERS_SPACE = 57;
    public static final int OFFER_LEFT_OFFSET = 50;
    public static final int OFFER_RIGHT_OFFSET = 50;
    /**
     * Sections that updateSectionVisibility found empty; rebuildContent skips them.
     */
    private ObjectSet<String> hiddenSections;

    private CustomScrollPane scrollPane;
    /**
     * Maps item ids to shop widgets. It is filled by each section's registerItems and by named
     * offers, and searched by getItemById.
     */
    private ObjectMap<String, ANewShopWidget<?>> itemMap;
    private ObjectMap<String, AShopSectionWidget> sectionMap;
    private ObjectMap<String, ShopSectionData> sectionDataMap;
    /**
     * Maps an offer's resolved name to its entry, so that a second offer with the same name is
     * ignored.
     */
    private ObjectMap<String, OfferEntry> offerEntryMap;
    /**
     * Holds every added offer by actor, named or not. removeOffer finds entries only through this
     * map.
     */
    private ObjectMap<Actor, OfferEntry> offerEntryByActor;
    /**
     * Offers that no section accepted. They are laid out directly in the container.
     */
    private Array<ContentEntry> standaloneEntries;
    private Table offersContainer;
    /**
     * This counter is the final tie-breaker in sorting. It also advances for every section entry
     * on each rebuild, so it only grows.
     */
    private int nextEntrySequence;

    public ObjectMap<String, ANewShopWidget<?>> getItemMap() {
        return itemMap;
    }

    public ObjectMap<String, AShopSectionWidget> getSectionMap() {
        return sectionMap;
    }

    @Override
    protected void constructContent(Table tableToFill) {
        // All tracking maps are created here. Until this runs, addOffer and removeOffer return
        // early through their null checks on sectionMap and offerEntryByActor.
        itemMap = new ObjectMap<>();
        offerEntryMap = new ObjectMap<>();
        offerEntryByActor = new ObjectMap<>();
        sectionDataMap = new ObjectMap<>();
        sectionMap = new ObjectMap<>();
        hiddenSections = new ObjectSet<>();
        standaloneEntries = new Array<>();
        nextEntrySequence = 0;
        offersContainer = new Table();
        offersContainer.padTop(70);
        offersContainer.defaults().growX();

        // Sections are created here but are not added to the table until rebuildContent runs, for
        // example from show.
        initSections();

        scrollPane = WidgetLibrary.SCROLL_PANE(offersContainer);
        tableToFill.add(scrollPane).grow();
    }

    /**
     * Creates a section widget for each definition. It uses the definition's own factory when one
     * is present, whose result is cast to AShopSectionWidget, and the default ShopSectionWidget
     * otherwise. Widget and data are stored by section name, so a later definition with the same
     * name replaces the earlier one.
     */
    private void initSections() {
        for (AsmShopSections.Definition definition : AsmShopSections.getDefinitions()) {
            ShopSectionData sectionData = AsmShopSections.createSectionData(definition);
            Supplier<?> widgetFactory = sectionData.getWidgetFactory();
            AShopSectionWidget sectionWidget;
            if (widgetFactory == null) {
                sectionWidget = new ShopSectionWidget(sectionData);
            } else {
                sectionWidget = (AShopSectionWidget) widgetFactory.get();
                sectionWidget.initialize(sectionData);
            }
            // Each section can put its own widgets into itemMap so they can be found by id.
            sectionWidget.registerItems(itemMap);
            sectionMap.put(sectionData.getName(), sectionWidget);
            sectionDataMap.put(sectionData.getName(), sectionData);
        }
    }

    /**
     * Adds the presenter's actor once. The call is ignored when its name is already tracked, when
     * the same actor was added before, when the presenter or actor is null, or when the content
     * has not been constructed yet.
     */
    public void addOffer(final IOfferPresenter presenter, final String sectionKey, final int orderWeight) {
        if (presenter == null) {
            return;
        }
        if (sectionMap == null) {
            return;
        }

        Actor actor = presenter.getActor();
        if (actor == null) {
            return;
        }

        String offerId = resolveOfferId(actor);
        if (offerId != null && offerEntryMap.containsKey(offerId)) {
            return;
        }

        if (offerEntryByActor.containsKey(actor)) {
            return;
        }

        // Order is Integer.MAX_VALUE for every offer, so entries of equal weight are ordered by
        // sequence. For example, two offers of weight 5 with sequences 3 and 7 keep the one with
        // sequence 3 first.
        OfferEntry entry = new OfferEntry(offerId, actor, sectionKey, Integer.MAX_VALUE, orderWeight, nextEntrySequence++);

        offerEntryByActor.put(actor, entry);
        if (offerId != null) {
            offerEntryMap.put(offerId, entry);
        }

        // registerOfferEntry only adds shop widgets with a non-empty name to itemMap. It runs
        // before layout so the item can already be found by id.
        registerOfferEntry(entry);
        placeOfferEntry(entry);
    }

    /**
     * Removes only an offer this page added, matched by the presenter's current actor. Any other
     * actor, or a call before the content is constructed, does nothing.
     */
    public void removeOffer(final IOfferPresenter presenter) {

        if (presenter == null) {
            return;
        }
        if (offerEntryByActor == null) {
            return;
        }

        Actor actor = presenter.getActor();
        if (actor == null) {
            return;
        }

        OfferEntry entry = offerEntryByActor.get(actor);
        if (entry == null) {
            return;
        }

        removeOfferEntry(entry);
    }

    private void registerOfferEntry(OfferEntry entry) {
        if (entry.actor instanceof ANewShopWidget<?>) {
            ANewShopWidget<?> shopWidget = (ANewShopWidget<?>) entry.actor;
            if (entry.offerId != null && !entry.offerId.isEmpty()) {
                itemMap.put(entry.offerId, shopWidget);
            }
        }
    }

    /**
     * Tries the entry's section first. With no group, no section of that name, or a section that
     * refuses the offer, the entry becomes standalone. Both paths end in rebuildContent; the
     * section path reaches it through updateSectionVisibility.
     */
    private void placeOfferEntry(OfferEntry entry) {
        boolean added = false;
        if (entry.groupId != null && !entry.groupId.isEmpty()) {
            AShopSectionWidget sectionWidget = sectionMap.get(entry.groupId);

            if (sectionWidget != null) {
                added = sectionWidget.addOffer(entry.actor, entry.order, entry.orderWeight);
                if (added) {
                    assignSectionName(entry.actor, entry.groupId);
                    updateSectionVisibility(entry.groupId);
                    // Returning here keeps the entry out of the standalone list; the layout has
                    // already been rebuilt.
                    return;
                }
            }
        }

        if (!added) {
            standaloneEntries.add(entry);
        }

        rebuildContent();
    }

    /**
     * Reverses placeOfferEntry. It drops the entry from every index, then from its section if the
     * section reports a removal. Otherwise it removes the entry from the standalone list and
     * detaches the actor from its parent, then rebuilds the layout.
     */
    private void removeOfferEntry(OfferEntry entry) {
        offerEntryByActor.remove(entry.actor);
        if (entry.offerId != null) {
            offerEntryMap.remove(entry.offerId);
            itemMap.remove(entry.offerId);
        }

        boolean removedFromSection = false;
        if (entry.groupId != null && !entry.groupId.isEmpty()) {
            AShopSectionWidget sectionWidget = sectionMap.get(entry.groupId);
            if (sectionWidget != null) {
                removedFromSection = sectionWidget.removeOffer(entry.actor);
                if (removedFromSection) {
                    updateSectionVisibility(entry.groupId);
                }
            }
        }
        if (!removedFromSection) {
            // Entries are matched by identity.
            standaloneEntries.removeValue(entry, true);
            if (entry.actor != null) {
                entry.actor.remove();
            }
            rebuildContent();
        }
    }

    private void assignSectionName(Actor actor, String sectionName) {
        if (actor instanceof ANewShopWidget<?>) {
            ((ANewShopWidget<?>) actor).setSectionName(sectionName);
        }
    }

    /**
     * Hides a section while it has no offers and shows it again once it has one. The layout is
     * rebuilt in either case.
     */
    private void updateSectionVisibility(String sectionId) {
        if (sectionId == null || sectionId.isEmpty()) {
            return;
        }
        AShopSectionWidget widget = sectionMap.get(sectionId);
        if (widget == null) {
            return;
        }
        if (widget.isEmpty()) {
            hiddenSections.add(sectionId);
        } else {
            hiddenSections.remove(sectionId);
        }
        rebuildContent();
    }

    /**
     * Lays out the whole container again from scratch. Visible standalone offers and every section
     * that is neither hidden nor empty are collected, sorted and added one per row. Sections get a
     * new SectionEntry with a new sequence on each call.
     */
    public void rebuildContent() {
        if (offersContainer == null) {
            return;
        }
        offersContainer.clearChildren();
        // Padding and default cell settings are applied again before rows are re-added.
        offersContainer.padTop(70);
        offersContainer.defaults().growX();

        Array<ContentEntry> entries = new Array<>();

        for (ContentEntry standaloneEntry : standaloneEntries) {
            // Invisible standalone actors stay in standaloneEntries but are left out here, so they
            // return on a later rebuild once they are visible.
            if (standaloneEntry.actor != null && standaloneEntry.actor.isVisible()) {
                entries.add(standaloneEntry);
            }
        }

        for (ObjectMap.Entry<String, AShopSectionWidget> entry : sectionMap) {
            String sectionId = entry.key;
            AShopSectionWidget widget = entry.value;
            if (hiddenSections.contains(sectionId)) {
                continue;
            }
            if (widget.isEmpty()) {
                continue;
            }

            widget.repopulate();
            ShopSectionData data = sectionDataMap.get(sectionId);
            // A section without stored data sorts with weight 0.
            int weight = data != null ? data.getOrderWeight() : 0;
            entries.add(new SectionEntry(sectionId, widget, weight, nextEntrySequence++));
        }

        // Higher weight first, then lower order, then insertion sequence
        entries.sort((left, right) -> {
            // For example, a section of weight 10 comes before an offer of weight 3. A weight-0
            // offer comes before a weight-0 section, because the section's sequence is renewed on
            // each rebuild and so is always higher.
            if (left.orderWeight != right.orderWeight) {
                return Integer.compare(right.orderWeight, left.orderWeight);
            }
            if (left.order != right.order) {
                return Integer.compare(left.order, right.order);
            }
            return Integer.compare(left.sequence, right.sequence);
        });

        // Rows are spaced 45 apart by default. Standalone rows override the space below them with
        // OFFERS_SPACE.
        offersContainer.defaults().space(45);
        for (ContentEntry entry : entries) {
            Cell<?> cell;
            if (entry instanceof SectionEntry) {
                cell = offersContainer.add(entry.actor).growX();
                // Sections span the full width with no side insets and get extra padding below.
                cell.padTop(0).padBottom(60);
            } else {
                cell = offersContainer.add(entry.actor).growX();
                cell.padLeft(NewAsmShopPage.OFFER_LEFT_OFFSET).padRight(NewAsmShopPage.OFFER_RIGHT_OFFSET);
                cell.spaceBottom(NewAsmShopPage.OFFERS_SPACE);
            }
            offersContainer.row();
        }
    }

    /**
     * Looks an item up by its exact id, then with the "des." prefix added or removed, then by a
     * case-insensitive match on either form. For example, "des.x" is also tried as "x", and "x" as
     * "des.x". Returns null for a null or empty id, or when nothing matches.
     */
    @Override
    public ANewShopWidget<?> getItemById(String itemId) {

        if (itemId == null || itemId.isEmpty()) {
            return null;
        }
        if (itemMap.containsKey(itemId)) {
            return itemMap.get(itemId);
        }

        String alternateId;
        if (itemId.startsWith("des.")) {
            alternateId = itemId.substring(4);
        } else {
            alternateId = "des." + itemId;
        }

        if (itemMap.containsKey(alternateId)) {
            return itemMap.get(alternateId);
        }

        for (ObjectMap.Entry<String, ANewShopWidget<?>> entry : itemMap) {
            if (entry.key.equalsIgnoreCase(itemId) || entry.key.equalsIgnoreCase(alternateId)) {
                return entry.value;
            }
        }

        return null;
    }

    @Override
    public void scrollTo(String itemId) {
        ANewShopWidget<?> targetItem = getItemById(itemId);
        if (targetItem == null) {
            return;
        }
        // postRunnable runs the scroll and the bounce on the application thread at a later frame
        // instead of immediately.
        Gdx.app.postRunnable(() -> {
            scrollPane.centerActorY(targetItem);
            MiscUtils.boinkActor(targetItem, 0.35f, 0.35f, 0.25f, false);
        });
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(Currency.SC, Currency.HC, Currency.RW, Currency.UC);
        topPanelCurrencyArray.add(CustomCurrency.DIAMOND);
    }

    @Override
    public void show() {
        super.show();

        // Content is rebuilt on each show. Each animatable row then starts with a delay 0.1 longer
        // than the one before (0.1, 0.2, and so on); rows that are not IAnimatable use no delay
        // slot.
        rebuildContent();
        float timeOffset = 0.1f;
        for (Actor child : offersContainer.getChildren()) {
            if (child instanceof IAnimatable) {
                IAnimatable animated = (IAnimatable) child;
                animated.animate(timeOffset);
                timeOffset += 0.1f;
            }
        }
    }

    /**
     * Only a shop widget with a non-empty name gets an id. Any other actor is tracked by actor
     * alone.
     */
    private String resolveOfferId(Actor actor) {
        if (actor instanceof ANewShopWidget<?>) {
            String name = actor.getName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    @Override
    public void scrollToRelevant() {
        // Currently relevant items are not implemented.
    }

    /**
     * Holds the actor and sort keys for one row of the container. Weight, order and sequence drive
     * the comparator in rebuildContent.
     */
    private static class ContentEntry {
        final Actor actor;
        final int order;
        final int orderWeight;
        final int sequence;

        ContentEntry(Actor actor, int order, int orderWeight, int sequence) {
            this.actor = actor;
            this.order = order;
            this.orderWeight = orderWeight;
            this.sequence = sequence;
        }
    }

    private static final class OfferEntry extends ContentEntry {
        final String offerId;
        final String groupId;

        OfferEntry(String offerId, Actor actor, String groupId, int order, int orderWeight, int sequence) {
            super(actor, order, orderWeight, sequence);
            this.offerId = offerId;
            this.groupId = groupId;
        }
    }

    private static final class SectionEntry extends ContentEntry {
        final String sectionId;

        SectionEntry(String sectionId, AShopSectionWidget widget, int orderWeight, int sequence) {
            // Sections use Integer.MAX_VALUE as their order, as offers do, so only weight and
            // sequence separate them from standalone offers.
            super(widget, Integer.MAX_VALUE, orderWeight, sequence);
            this.sectionId = sectionId;
        }
    }
}
