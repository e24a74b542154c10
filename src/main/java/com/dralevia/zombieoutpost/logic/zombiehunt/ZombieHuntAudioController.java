/*
 * Audio controller for the zombie-hunt fight; it also listens for that fight's events and always
 * reports itself as on the page.
 */
package com.dralevia.zombieoutpost.logic.zombiehunt;

import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightAudioController;
import com.dralevia.zombieoutpost.logic.worlds.ZombieHuntWorld;
import com.dralevia.zombieoutpost.logic.zombiehunt.event.IZombieHuntFightListener;

public class ZombieHuntAudioController extends RealtimeFightAudioController<ZombieHuntWorld> implements IZombieHuntFightListener {
	@Override
	protected boolean isOnPage() {
		return true;
	}
}
