/*
 * Declares the GearUtils class; it holds no fields or methods.
 */
package com.dralevia.zombieoutpost.logic.gear;

public class GearUtils {
}
