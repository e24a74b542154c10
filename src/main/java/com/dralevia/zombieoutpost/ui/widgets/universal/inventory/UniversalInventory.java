/*
 * Shows inventory item widgets in a scrollable WidgetsContainer and also indexes them by id in a
 * map. addItem puts each widget in both places. sort hands the map and a reusable array to a
 * sorter, then rebuilds the container from that array. Sorting works from the map, not from the
 * current container order.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.UniversalSorters;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Equipable;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Lockable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T must be a Table so it can sit in the container, and an UniversalInventoryItem so it can supply
 * the id used as its map key.
 */
public class UniversalInventory<
        T extends Table & UniversalInventory.UniversalInventoryItem
        > extends Table {

    private static final Logger log = LoggerFactory.getLogger(UniversalInventory.class);

    public WidgetsContainer<T> getContainer() {
        return container;
    }

    public CustomScrollPane getScrollPane() {
        return scrollPane;
    }

    public interface UniversalInventoryItem extends
            Lockable, Equipable {

        String getId();

    }

    private final ObjectMap<String, T> items;
    /**
     * A single array is reused by every sort call. The sorter writes the new order into it.
     */
    private final Array<T> tmpSortingArray;

    private final WidgetsContainer<T> container;
    private final CustomScrollPane scrollPane;

    /**
     * maxSize is passed straight to the WidgetsContainer.
     */
    public UniversalInventory(int maxSize) {
        items = new ObjectMap<>();
        tmpSortingArray = new Array<>();

        container = new WidgetsContainer<>(maxSize);
        scrollPane = WidgetLibrary.SCROLL_PANE(container);

        add(scrollPane).grow();
    }

    public ObjectMap<String, T> getItems() {
        return items;
    }

    public void addItem(T item) {
        container.add(item);
        // The item is keyed by getId. A second item with the same id replaces the first one in the
        // map.
        items.put(item.getId(), item);
    }

    public void sort(UniversalSorters.Sorter<T> sorter) {
        // A null sorter only logs a warning, and the current order is kept.
        if (sorter == null) {
            log.warn("Failed to sort: no sorter provided");
            return;
        }

        sorter.sort(items, tmpSortingArray);

        rebuild(tmpSortingArray);
    }

    /**
     * Removes all children and re-adds them in the given order. Any widget missing from the array
     * drops out of view.
     */
    public void rebuild(Array<T> sortedArray) {
        container.clearChildren();

        for (T t : sortedArray) {
            container.add(t);
        }
    }
}
