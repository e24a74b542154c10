/*
 * Fixes the generic mission-mode fight listener contract to the library-run fight state type.
 */
package com.dralevia.zombieoutpost.logic.libraryrun.event;

import com.dralevia.zombieoutpost.logic.fight.IMissionModeFightListener;
import com.dralevia.zombieoutpost.logic.libraryrun.LibraryRunFight;

public interface ILibraryRunFightListener extends IMissionModeFightListener<LibraryRunFight.LibraryRunFightState> {
}
