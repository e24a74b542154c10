/*
 * Static helper holding the handler's default behaviour, which switches the given attachment
 * widget to its row view.
 */
package com.dralevia.zombieoutpost.ui;

import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;

public final class IItemOriginAttachmentDialogHandler$_CC {
    public static void $default$applyChangesToAttachmentWidget(IItemOriginAttachmentDialogHandler _this, ItemOriginDialogAttachment.Widget attachmentWidget) {
        attachmentWidget.setRowView();
    }
}
