/*
 * Wraps a MainLayout with default spacing in an outer table, pads it, and attaches a chat preview
 * slot beneath it. Button registration and list lookups are forwarded to the wrapped layout, so
 * callers address lists by the same ids.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;

public class TradeMainLayout extends Table implements MainLayoutButtonRegistrar {
    private final MainLayout buttonLayout = new MainLayout();
    private final ChatPreviewSlot chatPreviewSlot;

    public MainLayout getButtonLayout() {
        return buttonLayout;
    }

    public TradeMainLayout() {

        // The inner layout's cells already exist here, because the field initializer built it
        // before this constructor body runs.
        buttonLayout.getLeftSegmentCell().padTop(18f);
        buttonLayout.getRightSegment().padTop(18f);

        // row() closes the button row before the chat preview slot attaches itself to this table.
        add(buttonLayout).grow().padLeft(24f).padRight(24f).padBottom(113f);
        row();
        chatPreviewSlot = ChatPreviewSlot.attachTo(this);
    }

    @Override
    public void registerButton(IMainLayoutButton button, int listId, int weight) {
        buttonLayout.registerButton(button, listId, weight);
    }

    public void registerButton(IMainLayoutButton button, int listId, int weight, boolean addToList) {
        buttonLayout.registerButton(button, listId, weight, addToList);
    }

    public DynamicTableList getDynamicButtonList(int listId) {
        return buttonLayout.getDynamicButtonList(listId);
    }

    public void setChatPreviewActor(ChatPreviewWidget widget) {
        chatPreviewSlot.setActor(widget);
    }

    public void setChatPreviewVisible(boolean visible) {
        chatPreviewSlot.setVisible(visible);
    }
}
