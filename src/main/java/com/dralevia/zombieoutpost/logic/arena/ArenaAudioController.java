/*
 * Plugs the shared realtime-fight audio handling into arena fights and listens for arena fight
 * events.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightAudioController;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;

public class ArenaAudioController extends RealtimeFightAudioController<ArenaFightWorld> implements IArenaFightListener {

    @Override
    protected boolean isOnPage() {
        return true;
    }
}
