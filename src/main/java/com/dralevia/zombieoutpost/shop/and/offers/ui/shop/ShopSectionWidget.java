/*
 * Lays out a shop section as an optional title banner above a grid of offer widgets, with the row
 * size taken from ShopSectionData. Offers are kept in a list, and three side maps hold each
 * offer's weight, order and insertion sequence. Every add or remove re-sorts the list and rebuilds
 * the grid from scratch. Offers added before initialize are only registered, and the first layout
 * happens when initialize calls repopulate. While a banner exists, animate advances it each frame.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

/**
 * Base widget responsible for rendering shop offers backed by {@link ShopSectionData}.
 */
public class ShopSectionWidget extends AShopSectionWidget {

    protected JuicyBanner banner;
    protected Actor bannerWrapper;
    protected Table content;

    protected WidgetsContainer itemContainer;

    /**
     * Every registered offer, visible or not, kept in the last sorted order; the grid holds only
     * the visible ones.
     */
    private final Array<Actor> dynamicItems = new Array<>();
    private final ObjectIntMap<Actor> itemOrderMap = new ObjectIntMap<>();
    private final ObjectIntMap<Actor> itemWeightMap = new ObjectIntMap<>();
    private final ObjectIntMap<Actor> itemSequenceMap = new ObjectIntMap<>();
    /**
     * Goes up once per new offer, so an offer's sequence records when it was first added and stays
     * the same if it is added again.
     */
    private int nextSequence = 0;

    public ShopSectionWidget() {

    }


    public ShopSectionWidget(ShopSectionData sectionData) {
        initialize(sectionData);
    }

    @Override
    public void initialize(ShopSectionData sectionData) {
        super.initialize(sectionData);

        // The row size is read from the inherited sectionData field, so super.initialize must run
        // first.
        itemContainer = new WidgetsContainer<>(this.sectionData.getRowSize());

        itemContainer.defaults().space(38).growX().uniformX();

        content = new Table();
        content.add(itemContainer).grow().pad(40);
        content.row();

        final String title = sectionData.getTitle();
        // The banner row is added before the content row, so it sits above the grid; with an empty
        // title, banner stays null.
        if (!title.isEmpty()) {
            addTitleSegment(title);
        }

        add(content).growX();
        row();

        repopulate();
    }

    protected void addTitleSegment(String title) {
        banner = constructBanner(title);
        bannerWrapper = constructBannerWrapper();
        add(bannerWrapper).growX().height(200).padLeft(20).padRight(20);
        row();
    }

    protected Actor constructBannerWrapper() {
        return banner;
    }

    protected JuicyBanner constructBanner(String title) {
        final JuicyBanner juicyBanner = new JuicyBanner(title);
        juicyBanner.forceDisplay();
        return juicyBanner;
    }

    @Override
    public boolean addOffer(Actor offerWidget) {
        // The default order of Integer.MAX_VALUE and weight of 0 place plain additions after every
        // explicitly ordered offer of the same weight, in the order they were added.
        return addOffer(offerWidget, Integer.MAX_VALUE, 0);
    }

    @Override
    public boolean addOffer(Actor offerWidget, int order) {
        return addOffer(offerWidget, order, 0);
    }

    @Override
    public boolean addOffer(Actor offerWidget, int order, int weight) {
        if (offerWidget == null) {
            return false;
        }

        // Only WidgetGroup offers are accepted, because repopulate casts each offer to WidgetGroup
        // before adding it to the grid.
        if (!(offerWidget instanceof WidgetGroup)) {
            return false;
        }

        registerOffer(offerWidget, order, weight);

        if (itemContainer == null) {
            return true;
        }

        repopulate();
        return true;
    }

    @Override
    public boolean removeOffer(Actor offerWidget) {
        if (offerWidget == null) {
            return false;
        }

        if (!dynamicItems.removeValue(offerWidget, true)) {
            return false;
        }

        itemOrderMap.remove(offerWidget, Integer.MAX_VALUE);
        itemWeightMap.remove(offerWidget, 0);
        itemSequenceMap.remove(offerWidget, 0);

        if (itemContainer != null) {
            repopulate();
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty when no registered offer is visible, even if hidden offers are still
        // registered.
        for (Actor item : dynamicItems) {
            if (item == null) {
                continue;
            }
            if (item.isVisible()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void repopulate() {
        if (itemContainer == null) {
            return;
        }

        // The grid is cleared and refilled on every call, so a change to an offer's visibility
        // shows up only after repopulate runs again.
        itemContainer.clearChildren();
        sortDynamicItems();

        for (Actor child : dynamicItems) {
            if (child != null && child.isVisible() && child instanceof WidgetGroup) {
                itemContainer.add((WidgetGroup) child);
            }
        }
    }

    private void registerOffer(Actor offerWidget, int order, int weight) {
        // Registering an offer that is already present only updates its order and weight, and it
        // keeps its original sequence.
        if (!dynamicItems.contains(offerWidget, true)) {
            dynamicItems.add(offerWidget);
            itemSequenceMap.put(offerWidget, nextSequence++);
        }
        itemOrderMap.put(offerWidget, order);
        itemWeightMap.put(offerWidget, weight);
    }

    /**
     * Sorts by weight descending, then order ascending, then sequence ascending. For example, A
     * (weight 0, order 5, seq 0), B (weight 1, order 9, seq 1) and C (weight 0, order 5, seq 2)
     * sort as B, A, C.
     */
    private void sortDynamicItems() {
        dynamicItems.sort((a, b) -> {
            final int weightA = itemWeightMap.get(a, 0);
            final int weightB = itemWeightMap.get(b, 0);
            if (weightA != weightB) {
                return Integer.compare(weightB, weightA);
            }

            final int orderA = itemOrderMap.get(a, Integer.MAX_VALUE);
            final int orderB = itemOrderMap.get(b, Integer.MAX_VALUE);
            if (orderA != orderB) {
                return Integer.compare(orderA, orderB);
            }

            final int sequenceA = itemSequenceMap.get(a, 0);
            final int sequenceB = itemSequenceMap.get(b, 0);
            return Integer.compare(sequenceA, sequenceB);
        });
    }

    @Override
    public void animate(float delta) {
        super.animate(delta);
        if (banner != null) {
            banner.display(delta);
        }
    }
}
