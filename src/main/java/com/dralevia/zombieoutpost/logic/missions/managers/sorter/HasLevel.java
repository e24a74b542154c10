/*
 * Lets items expose a level, such as for comparing or sorting.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.sorter;

public interface HasLevel {
    int getLevel();
}
