/*
 * Static helper that runs IAnimatable's default animate, with a time of zero.
 */
package com.dralevia.zombieoutpost.ui;

public final class IAnimatable$_CC {
    public static void $default$animate(IAnimatable _this) {
        _this.animate(0.0f);
    }
}
