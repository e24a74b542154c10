/*
 * Stacks three rows in a table: a quests panel across the top, the shared MainLayout filling the
 * middle, and a chat preview slot that can collapse at the bottom. Button registration and the
 * chat preview calls are passed on to MainLayout and the ChatPreviewSlot.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.awesome.ASMQuestsPanel;

public class ASMMainLayout extends Table implements MainLayoutButtonRegistrar {

    private final ASMQuestsPanel questsPanel = new ASMQuestsPanel();

    private final MainLayout mainLayout = new MainLayout();
    private final ChatPreviewSlot chatPreviewSlot;

    public ASMQuestsPanel getQuestsPanel() {
        return questsPanel;
    }

    public MainLayout getMainLayout() {
        return mainLayout;
    }

    public ASMMainLayout() {
        // The left segment gets extra top padding to clear the quests panel row above it.
        mainLayout.getLeftSegment().padTop(50f);
        add(questsPanel).growX().padLeft(24).padRight(24);
        row();
        add(mainLayout).grow().padTop(60).padLeft(24).padRight(24);
        row();

        // This runs after the second row() call, so the slot's cell lands in a third row of its
        // own below the main layout.
        chatPreviewSlot = ChatPreviewSlot.attachTo(this);
    }

    @Override
    public void registerButton(IMainLayoutButton button, int priority, int order) {
        mainLayout.registerButton(button, priority, order);
    }

    public DynamicTableList getDynamicButtonList(int priority) {
        // Reads the list stored under this priority key in MainLayout's map. That is the same key
        // passed as the second argument of registerButton.
        return mainLayout.dynamicButtonLists.get(priority);
    }

    public void setChatPreviewActor(ChatPreviewWidget chatActor) {
        chatPreviewSlot.setActor(chatActor);
    }

    public void setChatPreviewVisible(boolean visible) {
        chatPreviewSlot.setVisible(visible);
    }
}
