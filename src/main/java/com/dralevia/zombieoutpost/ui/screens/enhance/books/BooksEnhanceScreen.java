/*
 * Enhancement list screen for books, whose rows are BooksEnhanceItemContainer instances taken from
 * the shared widget pool.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance.books;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceItemContainer;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceScreen;

public class BooksEnhanceScreen extends AEnhanceScreen<Book> {

    @Override
    protected AEnhanceItemContainer<Book, ?> obtainEnhancedItemContainer() {
        // The base setData frees these widgets back to the same pool on the next refresh.
        return Pooling.WIDGET_POOL.obtain(BooksEnhanceItemContainer.class);
    }
}
