/*
 * HUD layer for the zombie hunt fight, built on the realtime fight layer. It shows the speedup
 * button and adds a tactical abilities container, bound to the fight's tactical manager, at the
 * bottom of the HUD. Its actors advance by the frame delta times the fight system's time scale,
 * and the time scale button cycles that scale and redraws itself.
 */
package com.dralevia.zombieoutpost.logic.zombiehunt;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.ZombieHuntWorld;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.fight.TacticalAbilitiesContainer;

public class ZombieHuntUILayer extends RealtimeFightUILayer<ZombieHuntWorld> {

    private final TacticalAbilitiesContainer tacticalAbilitiesContainer;

    public TacticalAbilitiesContainer getTacticalAbilitiesContainer() {
        return tacticalAbilitiesContainer;
    }

    public ZombieHuntUILayer(ZombieHuntWorld world) {
        super(world);
        speedupButton.setVisible(true);
        // Construction needs ZombieHuntSystem to already return the fight system with its fight
        // created.
        ZombieHuntFightSystem fightSystem = API.get(ZombieHuntSystem.class).getFightSystem();

        tacticalAbilitiesContainer = new TacticalAbilitiesContainer(fightSystem.getFight().getFightTacticalsManager(), null, 174, 180);
        UIUtils.wrap(tacticalAbilitiesContainer, hudLayer).bottom().padBottom(330);
    }

    @Override
    public void act(float delta) {
        // At a scale of 2, a 0.016 second frame advances the layer by 0.032 seconds.
        super.act(delta * ZombieHuntFightSystem.getDeltaScale());
    }

    @Override
    protected ITimeScaleModifier getTimeScaleModifySettings() {
        return new ITimeScaleModifier() {
            @Override
            public void onTimeScaleButtonPressed() {
                API.get(ZombieHuntSystem.class).getFightSystem().cycleTimeScale();
                // The scale is read back after cycling, so the button shows the new value and not
                // the old one.
                updateTimeScaleButton(getCurrentTimeScale());
            }

            @Override
            public float getCurrentTimeScale() {
                return ZombieHuntFightSystem.getDeltaScale();
            }
        };
    }
}
