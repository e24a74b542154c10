/*
 * Book form of the grouped convert screen. Each book gets a BookDropContainer that shows its
 * grouped count, takes its style from the book's rarity, and bases its special treatment and
 * reveal parallelism on the drop rate provider from BooksManager.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookDropContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class BookConvertDropScreen extends AGroupedConvertDropScreen<BookItemData, BookDropContainer> {

    @Override
    protected BookDropContainer initItemContainer(BookItemData data) {
        BookDropContainer container = new BookDropContainer();
        container.setGameData(data);
        // Taken from the grouped counts; a book with no entry shows 1.
        container.setCount(getRewardCount(data));
        return container;
    }

    @Override
    protected RarityStyle getRarityStyle(BookItemData data) {
        // A book without a rarity yields a null style. That null is passed unchanged both to its
        // slot and to the special-treatment check.
        if (data == null || data.getRarity() == null) {
            return null;
        }
        return data.getRarity().getStyle();
    }

    @Override
    protected DropRateInfoProvider getDropRateInfoProvider() {
        return BooksManager.getDropRateInfoProvider();
    }

    @Override
    protected ScaleProvider getScaleProvider(BookDropContainer container) {
        if (container == null) {
            return null;
        }
        return container.getScaleProvider();
    }
}
