/*
 * Contract for dialogs that host an item-origin attachment: they give the cell reserved for it,
 * and by default switch the widget to row view.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;

public interface IItemOriginAttachmentDialogHandler {
    default public void applyChangesToAttachmentWidget(ItemOriginDialogAttachment.Widget<?> attachmentWidget) {
        attachmentWidget.setRowView();
    }

    public Cell<?> getItemOriginAttachmentReservedCell();
}
