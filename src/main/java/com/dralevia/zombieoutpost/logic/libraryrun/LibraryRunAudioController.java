/*
 * Adapts the realtime-fight audio controller to the library-run world and the library-run fight
 * listener interface, and reports itself as on its page unconditionally.
 */
package com.dralevia.zombieoutpost.logic.libraryrun;

import com.dralevia.zombieoutpost.logic.libraryrun.event.ILibraryRunFightListener;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightAudioController;
import com.dralevia.zombieoutpost.logic.worlds.LibraryRunWorld;

public class LibraryRunAudioController extends RealtimeFightAudioController<LibraryRunWorld> implements ILibraryRunFightListener {

    @Override
    protected boolean isOnPage() {
        return true;
    }
}
