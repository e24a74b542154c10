/*
 * Contract for tab content: a selection hook plus the table it shows.
 */
package com.dralevia.zombieoutpost.ui.tab;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public interface ITabContent {
    void select();
    Table getContentTable();

}
