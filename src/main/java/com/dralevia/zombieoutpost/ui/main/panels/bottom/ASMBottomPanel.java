/*
 * Bottom panel whose row holds renovate, boost, managers and shop buttons; renovate, managers and
 * shop each open their page through PageManager, and the back button calls onBack. The buttons are
 * field initializers, so they are created only after the HierarchicBottomPanel constructor has
 * built the back button and buttons container. This constructor then registers them with their
 * notification providers and lays them out. setInitialButtonsLayout puts that row into the
 * container and wires the back button, and it can be called again later to restore both.
 */
package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMRenovateNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMShopNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.boost.ASMBoostNotificationProvider;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.NewAsmShopPage;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;

public class ASMBottomPanel extends HierarchicBottomPanel {

    public ABoostButton.ASMBoostButton getBoostButton() {
        return boostButton;
    }

    public BottomPanelButton getRenovateButton() {
        return renovateButton;
    }

    public BottomPanelButton getManagersButton() {
        return managersButton;
    }

    public BottomPanelButton getShopButton() {
        return shopButton;
    }

    private final BottomPanelButton renovateButton =
            new BottomPanelButton("ui-asm-renovation-icon",
                    () -> PageManager.show(ASMRenovatePage.class));

    private final ABoostButton.ASMBoostButton boostButton =
            new ABoostButton.ASMBoostButton();

    private final BottomPanelButton managersButton =
            new BottomPanelButton("ui-manager-icon",
                    () -> PageManager.show(ASMManagersPage.class));

    private final BottomPanelButton shopButton =
            new BottomPanelButton("ui-main-screen-shop",
                    () -> PageManager.show(NewAsmShopPage.class));

    /**
     * Initial layout of the panel's buttons.
     */
    private final Table initialButtonsLayout;

    /**
     * Field initializers run after super() returns, so the buttons exist only from here on, and
     * the superclass constructor cannot use them.
     */
    public ASMBottomPanel() {
        super();

        NotificationsManager.registerButton(
                ASMBoostNotificationProvider.class, boostButton);
        NotificationsManager.registerButton(
                ASMManagersNotificationProvider.class, managersButton);
        NotificationsManager.registerButton(
                ASMShopNotificationProvider.class, shopButton);
        NotificationsManager.registerButton(
                ASMRenovateNotificationProvider.class, renovateButton);

        // Built once and kept, so setInitialButtonsLayout can put the same table back without
        // rebuilding it.
        initialButtonsLayout = constructInitialButtonsLayout();
        setInitialButtonsLayout();
    }

    private Table constructInitialButtonsLayout() {
        Table table = new Table();
        table
                .top()
                .padTop(38)
                .defaults()
                .height(192)
                .space(37);

        // An empty 191-wide first cell keeps the row clear of the left slot, where
        // HierarchicBottomPanel overlays the back button.
        table.add()
                .width(191);

        table.add(renovateButton)
                .width(191);

        // The boost button takes at least 416 wide, while the other buttons are fixed at 191, with
        // 37 between cells and every cell 192 tall.
        table.add(boostButton)
                .minWidth(416);

        table.add(managersButton)
                .width(191);

        table.add(shopButton)
                .width(191);

        return table;
    }

    /**
     * Replaces whatever table is in the buttons container and rebinds the back button to onBack,
     * so calling it after other content was set restores this default state.
     */
    public void setInitialButtonsLayout() {
        setContent(initialButtonsLayout);
        setOnBack(this::onBack);
    }

    protected void onBack() {
        GlobalRushSystem rushSystem = API.get(GlobalRushSystem.class);

        Array<ASMRushController> rushControllers =
                rushSystem.getControllersByClass(ASMRushController.class);
        // When GlobalRushSystem has no ASMRushController, the back button does nothing; otherwise
        // it travels to the home world.
        if (rushControllers.isEmpty()) {
            return;
        }

        ASMRushController rushController = rushControllers.first();
        GameLogic.travelToHomeWorld();
    }

}
