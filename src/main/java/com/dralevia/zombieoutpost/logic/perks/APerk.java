/*
 * Declares an abstract perk type that has no members.
 */
package com.dralevia.zombieoutpost.logic.perks;

public abstract class APerk {
}
