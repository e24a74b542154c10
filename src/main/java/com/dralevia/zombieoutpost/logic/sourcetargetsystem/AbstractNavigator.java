/*
 * Declares what each navigator provides: a check on whether the target is open, how to report it
 * locked, and the navigation itself.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem;

import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;

public abstract class AbstractNavigator {

    public abstract void tryNavigate();

    public abstract boolean check();

    public abstract LockStrategy getStrategy();

    public abstract int getUnlockLevel();

    public abstract void lock(LockStrategy strategy);

    public abstract void navigate();
}
