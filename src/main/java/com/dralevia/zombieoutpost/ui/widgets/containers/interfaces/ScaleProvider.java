/*
 * Single-method supplier of a float scale factor, so it can be given as a lambda.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

@FunctionalInterface
public interface ScaleProvider {
    float getScale();
}
