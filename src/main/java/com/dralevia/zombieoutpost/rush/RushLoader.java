/*
 * Declares a class with no fields or methods.
 */
package com.dralevia.zombieoutpost.rush;

public class RushLoader {
}
