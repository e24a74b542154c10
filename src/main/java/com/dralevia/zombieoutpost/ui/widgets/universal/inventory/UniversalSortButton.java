/*
 * A button that cycles through registered sorters. Each click advances to the next one, shows its
 * title as the button text, and re-sorts the linked inventory. Registering the first sorter
 * applies it at once, so the button never shows a blank title once a sorter exists.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.UniversalSorters;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniversalSortButton extends JuicyTextButton {

    private static final Logger log = LoggerFactory.getLogger(UniversalSortButton.class);

    private final Array<UniversalSorters.Sorter> sorters;

    /**
     * -1 means no sorter has been registered yet. After the first addSorter it is always a valid
     * index, because sorters are only ever added.
     */
    private int currentIndex;

    private final UniversalInventory inventory;

    public UniversalSortButton(UniversalInventory inventory) {
        super(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_24);

        sorters = new Array<>();
        currentIndex = -1;

        this.inventory = inventory;

        setOnClick(() -> {
            if (sorters.size == 0) {
                log.warn("No sorters registered for UniversalSortButton");
                return;
            }

            // Wraps around. With 3 sorters and index 2, (2 + 1) % 3 gives 0, back to the first
            // sorter.
            currentIndex = (currentIndex + 1) % sorters.size;

            sort();
        });
    }

    /**
     * Requires currentIndex to be within range. Both callers set it before calling.
     */
    private void sort() {
        UniversalSorters.Sorter sorter = sorters.get(currentIndex);

        setText(sorter.getTitle());

        inventory.sort(sorter);
    }

    public void addSorter(UniversalSorters.Sorter sorter) {
        if (sorter == null) {
            log.error("Failed to register sorter: sorter is null");
            return;
        }

        sorters.add(sorter);

        // Only the first registration triggers a sort. Later sorters just join the cycle until a
        // click reaches them.
        if (currentIndex == -1) {
            currentIndex = 0;

            sort();
        }
    }

    public UniversalSorters.Sorter getCurrentSorter() {
        // Returns null until a sorter has been registered.
        return currentIndex >= 0 && currentIndex < sorters.size ? sorters.get(currentIndex) : null;
    }

}
