/*
 * Declares a class with no members; it is not abstract and does not extend APerk.
 */
package com.dralevia.zombieoutpost.logic.perks;

public class ATimedPerk {
}
