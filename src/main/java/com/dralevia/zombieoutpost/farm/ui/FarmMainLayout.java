/*
 * Stacks the farm HUD in a three-row table: the cart progress widget, an inner MainLayout holding
 * the HUD button lists, and a chat preview slot. Button registration is forwarded to that inner
 * MainLayout, so callers use this table as the registrar while the buttons actually land in
 * buttonLayout. Chat preview content and visibility go through the slot returned by
 * ChatPreviewSlot.attachTo.
 */
package com.dralevia.zombieoutpost.farm.ui;

import com.dralevia.zombieoutpost.farm.ui.widget.farm.cart.FarmCartProgressWidget;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.main.layouts.ChatPreviewSlot;
import com.dralevia.zombieoutpost.ui.main.layouts.MainLayout;
import com.dralevia.zombieoutpost.ui.main.layouts.MainLayoutButtonRegistrar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The farm HUD: the cart progress on top, the HUD button columns below it, and the chat preview
 * row at the bottom, like the ASM main layout.
 */
public class FarmMainLayout extends Table implements MainLayoutButtonRegistrar {

    private final FarmCartProgressWidget farmCartProgressWidget = new FarmCartProgressWidget();
    private final MainLayout buttonLayout = new MainLayout();
    private final ChatPreviewSlot chatPreviewSlot;

    public FarmMainLayout() {
        add(farmCartProgressWidget).padTop(30f);
        row();
        // grow() lets the button layout take the space left between the cart widget row and the
        // chat row, with 24 of side padding so its buttons stay off the screen edges.
        add(buttonLayout).grow().padTop(30f).padLeft(24f).padRight(24f);
        row();
        // Called after the second row(), so anything the slot adds to this table starts a new row
        // below the buttons.
        chatPreviewSlot = ChatPreviewSlot.attachTo(this);
    }

    public FarmCartProgressWidget getFarmCartProgressWidget() {
        return farmCartProgressWidget;
    }

    @Override
    public void registerButton(IMainLayoutButton button, int listId, int weight) {
        buttonLayout.registerButton(button, listId, weight);
    }

    /**
     * Extra form taking addToList; FarmUILayout passes false to register its farming pass button
     * without placing it in a list.
     */
    public void registerButton(IMainLayoutButton button, int listId, int weight, boolean addToList) {
        buttonLayout.registerButton(button, listId, weight, addToList);
    }

    public void setChatPreviewActor(ChatPreviewWidget widget) {
        chatPreviewSlot.setActor(widget);
    }

    public void setChatPreviewVisible(boolean visible) {
        chatPreviewSlot.setVisible(visible);
    }
}
