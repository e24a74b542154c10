/*
 * Supplies the generic loadout controller with this team composition's types and limits. Slot
 * components come from the widget pool, each loadout has 5 slots, and the loadout count equals the
 * model size, or 0 when there is no model. Requests for editable row widgets throw. Equipping does
 * nothing, and renaming only sets the title on the given loadout.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public class ClanTeamCompositionLoadoutWidgetController extends UniversalLoadoutWidgetController<ClanTeamCompositionLoadoutContainer.Data, ClanTeamCompositionLoadoutContainer.Data, ClanTeamCompositionLoadoutComponent> {


    public static final int MAX_LOADOUTS = 10;
    /**
     * Also used by the display widget's getMaxSlotsCount, so both agree on 5 slots per team.
     */
    public static final int SLOTS_PER_LOADOUT = 5;

    @Override
    public UniversalLoadoutComponent<ClanTeamCompositionLoadoutContainer.Data> obtainLoadoutComponent(ClanTeamCompositionLoadoutContainer.Data data) {
        ClanTeamCompositionLoadoutComponent obtain = Pooling.WIDGET_POOL.obtain(ClanTeamCompositionLoadoutComponent.class);
        obtain.setData(data);
        return obtain;
    }

    /**
     * Always throws UnsupportedOperationException, so nothing may ask this controller for a row
     * widget.
     */
    @Override
    public UniversalLoadoutRowWidget<ClanTeamCompositionLoadoutContainer.Data, ClanTeamCompositionLoadoutContainer.Data, ClanTeamCompositionLoadoutComponent> obtainLoadoutRowWidget(ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> loadout) {
        throw new UnsupportedOperationException(
            "team composition dialog is display-only and does not use editable row widgets"
        );
    }

    @Override
    public void onLoadoutTitleChanged(ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> loadout, String newTitle) {
        // Null loadouts are ignored.
        if (loadout == null) return;

        loadout.setTitle(newTitle);
    }

    @Override
    public void onLoadoutEquip(ItemLoadoutSaveData<ClanTeamCompositionLoadoutContainer.Data> loadout) {

    }

    @Override
    public int getMaxLoadoutsCount() {
        // Reports zero loadouts until a model exists, then one per model entry.
        if(getModel() == null) {
            return 0;
        }
        return getModel().size();
    }

    @Override
    public int getMaxSlotsCount() {
        return SLOTS_PER_LOADOUT;
    }

    /**
     * The slot data is the loadout element itself, so every index maps to the same object.
     */
    @Override
    public ClanTeamCompositionLoadoutContainer.Data resolveSlotData(ClanTeamCompositionLoadoutContainer.Data loadout, int index) {
        return loadout;
    }
}
