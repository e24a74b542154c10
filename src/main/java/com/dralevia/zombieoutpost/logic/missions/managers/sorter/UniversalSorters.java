/*
 * Holds sorters that copy the values of an inventory map into an output array and order them by
 * rarity ordinal. Both sorters return the same localization key as their title.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.sorter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Comparator;

public class UniversalSorters {

    public static interface Sorter<T> {
        public <S extends T> void sort(ObjectMap<String, S> inventory, Array<S> output);
        public String getTitle();
    }

    /**
     * Orders by rarity ordinal from highest to lowest: ordinals 1, 3, 2 come out as 3, 2, 1.
     */
    public static final Sorter<HasRarity> RARITY_ASCENDING_SORTER = new Sorter<HasRarity>() {

        private final Comparator<HasRarity> sorter = (o1, o2) -> Integer.compare(o2.getRarityOrdinal(), o1.getRarityOrdinal());

        @Override
        public String getTitle() {
            return I18NKeys.SORT_BY.getKey();
        }

        @Override
        public <S extends HasRarity> void sort(ObjectMap<String, S> inventory, Array<S> output) {

            // The output is cleared first, so reusing one array across calls does not pile up old
            // entries.
            output.clear();
            for (ObjectMap.Entry<String, S> entry : inventory) {
                output.add(entry.value);
            }
            output.sort((o1, o2) -> Integer.compare(o2.getRarityOrdinal(), o1.getRarityOrdinal()));
        }
    };

    public static final Sorter<HasRarity> RARITY_DESCENDING_SORTER = new Sorter<HasRarity>() {
        @Override
        public <S extends HasRarity> void sort(ObjectMap<String, S> inventory, Array<S> output) {

            output.clear();
            for (ObjectMap.Entry<String, S> entry : inventory) {
                output.add(entry.value);
            }
            // Orders from lowest ordinal to highest: ordinals 1, 3, 2 come out as 1, 2, 3.
            output.sort((o1, o2) -> Integer.compare(o1.getRarityOrdinal(), o2.getRarityOrdinal()));
        }

        @Override
        public String getTitle() {
            return I18NKeys.SORT_BY.getKey();
        }
    };
}
