/*
 * Animatable contract whose no-argument animate calls animate with a time of zero.
 */
package com.dralevia.zombieoutpost.ui;

public interface IAnimatable {
    public void animate(float time);
    public default void animate() {
        animate(0f);
    }
}
