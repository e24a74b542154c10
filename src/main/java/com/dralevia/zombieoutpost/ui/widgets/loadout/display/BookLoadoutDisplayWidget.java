/*
 * Displays the book loadout through the shared UniversalLoadoutDisplayWidget. obtainComponent
 * turns each book into a pooled BookLoadoutComponent filled with that book. getMaxSlotsCount takes
 * the slot count from BooksManager and ignores the save data it is given. The static block
 * registers a factory for this class in WIDGET_POOL, so instances can be obtained from the pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.BookLoadoutComponent;

public final class BookLoadoutDisplayWidget extends UniversalLoadoutDisplayWidget<Book, BookLoadoutComponent> {
    static { Pooling.WIDGET_POOL.addPool(BookLoadoutDisplayWidget::new, BookLoadoutDisplayWidget.class); }

    public BookLoadoutDisplayWidget() {
        titleLabel.setText(I18NKeys.BOOKS.getKey());
    }

    @Override
    protected BookLoadoutComponent obtainComponent(Book data, int maxSlotsCount) {
        BookLoadoutComponent component = Pooling.WIDGET_POOL.obtain(BookLoadoutComponent.class);
        component.setData(data);
        return component;
    }

    @Override
    protected int getMaxSlotsCount(ItemLoadoutSaveData<Book> itemLoadoutSaveData) {
        return BooksManager.getMaxSlotsCount();
    }
}
