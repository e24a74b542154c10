/*
 * Adds arena-specific pieces to the realtime fight HUD: it shows the speed-up button, places a
 * tactical abilities container bound to the fight's left tacticals manager at the bottom of the
 * HUD, and hands the base layer the arena system's speed manager. The constructor fetches
 * ArenaFightSystem through API.get, so that system must be obtainable and its fight already
 * created.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.fight.TacticalAbilitiesContainer;

public class ArenaUILayer extends RealtimeFightUILayer<ArenaFightWorld> {

    private final TacticalAbilitiesContainer tacticalAbilitiesContainer;


    public TacticalAbilitiesContainer getTacticalAbilitiesContainer() {
        return tacticalAbilitiesContainer;
    }

    public ArenaUILayer(ArenaFightWorld fightWorld) {
        super(fightWorld);

        // The speed-up button is turned visible for arena fights.
        speedupButton.setVisible(true);

        ArenaFightSystem fightSystem = API.get(ArenaFightSystem.class);
        // Bound to the left side only, and the view controller pulses items in it only for
        // left-side tactical activations.
        this.tacticalAbilitiesContainer = new TacticalAbilitiesContainer(fightSystem.getFight().getLeftTacticalsManager(), null);
        // Anchored to the bottom of the HUD layer, 100 units above the edge.
        UIUtils.wrap(tacticalAbilitiesContainer, hudLayer).bottom().padBottom(100);
    }

    @Override
    protected IFightSpeedManager getFightSpeedManager() {
        // Looked up on every call instead of stored, so the layer always uses the arena system's
        // single speed manager.
        return API.get(ArenaFightSystem.class).getSpeedManager();
    }
}
