package com.dralevia.zombieoutpost.logic;

/**
 * Implemented by objects whose navigability can change from moment to moment.
 */
public interface INavigable {
    /**
     * Is the object is navigable at this moment of time
     * @return true if can navigate, false otherwise
     * */
    boolean canNavigate();
}
