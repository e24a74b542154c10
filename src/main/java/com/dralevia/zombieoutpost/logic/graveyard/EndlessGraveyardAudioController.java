/*
 * Plays audio for the endless graveyard fight by reusing the generic realtime fight audio
 * controller for this world type and listening to the fight's events, always reporting itself as
 * on-page.
 */
package com.dralevia.zombieoutpost.logic.graveyard;

import com.dralevia.zombieoutpost.logic.graveyard.event.IEndlessGraveyardFightListener;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightAudioController;
import com.dralevia.zombieoutpost.logic.worlds.EndlessGraveyardWorld;

public class EndlessGraveyardAudioController extends RealtimeFightAudioController<EndlessGraveyardWorld> implements IEndlessGraveyardFightListener {

    @Override
    protected boolean isOnPage() {
        return true;
    }
}
