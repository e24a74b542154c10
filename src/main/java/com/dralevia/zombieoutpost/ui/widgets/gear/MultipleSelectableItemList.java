package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.utils.Array;

public class MultipleSelectableItemList extends ItemList {
    protected Array<ItemWidget> selectedWidgets = new Array<>();

    public Array<ItemWidget> getSelectedWidgets() {
        return selectedWidgets;
    }

    protected void selectWidget(ItemWidget widget) {
        selectedWidgets.add(widget);
    }

    protected void deselectWidget(ItemWidget widget) {
        // Removal is by identity, and adding does not check for duplicates; a widget selected
        // twice needs two deselects to leave the list.
        selectedWidgets.removeValue(widget, true);
    }

}
