/*
 * Enhancement row widget for books: it wraps a BookContainer and registers a pool factory for
 * itself when the class initializes.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance.books;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookContainer;

public class BooksEnhanceItemContainer extends AEnhanceItemContainer<Book, BookContainer> {
    static {
        Pooling.WIDGET_POOL.addPool(BooksEnhanceItemContainer::new, BooksEnhanceItemContainer.class);
    }

    @Override
    protected BookContainer makeContainer() {
        return new BookContainer();
    }
}
