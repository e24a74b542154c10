/*
 * Builds the farm's bottom bar as one row of four equal cells: an empty first cell, then the
 * rewind, herb inventory and time-skip buttons. The back action is wired to
 * GameLogic.travelToHomeWorld. The inventory button opens HerbsPage and is registered with
 * NotificationsManager under HerbsNotificationProvider, so herb notification counts attach to it.
 * The two ticket buttons are nested subclasses that only fix an icon and a FarmManager method
 * reference, and the getters hand all three buttons to callers.
 */
package com.dralevia.zombieoutpost.farm.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.notification.HerbsNotificationProvider;
import com.dralevia.zombieoutpost.farm.ui.page.HerbsPage;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.HierarchicBottomPanel;

/**
 * Farm bottom panel: back goes home; the buttons rewind the farm clock, open the herb inventory
 * and skip time forward, each spending its ticket.
 */
public class FarmBottomPanel extends HierarchicBottomPanel {

    private final RewindButton rewindButton = new RewindButton();
    /**
     * The lambda defers PageManager.show until the button is clicked, so building the panel never
     * shows HerbsPage.
     */
    private final BottomPanelButton inventoryButton =
            new BottomPanelButton("ui-growth-herb", () -> PageManager.show(HerbsPage.class));
    private final TimeSkipButton timeSkipButton = new TimeSkipButton();

    public FarmBottomPanel() {
        super();

        // Field initialisers run before this constructor body, so inventoryButton already exists
        // when it is registered here.
        NotificationsManager.registerButton(HerbsNotificationProvider.class, inventoryButton);

        Table buttons = new Table();
        // top() pins the row to the top of the panel, and the defaults apply to every add() below,
        // the empty cell included: each cell is 191 wide and 192 high, with 37 between neighbours.
        buttons.top().padTop(38).defaults().height(192).width(191).space(37);
        // The first cell stays empty for the back button drawn over it.
        buttons.add();
        buttons.add(rewindButton);
        buttons.add(inventoryButton);
        buttons.add(timeSkipButton);

        setContent(buttons);
        // Passed as a method reference, so the trip home runs only when back is used, not while
        // the panel is built.
        setOnBack(GameLogic::travelToHomeWorld);
    }

    public BottomPanelButton getInventoryButton() {
        return inventoryButton;
    }

    public TimeSkipButton getTimeSkipButton() {
        return timeSkipButton;
    }

    public RewindButton getRewindButton() {
        return rewindButton;
    }

    /**
     * Moves the farm clock forward with a forward ticket.
     */
    public static class TimeSkipButton extends BottomPanelButton {
        public TimeSkipButton() {
            super("ui-forward-ticket-icon", FarmManager::forwardTime);
        }
    }

    /**
     * Moves the farm clock back with a rewind ticket.
     */
    public static class RewindButton extends BottomPanelButton {
        public RewindButton() {
            super("ui-rewind-ticket-icon", FarmManager::rewindTime);
        }
    }
}
