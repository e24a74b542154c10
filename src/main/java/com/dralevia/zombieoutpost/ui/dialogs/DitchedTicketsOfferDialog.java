/*
 * Dialog whose content is an empty 1160 by 1000 table inside the ADialog frame.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class DitchedTicketsOfferDialog extends ADialog {


    @Override
    protected void constructContent(Table parent) {
        Table contentTable = new Table();

        parent.add(contentTable).width(1160).height(1000);
    }
}
