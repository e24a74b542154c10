/*
 * Declares one getter for a description text.
 */
package com.dralevia.zombieoutpost.logic;

public interface IBoosterInfoProvider {
    public CharSequence getDescription();
}
