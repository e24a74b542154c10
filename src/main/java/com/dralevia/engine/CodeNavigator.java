/*
 * Constructing it attaches a capture listener to the stage, so right presses are seen before the
 * actors' own listeners. findTellingActor walks from the hit actor up its parents, and
 * topLevelName gives the outermost class, whose name matches the source file.
 */
package com.dralevia.engine;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ObjectSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug aid: a right click on the stage logs the class of the widget under the pointer, so its
 * source can be found. Widgets of libGDX, anonymous classes and the excluded general-purpose
 * classes are passed over for the nearest parent of a more telling class.
 */
public class CodeNavigator {

    private static final Logger log = LoggerFactory.getLogger(CodeNavigator.class);

    /**
     * Exact classes only: contains compares the class itself, so subclasses of an excluded class
     * still count as telling.
     */
    private final ObjectSet<Class<?>> excluded = new ObjectSet<>();

    public CodeNavigator(Stage stage) {
        stage.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false here and below never consumes the press, so normal input
                // handling still gets it.
                if (button != Input.Buttons.RIGHT) return false;
                Actor target = event.getTarget();
                Actor found = findTellingActor(target);
                if (found != null) {
                    // Example: a libGDX Label hit inside an instance of nested class Shop.ItemRow
                    // logs Shop$ItemRow (Shop.java), then the Label class.
                    log.info("Clicked {} ({}.java), hit {}", found.getClass().getName(), topLevelName(found.getClass()), target.getClass().getName());
                }
                return false;
            }
        });
    }

    public void exclude(Class<?>... classes) {
        for (Class<?> clazz : classes) {
            excluded.add(clazz);
        }
    }

    /**
     * Returns null when the actor and all its parents are untelling; nothing is logged then.
     */
    Actor findTellingActor(Actor actor) {
        while (actor != null) {
            Class<?> clazz = actor.getClass();
            boolean telling = !clazz.isAnonymousClass()
                    && !clazz.getName().startsWith("com.badlogic.")
                    && !excluded.contains(clazz);
            if (telling) return actor;
            actor = actor.getParent();
        }
        return null;
    }

    private static String topLevelName(Class<?> clazz) {
        // Climbs enclosing classes because nested and anonymous classes live in their top-level
        // class's file.
        while (clazz.getEnclosingClass() != null) {
            clazz = clazz.getEnclosingClass();
        }
        return clazz.getSimpleName();
    }
}
