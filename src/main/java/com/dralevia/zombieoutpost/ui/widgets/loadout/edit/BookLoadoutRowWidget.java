/*
 * Book loadout row: slots are stored as strings and resolved to Book data for
 * BookLoadoutComponent; its constructor is registered with the widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.edit;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.BookLoadoutComponent;

public final class BookLoadoutRowWidget extends UniversalLoadoutRowWidget<String, Book, BookLoadoutComponent> {

	static {
		Pooling.WIDGET_POOL.addPool(BookLoadoutRowWidget::new, BookLoadoutRowWidget.class);
	}
}
