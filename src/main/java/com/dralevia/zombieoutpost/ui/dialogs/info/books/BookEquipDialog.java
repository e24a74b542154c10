/*
 * Adds an action row below the book info dialog. One slot swaps between an equip button and a
 * remove button, and a second button enhances the book. The slot and the enhance button's look are
 * recomputed after every updateData or setEmpty call, and again when a book enhanced or unequipped
 * event arrives. Equip closes the dialog and hands the book to the books page to continue
 * equipping. Remove closes the dialog and unequips at once. Enhance runs in place and refreshes
 * the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info.books;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookUnequippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.trade.books.BooksPage;

public class BookEquipDialog extends BookInfoDialog implements EventListener {

    private JuicyTextButton equipButton;
    private JuicyTextButton removeButton;
    private JuicyTextButton enhanceButton;
    private Container<JuicyTextButton> buttonStateContainer;


    public BookEquipDialog() {
        super();

        // Registering the instance lets the handlers at the bottom of the class refresh the
        // buttons when books change through other code paths.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table contentTable) {
        // The buttons segment is built first but added after the inherited content, so it fills
        // the last row below the book information.
        Table buttonsTable = constructButtonsSegment();
        super.constructContent(contentTable);
        contentTable.row();
        contentTable.add(buttonsTable).growX().height(263f);

    }

    private Table constructButtonsSegment() {

        equipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.EQUIP.getKey());
        equipButton.setOnClick(() -> {
            if (model != null && model.saveData != null) {
                // The book is held in a local before closing, so the call that follows does not
                // read the dialog's model after the close.
                Book bookForEquip = model.saveData;
                DialogManager.close(BookEquipDialog.this);

                PageManager.get(BooksPage.class).startEquipProcess(bookForEquip);
            }
        });

        removeButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_32, I18NKeys.REMOVE.getKey());
        removeButton.setOnClick(() -> {
            if (model != null && model.saveData != null) {
                Book bookForUnequip = model.saveData;
                DialogManager.close(BookEquipDialog.this);

                BooksManager.unequip(bookForUnequip);
            }
        });

        // The container starts with the equip button; reevaluateButtonState later swaps it for the
        // remove button or empties it.
        buttonStateContainer = new Container<>(equipButton);
        buttonStateContainer.fill();

        enhanceButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.ENHANCE.getKey());
        enhanceButton.setOnClick(() -> {
            if (model != null && model.saveData != null) {
                BooksManager.enhanceTillEnd(model.saveData);

                // A full updateData follows enhancing because level, quantity, progress and
                // effects may all have changed, not just the buttons.
                updateData();
            }
        });

        Table internalTable = new Table();

        Color bgColor = Color.valueOf("#c9b9ad");

        Squircle background = Squircle.SQUIRCLE_90_BOTTOM;
        internalTable.setBackground(background.getDrawable(bgColor));

        internalTable.add(buttonStateContainer).size(360f, 180f).expandX().padBottom(17f).padLeft(30f);
        internalTable.add(enhanceButton).size(360f, 180f).expandX().padBottom(17f).padRight(30f);

        return internalTable;
    }

    @Override
    public void setEmpty() {
        super.setEmpty();

        reevaluateButtonState();
    }

    @Override
    public void updateData() {
        super.updateData();

        reevaluateButtonState();
    }

    /**
     * The button slot is left empty when there is no saved book. Otherwise the equipped check, by
     * book name, picks remove over equip. The enhance button is only dimmed or brightened here;
     * the enhance click handler above does not test canEnhance itself.
     */
    private void reevaluateButtonState() {
        // Returns early when the buttons segment has not been built yet.
        if (buttonStateContainer == null) {
            return;
        }

        if (model == null || !model.isObtained()) {
            buttonStateContainer.setActor(null);
            return;
        }

        Book book = model.saveData;

        if (book == null) {
            buttonStateContainer.setActor(null);
            return;
        }

        if (BooksManager.isEquipped(book.getName())) {
            buttonStateContainer.setActor(removeButton);
        } else {
            buttonStateContainer.setActor(equipButton);
        }

        if (enhanceButton != null) {
            boolean canEnhance = BooksManager.canEnhance(book);
            enhanceButton.setVisuallyEnabled(canEnhance);
        }
    }


    @EventHandler
    public void onBookEnhanced(BookEnhancedEvent event) {
        updateData();
    }

    @EventHandler
    public void onBookUnequipped(BookUnequippedEvent event) {
        // Unequipping only changes which button the slot shows, so the lighter button refresh is
        // enough.
        reevaluateButtonState();
    }
}
