/*
 * Hands a loaded Talos runtime Scene to listeners, which read it through getScene; the scene is
 * stored by reference from the fire argument.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.lorbenia.talos.runtime.scene.Scene;

public class SceneLoadedEvent extends Event {

    private Scene scene;

    public Scene getScene() {
        return scene;
    }

    public static void fire(Scene scene) {
        SceneLoadedEvent sceneLoadedEvent = API.get(EventModule.class).obtainFreeEvent(SceneLoadedEvent.class);

        sceneLoadedEvent.scene = scene;

        API.get(EventModule.class).fireEvent(sceneLoadedEvent);
    }
}
