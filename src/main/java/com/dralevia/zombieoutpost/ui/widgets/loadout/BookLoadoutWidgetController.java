/*
 * Adapts the generic loadout controller to books. Loadout slots store book ids as strings, and
 * BooksManager resolves them to Book objects. Each component or row widget the caller asks for is
 * taken from the shared widget pool and given its data before it is returned. Equipping a loadout,
 * renaming one, and the loadout and slot limits are all forwarded to BooksManager, so this class
 * holds no state of its own.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.BookLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.BookLoadoutRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public final class BookLoadoutWidgetController extends UniversalLoadoutWidgetController<String, Book, BookLoadoutComponent> {
    @Override
    public UniversalLoadoutComponent<Book> obtainLoadoutComponent(Book data) {
        // The component comes from the shared widget pool rather than a constructor, and setData
        // binds the given book before the caller receives it.
        BookLoadoutComponent bookLoadoutComponent = Pooling.WIDGET_POOL.obtain(BookLoadoutComponent.class);
        bookLoadoutComponent.setData(data);

        return bookLoadoutComponent;
    }

    @Override
    public UniversalLoadoutRowWidget<String, Book, BookLoadoutComponent> obtainLoadoutRowWidget(ItemLoadoutSaveData<String> data) {
        BookLoadoutRowWidget bookLoadoutRowWidget = Pooling.WIDGET_POOL.obtain(BookLoadoutRowWidget.class);
        bookLoadoutRowWidget.setController(this);
        bookLoadoutRowWidget.setData(data);

        return bookLoadoutRowWidget;
    }

    @Override
    public Book resolveSlotData(String data, int index) {
        // A null id marks an empty slot and maps to null without asking BooksManager. The slot
        // index is not used.
        if (data == null) {
            return null;
        }

        return BooksManager.getItem(data);
    }

    @Override
    public void onLoadoutEquip(ItemLoadoutSaveData<String> newEquipped) {
        BooksManager.setCurrentLoadout(newEquipped);
    }

    @Override
    public void onLoadoutTitleChanged(ItemLoadoutSaveData<String> affectedLoadout, String newTitle) {
        BooksManager.setLoadoutTitle(affectedLoadout.getIndex(), newTitle);
    }

    @Override
    public int getMaxLoadoutsCount() {
        return BooksManager.getMaxLoadoutsCount();
    }

    @Override
    public int getMaxSlotsCount() {
        return BooksManager.getMaxSlotsCount();
    }
}
