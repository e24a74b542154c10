/*
 * Pet-run version of the realtime-fight UI layer. It shows the speed-up button, runs its own
 * animations at the fight's time scale, and makes the time-scale button cycle the fight system's
 * scale.
 */
package com.dralevia.zombieoutpost.logic.petrun;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.PetRunWorld;

public class PetRunUILayer extends RealtimeFightUILayer<PetRunWorld> {
	public PetRunUILayer (PetRunWorld world) {
		super(world);
		speedupButton.setVisible(true);
	}

	@Override
	public void act (float delta) {
		// At time scale 2, a 0.016 s frame acts as 0.032 s, keeping the UI in step with the fight.
		super.act(delta * PetRunFightSystem.getDeltaScale());
	}

	@Override
	protected ITimeScaleModifier getTimeScaleModifySettings () {
		return new ITimeScaleModifier() {
			@Override
			public void onTimeScaleButtonPressed () {
				// The scale is read back after cycling, so the button shows the value just set.
				API.get(PetRunSystem.class).getFightSystem().cycleTimeScale();
				updateTimeScaleButton(getCurrentTimeScale());
			}

			@Override
			public float getCurrentTimeScale () {
				return PetRunFightSystem.getDeltaScale();
			}
		};
	}
}
