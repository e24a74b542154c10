/*
 * Manages a bottom row in a table that holds a chat preview and can collapse. attachTo appends a
 * container cell with zero height. setVisible either grows the row to 130 and plays the show
 * animation, or plays the hide animation and collapses the row once it ends. The visible flag
 * skips repeat calls and guards the delayed collapse.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.buttons.ChatPreviewWidget;

public class ChatPreviewSlot {

    private final Table owner;
    private final Container<ChatPreviewWidget> container;
    private final Cell<Container<ChatPreviewWidget>> cell;

    /**
     * Starts false, which matches the zero height set in attachTo.
     */
    private boolean visible;

    private ChatPreviewSlot(Table owner,
                            Container<ChatPreviewWidget> container,
                            Cell<Container<ChatPreviewWidget>> cell) {
        this.owner = owner;
        this.container = container;
        this.cell = cell;
    }

    public static ChatPreviewSlot attachTo(Table owner) {
        Container<ChatPreviewWidget> container = new Container<>();
        // fill lets the widget take the container's size. bottom keeps it aligned to the lower
        // edge.
        container.fill().bottom();

        // owner.add appends to the owner's current row, so the caller must call row() first to
        // give the slot its own row.
        Cell<Container<ChatPreviewWidget>> cell = owner.add(container)
                .growX()
                .height(0)
                .padTop(0)
                .padLeft(0)
                .padRight(0)
                .bottom();

        return new ChatPreviewSlot(owner, container, cell);
    }

    public void setActor(ChatPreviewWidget chatActor) {
        container.setActor(chatActor);
    }

    public void setVisible(boolean visible) {
        // A repeat call with the same value does nothing, so the animation is not restarted.
        if (this.visible == visible) return;
        this.visible = visible;

        ChatPreviewWidget chat = container.getActor();
        // With no actor set, the flag is still updated but the cell is left alone. A later call
        // with the same value is then skipped by the check above.
        if (chat == null) return;

        if (visible) {
            cell.height(130f);
            cell.padTop(0);
            // invalidateHierarchy makes the owner and its parents lay out again with the new
            // height.
            owner.invalidateHierarchy();
            chat.showFromBottomPanel();
            return;
        }

        // collapse the cell only once the hide animation ends and no show happened meanwhile
        chat.hideToBottomPanel(() -> {
            if (this.visible) return;
            cell.height(0);
            cell.padTop(0);
            owner.invalidateHierarchy();
        });
    }
}
