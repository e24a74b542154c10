/*
 * Overlays a close button in the top-right corner of its parent and relays clicks to the current
 * page's close handler. show and hide insert or remove the button from its cell. pageShown and
 * mainShown pick between them depending on which view is showing.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.ArenaPvPPage;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenPage;

public class PageCloseButtonWidget extends Table  {

    /**
     * The current page is looked up when the lambda runs, not when the widget is built, so the
     * same runnable closes whichever page is open.
     */
    private final Runnable onCloseButtonClicked = () -> GameUI.get().getMainLayout().getCurrentPage().onCloseButtonPressed();

    private final EasyIconButton closeButton;
    private final Cell<EasyIconButton> closeButtonCell;

    public PageCloseButtonWidget() {
        super();
        closeButton = WidgetLibrary.CLOSE_BUTTON();
        closeButton.setOnClick(onCloseButtonClicked);
        // The cell starts empty, so the button stays hidden until show is called. expand with top
        // and right pushes it to the corner once setFillParent makes the table cover its parent.
        closeButtonCell = add().expand().top().right().pad(30f);

        setFillParent(true);
    }

    public void show() {
        closeButtonCell.setActor(closeButton);
    }

    public void hide() {
        // Clearing the actor removes the button but keeps the cell and its padding, so show puts
        // it back in the same place.
        closeButtonCell.setActor(null);
    }

    public void enable() {
        closeButton.enable();
    }

    public void disable() {
        closeButton.disable();
    }

    public void pageShown() {
        // These two pages get no close button; every other page gets it.
        if(GameUI.isPageOpen(ChestOpenPage.class) || GameUI.isPageOpen(ArenaPvPPage.class)) {
            hide();
        } else {
            show();
        }
    }

    public void mainShown() {
        hide();
    }

    public void close() {
        // This closes the current page exactly as a click on the button would.
        onCloseButtonClicked.run();
    }
}
