/*
 * Builds the endless graveyard HUD on top of the realtime fight UI layer. It shows the speed-up
 * button, adds a tactical abilities container bound to the fight's tactical manager, and runs both
 * the layer's actions and the time-scale button at the fight's delta scale.
 */
package com.dralevia.zombieoutpost.logic.graveyard;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.EndlessGraveyardWorld;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.fight.TacticalAbilitiesContainer;

import lombok.Getter;

public class EndlessGraveyardUILayer extends RealtimeFightUILayer<EndlessGraveyardWorld> {

    @Getter
    private final TacticalAbilitiesContainer tacticalAbilitiesContainer;

    public EndlessGraveyardUILayer(EndlessGraveyardWorld world) {
        super(world);
        this.speedupButton.setVisible(true);

        // The fight system is fetched through the API during construction, so it must already be
        // reachable from EndlessGraveyardSystem when this layer is created.
        EndlessGraveyardFightSystem fightSystem = API.get(EndlessGraveyardSystem.class).getFightSystem();
        this.tacticalAbilitiesContainer = new TacticalAbilitiesContainer(fightSystem.getFight().getFightTacticalsManager(), null, 174, 180);
        // The container is anchored to the bottom of the HUD layer, 330 units above its edge.
        UIUtils.wrap(tacticalAbilitiesContainer, hudLayer).bottom().padBottom(330f);
    }

    @Override
    public void act(float delta) {
        // Actions run at the fight's scale so HUD animations keep pace with the fight. At 2x, for
        // example, a half-second animation finishes in a quarter second.
        super.act(delta * EndlessGraveyardFightSystem.getDeltaScale());
    }

    @Override
    protected ITimeScaleModifier getTimeScaleModifySettings() {
        return new ITimeScaleModifier() {
            @Override
            public void onTimeScaleButtonPressed() {
                // The scale is cycled first, and then the button is redrawn from the new value
                // read back through getDeltaScale.
                EndlessGraveyardFightSystem fightSystem = API.get(EndlessGraveyardSystem.class).getFightSystem();
                fightSystem.cycleTimeScale();
                updateTimeScaleButton(getCurrentTimeScale());
            }

            @Override
            public float getCurrentTimeScale() {
                return EndlessGraveyardFightSystem.getDeltaScale();
            }
        };
    }
}
