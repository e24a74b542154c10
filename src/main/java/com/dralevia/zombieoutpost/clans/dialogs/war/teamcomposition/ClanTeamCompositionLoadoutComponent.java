/*
 * Loadout slot that hosts a ClanTeamCompositionLoadoutContainer for one member and registers
 * itself with the widget pool. setData always clears first, so null leaves the slot empty, and
 * non-null data is shown by placing the container in the inherited container cell.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;

public class ClanTeamCompositionLoadoutComponent extends UniversalLoadoutComponent<ClanTeamCompositionLoadoutContainer.Data> {

    static {
        Pooling.WIDGET_POOL.addPool(ClanTeamCompositionLoadoutComponent::new, ClanTeamCompositionLoadoutComponent.class);
    }

    private final ClanTeamCompositionLoadoutContainer playerContainer = new ClanTeamCompositionLoadoutContainer();

    @Override
    public void setData (ClanTeamCompositionLoadoutContainer.Data data) {
        setEmpty();
        if (data == null) return;

        playerContainer.setData(data);
        container.setActor(playerContainer);
    }

    @Override
    public void setEmpty () {
        super.setEmpty();
        playerContainer.setEmpty();
    }
}
