/*
 * Shows one Book in a loadout slot. setData first clears the slot, then stores the book, fills the
 * book container, swaps it into the inherited holder and sets the level badge drawn inside it.
 * setEmpty swaps the empty view back. A click on the container opens the book info dialog for the
 * stored book.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.books.BookInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public final class BookLoadoutComponent extends UniversalLoadoutComponent<Book> {

	static {
		// Runs once when the class is initialized and registers the no-argument constructor with
		// the widget pool under this class.
		Pooling.WIDGET_POOL.addPool(BookLoadoutComponent::new, BookLoadoutComponent.class);
	}

	private Book book;

	private final BookContainer itemContainer;

	private final LevelBadgeComponent currentLevelBadgeComponent;

	public BookLoadoutComponent() {
		this.itemContainer = new BookContainer();
		this.itemContainer.setOnClick(() -> {
			// The book is null before the first setData and after setEmpty, so a click then does
			// nothing.
			if(book == null) return;

			DialogManager.get(BookInfoDialog.class).setData(book);
			DialogManager.show(BookInfoDialog.class);
		});

		currentLevelBadgeComponent = new LevelBadgeComponent();
		// Placeholder badge of level 0 and common style, kept until setData supplies real values.
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(),0, RarityStyle.COMMON);

		itemContainer.addActor(currentLevelBadgeComponent);
	}

	@Override
	public void setData(Book data) {
		// Clearing first means a null argument leaves the slot on the empty view.
		setEmpty();
		if(data == null) return;
		this.book = data;
		itemContainer.setData(data);

		container.setActor(itemContainer);

		int level = book.getLevel();
		RarityStyle style = book.getRarity().getStyle();
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), level, style);
	}

	@Override
	public void setEmpty() {
		super.setEmpty();
		this.book = null;
		itemContainer.setEmpty();
	}
}
