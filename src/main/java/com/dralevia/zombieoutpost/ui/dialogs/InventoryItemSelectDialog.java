/*
 * Selector dialog that offers an empty selection list and does nothing when a selection is made.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.utils.Array;

public class InventoryItemSelectDialog extends ASelectorDialog {
    @Override
    protected Array<ISelectionItem> getSelectionList() {
        return new Array<ISelectionItem>();
    }

    @Override
    protected void selectionMade(ISelectionItem item) {

    }
}
