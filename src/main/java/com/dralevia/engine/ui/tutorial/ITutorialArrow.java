/*
 * Ways to aim a tutorial arrow: at an actor, at a fixed point or at a supplied point, each with
 * padding.
 */
package com.dralevia.engine.ui.tutorial;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lorbenia.talos.runtime.utils.Supplier;

public interface ITutorialArrow {
    void set (Actor targetActor, float pad);

    void set(float targetX, float targetY, float pad);

    void set (Supplier<Vector2> positionBind, float pad);
}
