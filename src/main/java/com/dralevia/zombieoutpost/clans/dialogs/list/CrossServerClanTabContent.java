/*
 * Cross-server tab body: an empty Table whose setData and setEmpty ignore their arguments and do
 * nothing.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class CrossServerClanTabContent extends Table implements IDataContainer<ClanListDialogData> {

    @Override
    public void setData(ClanListDialogData data) {
    }

    @Override
    public void setEmpty() {
    }
}
