/*
 * Reference-counts scale springs per actor so several callers share one ScaleSpringAction. The
 * first retain creates and attaches the action, centers the origin, and enables transform for
 * groups so the scaling shows. Later retains cancel any pending completion. When release drops the
 * count to zero the spring is told to complete. Once it settles, cleanup removes the entry, turns
 * group transform off and runs the first non-null onFinished supplied.
 */
package com.dralevia.zombieoutpost.ui.utils.extraActions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;

public class SpringActionManager {
    private final ObjectMap<Actor, SpringState> springs = new ObjectMap<>();

    public static SpringActionManager get () {
        SpringActionManager manager = API.get(SpringActionManager.class);
        // Creates and registers an instance when API.get returns none.
        if (manager == null) {
            manager = new SpringActionManager();
            API.Instance().register(manager);
        }
        return manager;
    }

    public ScaleSpringAction retain (Actor actor) {
        return retain(actor, null);
    }

    public ScaleSpringAction retain (final Actor actor, final Runnable onFinished) {
        if (actor == null) return null;

        SpringState state = springs.get(actor);
        if (state == null) {
            state = new SpringState();
            state.action = Actions.action(ScaleSpringAction.class);
            state.onFinished = onFinished;

            springs.put(actor, state);
            // Completion goes through cleanup, which removes the entry, so a retain after settling
            // builds a fresh action.
            state.action.setOnComplete(() -> cleanup(actor));
            actor.addAction(state.action);
            actor.setOrigin(Align.center);
            if (actor instanceof Group) {
                ((Group) actor).setTransform(true);
            }
        } else {
            // Retaining during a pending completion cancels it, and the same action keeps running.
            state.action.keepAlive();
            if (state.onFinished == null && onFinished != null) {
                state.onFinished = onFinished;
            }
        }

        // For example, two retains and one release leave the count at 1, so the spring keeps
        // running.
        state.retainCount += 1;
        return state.action;
    }

    public void release (Actor actor) {
        if (actor == null) return;
        final SpringState state = springs.get(actor);
        if (state == null) return;

        // Extra releases cannot push the count below zero.
        state.retainCount = Math.max(0, state.retainCount - 1);
        if (state.retainCount == 0) {
            state.action.complete();
        }
    }

    private void cleanup (Actor actor) {
        SpringState state = springs.remove(actor);
        if (actor instanceof Group) {
            ((Group) actor).setTransform(false);
        }
        if (state != null && state.onFinished != null) {
            state.onFinished.run();
        }
    }

    private static class SpringState {
        ScaleSpringAction action;
        int retainCount;
        Runnable onFinished;
    }
}
