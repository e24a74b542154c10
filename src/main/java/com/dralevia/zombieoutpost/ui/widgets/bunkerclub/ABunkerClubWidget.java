/*
 * Base for bunker club tiles: subclasses assign countLabel, then setCount shows the count as "x"
 * and number.
 */
package com.dralevia.zombieoutpost.ui.widgets.bunkerclub;

import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;

public abstract class ABunkerClubWidget extends PressableTable {

    protected ILabel countLabel;

    public void setCount(int count) {
        countLabel.setText("x" + count);
    }
}
