/*
 * Shows a count in the inherited label with a plus sign, so 5 appears as "+5".
 */
package com.dralevia.zombieoutpost.ui.widgets.offer;

public class CountOfferWidget extends OfferWidget {

    public void setCount(int count) {
        label.setText("+" + count);
    }
}
