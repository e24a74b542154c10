/*
 * HUD for the library-run fight on top of the realtime fight UI layer. It shows the speed button,
 * adds a tactical abilities container bound to the fight's tacticals manager near the bottom of
 * the HUD, and runs UI time at the fight's time scale. Pressing the speed button cycles the fight
 * system's time scale.
 */
package com.dralevia.zombieoutpost.logic.libraryrun;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.LibraryRunWorld;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.fight.TacticalAbilitiesContainer;

public class LibraryRunUILayer extends RealtimeFightUILayer<LibraryRunWorld> {

    private TacticalAbilitiesContainer tacticalAbilitiesContainer;

    public TacticalAbilitiesContainer getTacticalAbilitiesContainer() {
        return tacticalAbilitiesContainer;
    }

    public LibraryRunUILayer(LibraryRunWorld world) {
        super(world);

        speedupButton.setVisible(true);

        // Depends on LibraryRunSystem already returning a fight system whose fight has been
        // created.
        LibraryRunFightSystem fss = API.get(LibraryRunSystem.class).getFightSystem();
        tacticalAbilitiesContainer = new TacticalAbilitiesContainer(
                fss.getFight().getFightTacticalsManager(), null, 174, 180
        );
        UIUtils.wrap(tacticalAbilitiesContainer, hudLayer).bottom().padBottom(330f);
    }

    @Override
    public void act(float delta) {
        // UI actions run at the fight's speed, so at 2x they play twice as fast as real time.
        super.act(delta * LibraryRunFightSystem.getDeltaScale());
    }

    @Override
    protected ITimeScaleModifier getTimeScaleModifySettings() {
        return new ITimeScaleModifier() {
            @Override
            public void onTimeScaleButtonPressed() {
                API.get(LibraryRunSystem.class).getFightSystem().cycleTimeScale();
                // The button is redrawn after cycling, reading the new value back through
                // getDeltaScale.
                updateTimeScaleButton(getCurrentTimeScale());
            }

            @Override
            public float getCurrentTimeScale() {
                return LibraryRunFightSystem.getDeltaScale();
            }
        };
    }
}
