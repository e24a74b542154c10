/*
 * Keeps one lazily created instance per custom screen class, hosts opened screens in a layer
 * table, and records the order in which they were added. The static methods reach the single
 * manager through API.get, so it must be registered and given its layer through init before add,
 * remove, closeAll or isAnyOpen are used. add blocks stage and world input, attaches the screen
 * either at once or inside a fade callback, then restores input. remove detaches the screen, hides
 * the layer once it is empty, and fires a closed event.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.CustomScreenOpenedEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

import java.util.Iterator;

public class CustomScreenManager implements Disposable {

    /**
     * Null until init is called.
     */
    private Table customScreenLayer;

    /**
     * Instances are kept until dispose, so repeated show calls reuse the same screen object.
     */
    private final ObjectMap<Class<? extends ACustomScreen>, ACustomScreen> cache = new ObjectMap<>();

    /**
     * The last entry is the screen most recently added; getLastOpenedScreen peeks it.
     */
    private final Array<ACustomScreen> openedScreens = new Array<>();

    public void init(Table customScreenLayer) {
        this.customScreenLayer = customScreenLayer;
    }

    public static <T extends ACustomScreen> T show(Class<T> tClass) {
        // quickly hide all trade table popups
        TradePopupManager.hideAll();

        ACustomScreen customScreen = CustomScreenManager.get(tClass);
        customScreen.show();
        return (T) customScreen;
    }

    public static void add (final ACustomScreen actor) {
        final CustomScreenManager manager = API.get(CustomScreenManager.class);

        final GameUI gameUI = GameUI.get();

        // block input until the screen is added
        gameUI.setStageInputEnabled(false);
        final World world = API.get(World.class);
        world.getWorldInteraction().setEnabled(false);

        // if instant add (no flicker) in one frame
        if (!actor.isFadeOnShow()) {
            manager.addActor(actor);
            gameUI.setStageInputEnabled(true);
            world.getWorldInteraction().setEnabled(true);
            return;
        }

        gameUI.fadeInFadeOut(actor.getFadeDuration(), new Runnable() {
            @Override
            public void run() {
                manager.addActor(actor);
                gameUI.setStageInputEnabled(true);
                world.getWorldInteraction().setEnabled(true);
            }
        });
    }

    private void addActor(ACustomScreen actor) {
        CustomScreenManager manager = API.get(CustomScreenManager.class);
        // Removing before adding moves a reopened screen to the end instead of listing it twice.
        manager.openedScreens.removeValue(actor, true);
        manager.openedScreens.add(actor);
        manager.customScreenLayer.addActor(actor);
        manager.customScreenLayer.setVisible(true);
        CustomScreenOpenedEvent.fire(actor.getClass());
    }

    public static void remove(ACustomScreen actor) {
        CustomScreenManager manager = API.get(CustomScreenManager.class);
        manager.openedScreens.removeValue(actor, true);
        actor.remove();
        // The layer is hidden only when no children remain, which is what makes isAnyOpen return
        // false.
        if (manager.customScreenLayer.getChildren().size == 0) {
            manager.customScreenLayer.setVisible(false);
        }
        CustomScreenClosedEvent.fire(actor.getClass());
    }

    public static void closeAll() {
        CustomScreenManager manager = API.get(CustomScreenManager.class);
        // actor.remove() changes the layer's children during the loop, so iteration runs over a
        // copy.
        Iterator<Actor> iterator = new Array<Actor>(manager.customScreenLayer.getChildren()).iterator();
        while (iterator.hasNext()) {
            Actor actor = iterator.next();
            if (actor instanceof ACustomScreen) {
                ACustomScreen customScreen = (ACustomScreen) actor;
                // Screens that disallow external close stay open; non-screen children are always
                // removed.
                if (customScreen.isAllowExternalClose()) {
                    customScreen.hide();
                }
            } else {
                actor.remove();
            }
        }
    }

    public static <T extends ACustomScreen> T get(Class<T> tClass) {
        CustomScreenManager manager = API.get(CustomScreenManager.class);
        ACustomScreen ret = null;

        // The first get(X) creates X through its no-arg constructor and caches it; later calls
        // return that same instance.
        if (!manager.cache.containsKey(tClass)) {
           try {
               ACustomScreen instance = ClassReflection.newInstance(tClass);
               manager.cache.put(tClass, instance);
               ret = instance;
           } catch (ReflectionException e) {
               // Reflection failures are rethrown unchecked, so callers need no try block.
               throw new RuntimeException(e);
           }
        } else {
            ret = manager.cache.get(tClass);
        }

        return (T) ret;
    }

    public static boolean isAnyOpen () {
        CustomScreenManager manager = API.get(CustomScreenManager.class);
        // Reads layer visibility rather than openedScreens.
        return manager.customScreenLayer.isVisible();
    }

    public static <T extends ACustomScreen> boolean isOpen (Class<T> tClass) {
        // Creates and caches the screen if it has not been requested before.
        T customScreen = get(tClass);
        return customScreen.isShown();
    }

    public static ACustomScreen getLastOpenedScreen () {
        CustomScreenManager manager = API.get(CustomScreenManager.class);

        // Returns null when nothing has been added since creation, or when every added screen has
        // been removed.
        if (manager.openedScreens.size == 0) {
            return null;
        }

        return manager.openedScreens.peek();
    }

    @Override
    public void dispose() {
        // Only drops references; actors already in the layer are not detached.
        cache.clear();
        openedScreens.clear();
    }
}
