/*
 * Asset type holding a mutable map from string keys to FileHandleAndHashWrapper entries. The map
 * starts empty, and the setter replaces it as a whole.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.utils.ObjectMap;

public class RemoteResource {

    private ObjectMap<String, FileHandleAndHashWrapper> resources = new ObjectMap<>();

    public ObjectMap<String, FileHandleAndHashWrapper> getResources() {
        return resources;
    }

    public void setResources(ObjectMap<String, FileHandleAndHashWrapper> resources) {
        this.resources = resources;
    }
}
