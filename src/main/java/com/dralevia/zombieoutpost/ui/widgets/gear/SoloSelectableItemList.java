/*
 * Tracks one selected item widget and moves the selection forward or back with wraparound, keeping
 * the index in step with the selected widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

public class SoloSelectableItemList extends ItemList {

    protected ItemWidget selectedWidget;
    protected int currSelectionIndex;
    protected int lastWidgetIndex;

    public SoloSelectableItemList() {

    }

    public ItemWidget getSelectedWidget() {
        return selectedWidget;
    }

    /**
     * Steps by direction and wraps. With lastWidgetIndex 4, +1 from 4 gives 0 and -1 from 0 gives
     * 4. Any step past the end resets to 0, and any step below 0 goes to the last index.
     */
    public void selectItem(int direction) {
        currSelectionIndex += direction;
        if (currSelectionIndex > lastWidgetIndex) {
            currSelectionIndex = 0;
        }

        if (currSelectionIndex < 0) {
            currSelectionIndex = lastWidgetIndex;
        }

        ItemWidget itemWidget = widgets.get(currSelectionIndex);
        selectWidget(itemWidget);
    }


    protected void selectWidget(ItemWidget itemWidget) {
        selectedWidget = itemWidget;
        // The index is taken from the widget itself, so the next step starts from it even after a
        // direct selection.
        currSelectionIndex = itemWidget.getIndex();
    }

}
