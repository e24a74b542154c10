/*
 * A pooled, pressable tile showing a book's icon on a rarity background. setData keeps the Book,
 * clears the icon and, for a non-null book, looks up its BookItemData by name through
 * BooksManager. setGameData can also be called directly; it stores that data and sets the rarity
 * background and the icon. The BackgroundScaleProvider wraps the background component and is
 * exposed through getScaleProvider.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class BookContainer extends PressableTable implements IDataContainer<Book> {

    protected Book data;
    protected BookItemData gameData;

    static {
        Pooling.WIDGET_POOL.addPool(BookContainer::new, BookContainer.class);
    }

    private final RarityBackgroundComponent rarityBackgroundComponent = new RarityBackgroundComponent();
    private final BackgroundScaleProvider scaleProvider;
    private final Image icon;

    public BookContainer() {
        addActor(rarityBackgroundComponent);
        scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        icon = new Image();
        icon.setScaling(Scaling.fit);

        // Only the icon is a table cell, sized to 80% of the tile; the background is a free actor
        // outside the table layout.
        add(icon).size(Value.percentWidth(0.8f, this), Value.percentHeight(0.8f, this));
    }

    @Override
    public void setData(Book data) {
        // The book is assigned before the null check, so getData returns null after setData(null).
        this.data = data;
        setEmpty();

        if (data == null) return;

        setGameData(BooksManager.getItemData(data.getName()));
    }

    public void setGameData(BookItemData bookItemData){
        this.gameData = bookItemData;
        setBackgroundFromRarity(bookItemData.getRarity().getStyle());

        icon.setDrawable(bookItemData.getIcon());
    }

    public void setBackgroundFromRarity(RarityStyle style) {
        rarityBackgroundComponent.setBackground(style);
    }

    public void setWideBackgroundFromRarity(RarityStyle style) {
        rarityBackgroundComponent.setWideBackground(style);
    }

    public Book getData() {
        return data;
    }

    public BookItemData getGameData() {
        return gameData;
    }

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    @Override
    public void setEmpty() {
        // Only the icon is cleared here; the background and gameData keep their last values.
        icon.setDrawable(null);
    }

}
