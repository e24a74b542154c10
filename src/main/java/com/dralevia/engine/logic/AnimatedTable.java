/*
 * The constructor installs one listener for the first pointer only: a press swaps the animated
 * actor's actions for the touch-down action, and a release swaps them for the touch-up action.
 * externalTouchDown and externalTouchUp run the same swap from outside. Subclasses pick the actor
 * and both actions by overriding the three protected getters.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

/**
 * Table that plays an action on its animated actor when touched and another when released.
 * Subclasses choose the actions and the actor; by default the table itself shrinks to 90% and
 * grows back, each over 0.1s. Clicks are left to the listeners its users add.
 */
public class AnimatedTable extends Table {

    public AnimatedTable() {
        // Without transform, a Table draws its children unscaled, so the scale actions would have
        // no visible effect.
        setTransform(true);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) return false;
                Actor actor = getAnimatedActor();
                // Clearing first stops a release that lands mid-press from running both scale
                // actions at once. It also drops any other action on that actor.
                actor.clearActions();
                actor.addAction(getTouchDownAction());
                // Returning true keeps the touch, so touchUp is delivered here.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Actor actor = getAnimatedActor();
                actor.clearActions();
                actor.addAction(getTouchUpAction());
            }
        });
    }

    /**
     * Plays the touch-down action for a touch that landed elsewhere, such as on the world object
     * this table stands for.
     */
    public void externalTouchDown() {
        Actor actor = getAnimatedActor();
        actor.clearActions();
        actor.addAction(getTouchDownAction());
    }

    public void externalTouchUp() {
        Actor actor = getAnimatedActor();
        actor.clearActions();
        actor.addAction(getTouchUpAction());
    }

    protected Action getTouchDownAction() {
        return Actions.scaleTo(0.9f, 0.9f, 0.1f);
    }

    protected Action getTouchUpAction() {
        return Actions.scaleTo(1, 1, 0.1f);
    }

    protected Actor getAnimatedActor() {
        // Setting the origin on every call keeps the scale centred after the table is resized.
        setOrigin(Align.center);
        return this;
    }
}
