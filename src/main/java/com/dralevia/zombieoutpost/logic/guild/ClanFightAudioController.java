/*
 * Plays the shared real-time fight audio for a clan fight world while receiving guild fight
 * events; isOnPage always returns true.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.dralevia.zombieoutpost.logic.guild.event.IGuildFightListener;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightAudioController;
import com.dralevia.zombieoutpost.logic.worlds.ClanFightWorld;

public class ClanFightAudioController extends RealtimeFightAudioController<ClanFightWorld>
    implements IGuildFightListener {


    @Override
    protected boolean isOnPage() {
        return true;
    }
}
