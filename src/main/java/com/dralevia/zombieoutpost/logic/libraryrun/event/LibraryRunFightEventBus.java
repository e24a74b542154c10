/*
 * Specializes the generic mission-mode fight event bus to library-run fight state and library-run
 * listeners.
 */
package com.dralevia.zombieoutpost.logic.libraryrun.event;

import com.dralevia.zombieoutpost.logic.fight.MissionModeFightEventBus;
import com.dralevia.zombieoutpost.logic.libraryrun.LibraryRunFight;

public class LibraryRunFightEventBus extends MissionModeFightEventBus<LibraryRunFight.LibraryRunFightState, ILibraryRunFightListener> {
}
