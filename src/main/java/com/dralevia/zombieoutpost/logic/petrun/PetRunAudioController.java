/*
 * Adapts the shared realtime-fight audio controller to the pet-run world and the pet-run fight
 * listener interface. Its page check returns true unconditionally.
 */
package com.dralevia.zombieoutpost.logic.petrun;

import com.dralevia.zombieoutpost.logic.petrun.event.IPetRunFightListener;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightAudioController;
import com.dralevia.zombieoutpost.logic.worlds.PetRunWorld;

public class PetRunAudioController extends RealtimeFightAudioController<PetRunWorld> implements IPetRunFightListener {

	@Override
	protected boolean isOnPage() {
		return true;
	}

}
